/*
 * Turns tickets and booking events from the event bus into named log events with at most one
 * parameter, passed to the injected LogService. It registers in its constructor, so it logs from
 * construction on, and the event's class picks the onEvent overload.
 */
package hu.belmevo.log.flurry.viator;

import de.greenrobot.event.EventBus;

import hu.belmevo.log.LogService;
import hu.belmevo.tickets.BookingResultEvent;
import hu.belmevo.tickets.TicketsPageOpenedEvent;
import hu.belmevo.tickets.viator.event.CategorySelectedEvent;
import hu.belmevo.tickets.viator.event.ViatorErrorEvent;
import hu.belmevo.tickets.viator.events.BookingEvent;
import hu.belmevo.tickets.viator.events.BookingSuccessEvent;
import hu.belmevo.tickets.viator.events.EmptyListEvent;

import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Logs the tickets and booking events of the application bus.
 */
@Singleton
public class ViatorFlurryLogger {

    private final LogService logService;

    @Inject
    public ViatorFlurryLogger(EventBus eventBus, LogService logService) {
        this.logService = logService;
        eventBus.register(this);
    }

    public void onEvent(TicketsPageOpenedEvent event) {
        log("TicketsPageOpened", Collections.<String, String>emptyMap());
    }

    public void onEvent(CategorySelectedEvent event) {
        // The category id is logged as text, so 12 becomes "12".
        log("ViatorCategorySelected", Collections.singletonMap("category", String.valueOf(event.getCategoryId())));
    }

    public void onEvent(EmptyListEvent event) {
        // The parameter is the simple class name of the list type, not the list's contents.
        log("ViatorEmptyList", Collections.singletonMap("list", event.getType().getSimpleName()));
    }

    public void onEvent(ViatorErrorEvent event) {
        log("ViatorError", Collections.singletonMap("list", event.getType().getSimpleName()));
    }

    public void onEvent(BookingEvent event) {
        // Logged under the ViatorError name with the exception's status as text, not under
        // ViatorBooking.
        log("ViatorError", Collections.singletonMap("status", String.valueOf(event.getException().getStatus())));
    }

    public void onEvent(BookingSuccessEvent event) {
        // This and BookingResultEvent both log ViatorBooking; this one always with success "true".
        log("ViatorBooking", Collections.singletonMap("success", "true"));
    }

    public void onEvent(BookingResultEvent event) {
        log("ViatorBooking", Collections.singletonMap("success", String.valueOf(event.isSuccess())));
    }

    private void log(String name, Map<String, String> parameters) {
        logService.logEvent(name, parameters);
    }
}
