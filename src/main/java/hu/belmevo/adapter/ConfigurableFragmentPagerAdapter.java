package hu.belmevo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragment pages that can be added and replaced while it is shown; call
 * notifyDataSetChanged after a change.
 */
public class ConfigurableFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> titles = new ArrayList<String>();

    private final List<Fragment> fragments = new ArrayList<Fragment>();

    private Fragment primaryFragment;

    public ConfigurableFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(String title, Fragment fragment, int position) {
        titles.add(position, title);
        fragments.add(position, fragment);
    }

    public void replacePage(String title, Fragment fragment, int position) {
        titles.set(position, title);
        fragments.set(position, fragment);
    }

    /**
     * Adds the page at the end and shows it.
     */
    public void addTab(String title, Fragment fragment) {
        addPage(title, fragment, fragments.size());
        notifyDataSetChanged();
    }

    /**
     * The fragment the screen currently shows as its content.
     */
    public void setPrimaryFragment(Fragment fragment) {
        primaryFragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * A replaced page is made again.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
