/*
 * Collects startup commands from the coupon, tour and bundle callbacks and turns them into a
 * StartupCommandChooser. Tour and bundle commands are kept only when their tour or bundle is found
 * locally, and they are keyed by that entity. A later command for the same entity therefore
 * replaces an earlier one, except that a plain show-bundle command never displaces a coupon for
 * the same bundle. Valid coupons with no bundle compete on bonus size, and only the largest is
 * kept. build() lays out bundles first, then tours, then the best coupon, and labels each with its
 * entity name or a formatted bonus amount.
 */
package hu.belmevo.apploader;

import android.content.res.Resources;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourDao;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.coupon.Coupon;
import hu.belmevo.remote.vo.ClientStartupCommand;
import hu.belmevo.remote.vo.ShowBundleCommand;
import hu.belmevo.remote.vo.ShowTourCommand;
import hu.belmevo.remote.vo.ValidateCouponCommand;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class StartupCommandChooserModelBuilder {

    private static final String[] FIELD_NAMES = { "_id", "id", "name" };

    /**
     * Keyed by the resolved bundle, so there is at most one command per bundle, and build() lists
     * them in HashMap iteration order, not in arrival order.
     */
    private final Map<Bundle2, ClientStartupCommand> bundleCommands;
    private final Map<Tour, ClientStartupCommand> tourCommands;
    /**
     * The coupon without a bundle that has the highest bonus so far, and it stays null until some
     * coupon has a bonus above zero.
     */
    private ValidateCouponCommand bestCoupon;
    /**
     * Starts at 0 and is compared with a strict greater-than, so a coupon with a zero bonus is
     * never chosen, and on a tie the first coupon seen stays.
     */
    private int bestBonusCents;

    private final BundleDao bundleDao;
    private final TourDao tourRepository;
    private final Resources resources;

    @Inject
    public StartupCommandChooserModelBuilder(BundleDao bundleDao, TourDao tourRepository, Resources resources) {
        bundleCommands = new HashMap<Bundle2, ClientStartupCommand>();
        tourCommands = new HashMap<Tour, ClientStartupCommand>();
        bestBonusCents = 0;
        this.bundleDao = bundleDao;
        this.tourRepository = tourRepository;
        this.resources = resources;
    }

    /**
     * Invalid coupons are dropped and leave no entry behind.
     */
    public void onCoupon(ValidateCouponCommand coupon) {
        if (coupon.isValid()) {
            handleCoupon(coupon);
        }
    }

    public void onTour(ShowTourCommand command) {
        // A tour id with no local tour is ignored, so that command never shows in the chooser.
        Tour tour = tourRepository.getTour(command.getTourId());
        if (tour != null) {
            tourCommands.put(tour, command);
        }
    }

    public void onBundle(ShowBundleCommand command) {
        addBundleCommand(command, command.getBundleId());
    }

    private void handleCoupon(ValidateCouponCommand coupon) {
        if (coupon.hasBundle()) {
            addBundleCommand(coupon, coupon.getBundleRef());
        } else {
            updateBestCoupon(coupon);
        }
    }

    /**
     * Shared by bundle commands and by coupons that carry a bundle, and an unknown uuid leaves the
     * map unchanged.
     */
    private void addBundleCommand(ClientStartupCommand command, String bundleRef) {
        Bundle2 bundle = bundleDao.findByUuid(bundleRef);
        if (bundle != null && mayReplace(command, bundle)) {
            bundleCommands.put(bundle, command);
        }
    }

    /**
     * True unless a show-bundle command would overwrite a coupon already stored for the same
     * bundle. For example, a coupon followed by a show-bundle command for bundle B keeps the
     * coupon. A show-bundle command followed by a coupon also ends with the coupon, because
     * coupons always replace.
     */
    private boolean mayReplace(ClientStartupCommand command, Bundle2 bundle) {
        return !isBundleCommand(command) || !isCouponBundle(bundle);
    }

    private boolean isCouponBundle(Bundle2 bundle) {
        return bundleCommands.get(bundle) instanceof ValidateCouponCommand;
    }

    private boolean isBundleCommand(ClientStartupCommand command) {
        return command instanceof ShowBundleCommand;
    }

    private void updateBestCoupon(ValidateCouponCommand coupon) {
        int amount = coupon.getBonusInCents();
        if (amount > bestBonusCents) {
            bestBonusCents = amount;
            bestCoupon = coupon;
        }
    }

    /**
     * The arrays are sized by countCommands first, so the loops fill them exactly. After the tour
     * loop, i equals bundles plus tours, which is the slot the best coupon takes.
     */
    public StartupCommandChooser build() {
        final int commandCount = countCommands();
        final String[] labels = new String[commandCount];
        final ClientStartupCommand[] commands = new ClientStartupCommand[commandCount];
        int i = 0;
        for (Map.Entry<Bundle2, ClientStartupCommand> bundleCommand : bundleCommands.entrySet()) {
            labels[i] = bundleCommand.getKey().getName();
            commands[i++] = bundleCommand.getValue();
        }
        for (Map.Entry<Tour, ClientStartupCommand> tourCommand : tourCommands.entrySet()) {
            labels[i] = tourCommand.getKey().getName();
            commands[i++] = tourCommand.getValue();
        }
        if (hasBestCoupon()) {
            // The coupon's label is its bonus amount, not an entity name. For example, 250 cents
            // shows as 2.50 followed by the bonus point text.
            labels[i] = formatBalance(bonusAmount(bestCoupon));
            commands[i] = bestCoupon;
        }
        return new StartupCommandChooser(labels, commands);
    }

    private int countCommands() {
        int commandCount = bundleCommands.size() + tourCommands.size();
        if (hasBestCoupon()) {
            commandCount++;
        }
        return commandCount;
    }

    private boolean hasBestCoupon() {
        return bestCoupon != null;
    }

    private String formatBalance(BigDecimal balance) {
        return resources.getString(R.string.current_balance_format, balance)
                + " " + resources.getString(R.string.bonus_point);
    }

    private BigDecimal bonusAmount(ValidateCouponCommand coupon) {
        // movePointLeft(2) turns cents into units with two decimals, so 1234 becomes 12.34 and 5
        // becomes 0.05.
        return new BigDecimal(coupon.getBonusInCents()).movePointLeft(2);
    }
}
