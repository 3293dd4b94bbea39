package com.pocketguideapp.sdk.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import javax.inject.Inject;

/**
 * Shows dialogs and swaps fragments on the activity's support fragment manager. Transactions are
 * committed allowing state loss, since callers run from background callbacks too.
 */
public class FragmentHelper {

    private final FragmentActivity activity;

    @Inject
    public FragmentHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Shows the dialog under the tag, replacing a dialog shown earlier under the same tag.
     */
    public void showDialog(String tag, DialogFragment dialog) {
        dismissDialog(tag);
        getFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    public void dismissDialog(String tag) {
        Fragment fragment = findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment != null) {
            remove(fragment);
        }
    }

    public Fragment findFragmentByTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    public void removeFragment(String tag) {
        Fragment fragment = findFragmentByTag(tag);
        if (fragment != null) {
            remove(fragment);
        }
    }

    public void popBackStack() {
        getFragmentManager().popBackStack();
    }

    public void add(int containerId, Fragment fragment) {
        getFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public void replace(int containerId, Fragment fragment) {
        getFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public void remove(int containerId) {
        Fragment fragment = getFragmentManager().findFragmentById(containerId);
        if (fragment != null) {
            remove(fragment);
        }
    }

    /** Removes the fragment; null, as for a fragment never added, is nothing to remove. */
    public void remove(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public void show(Fragment fragment) {
        getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    public void hide(Fragment fragment) {
        getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
