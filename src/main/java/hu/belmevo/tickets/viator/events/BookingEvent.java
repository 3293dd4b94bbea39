/*
 * Carries a failed Viator call's exception and the class it came from; only the exception has a
 * getter.
 */
package hu.belmevo.tickets.viator.events;

import com.pocketguideapp.viatorsdk.ViatorException;

/**
 * A Viator call of a screen failed.
 */
public class BookingEvent {

    private final ViatorException exception;
    private final Class<?> source;

    public BookingEvent(ViatorException exception, Class<?> source) {
        this.exception = exception;
        this.source = source;
    }

    public ViatorException getException() {
        return exception;
    }
}
