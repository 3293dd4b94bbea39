package hu.belmevo.log.flurry.events;

/**
 * Logged with the text the user entered.
 */
public class CouponMissingEvent {

    private final String text;

    public CouponMissingEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
