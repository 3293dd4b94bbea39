package hu.belmevo.creditcard;

/**
 * The card brands taken for payment; INVALID is a number of no known brand.
 */
public enum CardType {
	INVALID, VISA, MASTERCARD, AMEX, DISCOVER
}
