package hu.belmevo.log.flurry.events;

/**
 * Logged when the user exits the app.
 */
public class ExitLogEvent {
}
