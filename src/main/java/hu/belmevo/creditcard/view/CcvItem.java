/*
 * A CVC entry field that reuses the base form item's layout, numeric input and error display, and
 * checks its text against the card type last passed to setCardType. While the type is INVALID,
 * which is also the starting value, any text counts as valid.
 */
package hu.belmevo.creditcard.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.creditcard.CardType;
import hu.belmevo.creditcard.CardValidator;

public class CcvItem extends SimpleFormItem {

	private CardType cardType = CardType.INVALID;

	public CcvItem(Context context) {
		super(context);
	}

	public CcvItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CcvItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CcvItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Re-checks at once only when text is present, so the error follows a change of card type; an
	 * empty field keeps its current error state until focus leaves or validate() runs.
	 */
	public void setCardType(CardType cardType) {
		this.cardType = cardType;
		if (!TextUtils.isEmpty(editText.getText())) {
			boolean valid = isValid();
			inputContainer.setError(valid ? null : getErrorMessage());
			inputContainer.setErrorEnabled(!valid);
		}
	}

	@Override
	protected void init() {
		super.init();
		if (isInEditMode()) {
			return;
		}
		setLabel(R.string.cvc);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected boolean isValid() {
		// With no known card type the CVC cannot be judged, so it passes; the base class's
		// required check is not consulted here.
		return cardType == CardType.INVALID || CardValidator.isValidCvc(editText.getText().toString(), cardType);
	}

	@Override
	protected String getErrorMessage() {
		return getContext().getString(R.string.invalid_item);
	}
}
