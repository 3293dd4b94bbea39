/*
 * Card expiry form field. format turns whatever is typed into MM/YY, and isValid accepts only a
 * well-formed MM/YY whose month has not yet passed.
 */
package hu.belmevo.creditcard.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.Calendar;

/**
 * Card expiry field in the form MM/YY; the slash is put in as the user types. A past month does
 * not hold.
 */
public class ExpiryItem extends SimpleFormItem {

	public ExpiryItem(Context context) {
		super(context);
	}

	public ExpiryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpiryItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ExpiryItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init() {
		super.init();
		if (isInEditMode()) {
			return;
		}
		setLabel(R.string.expiry_date);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected CharSequence format(String unformatted) {
		String digits = unformatted.replaceAll("\\D", "");
		// Non-digits are dropped and at most four digits are kept: "1225" becomes "12/25" and
		// "123" becomes "12/3". Up to two digits stay as they are, so the slash appears only once
		// a third digit exists.
		return digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2, Math.min(4, digits.length())) : digits;
	}

	@Override
	protected boolean isValid() {
		String text = getText();
		if (!text.matches("(0[1-9]|1[0-2])/\\d\\d")) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int month = Integer.parseInt(text.substring(0, 2));
		// Two-digit years are read as 2000 to 2099.
		int year = 2000 + Integer.parseInt(text.substring(3));
		// Calendar.MONTH counts from 0, so in March it is 2. That makes "03" of this year pass (3
		// > 2), while "02" fails (2 > 2 is false); the current month therefore still holds.
		return year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month > now.get(Calendar.MONTH);
	}

	@Override
	protected String getErrorMessage() {
		return getContext().getString(R.string.invalid_item);
	}
}
