package hu.belmevo.operator;

/**
 * The mobile operator an edition is bound to.
 */
public interface Operator {

    String getIdentifier();

    String getKey();

    /** Whether the device's SIM card is of this operator. */
    boolean isSimMatching();
}
