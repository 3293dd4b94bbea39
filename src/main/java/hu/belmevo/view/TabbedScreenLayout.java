/*
 * Screen frame variant that inflates toolbar_with_tabs and also exposes its tab strip. tabLayout
 * is only set when the container is created, so getTabLayout returns null until getContainer has
 * run.
 */
package hu.belmevo.view;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import hu.belmevo.bundle.Washington_lite.R;

public class TabbedScreenLayout extends BaseScreenLayout
{
    private TabLayout tabLayout;

    public TabbedScreenLayout(final AppCompatActivity activity)
    {
        super(activity, R.layout.toolbar_with_tabs);
    }

    @Override
    protected ViewGroup createContainer()
    {
        final ViewGroup container = super.createContainer();
        tabLayout = container.findViewById(R.id.sliding_tabs);
        // Scrollable mode lets the tabs exceed the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        return container;
    }

    @Override
    public TabLayout getTabLayout()
    {
        return tabLayout;
    }

}
