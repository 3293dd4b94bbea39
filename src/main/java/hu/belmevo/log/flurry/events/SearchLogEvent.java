package hu.belmevo.log.flurry.events;

/**
 * Logged with the text the user entered.
 */
public class SearchLogEvent {

    private final String text;

    public SearchLogEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
