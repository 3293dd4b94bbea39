package hu.belmevo.log.flurry.event;

/**
 * Posted when the user leaves the app.
 */
public class ExitAppEvent {
}
