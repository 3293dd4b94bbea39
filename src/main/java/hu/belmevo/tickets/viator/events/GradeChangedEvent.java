package hu.belmevo.tickets.viator.events;

/**
 * The travel date or travellers changed, so the offered grades are loaded again.
 */
public class GradeChangedEvent {

    public static final GradeChangedEvent INSTANCE = new GradeChangedEvent();

    private GradeChangedEvent() {
    }
}
