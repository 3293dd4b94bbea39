package hu.belmevo.feed.event;

/**
 * The user liked a POI, or took the like back.
 */
public class PoiLikedStateChangedEvent {
}
