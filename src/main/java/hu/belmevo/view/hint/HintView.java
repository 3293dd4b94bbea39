/*
 * Shows a dismissable hint panel with a title, a message, a pointer arrow and an acknowledge
 * button, while subclasses supply the texts, the arrow offset and the preference key. initView
 * injects dependencies, inflates the layout, binds the texts and sets visibility from the stored
 * preferences. The button stores the key for good and hides the panel. A tap elsewhere only hides
 * it. Both paths notify the optional listener.
 */
package hu.belmevo.view.hint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class HintView extends LinearLayout {

    @Inject
    Resources resources;

    @Inject
    SharedPreferences preferences;

    @Inject
    @Named("CONDENSED_BOLD")
    Typeface condensed;

    @Inject
    @Named("LIGHT_FONT")
    Typeface light;

    private ImageView arrowView;
    private TextView titleView;
    private TextView messageView;
    private TextView ackButton;

    /**
     * Preference key whose presence marks this hint as acknowledged.
     */
    protected abstract String getKey();

    protected abstract int getTitleId();

    protected abstract int getMessageId();

    /**
     * Distance of the arrow from the panel's right edge, in dp.
     */
    protected abstract int getArrowMarginInDp();

    public HintView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public HintView(final Context context) {
        super(context);
        initView(context);
    }

    public HintView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs from every constructor, so the abstract getters are called before any subclass
     * constructor body; overrides should return values that don't depend on subclass fields.
     * Injection is skipped in the layout editor, which leaves preferences and typefaces null
     * there.
     */
    public void initView(final Context context) {
        if (!isInEditMode()) {
            Injector.get(context).inject(this);
        }

        LayoutInflater.from(context).inflate(R.layout.hint_view, this);

        titleView = findViewById(R.id.hint_title);
        titleView.setTypeface(condensed);

        messageView = ((TextView)findViewById(R.id.hint_text));

        // The cast below requires the arrow's parent in hint_view to be a FrameLayout; for
        // example, 67 dp at density 2.0 becomes a 134 px right margin.
        arrowView = findViewById(R.id.hint_arrow);
        // Arrow margin is given in dp and converted to pixels here
        final int arrowMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            getArrowMarginInDp(), getResources().getDisplayMetrics());
        ((FrameLayout.LayoutParams)arrowView.getLayoutParams()).rightMargin = arrowMarginPx;

        ackButton = ((TextView)findViewById(R.id.hint_ack_button));
        ackButton.setTypeface(condensed);

        bindTexts();

        // Must come after injection because outside edit mode it reads preferences.
        updateVisibility();

        ackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stores the key before hiding, so the hint stays hidden when views are created
                // later.
                markDismissed();
                hide();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Hides on finger release only and stores no key, so the hint appears again next
                // time; returning true consumes every touch so views beneath receive none.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    hide();
                }
                return true;
            }
        });
    }

    private void bindTexts() {
        titleView.setText(getTitleId());
        messageView.setText(getMessageId());
    }

    protected void markDismissed() {
        // commit writes synchronously; the stored value itself is never read back, because
        // updateVisibility only checks whether the key is present.
        preferences.edit().putBoolean(getKey(), true).commit();
    }

    private void hide() {
        setVisibility(GONE);
        // The listener is optional and is called on both the button path and the touch path.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    // The hint stays hidden once its key has been stored; the layout editor always shows it
    private void updateVisibility() {
        setVisibility(!isInEditMode() && preferences.contains(getKey()) ? GONE : VISIBLE);
    }

    private DismissListener dismissListener;

    /**
     * Set after construction, so it is not called for a hint that updateVisibility already hid.
     */
    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
