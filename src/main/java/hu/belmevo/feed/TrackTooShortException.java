package hu.belmevo.feed;

/**
 * A track has no fix or is shorter than the 500 m a shared track needs.
 */
public class TrackTooShortException extends Exception {

    public TrackTooShortException(String message) {
        super(message);
    }
}
