package hu.belmevo.apploader;

/**
 * A loading error: the SIM card is not of the operator this edition is bound to.
 */
public class OperatorMismatchEvent {
}
