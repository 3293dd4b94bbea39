/*
 * Builds the flag view for a tour's destination at a zero screen offset, plus a separate highlight
 * view that replaces it while highlighted.
 */
package hu.belmevo.map.skobbler.annotation;

import android.content.Context;
import android.widget.ImageView;

import com.pocketguideapp.sdk.tour.model.TourPoint;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKScreenPoint;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * Shows the tour destination point. In case this is also the startPoint, then a start flag will be shown,
 * otherwise an end flag.
 */
public class TourEndAnnotation extends TourAnnotation {

    private final SKAnnotationView highlightView;

    public TourEndAnnotation(TourPoint destination, int size, Context context) {
        super(destination);
        SKAnnotationView view = new SKAnnotationView();
        ImageView imageView = new ImageView(context);
        // The id and the drawable both follow isStartPoint, so a tour that ends where it starts
        // carries the start-flag id as well as its image.
        imageView.setId(destination.isStartPoint() ? R.id.sk_tour_start_flag_id : R.id.sk_tour_end_flag_id);
        imageView.setImageResource(destination.isStartPoint() ? R.drawable.tourstart_2 : R.drawable.tourend_2);
        view.setView(imageView);
        setAnnotationView(view);
        setOffset(new SKScreenPoint(0, 0));
        // Unlike the flag, the highlight view gets no explicit offset or layout parameters here.
        ImageView highlightImageView = new ImageView(context);
        highlightImageView.setImageResource(R.drawable.highlight);
        highlightImageView.setId(R.id.sk_highlight_id);
        highlightView = new SKAnnotationView();
        highlightView.setView(highlightImageView);
    }

    @Override
    public SKAnnotationView getAnnotationView() {
        // Chosen on each call, so toggling the highlight flag swaps the view without rebuilding
        // anything.
        return isHighlighted() ? highlightView : super.getAnnotationView();
    }
}
