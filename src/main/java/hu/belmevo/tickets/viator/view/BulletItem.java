/*
 * A horizontal row that inflates a bullet layout and shows text in its inner TextView. The text
 * can come from the standard android:text XML attribute. The static block looks up the platform's
 * TextView styleable array and its text index by reflection, once when the class is initialised.
 * applyAttributes then uses them to read that attribute while the view is built, and setText
 * replaces the text later from code.
 */
package hu.belmevo.tickets.viator.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;

import java.lang.reflect.Field;

public class BulletItem extends LinearLayout {

    private static final int[] textViewStyleable;
    private static final int textTextIndex;

    static {
        int[] styleable;
        int index = 0;
        try {
            final Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            final Field styleableField = styleableClass.getField("TextView");
            styleable = (int[]) styleableField.get(styleableClass);
            final Field indexField = styleableClass.getField("TextView_text");
            index = indexField.getInt(styleableClass);
        } catch (final Exception e) {
            styleable = null;
        }
        textViewStyleable = styleable;
        textTextIndex = index;
    }

    private TextView textView;

    /**
     * Both shorter constructors chain down to the three-argument one, so every creation path runs
     * applyAttributes.
     */
    public BulletItem(Context context) {
        this(context, null);
    }

    public BulletItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BulletItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bulleted_text_view, this);
        setOrientation(HORIZONTAL);
        textView = findViewById(R.id.textview);

        Theme theme = context.getTheme();
        // With a null array, no attributes are resolved, so the row starts empty instead of
        // failing.
        if (textViewStyleable == null) {
            return;
        }
        // Passing defStyleAttr and defStyleRes lets a theme or style supply the text when the XML
        // tag sets none.
        TypedArray attributes = theme.obtainStyledAttributes(attrs, textViewStyleable, defStyleAttr, defStyleRes);
        try {
            textView.setText(attributes.getText(textTextIndex));
        } finally {
            // TypedArray instances are pooled, so recycle runs in finally even if setting the text
            // throws.
            attributes.recycle();
        }
    }

    public void setText(CharSequence charSequence) {
        textView.setText(charSequence);
    }
}
