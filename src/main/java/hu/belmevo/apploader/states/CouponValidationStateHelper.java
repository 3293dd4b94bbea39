/*
 * Validates a coupon code through the controller and reacts to the result by opening a bundle it
 * unlocks, moving the loader state on, or showing a message dialog. redeemCoupon first opens the
 * coupon's bundle when no primary bundle is configured, then branches on the status. A bundle
 * coupon, whether new or already used, makes the listener proceed, a success without a bundle
 * shows the new balance, and other outcomes show an error text. Message dialogs carry the
 * listener, so pressing their button also proceeds. Opening a bundle or tour dispatches the city
 * screen first and then the bundle or tour screen, and redeemCoupon relies on setListener having
 * been called.
 */
package hu.belmevo.apploader.states;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourDao;

import hu.belmevo.CityActivity;
import hu.belmevo.TourInfoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.coupon.CouponValidationController;
import hu.belmevo.coupon.CouponValidationResult;
import hu.belmevo.coupon.CouponValidationResult.CouponStatus;
import hu.belmevo.util.ActivityDispatcher;
import hu.belmevo.util.ActivityMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.EnumMap;

import javax.inject.Inject;
import javax.inject.Named;

public class CouponValidationStateHelper {

    /**
     * Statuses whose message is formatted with the coupon code; any status absent here falls back
     * to its own message resource with no arguments.
     */
    private static final EnumMap<CouponStatus, Integer> STATUS_MESSAGES;

    static {
        STATUS_MESSAGES = new EnumMap<CouponStatus, Integer>(CouponStatus.class);
        STATUS_MESSAGES.put(CouponStatus.PartnerNotInCampaign, R.string.partner_not_in_campaign_simple);
        STATUS_MESSAGES.put(CouponStatus.AlreadyUsed, R.string.coupon_already_used_with_code);
        STATUS_MESSAGES.put(CouponStatus.Invalid, R.string.invalid_coupon_with_code);
    }

    private LoaderState listener;

    private final BundleDao bundleDao;
    private final TourDao tourRepository;
    private final Context context;
    private final ActivityDispatcher dispatcher;
    private final CouponValidationController couponController;
    private final CharSequence primaryBundleId;
    private final FragmentHelper fragmentHelper;

    /**
     * The listener is a plain field, so a recreated instance has none, and the null check in
     * onClick covers that case.
     */
    public static class AlertDialog extends AlertDialogFragment {

        LoaderState listener;

        /**
         * Any button press moves the loader on, whatever the value of which.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.proceed();
            }

        }

        public void setListener(LoaderState listener) {
            this.listener = listener;
        }

    }

    @Inject
    public CouponValidationStateHelper(Context context, BundleDao bundleDao, TourDao tourRepository,
            ActivityDispatcher dispatcher, CouponValidationController couponController, FragmentHelper fragmentHelper,
                                       @Named("PRIMARY_BUNDLE") String currentBundleId) {
        this.context = context;
        this.bundleDao = bundleDao;
        this.tourRepository = tourRepository;
        this.dispatcher = dispatcher;
        this.couponController = couponController;
        this.fragmentHelper = fragmentHelper;
        this.primaryBundleId = currentBundleId;
        // Dismisses any dialog shown under the same tag that showFragment uses.
        fragmentHelper.dismissDialog("CouponValidationStateBase");
    }

    public void setListener(LoaderState listener) {
        this.listener = listener;
    }

    /**
     * An IOException from validation reaches the caller without any dialog being shown.
     */
    public void redeemCoupon(String couponCode) throws IOException {
        CouponValidationResult result = couponController.validate(couponCode);

        // Runs before the status switch, so with no primary bundle configured the bundle opens
        // even for failed or already-used coupons. isSuccess then sets whether the bundle is
        // marked as gained.
        handleBundleOnly(result);

        switch (result.getStatus()) {
        case Ok:
            handleSuccess(result);
            break;
        // An already-used coupon that still names a bundle is treated like success, while one
        // without a bundle falls through to the error message.
        case AlreadyUsed:
            if (result.hasBundle()) {
                listener.proceed();
                break;
            }
            // fall-through
        default:
            showCouponError(result);
            break;
        }
    }

    private void handleBundleOnly(CouponValidationResult result) {
        // TextUtils.isEmpty treats a null primary bundle id the same as an empty one.
        if (result.hasBundle() && TextUtils.isEmpty(primaryBundleId)) {
            openBundle(result.getBundle(), result.isSuccess());
        }
    }

    private void handleSuccess(CouponValidationResult result) {
        if (result.hasBundle()) {
            listener.proceed();
        } else {
            showBalanceChanged(result.getBalanceInCents());
        }
    }

    private void showBalanceChanged(int balanceCents) {
        // Converts cents into units with two decimals, so 1050 becomes 10.50 in the message.
        BigDecimal balance = new BigDecimal(balanceCents).movePointLeft(2);
        showMessageDialog(context.getString(R.string.balance_changed_to, balance));
    }

    private void showCouponError(CouponValidationResult result) {
        showMessageDialog(errorMessageFor(result));
    }

    private String errorMessageFor(CouponValidationResult result) {
        CouponStatus status = result.getStatus();
        Integer formatId = STATUS_MESSAGES.get(status);
        // For example, AlreadyUsed formats its string with the coupon code, while a status not in
        // the map uses getMessageResId with no argument.
        return formatId == null ? resolveString(status.getMessageResId()) : context.getString(
                formatId, result.getCoupon());
    }

    private String resolveString(int stringId) {
        return context.getString(stringId);
    }

    private void showMessageDialog(String message) {
        AlertDialog dialog = createDialog();
        dialog.setListener(listener);
        dialog.setMessage(message);
        showFragment(dialog);
    }

    protected AlertDialog createDialog() {
        return new AlertDialog();
    }

    public void showFragment(final DialogFragment df) {
        fragmentHelper.showDialog("CouponValidationStateBase", df);
    }

    /**
     * Opens the bundle without the gained flag, because nothing was just redeemed.
     */
    public void openBundleByCode(String bundleCode) {
        openBundle(bundleCode, false);
    }

    /** Only a coupon just redeemed tells that the bundle is gained. */
    private void openBundle(String bundleCode, boolean gained) {
        // An unknown uuid dispatches nothing, neither a city screen nor a bundle screen.
        Bundle2 bundle = bundleDao.findByUuid(bundleCode);
        if (bundle != null) {
            openCity(bundle.getCityId());
            openBundle(bundle, gained);
        }
    }

    private void openCity(long id) {
        Intent cityIntent = new Intent(Intent.ACTION_VIEW, ProviderUris.cityUri(id))
                .setClass(context, CityActivity.class);

        dispatchIntent(cityIntent);
    }

    private void openBundle(Bundle2 bundle, boolean gained) {
        Intent intent = bundleDao.createIntent(bundle);
        intent.putExtra("EXTRA_GAINED_BONUS_BUNDLE", gained);
        dispatchIntent(intent);
    }

    private void dispatchIntent(Intent intent) {
        dispatcher.dispatch(ActivityMessage.create(75, false, intent));
    }

    /**
     * A tour id with no local tour does nothing; otherwise the city screen and then the tour info
     * screen are dispatched, in that order.
     */
    public void openTour(long tourId) {
        Tour tour = tourRepository.getTour(tourId);
        if (tour != null) {
            openCity(tour.getCityId());
            Intent tourIntent = new Intent(Intent.ACTION_VIEW, tour.getUri(), context, TourInfoActivity.class);
            dispatchIntent(tourIntent);
        }
    }
}
