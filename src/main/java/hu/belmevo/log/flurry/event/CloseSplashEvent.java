package hu.belmevo.log.flurry.event;

/**
 * Posted when the loader has opened the first screen, so the splash closes.
 */
public class CloseSplashEvent {
}
