package hu.belmevo.group;

/**
 * The travel group changed: its members, or this device's place in it.
 */
public class GroupEvent {
}
