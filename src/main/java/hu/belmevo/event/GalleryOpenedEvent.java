package hu.belmevo.event;

/**
 * Posted when the gallery opens.
 */
public enum GalleryOpenedEvent {
    INSTANCE
}
