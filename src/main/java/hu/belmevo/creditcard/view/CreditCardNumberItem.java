/*
 * A card number field that detects the card type from the digits as they are typed and tells a
 * listener each time the type changes. It then reformats the text with a pattern chosen from the
 * number and that type. Detection runs before the base text handler, so format() already sees the
 * new type when it is called.
 */
package hu.belmevo.creditcard.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.pocketguideapp.sdk.util.FormatUtils;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.creditcard.CardType;
import hu.belmevo.creditcard.CardValidator;

public class CreditCardNumberItem extends SimpleFormItem {

	private CardType cardType = CardType.INVALID;
	/**
	 * Notified only when the detected type differs from the previous one; it may be null, in which
	 * case changes are just stored.
	 */
	private CardTypeListener listener;

	public CreditCardNumberItem(Context context) {
		super(context);
	}

	public CreditCardNumberItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreditCardNumberItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CreditCardNumberItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init() {
		super.init();
		if (isInEditMode()) {
			return;
		}
		label.setText(R.string.card_number);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected String getErrorMessage() {
		return getContext().getString(R.string.invalid_card_number);
	}

	@Override
	protected boolean isValid() {
		// Validity comes only from the number check on the current text; the base class's required
		// flag is not consulted.
		return CardValidator.isValidNumber(getText());
	}

	public void setListener(CardTypeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Order matters: super.onTextChanged calls format(), which reads cardType, so detection
		// must come first.
		updateCardType(s);
		super.onTextChanged(s, start, before, count);
	}

	private void updateCardType(CharSequence s) {
		CardType cardType = CardValidator.detectCardType(s.toString());
		// The listener fires only on a real change, so typing more digits of the same card type
		// does not repeat the callback.
		if (cardType != this.cardType) {
			this.cardType = cardType;
			if (listener != null) {
				listener.onCardTypeChanged(cardType);
			}
		}
	}

	@Override
	protected CharSequence format(String s) {
		// The pattern is chosen from the text and the type just detected, then applied to the
		// text.
		return FormatUtils.format(s, CardValidator.getFormat(s, cardType));
	}

	public interface CardTypeListener {
		void onCardTypeChanged(CardType cardType);
	}

	public CardType getCardType() {
		return cardType;
	}
}
