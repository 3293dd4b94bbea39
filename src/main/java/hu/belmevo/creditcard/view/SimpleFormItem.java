/*
 * A labelled text field built from an inflated layout, with validation, error display, live
 * reformatting and its own saved text. Every constructor calls init(), which subclasses override
 * to set the label and input type once the views are found. Each text change clears the error and
 * passes the text through format(). Losing focus or calling validate() runs isValid() and shows
 * getErrorMessage() when the check fails. The text is saved through SavedState instead of by the
 * EditText, and a dependent field can be prefilled from this one.
 */
package hu.belmevo.creditcard.view;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;

public class SimpleFormItem extends LinearLayout implements TextWatcher, Validatable {

	protected TextView label;
	protected TextInputLayout inputContainer;
	protected EditText editText;

	private SimpleFormItem dependentField;
	/**
	 * When false, isValid() accepts any text, including empty.
	 */
	private boolean required;

	public SimpleFormItem(Context context) {
		super(context);
		init();
	}

	public SimpleFormItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleFormItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(LOLLIPOP)
	public SimpleFormItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setHint(int hint) {
		editText.setHint(hint);
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	/**
	 * Runs from the constructors, so an override executes before the subclass's own field
	 * initializers have run.
	 */
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.text_field, this);

		// In the layout editor the layout is only inflated for display; the view fields stay null
		// and no listeners are attached.
		if (isInEditMode()) {
			return;
		}

		label = findViewById(R.id.label);
		inputContainer = findViewById(R.id.input_container);
		editText = findViewById(R.id.edit_text);
		editText.addTextChangedListener(this);
		// Every item inflates the same layout, so the EditText ids repeat across items; saving is
		// done in onSaveInstanceState instead, and the restored text goes through setText and this
		// watcher.
		editText.setSaveEnabled(false);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus always counts as valid, which hides any error while the user
				// edits; the real check runs on focus loss.
				boolean valid = hasFocus || isValid();
				inputContainer.setErrorEnabled(!valid);
				inputContainer.setError(valid ? null : getErrorMessage());
				// On leaving a valid field, prefill the dependent field if it is still empty
				if (!hasFocus && valid && dependentField != null && TextUtils.isEmpty(dependentField.getText())) {
					dependentField.setText(editText.getText());
				}
			}
		});
	}

	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		SavedState savedState = new SavedState(superState);
		savedState.text = this.editText.getText().toString();
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State not produced by this class is passed straight to the superclass.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		this.editText.setText(savedState.text);
	}

	public void setSingleLine(boolean singleLine) {
		editText.setSingleLine(singleLine);
	}

	public void setLabelVisible(boolean visible) {
		label.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public boolean validate() {
		// Runs the same check as focus loss and updates the error display, then returns the result
		// to the caller.
		boolean valid = isValid();
		inputContainer.setErrorEnabled(!valid);
		inputContainer.setError(valid ? null : getErrorMessage());
		return valid;
	}

	public void setLabel(int label) {
		this.label.setText(label);
	}

	protected String getErrorMessage() {
		return getContext().getString(R.string.form_item_default_error);
	}

	protected boolean isValid() {
		return !required || !TextUtils.isEmpty(editText.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The error is cleared on every edit and only comes back from a later check.
		inputContainer.setError(null);

		String unformatted = s.toString();
		CharSequence formatted = format(unformatted);
		// String.equals is true only for a String with the same characters, so an unchanged String
		// leaves the text and cursor as typed, while any other CharSequence result is always
		// written back.
		if (unformatted.equals(formatted)) {
			return;
		}
		// The selection is read before setText, which moves the cursor.
		int startSelection = editText.getSelectionStart();
		int endSelection = editText.getSelectionEnd();

		// Replace the text with its formatted form without re-entering this watcher
		editText.removeTextChangedListener(this);
		editText.setText(formatted);

		// Example: text of length 6 formatted to length 5 with the cursor at 6 puts the cursor at
		// 5; a cursor at 3 stays at 3.
		if (endSelection > formatted.length()) {
			editText.setSelection(formatted.length());
		} else {
			editText.setSelection(startSelection, endSelection);
		}

		editText.addTextChangedListener(this);
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
		// Moves the cursor after the new text; for empty or null text the selection is left as
		// setText set it.
		if (!TextUtils.isEmpty(text)) {
			editText.setSelection(text.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Returns the input unchanged by default; subclasses return a reformatted version, which then
	 * replaces the field's text.
	 */
	protected CharSequence format(String unformatted) {
		return unformatted;
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}

	public void setDependentField(SimpleFormItem field) {
		this.dependentField = field;
	}

	/**
	 * Parcelable holder that adds the field's text to the view's base state; the Parcel
	 * constructor must read in the same order that writeToParcel writes.
	 */
	static class SavedState extends BaseSavedState {
		String text;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			this.text = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(this.text);
		}

		/**
		 * The Parcelable contract requires this creator to rebuild instances from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
