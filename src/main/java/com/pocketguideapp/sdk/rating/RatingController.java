package com.pocketguideapp.sdk.rating;

import com.pocketguideapp.sdk.rating.events.RatingChangedEvent;
import com.pocketguideapp.sdk.store.StoreUpdateEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The ratings come with the catalog: when the store is updated, the screens showing ratings are
 * told that they changed.
 */
@Singleton
public class RatingController {

    private final EventBus eventBus;

    @Inject
    public RatingController(EventBus eventBus) {
        this.eventBus = eventBus;
        eventBus.register(this);
    }

    public void onEvent(StoreUpdateEvent event) {
        eventBus.post(new RatingChangedEvent());
    }
}
