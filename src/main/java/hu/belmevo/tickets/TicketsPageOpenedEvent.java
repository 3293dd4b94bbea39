package hu.belmevo.tickets;

/**
 * The activities and tickets web page was opened.
 */
public class TicketsPageOpenedEvent {

    public static final TicketsPageOpenedEvent INSTANCE = new TicketsPageOpenedEvent();

    private TicketsPageOpenedEvent() {
    }
}
