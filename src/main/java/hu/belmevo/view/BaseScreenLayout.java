/*
 * Builds an activity's screen frame by inflating one layout resource on first use and exposing its
 * toolbar and content slot. getContainer creates the tree once and caches it, so getToolbar,
 * getContentContainer, setContent and installToolbar all act on the same views. Subclasses pick a
 * different layout through the protected constructor and can extend createContainer. The base
 * frame has no tabs or drawer, so those getters return null.
 */
package hu.belmevo.view;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import hu.belmevo.bundle.Washington_lite.R;

public class BaseScreenLayout implements ScreenLayout
{
    private final int layoutRes;

    /**
     * Null until getContainer first runs; after that it holds the one inflated root.
     */
    private ViewGroup container;
    protected final AppCompatActivity activity;

    public BaseScreenLayout(final AppCompatActivity activity)
    {
        this(activity, R.layout.toolbar);
    }

    protected BaseScreenLayout(final AppCompatActivity activity, final int layoutRes)
    {
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    @Override
    public Toolbar getToolbar()
    {
        return (Toolbar) getContainer().findViewById(R.id.toolbar);
    }

    public ViewGroup getContentContainer()
    {
        return (ViewGroup) getContainer().findViewById(R.id.content_view_container);
    }

    protected ViewGroup getContainer()
    {
        // Inflating only once matters: a second inflate would return a new, unattached tree, so
        // the toolbar and content lookups would stop matching what is on screen.
        if (container == null)
        {
            container = createContainer();
        }
        return container;
    }

    protected ViewGroup createContainer()
    {
        // Inflated with a null parent, so the returned root is not attached anywhere; whoever
        // receives it from setContent has to place it.
        return (ViewGroup) activity.getLayoutInflater().inflate(layoutRes, null);
    }

    @Override
    public View setContent(final View activityPane)
    {
        final ViewGroup contentView = getContentContainer();
        // Clearing first makes repeated calls replace the pane instead of stacking several panes.
        contentView.removeAllViews();
        contentView.addView(activityPane, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The field is already set at this point because getContentContainer went through
        // getContainer.
        return container;
    }

    @Override
    public void installToolbar()
    {
        activity.setSupportActionBar(getToolbar());
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public TabLayout getTabLayout()
    {
        return null;
    }

    @Override
    public DrawerLayout getDrawerLayout()
    {
        return null;
    }

}
