package hu.belmevo.log.flurry.events;

/**
 * Logged when the user resets the app.
 */
public class ResetLogEvent {
}
