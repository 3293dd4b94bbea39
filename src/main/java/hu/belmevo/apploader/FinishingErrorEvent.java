package hu.belmevo.apploader;

/**
 * A loading error that ends loading: the validation of the app failed.
 */
public class FinishingErrorEvent {
}
