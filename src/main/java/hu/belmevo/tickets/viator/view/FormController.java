package hu.belmevo.tickets.viator.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import hu.belmevo.creditcard.view.Validatable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The fields of one form screen. Submitting checks every field, so each shows its error, and runs
 * the submit action only when all of them hold. The keyboard's done key submits too.
 */
public class FormController {

    private final List<Validatable> items = new ArrayList<>();

    private Runnable submitAction;

    private final TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
                return true;
            }
            return false;
        }
    };

    @Inject
    public FormController() {
    }

    public void register(Validatable item) {
        items.add(item);
        item.setOnEditorActionListener(doneListener);
    }

    public void setSubmitAction(Runnable submitAction) {
        this.submitAction = submitAction;
    }

    public void submit() {
        boolean valid = true;
        for (Validatable item : items) {
            valid &= item.validate();
        }
        if (valid && submitAction != null) {
            submitAction.run();
        }
    }
}
