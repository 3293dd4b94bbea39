package hu.belmevo.tickets;

/**
 * A booking ended, paid or not.
 */
public class BookingResultEvent {

    private final boolean success;

    public BookingResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
