package hu.belmevo.poi.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given width between the items of a horizontal list.
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final int width;

    public SeparatorDecoration(int width) {
        this.width = width;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = parent.getChildAdapterPosition(view) > 0 ? width : 0;
    }
}
