/*
 * Hosts a ViewPager of tabs under a toolbar and slides the whole root view up by as much as the
 * toolbar height while the current tab's scrollable content is dragged, so the toolbar scrolls
 * away and comes back. onCreate sets the layout through the subclass and hands setupTabAdapter to
 * postAction; pager, toolbar and rootView are only assigned there, and the scroll callbacks
 * dereference them. During a drag, onScrollChanged moves the top margin directly. On finger up or
 * cancel, onUpOrCancelMotionEvent snaps the margin to fully shown or fully hidden with a 200 ms
 * MarginAnimation, and direct margin changes are ignored while that animation runs.
 */
package hu.belmevo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class TabbedActivity extends InfoActivity implements ViewPager.OnPageChangeListener, ObservableScrollViewCallbacks {
    /**
     * Set by animateTopMargin through compareAndSet and cleared in MarginAnimation.onAnimationEnd;
     * while it is true, setTopMargin ignores calls and no second animation starts.
     */
    private final AtomicBoolean animating = new AtomicBoolean();
    @Inject
    @Named("ACTIONBAR_SIZE_IN_PX")
    int toolbarHeight;
    private View rootView;
    private Toolbar toolbar;
    protected ViewPager pager;
    /**
     * Zero means not measured yet; see getContentHeight.
     */
    private int contentHeight;
    /**
     * Sign of the last scroll step (-1, 0 or 1); the margin moves only when two consecutive steps
     * share a sign, and it is reset to 0 on up or cancel.
     */
    private int scrollDirection;
    /**
     * Zero means no earlier sample in the current gesture, so the first callback of a gesture only
     * records the position.
     */
    private int previousScrollY;

    public TabbedActivity(EventType eventType, boolean registerWhileAlive) {
        super(eventType, registerWhileAlive, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER_AND_TABS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setupTabAdapter, which looks up R.id.pager and R.id.root in the layout
        // set here.
        setContentLayout();

        postAction(new Runnable() {
            @Override
            public void run() {
                setupTabAdapter();
            }
        });
    }

    protected abstract void setContentLayout();

    @NonNull
    protected PagerAdapter createPagerAdapter() {
        // child classes, override this
        return new TabAdapter();
    }

    private void setupTabAdapter() {
        pager = findViewById(R.id.pager);

        PagerAdapter adapter = createPagerAdapter();
        pager.setAdapter(adapter);
        // A limit equal to the page count keeps every page attached rather than only the
        // neighbours of the current one.
        pager.setOffscreenPageLimit(adapter.getCount());
        // The tab strip takes its tabs and titles from the pager's adapter, so the adapter must be
        // set first.
        toolbarDelegate.getTabLayout().setupWithViewPager(pager);
        pager.addOnPageChangeListener(this);

        toolbar = toolbarDelegate.getToolbar();
        rootView = findViewById(R.id.root);

    }

    /**
     * Moves the root view up or down while the content is dragged, so the toolbar follows the scroll.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (!dragging || !isScrollEnabled()) {
            return;
        }

        float topMargin = getTopMargin();
        // Skips the first sample of a gesture and repeated equal positions. Worked case with
        // toolbarHeight 56 and margin 0: samples 100, 130, 170 give diffs 30 and 40, so the margin
        // goes to max(-30, -56) = -30, then max(-70, -56) = -56.
        if (previousScrollY != 0 && scrollY != previousScrollY) {
            int diff = scrollY - previousScrollY;
            int signum = Integer.signum(diff);
            // The first step in a new direction only records that direction, so one reversed
            // sample does not move the toolbar.
            if (scrollDirection == signum) {
                // NaN marks "no change" when the margin is already at its limit in the scroll
                // direction.
                float newMargin = Float.NaN;

                if (diff > 0) {
                    if (topMargin > -toolbarHeight) {
                        newMargin = Math.max(topMargin - diff, -toolbarHeight);
                    }
                } else {
                    if (topMargin < 0) {
                        // Scrolling back clamps at 0. From -56 with diff -20, min(-56 + 20, 0) =
                        // -36.
                        newMargin = Math.min(topMargin - diff, 0);
                    }
                }

                if (!Float.isNaN(newMargin)) {
                    setTopMargin((int) newMargin);
                }
            } else {
                scrollDirection = signum;
            }
        }
        previousScrollY = scrollY;
    }

    /**
     * Toolbar following is off while the controller is active; TourInfoActivity activates it when
     * the tour has tickets.
     */
    protected boolean isScrollEnabled() {
        return !controller.isActive();
    }

    @Override
    public void onPageSelected(int position) {
        // force hide soft input
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
        // The screen follows the page that is shown now; the Info tab shows the frame's page.
        if (pager.getAdapter() instanceof FragmentStatePagerAdapter) {
            onFragmentChanged(position == 0 ? getSupportFragmentManager().findFragmentById(R.id.frame)
                    : ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Synchronized on the activity together with animateTopMargin and getTopMargin. Height grows
     * by as much as the view moves up. With content 1000 and margin -56, the height becomes 1056,
     * so the bottom edge stays in place.
     */
    private synchronized void setTopMargin(int margin) {
        if (!this.animating.get()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            params.topMargin = margin;
            params.height = getContentHeight() - margin;
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Get the height of the root view, measured once and then cached.
     */
    public int getContentHeight() {
        // A height of 0 is not cached as measured, so a call made before layout reads the view
        // again on the next call.
        if (this.contentHeight == 0) {
            this.contentHeight = rootView.getHeight();
        }

        return this.contentHeight;
    }

    private synchronized void animateTopMargin(int toValue, long duration) {
        // A request that arrives while an animation runs is dropped, not queued.
        if (this.animating.compareAndSet(false, true)) {
            Animation anim = new MarginAnimation(toValue, duration);
            rootView.startAnimation(anim);
        }
    }

    private synchronized float getTopMargin() {
        return ((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).topMargin;
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState state) {
        if (!isScrollEnabled()) {
            return;
        }

        // Clears the gesture state so the next drag starts with a fresh direction and baseline.
        previousScrollY = 0;
        scrollDirection = 0;

        Scrollable scrollable = getCurrentScrollable();
        if (scrollable == null) {
            return;
        }

        int scrollY = scrollable.getCurrentScrollY();
        // A downward gesture always brings the toolbar back, whatever the scroll position.
        if (state == ScrollState.DOWN) {
            showToolbar();
        } else if (state == ScrollState.UP) {
            // Hides only when the content has scrolled at least one toolbar height. Otherwise it
            // shows the toolbar. With toolbarHeight 56 and scrollY 30, showToolbar runs.
            if (toolbarHeight <= scrollY) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } else if (state == ScrollState.STOP) {
            float topMargin = getTopMargin();
            // A toolbar left partly shown when scrolling stops is snapped back to fully shown.
            if (topMargin != 0 && topMargin != -toolbar.getHeight()) {
                showToolbar();
            }
        }
    }

    /**
     * Depth-first search in child order, including the view itself; returns the first Scrollable
     * found, or null when there is none.
     */
    private Scrollable findScrollable(View view) {
        if (view instanceof Scrollable) {
            return (Scrollable) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                Scrollable result = findScrollable(group.getChildAt(i));
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
        return null;
    }

    private Scrollable getCurrentScrollable() {
        return getScrollableAt(pager.getCurrentItem());
    }

    private Scrollable getScrollableAt(int i) {
        // The current item's adapter position is used as a child index of the pager; the result is
        // null when no child exists at that index.
        View view = pager.getChildAt(i);
        return view != null ? findScrollable(view) : null;
    }

    protected abstract WebPageFragment createWebPageFragment();

    /**
     * Final so subclasses supply the fragment through createWebPageFragment instead.
     */
    @Override
    public final WebPageFragment getWebPageFragment() {
        return createWebPageFragment();
    }

    private void showToolbar() {
        // Skips the animation when the margin is already 0, so animating is not set for nothing.
        if (getTopMargin() != 0) {
            animateTopMargin(0, 200);
        }
    }

    private void hideToolbar() {
        // Uses the injected toolbarHeight as the hidden position, the same bound that
        // onScrollChanged clamps to.
        if (getTopMargin() != -toolbarHeight) {
            animateTopMargin(-toolbarHeight, 200);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Interpolates rootView's top margin from its value at construction to the target, resizing
     * the height with it as setTopMargin does; the layout params object is captured once and
     * written on each frame.
     */
    private class MarginAnimation extends Animation implements AnimationListener {
        private final ViewGroup.MarginLayoutParams layoutParams;
        private final int startMargin;
        private final int marginDelta;

        public MarginAnimation(int toValue, long duration) {
            this.layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            this.startMargin = this.layoutParams.topMargin;
            // For a start of -30 and a target of 0, the delta is 30, and at interpolated time 0.5
            // the margin is -30 + 15 = -15.
            this.marginDelta = toValue - startMargin;
            setDuration(duration);
            // Listens to itself so that onAnimationEnd can clear the animating flag that
            // animateTopMargin set.
            setAnimationListener(this);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating.set(false);
        }

        @Override
        protected synchronized void applyTransformation(float interpolatedTime, Transformation t) {
            // At time 0 the margin already equals the start, so no layout pass is requested.
            if (interpolatedTime > 0) {
                int result = startMargin + (int) (marginDelta * interpolatedTime);

                layoutParams.topMargin = result;
                layoutParams.height = getContentHeight() - result;

                rootView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Simple adapter over views supplied with addPage. Each page's stored view is also its key,
     * matched by identity in isViewFromObject. destroyItem does nothing, so the stored views stay
     * referenced.
     */
    protected static class TabAdapter extends PagerAdapter {
        private final List<String> titles = new ArrayList<>(4);
        private final List<View> views = new ArrayList<>(4);

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Titles and views are appended together, so they stay index-aligned; duplicate titles or
         * views are accepted.
         */
        void addPage(String title, View view) {
            titles.add(title);
            views.add(view);
        }
    }
}
