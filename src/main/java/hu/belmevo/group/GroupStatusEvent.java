package hu.belmevo.group;

/**
 * Whether this device is in a travel group may have changed.
 */
public class GroupStatusEvent {
}
