package hu.belmevo.tickets.viator.events;

/**
 * A Viator list came back empty; the type tells which list.
 */
public class EmptyListEvent {

    private final Class<?> type;

    public EmptyListEvent(Class<?> type) {
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }
}
