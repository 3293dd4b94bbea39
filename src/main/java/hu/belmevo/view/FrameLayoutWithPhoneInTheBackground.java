/*
 * A FrameLayout whose background is a rounded outline drawn by the nested PhoneBackgroundDrawable.
 * Every constructor ends in the three-argument one, which installs a new drawable built from the
 * context's resources. The drawable reads its stroke width and corner radius from dimension
 * resources. Each draw strokes a rounded rectangle over the drawable's current bounds in the
 * stroke color.
 */
package hu.belmevo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import hu.belmevo.bundle.Washington_lite.R;

public class FrameLayoutWithPhoneInTheBackground extends FrameLayout {

  public FrameLayoutWithPhoneInTheBackground(Context context) {
    this(context, null);
  }

  public FrameLayoutWithPhoneInTheBackground(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FrameLayoutWithPhoneInTheBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs);

    setBackgroundDrawable(new PhoneBackgroundDrawable(context.getResources()));
  }

  public static class PhoneBackgroundDrawable extends Drawable {
    private final Paint strokePaint = new Paint();
    private final int borderColor;
    private final int strokeColor;
    private float density;
    private int strokeWidth;
    private float cornerRadius;

    public PhoneBackgroundDrawable(Resources resources){
      // Convenience constructor with a fixed border color and white for the stroke.
      this(resources, Color.parseColor("#2196f3"), Color.WHITE);
    }

    public PhoneBackgroundDrawable(Resources resources, int borderColor, int strokeColor) {
      this.borderColor = borderColor;
      this.strokeColor = strokeColor;
      density = resources.getDisplayMetrics().density;
      // getDimensionPixelSize rounds the stroke width to whole pixels, while the corner radius
      // keeps its fractional value.
      strokeWidth = resources.getDimensionPixelSize(R.dimen.phone_bg_stroke_width);
      cornerRadius = resources.getDimension(R.dimen.phone_bg_stroke_corner_radius);
      strokePaint.setStrokeWidth(strokeWidth);
      strokePaint.setStrokeCap(Paint.Cap.ROUND);
      strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
      // The stroke is centered on the rectangle's edge, so half of its width falls outside the
      // bounds.
      final RectF bounds = new RectF(getBounds());
      strokePaint.setColor(strokeColor);
      strokePaint.setStyle(Paint.Style.STROKE);
      canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
      // Alpha and the color filter go to the single paint, so each of them affects the whole
      // outline.
      strokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
      strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
      // Only the outline is painted, so what lies behind shows through.
      return PixelFormat.TRANSLUCENT;
    }
  }
}
