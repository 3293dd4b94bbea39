package com.pocketguideapp.sdk.fragment.dialogs;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.pocketguideapp.sdk.di.Injector;

/**
 * Dialog fragment whose @Inject fields are filled from its activity's graph when it is attached.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Injector.get(context).inject(this);
    }
}
