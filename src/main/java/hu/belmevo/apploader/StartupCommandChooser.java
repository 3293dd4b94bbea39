/*
 * Shows a dialog that cannot be cancelled and lists startup commands as buttons, one per label.
 * When a button is tapped, it posts that button's command to the event bus and then dismisses
 * itself. The two-argument constructor stores the label and command arrays in the fragment
 * arguments, and onCreate reads them back from there, so onCreateView relies on onCreate having
 * run. Coupon commands that carry no bundle go into a separate bonus area, which is hidden when
 * there are none, and every other command goes into the main list. A map from each created button
 * to its command lets the single click handler find what was chosen.
 */
package hu.belmevo.apploader;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pocketguideapp.sdk.fragment.dialogs.BaseDialogFragment;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.events.StartupCommandSelectedEvent;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.remote.vo.ClientStartupCommand;
import hu.belmevo.remote.vo.ValidateCouponCommand;
import hu.belmevo.view.StartupChooserItem;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Suppressed because of the non-default constructor; it keeps its state in the arguments, so a
 * fragment the framework recreates shows the same commands.
 */
@SuppressLint("ValidFragment")
public class StartupCommandChooser extends BaseDialogFragment implements View.OnClickListener {

    @Inject
    EventBus eventBus;

    /**
     * Filled in onCreateView with one entry per command, and onClick maps the tapped button back
     * to its command here.
     */
    private Map<View, ClientStartupCommand> viewCommands = new HashMap<View, ClientStartupCommand>();

    private String[] labels;

    private ClientStartupCommand[] commands;

    private LinearLayout listContainer;

    private LinearLayout bonusContainer;

    /**
     * Set once any coupon button without a bundle is placed, and decides whether the bonus
     * container stays visible.
     */
    private boolean hasBonusItem = false;

    /**
     * Labels and commands are matched by index, so labels needs at least as many entries as
     * commands. Both arrays go into the arguments so that onCreate can restore them after the
     * framework recreates the fragment with the no-argument constructor. setCancelable(false)
     * keeps a back press or an outside tap from closing the dialog without a choice.
     */
    public StartupCommandChooser(String[] labels, ClientStartupCommand[] commands) {
        this();
        this.labels = labels;
        this.commands = commands;
        Bundle arguments = new Bundle();
        arguments.putStringArray("labels", labels);
        arguments.putSerializable("commands", commands);
        setArguments(arguments);
        setCancelable(false);
    }

    /**
     * Used by the framework to recreate the fragment, and its state then comes only from the
     * arguments.
     */
    public StartupCommandChooser() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads from the arguments rather than trusting the constructor's fields, so a recreated
        // instance, whose fields start null, still has its data.
        labels = getArguments().getStringArray("labels");
        commands = (ClientStartupCommand[]) getArguments().getSerializable("commands");
        // Suppress title bar text in the dialog
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogCompat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.statup_chooser, container, true);
        listContainer = root.findViewById(R.id.ListHolder);
        bonusContainer = root.findViewById(R.id.bonus_holder);

        for (int i = 0; i < commands.length; i++) {
            StartupChooserItem button = new StartupChooserItem(getActivity());
            button.setText(labels[i]);

            // A coupon command without a bundle goes to the bonus area, while coupons that carry a
            // bundle are listed with the bundles and tours.
            if (commands[i] instanceof ValidateCouponCommand
                    && !((ValidateCouponCommand) commands[i]).hasBundle()) {
                hasBonusItem = true;
                bonusContainer.addView(button);
            } else
                listContainer.addView(button);

            button.setOnClickListener(this);
            viewCommands.put(button, commands[i]);
        }

        if (!hasBonusItem)
            bonusContainer.setVisibility(View.GONE);
        return root;
    }

    public ClientStartupCommand[] getCommands() {
        return commands;
    }

    @Override
    public void onClick(View v) {
        // Posts the command mapped to the tapped button. dismissAllowingStateLoss lets the dialog
        // close even when the activity state has already been saved.
        eventBus.post(new StartupCommandSelectedEvent(viewCommands.get(v)));
        dismissAllowingStateLoss();
    }
}
