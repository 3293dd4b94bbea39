package hu.belmevo.view;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The frame a screen's content is laid out in: its toolbar, tabs and drawer.
 */
public interface ScreenLayout
{
    Toolbar getToolbar();

    TabLayout getTabLayout();

    DrawerLayout getDrawerLayout();

    /**
     * Puts the content into the frame and gives the frame's root.
     */
    View setContent(View content);

    void installToolbar();

    void onStart();
}
