package hu.belmevo.apploader.event;

/**
 * Posted by the loader when the app can show its first screen: the onboarding, when it is due.
 */
public class AppReadyEvent {
}
