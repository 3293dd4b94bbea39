package hu.belmevo.map.skobbler.overlay;

import hu.belmevo.map.skobbler.AnnotationOverlay;
import hu.belmevo.map.skobbler.annotation.AnnotationSource;
import hu.belmevo.map.skobbler.annotation.MapAnnotation;

/**
 * The map's layers, bottom first, and the marker selected among them.
 */
public class OverlayStack {

    private final Overlay[] overlays;
    private AnnotationSource selected;

    public OverlayStack(Overlay[] overlays) {
        this.overlays = overlays;
    }

    /** The marker with the id in any layer, or null. */
    public AnnotationSource findItem(int id) {
        Overlay overlay = findOverlay(id);
        return overlay == null ? null : overlay.getItem(id);
    }

    /** The layer holding the marker with the id, or null. */
    public Overlay findOverlay(int id) {
        for (Overlay overlay : overlays) {
            if (overlay.getItem(id) != null) {
                return overlay;
            }
        }
        return null;
    }

    public void showMarker(AnnotationOverlay mapViewAdapter, AnnotationSource marker) {
        if (marker != null) {
            marker.showOn(mapViewAdapter);
        }
    }

    public AnnotationSource getSelected() {
        return selected;
    }

    /**
     * Selects the marker, or only lets go of the selected one when select is false or the marker is
     * null. A selected annotation is highlighted and brought to the top.
     */
    public void select(AnnotationOverlay mapViewAdapter, AnnotationSource marker, boolean select) {
        if (selected instanceof MapAnnotation) {
            ((MapAnnotation) selected).setHighlighted(false);
            selected.showOn(mapViewAdapter);
        }
        selected = select ? marker : null;
        if (selected != null) {
            if (selected instanceof MapAnnotation) {
                ((MapAnnotation) selected).setHighlighted(true);
            }
            selected.showOn(mapViewAdapter);
        }
    }

    public void clear() {
        selected = null;
        for (Overlay overlay : overlays) {
            overlay.clear();
        }
    }
}
