package com.pocketguideapp.sdk.map.event;

/**
 * Another traveller asks the user to join the tour.
 */
public class JoinRequestEvent {
}
