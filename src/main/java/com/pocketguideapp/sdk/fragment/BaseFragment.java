/*
 * Fragment base that injects its fields from the graph reached through its context when it is
 * attached. It is registered on the event bus only between onResume and onPause, as its EventType
 * says.
 */
package com.pocketguideapp.sdk.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.event.EventType;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Fragment injected from its activity's graph; it is registered on the event bus while resumed,
 * as its EventType says.
 */
public class BaseFragment extends Fragment {

    private final EventType eventType;

    @Inject
    protected EventBus eventBus;

    @Inject
    protected FragmentHelper fragmentHelper;

    public BaseFragment(EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens on attach, so eventBus and fragmentHelper are null before that.
        Injector.get(context).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // STICKY also delivers the latest sticky events right away; NONE never registers.
        if (eventType == EventType.STICKY) {
            eventBus.registerSticky(this);
        } else if (eventType == EventType.NORMAL) {
            eventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        // Uses the same condition as onResume, so a NONE fragment never unregisters a registration
        // it never made.
        if (eventType != EventType.NONE) {
            eventBus.unregister(this);
        }
        super.onPause();
    }
}
