package hu.belmevo.events;

/**
 * Tab changes of the info screens.
 */
public enum TabEvents {
    INFO_TAB_SHOWN
}
