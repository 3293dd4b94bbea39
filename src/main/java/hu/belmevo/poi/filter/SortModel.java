package hu.belmevo.poi.filter;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The sort order shared by the places screen and the POI tape; a change is posted as a
 * SortChangedEvent so the other one follows.
 */
@Singleton
public class SortModel {

    public enum SortOrder {
        Nearby, Popularity
    }

    /**
     * Posted after the sort order changed.
     */
    public static class SortChangedEvent {
    }

    private final EventBus eventBus;

    private SortOrder sortOrder = SortOrder.Nearby;

    @Inject
    public SortModel(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        if (this.sortOrder != sortOrder) {
            this.sortOrder = sortOrder;
            eventBus.post(new SortChangedEvent());
        }
    }
}
