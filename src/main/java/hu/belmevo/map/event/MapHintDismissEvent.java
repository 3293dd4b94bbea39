package hu.belmevo.map.event;

/**
 * The user dismissed a hint shown over the map.
 */
public class MapHintDismissEvent {
}
