/*
 * A chooser row that inflates startup_chooser_item into itself and lets callers set its label
 * text. Each constructor inflates the layout, so label is set before setText can be called.
 */
package hu.belmevo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;

public class StartupChooserItem extends LinearLayout
{
    private TextView label;

    public StartupChooserItem(final Context context)
    {
        super(context, null);
        inflateLayout(context);
    }

    /**
     * The three-argument LinearLayout constructor needs API 11, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StartupChooserItem(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public StartupChooserItem(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(final Context context)
    {
        // With this as the root, inflate attaches the layout's children to this view and returns
        // this, so the lookup on v finds the label among them.
        final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = li.inflate(R.layout.startup_chooser_item, this);
        this.label = v.findViewById(R.id.startup_item_textView);
    }

    public void setText(final String str)
    {
        this.label.setText(str);
    }
}
