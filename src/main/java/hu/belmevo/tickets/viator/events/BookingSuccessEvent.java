package hu.belmevo.tickets.viator.events;

/**
 * A booking was paid and confirmed.
 */
public class BookingSuccessEvent {

    public static final BookingSuccessEvent INSTANCE = new BookingSuccessEvent();

    private BookingSuccessEvent() {
    }
}
