package hu.belmevo.creditcard.view;

import android.widget.TextView;

/**
 * A form field the form controller checks on submit; its keyboard action can submit the form.
 */
public interface Validatable {

	/**
	 * Checks the field and shows its error if it does not hold.
	 */
	boolean validate();

	void setOnEditorActionListener(TextView.OnEditorActionListener listener);
}
