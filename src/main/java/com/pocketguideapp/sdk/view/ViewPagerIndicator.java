/*
 * Draws one circle for each page of a pager's adapter along the view's vertical middle, filling
 * the current page's circle and only outlining the rest. setViewPager keeps the pager and adds a
 * listener that redraws on every page selection, so the filled circle follows the pager.
 */
package com.pocketguideapp.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of a pager; the dot of the current page is filled.
 */
public class ViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the colour is fixed here; onDraw switches the style for each circle.
        paint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with an adapter has been set.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        // The radius is 4 dp in pixels; at density 2 it is 8 px.
        final float radius = getResources().getDisplayMetrics().density * 4;
        final float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            // Centres lie three radii apart, starting one radius from the left: with an 8 px
            // radius they are at x 8, 32 and 56, which leaves a gap of one radius between circles.
            canvas.drawCircle(radius * (1 + 3 * i), y, radius, paint);
        }
    }
}
