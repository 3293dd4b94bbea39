/*
 * Shows a tour bundle's purchase state as an icon and picks what a tap does: purchase and download
 * when not bought, open provisioning when bought but not installed, update while a tour update is
 * pending, and nothing when installed. setBundle must run before refreshView does anything, and
 * refreshView may start an upgrade search for installed tour bundles. Update state arrives as
 * sticky TourStatusEvent objects on the EventBus, but only while attached and the window has
 * focus. The injected presenter mirrors the bundle and the updating flag and supplies the text for
 * the long-press toast.
 */
package hu.belmevo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.purchase.PurchaseController;
import com.pocketguideapp.sdk.network.InternetAvailable;
import com.pocketguideapp.sdk.tour.event.TourStatusEvent;
import com.pocketguideapp.sdk.tour.controller.SearchForTourUpgrade;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourDao;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.LanguagePreference;
import hu.belmevo.bundle.ProvisioningActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.network.NetworkRestriction;
import hu.belmevo.purchase.DownloadBundleAction;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class PriceButton extends LinearLayout implements View.OnLongClickListener
{
    @Inject
    InternetAvailable internetAvailable;

    @Inject
    PurchaseController purchaseController;

    @Inject
    NetworkRestriction networkRestriction;

    @Inject
    BundleDao daoBundle;

    @Inject
    LanguagePreference preferredLanguage;

    @Inject
    PriceButtonPresenter priceButtonPresenter;

    @Inject
    EventBus eventBus;

    @Inject
    SearchForTourUpgrade refreshChecker;

    @Inject
    TourDao daoTour;

    private final ImageView priceIcon;
    private Bundle2 bundle;
    /**
     * Set by status events for this tour; while true, refreshView shows the sync state instead of
     * the installed icon.
     */
    private boolean updating;
    /**
     * -1 for bundles that are not type 1, which turns off upgrade checks and never matches a
     * status event's tour id in practice.
     */
    private long tourId;
    private final OnClickListener downloadListener = new OnClickListener()
    {
        public void onClick(final View v)
        {
            // Disabled at once so repeated taps do not call purchase again; refreshView re-enables
            // the button.
            v.setEnabled(false);
            purchaseController.purchase(bundle, new DownloadBundleAction(bundle.getId()));
        }
    };

    private final OnClickListener openListener = new OnClickListener()
    {

        public void onClick(final View v)
        {
            final Context ctx = getContext();
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, bundle.getUri(), ctx, ProvisioningActivity.class));
        }

    };

    private final OnClickListener updateListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            // Dropping the sticky event and the flag keeps a later registration or refresh from
            // showing the sync state again for the update being started here.
            clearTourEvent();
            final Context ctx = getContext();
            ctx.startActivity(new Intent("hu.belmevo.UPDATE_TOUR", bundle.getUri(), ctx,
                                         ProvisioningActivity.class));
        }
    };

    public PriceButton(final Context context)
    {
        this(context, null);
    }

    public PriceButton(final Context context, final AttributeSet attribs)
    {
        super(context, attribs);

        // In the layout editor injection is skipped and the injected fields stay null.
        if (!isInEditMode())
        {
            Injector.get(context).inject(this);
        }

        // Inflating with this as the root makes the layout's views children of this LinearLayout,
        // which is why findViewById works on the next line.
        LayoutInflater.from(context).inflate(R.layout.small_price_button, this);
        this.priceIcon = findViewById(R.id.price_icon);
        this.updating = false;
        setOnLongClickListener(this);
    }

    /**
     * Tour status events are only received while the window has focus; registering hands on the
     * sticky status that came before. The isRegistered checks keep repeated focus changes from
     * registering twice or unregistering when not registered.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        listen(hasWindowFocus);
    }

    /**
     * A button made while its window has focus, as the menu's is on a tab switch, gets no focus
     * change; a detached one stops listening.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        listen(hasWindowFocus());
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        listen(false);
    }

    private void listen(final boolean hasWindowFocus)
    {
        if (hasWindowFocus)
        {
            if (!eventBus.isRegistered(this))
            {
                eventBus.registerSticky(this);
            }
        }
        else if (eventBus.isRegistered(this))
        {
            eventBus.unregister(this);
        }
    }

    public void refreshView()
    {
        // Runs before the null check, so the language is applied even when no bundle is set yet.
        this.preferredLanguage.apply(getContext());
        if (bundle == null)
        {
            return;
        }

        // Resets the presenter's flag; showSyncing sets it again when the sync state still
        // applies.
        priceButtonPresenter.setUpdating(false);
        boolean enabled = true;
        if (bundle.isInstalled())
        {
            // Tester-level bundles always get the sync icon and the update action, even when no
            // status event says an update is running.
            if (updating || isTester())
            {
                showSyncing();
            }
            else
            {
                priceIcon.setImageResource(R.drawable.installed);
                setOnClickListener(null);
                enabled = false;
            }
            // Runs whether the icon shows syncing or installed, so installed bundles keep looking
            // for upgrades.
            checkTourUpgrade();
        }
        else
        {
            final boolean notPurchased = !bundle.isPurchased();
            // Purchased but not installed opens provisioning; not purchased starts the purchase
            // flow.
            setOnClickListener(notPurchased ? downloadListener : openListener);
            priceIcon.setImageResource(notPurchased ? R.drawable.download : R.drawable.purchased);
        }
        setEnabled(enabled);

    }

    private void checkTourUpgrade()
    {
        final TourStatusEvent status = eventBus.getStickyEvent(TourStatusEvent.class);
        // The staleness test runs first; the network checks only decide whether a search is
        // possible right now.
        if (shouldCheckUpgrade(status) && this.internetAvailable.isAvailable() && !networkRestriction.isRestricted())
        {
            Tour tour = daoTour.getTour(tourId);
            refreshChecker.search(tour, bundle.getLanguageCode());
        }
    }

    private boolean shouldCheckUpgrade(final TourStatusEvent status)
    {
        // Example: a type 1 bundle with tourId 7, non-tester, and a sticky event for tour 7 that
        // is three hours old passes; the same event one hour old does not.
        return tourId > -1 && !isTester() && isEventStale(status);
    }

    private boolean isEventStale(final TourStatusEvent status)
    {
        // An event about a different tour counts as stale, so a button for tour 7 still searches
        // when the last sticky event was for tour 5.
        return status == null || status.getTourId() != tourId || isOlderThanTwoHours(status.getTimestamp());
    }

    private boolean isTester()
    {
        return "TESTER".equals(bundle.getAccessLevel());
    }

    private boolean isOlderThanTwoHours(final long creationTime)
    {
        // Two hours is 7,200,000 ms; an event exactly that old is not stale yet.
        return System.currentTimeMillis() - creationTime > TimeUnit.HOURS.toMillis(2);
    }

    public void setBundle(final Bundle2 bundle2)
    {
        // The presenter builds its text at once, so a null bundle2 fails here with
        // IllegalStateException before any field changes.
        this.priceButtonPresenter.setBundle(bundle2);
        this.bundle = bundle2;
        setTourId(bundle2);
    }

    private void setTourId(final Bundle2 bundle2)
    {
        // Only type 1 bundles get a tour id: the first value returned by getBundles for this
        // single bundle id.
        tourId = bundle2.getType() == 1 ? daoBundle
                .getBundles(new Long[]{bundle2.getBundleId()})[0] : -1L;
    }

    /**
     * EventBus calls this on the main thread for each posted TourStatusEvent while registered,
     * including the sticky one delivered on registration. A non-matching event only clears the
     * flag; the icon goes back to normal on the next refreshView.
     */
    public void onEventMainThread(TourStatusEvent status)
    {
        if (isCurrentTourUpdating(status))
        {
            showSyncing();
            updating = true;
        }
        else
        {
            updating = false;
        }
    }

    private boolean isCurrentTourUpdating(final TourStatusEvent status)
    {
        return status.getTourId() == tourId && status.isUpdating();
    }

    private void showSyncing()
    {
        priceIcon.setImageResource(R.drawable.ic_sync_white_24dp);
        priceButtonPresenter.setUpdating(true);
        // The sync state is always enabled and routes taps to the update action, even for an
        // installed bundle that would otherwise be disabled.
        setOnClickListener(updateListener);
        setEnabled(true);
    }

    private void clearTourEvent()
    {
        eventBus.removeStickyEvent(TourStatusEvent.class);
        updating = false;
    }

    public String getSingleLinePresentation()
    {
        return priceButtonPresenter.getSingleLinePresentation();
    }

    @Override
    public boolean onLongClick(View v)
    {
        Rect rect = new Rect();
        int location[] = new int[2];
        getLocationOnScreen(location);
        getWindowVisibleDisplayFrame(rect);

        Context ctx = getContext();
        int viewW = getWidth();
        int viewH = getHeight();
        int viewMiddleY = location[1] + viewH / 2;
        int viewMiddleX = location[0] + viewW / 2;

        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        // Distance from the view's center to the right screen edge, used as the x offset with END
        // gravity so the toast's end edge lines up with the view's center. Example: screen 1080 px
        // wide, view at x 900 and 100 px wide gives a middle of 950 and an offset of 130.
        int offsetX = screenWidth - viewMiddleX;

        Toast toast = Toast.makeText(ctx, getSingleLinePresentation(), Toast.LENGTH_SHORT);
        if (viewMiddleY < rect.height())
        {
            // On top of the screen
            toast.setGravity(Gravity.TOP | Gravity.END, offsetX, viewH);
        }
        else
        {
            // Bottom of the screen
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, viewH);
        }
        toast.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

}
