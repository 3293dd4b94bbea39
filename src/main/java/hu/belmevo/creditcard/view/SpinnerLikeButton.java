/*
 * A button-like view that shows one chosen item from an array and, when clicked, opens a list
 * dialog of all the items through an injected helper. onSelected, the dialog's listener method, is
 * also used by setItemsAndSelection for the initial choice. This keeps the displayed text, the
 * stored selection and the listener in step. Dependencies are injected in init() before the layout
 * is inflated.
 */
package hu.belmevo.creditcard.view;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.fragment.FragmentHelper;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.SimpleListDialogFragment;

import java.io.Serializable;

import javax.inject.Inject;

public class SpinnerLikeButton extends LinearLayout implements SimpleListDialogFragment.Listener {

	/**
	 * The tag under which the list dialog is shown.
	 */
	private static final String TAG = SpinnerLikeButton.class.getCanonicalName();

	@Inject
	FragmentHelper fragmentHelper;

	private TextView spinnerText;
	private TextView label;
	private View triangle;

	private Serializable[] items;
	private Serializable selectedItem;
	private ItemSelectedListener listener;

	public SpinnerLikeButton(Context context) {
		super(context);
		init();
	}

	public SpinnerLikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpinnerLikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setListener(ItemSelectedListener listener) {
		this.listener = listener;
	}

	@TargetApi(LOLLIPOP)
	public SpinnerLikeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// Injection comes first so that fragmentHelper is set before any click can open the
		// dialog.
		Injector.get(getContext()).inject(this);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.spinner_like_button, this);

		spinnerText = findViewById(R.id.spinner_text);
		label = findViewById(R.id.label);
		triangle = findViewById(R.id.triangle);

		// A click anywhere on the view opens the dialog; a disabled view, as with a single item,
		// does not react to clicks.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	public interface ItemSelectedListener {
		void onItemSelected(View v, Serializable item);
	}

	public void setLabel(int label) {
		this.label.setText(label);
	}

	public void setItems(Serializable[] items) {
		setItemsAndSelection(items, null);
	}

	public void setItemsAndSelection(Serializable[] items, Serializable selection) {
		this.items = items;
		// A null or empty array is stored, but the text, selection, enabled state and triangle
		// keep their previous values.
		if (items != null && items.length > 0) {
			// Example: for items {A,B,C} a selection of B picks index 1, while a null or missing
			// selection falls back to A. The listener is told of this initial choice as well.
			onSelected(items[indexOfItem(selection)]);
			// With only one item there is nothing to choose, so the view is disabled and the
			// triangle hidden.
			setEnabled(hasMultipleItems());
			triangle.setVisibility(hasMultipleItems() ? VISIBLE : GONE);
		}
	}

	private boolean hasMultipleItems() {
		return items.length > 1;
	}

	/**
	 * A linear search using equals; it returns 0 both for a match at index 0 and for no match.
	 */
	private int indexOfItem(Serializable item) {
		if (item != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(item)) {
					return i;
				}
			}
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	public <E extends Serializable> E[] getItems() {
		return (E[]) items;
	}

	private void showDialog() {
		// The view's id and the items are handed to the dialog, which is shown under TAG.
		SimpleListDialogFragment fragment = SimpleListDialogFragment.newInstance(getId(), items);
		fragmentHelper.showDialog(TAG, fragment);
	}

	@Override
	public void onSelected(Serializable item) {
		this.selectedItem = item;
		// The item's toString() is the displayed text; the listener receives this view along with
		// the item.
		spinnerText.setText(item.toString());
		if (listener != null) {
			listener.onItemSelected(this, this.selectedItem);
		}
	}

	public Serializable getSelectedItem() {
		return this.selectedItem;
	}
}
