/*
 * Roaming hint with fixed text resources, a 67 dp arrow offset and its own acknowledgement key.
 */
package hu.belmevo.view.hint;

import android.content.Context;
import android.util.AttributeSet;

import hu.belmevo.bundle.Washington_lite.R;

public class RoamingHintView extends HintView {

    public RoamingHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoamingHintView(Context context) {
        super(context);
    }

    public RoamingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getArrowMarginInDp() {
        // HintView.initView converts this to pixels for the arrow's right margin.
        return 67;
    }

    @Override
    protected int getMessageId() {
        return R.string.roaming_title;
    }

    @Override
    protected int getTitleId() {
        return R.string.roaming_teaser;
    }

    @Override
    protected String getKey() {
        // Stored as true when the acknowledge button is pressed; once present, the hint starts
        // hidden on later creation.
        return "RoamingHintConfirmed";
    }

}
