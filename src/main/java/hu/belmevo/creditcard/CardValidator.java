package hu.belmevo.creditcard;

import java.util.regex.Pattern;

/**
 * Checks card numbers and security codes, and tells the brand from the leading digits.
 */
public final class CardValidator {

	private static final Pattern VISA = Pattern.compile("^4.*");
	private static final Pattern MASTERCARD = Pattern.compile("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720).*");
	private static final Pattern AMEX = Pattern.compile("^3[47].*");
	private static final Pattern DISCOVER = Pattern.compile("^(6011|65|64[4-9]|622).*");

	private CardValidator() {
	}

	public static CardType detectCardType(String number) {
		String digits = digits(number);
		if (VISA.matcher(digits).matches()) {
			return CardType.VISA;
		} else if (MASTERCARD.matcher(digits).matches()) {
			return CardType.MASTERCARD;
		} else if (AMEX.matcher(digits).matches()) {
			return CardType.AMEX;
		} else if (DISCOVER.matcher(digits).matches()) {
			return CardType.DISCOVER;
		}
		return CardType.INVALID;
	}

	/**
	 * A number of a known brand, of that brand's length (Visa 13, 16 or 19, Amex 15, others 16),
	 * whose Luhn check sum holds. Spaces are ignored.
	 */
	public static boolean isValidNumber(String number) {
		String digits = number.replaceAll("\\s", "");
		if (!digits.matches("\\d+")) {
			return false;
		}
		switch (detectCardType(digits)) {
			case VISA:
				return (digits.length() == 13 || digits.length() == 16 || digits.length() == 19) && luhn(digits);
			case AMEX:
				return digits.length() == 15 && luhn(digits);
			case MASTERCARD:
			case DISCOVER:
				return digits.length() == 16 && luhn(digits);
			default:
				return false;
		}
	}

	/**
	 * Amex has a 4-digit code, the other brands a 3-digit one.
	 */
	public static boolean isValidCvc(String cvc, CardType cardType) {
		return cvc.matches(cardType == CardType.AMEX ? "\\d{4}" : "\\d{3}");
	}

	/**
	 * The grouping of the number, '#' standing for a digit: Amex 4-6-5, the others groups of 4.
	 */
	public static String getFormat(String number, CardType cardType) {
		return cardType == CardType.AMEX ? "#### ###### #####" : "#### #### #### #### ###";
	}

	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static String digits(String number) {
		return number.replaceAll("\\D", "");
	}
}
