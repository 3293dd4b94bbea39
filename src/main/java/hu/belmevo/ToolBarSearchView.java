/*
 * A toolbar search field with a home button and a clear button, shown and hidden with a 200 ms
 * circular reveal centred on the right edge. Text changes toggle the clear button and are
 * forwarded to the ToolbarCallbacks listener, which also hears about cleared queries and closing.
 * Hiding first asks the input method to hide the keyboard and, when that request is accepted,
 * waits for its result before animating. SearchEditText closes the search on Back when the field
 * is empty, unless the view is set always visible.
 */
package hu.belmevo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.belmevo.bundle.Washington_lite.R;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class ToolBarSearchView extends LinearLayout {

    /**
     * One instance of each listener is reused for every show and hide.
     */
    private final ShowAnimationListener showListener = new ShowAnimationListener();
    private final HideAnimationListener hideListener = new HideAnimationListener();
    private ImageView homeButton;
    private ImageView clearButton;
    private SearchEditText searchEditText;
    private ToolbarCallbacks listener;
    private InputMethodManager inputMethodManager;
    /**
     * Tracks the clear button so that its visibility is set only when the text moves between empty
     * and non-empty.
     */
    private boolean clearButtonHidden = true;
    /**
     * Read by SearchEditText to decide whether Back on an empty field closes the search.
     */
    private boolean alwaysVisible;

    public ToolBarSearchView(Context context) {
        super(context, null);
        init(context);
    }

    public ToolBarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolBarSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setListener(ToolbarCallbacks listener) {
        this.listener = listener;
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            // The reveal radius grows from 0 to the full width; ShowAnimationListener makes the
            // view visible as the animation starts.
            animateReveal(0, getWidth(), showListener);
        }
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;

        // Changes visibility without animation; INVISIBLE keeps the view's layout space, unlike
        // GONE.
        setVisibility(alwaysVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void animateReveal(float from, float to, SupportAnimator.AnimatorListener listener) {
        // Get the center for the clipping circle
        int cx = getRight();
        int cy = getHeight() / 2;

        SupportAnimator anim = ViewAnimationUtils.createCircularReveal(this, cx, cy, from, to);
        anim.setDuration(200);
        anim.addListener(listener);

        // Start the ViewAnimationUtils reveal animation
        anim.start();
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            searchEditText.clearFocus();
            // A false return means the hide request was not processed and no result will arrive,
            // so the view is animated away at once. Otherwise onReceiveResult starts the
            // animation.
            if (!inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0, this.hideListener)) {
                hideListener.animateHide();
            }
        }
    }

    private void init(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflates into this view, so the lookups below find its children; every constructor goes
        // through here.
        LayoutInflater.from(context).inflate(R.layout.tool_bar_search, this);

        homeButton = findViewById(android.R.id.home);
        clearButton = findViewById(R.id.clear_input);
        searchEditText = findViewById(R.id.search_input);

        // initial state
        searchEditText.setText("");
        clearButton.setVisibility(INVISIBLE);
        // Gives SearchEditText access to alwaysVisible and onHomeClicked; SearchEditText's Back
        // handling relies on this being set.
        searchEditText.setParent(this);

        // event listeners
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeClicked();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the button. Non-empty text shows it only if it was hidden, so
                // typing more characters does not re-set visibility.
                if (s.length() == 0) {
                    clearButton.setVisibility(INVISIBLE);
                    clearButtonHidden = true;
                } else if (clearButtonHidden) {
                    clearButton.setVisibility(VISIBLE);
                    clearButtonHidden = false;
                }
                // Fires on every change, including those made by clearInput and by the hide
                // animation's setText("").
                if (listener != null) {
                    listener.onQueryChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void clearInput() {
        // The text is read before clearing, so the cleared query can be reported; onQueryCleared
        // is skipped when the field was already empty.
        Editable input = searchEditText.getText();
        searchEditText.setText("");
        if (this.listener != null && !TextUtils.isEmpty(input)) {
            this.listener.onQueryCleared(input);
        }
    }

    public void setHint(int searchHintResource) {
        searchEditText.setHint(searchHintResource);
    }

    private void onHomeClicked() {
        // Only drops focus and notifies the listener; it does not hide this view, which is left to
        // whoever handles onSearchClosed.
        searchEditText.clearFocus();
        if (this.listener != null) {
            this.listener.onSearchClosed();
        }
    }

    public CharSequence getText() {
        return searchEditText.getText();
    }

    private class ShowAnimationListener implements SupportAnimator.AnimatorListener {

        @Override
        public void onAnimationStart() {
            // Made visible at the start so the growing circle is drawn.
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd() {
            // Focus and the keyboard are requested only after the reveal has finished.
            searchEditText.requestFocus();
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationRepeat() {
        }
    }

    /**
     * Serves both as the animation listener for hiding and as the ResultReceiver passed to
     * hideSoftInputFromWindow. Its main-looper Handler delivers the keyboard result on the UI
     * thread.
     */
    private class HideAnimationListener extends ResultReceiver implements SupportAnimator.AnimatorListener {

        public HideAnimationListener() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Animates away whatever the result code is, so the view hides even if the keyboard
            // was already hidden.
            animateHide();
        }

        void animateHide() {
            // The radius shrinks from the full width to 0, the reverse of show.
            animateReveal(getWidth(), 0, this);
        }

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
            setVisibility(INVISIBLE);
            // Clearing after the view is hidden triggers the text watcher, so the listener
            // receives an empty query.
            searchEditText.setText("");
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationRepeat() {
        }
    }

    public static class SearchEditText extends AppCompatEditText {
        private ToolBarSearchView parent;

        public SearchEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setParent(ToolBarSearchView parent) {
            this.parent = parent;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Acts only on key down, on an empty field and when not always visible. The event is
            // still passed to super, so it is not consumed here.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN &&
                    TextUtils.isEmpty(getText()) && !parent.alwaysVisible) {
                parent.onHomeClicked();
            }

            return super.onKeyPreIme(keyCode, event);
        }
    }
}
