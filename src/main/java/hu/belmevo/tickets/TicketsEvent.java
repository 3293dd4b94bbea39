package hu.belmevo.tickets;

/**
 * Tickets data arrived: the screens with a tickets tab update it.
 */
public enum TicketsEvent {
    LOADED
}
