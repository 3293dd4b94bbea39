/*
 * Runs at most one startup command per entry. It first merges the launch-link list with the
 * pending commands. With none it proceeds at once, and with one it runs that command directly.
 * With several it feeds the chooser builder, shows the chooser dialog and waits for a
 * StartupCommandSelectedEvent. Bundle and tour commands open their target and proceed, while a
 * coupon command is handed to the coupon helper and does not proceed here. The bus registration
 * exists only while the chooser waits, and exit removes it.
 */
package hu.belmevo.apploader.states;

import com.pocketguideapp.sdk.fragment.FragmentHelper;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.StartupCommandChooserModelBuilder;
import hu.belmevo.apploader.events.StartupCommandSelectedEvent;
import hu.belmevo.remote.vo.ClientStartupCommand;
import hu.belmevo.remote.vo.ShowBundleCommand;
import hu.belmevo.remote.vo.ShowTourCommand;
import hu.belmevo.remote.vo.ValidateCouponCommand;
import hu.belmevo.startup.PendingStartupCommands;

import java.io.IOException;
import java.util.List;

/**
 * Runs the startup commands: the one of the launch link and the pending ones. One command runs at
 * once; from several, the user picks one in the StartupCommandChooser.
 */
public class CommandState extends LoaderState {

    private final List<ClientStartupCommand> commands;

    private final StartupCommandChooserModelBuilder chooserBuilder;

    private final CouponValidationStateHelper couponHelper;

    private final FragmentHelper fragmentHelper;

    private final PendingStartupCommands pendingCommands;

    public CommandState(AppLoader loader, EventBus bus, List<ClientStartupCommand> commands,
            PendingStartupCommands pendingCommands, StartupCommandChooserModelBuilder chooserBuilder,
            CouponValidationStateHelper couponHelper, FragmentHelper fragmentHelper) {
        super(loader, bus, 1);
        this.commands = commands;
        this.pendingCommands = pendingCommands;
        this.chooserBuilder = chooserBuilder;
        this.couponHelper = couponHelper;
        this.fragmentHelper = fragmentHelper;
        // Makes this state the helper's listener as soon as it is constructed, before any coupon
        // is redeemed.
        couponHelper.setListener(this);
    }

    @Override
    public void enter() {
        super.enter();
        // Adds whatever pendingCommands.take() returns to the launch-link list. For example, one
        // launch-link command plus one pending command gives two, so the chooser is shown.
        commands.addAll(pendingCommands.take());
        if (commands.isEmpty()) {
            proceed();
        } else if (commands.size() == 1) {
            run(commands.get(0));
        } else {
            // Command types other than coupon, tour and bundle are not offered in the chooser.
            for (ClientStartupCommand command : commands) {
                if (command instanceof ValidateCouponCommand) {
                    chooserBuilder.onCoupon((ValidateCouponCommand) command);
                } else if (command instanceof ShowTourCommand) {
                    chooserBuilder.onTour((ShowTourCommand) command);
                } else if (command instanceof ShowBundleCommand) {
                    chooserBuilder.onBundle((ShowBundleCommand) command);
                }
            }
            // Registers before the dialog appears, so that a quick selection is not missed.
            eventBus.register(this);
            fragmentHelper.showDialog("StartupCommandChooser", chooserBuilder.build());
        }
    }

    @Override
    public void exit() {
        // Only the chooser path registers, so this check avoids unregistering a state that never
        // registered.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.exit();
    }

    public void onEventMainThread(StartupCommandSelectedEvent event) {
        run(event.getCommand());
    }

    private void run(ClientStartupCommand command) {
        // Emptied so that a later enter starts from newly taken pending commands rather than from
        // this run's list.
        commands.clear();
        if (command instanceof ValidateCouponCommand) {
            try {
                couponHelper.redeemCoupon(((ValidateCouponCommand) command).getCoupon());
            } catch (IOException e) {
                handleError(e);
            }
            // A coupon command never calls proceed here; an IOException goes to handleError
            // instead.
            return;
        }
        if (command instanceof ShowBundleCommand) {
            couponHelper.openBundleByCode(((ShowBundleCommand) command).getBundleId());
        } else if (command instanceof ShowTourCommand) {
            couponHelper.openTour(((ShowTourCommand) command).getTourId());
        }
        proceed();
    }
}
