/*
 * Checks CardValidator's static helpers. detectCardType picks the brand from the leading digits.
 * isValidNumber needs a known brand, that brand's length and a passing Luhn sum. isValidCvc ties
 * the code's length to the brand.
 */
package hu.belmevo.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The card brand, number and security code checks of the payment form.
 */
public class CardValidatorTest {

	@Test
	public void brandComesFromTheLeadingDigits() {
		// A short prefix is enough to name the brand, and spaces are allowed, as "4111 1" shows.
		assertEquals(CardType.VISA, CardValidator.detectCardType("4111 1"));
		assertEquals(CardType.MASTERCARD, CardValidator.detectCardType("5500"));
		assertEquals(CardType.MASTERCARD, CardValidator.detectCardType("2221"));
		assertEquals(CardType.AMEX, CardValidator.detectCardType("37"));
		assertEquals(CardType.DISCOVER, CardValidator.detectCardType("6011"));
		assertEquals(CardType.INVALID, CardValidator.detectCardType("9999"));
	}

	@Test
	public void numberNeedsTheBrandsLengthAndLuhnSum() {
		// The Luhn sum of 4111 1111 1111 1111 is 30: eight undoubled ones, seven doubled ones
		// giving 14, and the leading 4 doubled to 8. A last digit of 2 gives 31, which is not a
		// multiple of ten.
		assertTrue(CardValidator.isValidNumber("4111 1111 1111 1111"));
		assertTrue(CardValidator.isValidNumber("378282246310005"));
		assertFalse("check digit off by one", CardValidator.isValidNumber("4111111111111112"));
		assertFalse("Amex length on a Visa", CardValidator.isValidNumber("411111111111116"));
		assertFalse("no known brand", CardValidator.isValidNumber("9999999999999995"));
		assertFalse(CardValidator.isValidNumber(""));
	}

	@Test
	public void amexTakesFourDigitCodesOthersThree() {
		assertTrue(CardValidator.isValidCvc("1234", CardType.AMEX));
		assertFalse(CardValidator.isValidCvc("123", CardType.AMEX));
		assertTrue(CardValidator.isValidCvc("123", CardType.VISA));
		assertFalse(CardValidator.isValidCvc("12a", CardType.MASTERCARD));
	}
}
