package hu.belmevo.tickets.viator.event;

import com.pocketguideapp.viatorsdk.ViatorException;

/**
 * An optional Viator list (such as the categories) failed to load; the type tells which.
 */
public class ViatorErrorEvent {

    private final ViatorException exception;
    private final Class<?> type;

    public ViatorErrorEvent(ViatorException exception, Class<?> type) {
        this.exception = exception;
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }
}
