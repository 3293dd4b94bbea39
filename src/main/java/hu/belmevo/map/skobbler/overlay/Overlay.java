package hu.belmevo.map.skobbler.overlay;

import hu.belmevo.map.skobbler.annotation.AnnotationSource;
import hu.belmevo.map.skobbler.marker.PoiMarker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layer of the map: markers of one kind, shown or hidden together.
 */
public class Overlay<E extends AnnotationSource> {

    protected final List<E> items = new CopyOnWriteArrayList<E>();
    private volatile boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void add(E item) {
        items.add(item);
    }

    /** The marker with the id, or null. */
    public E getItem(int id) {
        for (E item : items) {
            if (item instanceof PoiMarker && ((PoiMarker<?>) item).getId() == id) {
                return item;
            }
        }
        return null;
    }

    public boolean contains(AnnotationSource item) {
        return items.contains(item);
    }

    public void clear() {
        items.clear();
    }
}
