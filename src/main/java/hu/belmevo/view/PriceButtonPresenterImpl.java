/*
 * Turns the price button's bundle state into a headline and subline pair, and records the matching
 * icon resource and price as a side effect. setBundle builds once right away;
 * getSingleLinePresentation rebuilds on every call and joins the two parts with a space, so a
 * setUpdating call shows up the next time the text is requested. The updating flag only matters
 * for purchased, installed bundles.
 */
package hu.belmevo.view;

import android.content.res.Resources;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.purchase.bonus.PriceCalculator;
import com.pocketguideapp.sdk.text.PriceFormatter;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;

import java.math.BigDecimal;

import javax.inject.Inject;

public class PriceButtonPresenterImpl implements PriceButtonPresenter
{
    private Bundle2 bundle;
    private final Resources resources;
    private final PriceFormatter priceFormatter;
    private final EventBus eventBus;

    private int iconRes;
    private BigDecimal price;
    private boolean updating;


    @Inject
    public PriceButtonPresenterImpl(final Resources resources,
                                    final PriceFormatter priceFormatter,
                                    final EventBus eventBus)
    {
        this.resources = resources;
        this.priceFormatter = priceFormatter;
        this.eventBus = eventBus;
    }


    @Override
    public String getSingleLinePresentation()
    {
        String[] presentation = buildPresentation();
        return presentation[0] + " " + presentation[1];
    }

    public String[] buildPresentation()
    {
        if (this.bundle == null)
        {
            // Precondition for every build, including the one setBundle runs.
            throw new IllegalStateException("Bundle cannot be null - PriceButton");
        }

        final String[] presentation = new String[2];
        // Taken from the event bus on each build, so the total reflects the current bus state.
        final PriceCalculator priceCalculator = PriceCalculator.of(eventBus);
        if (!this.bundle.isPurchased())
        {
            iconRes = R.drawable.download;
            price = priceCalculator.total();
            // When the calculated total covers the bundle price, the headline reads "download"
            // instead of a price. Example: total 5.00 and price 3.00 gives "download"; total 2.00
            // gives the formatted 3.00. compareTo ignores scale, so 3.0 against 3.00 counts as
            // covered.
            if (price.compareTo(bundle.getPrice()) >= 0)
            {
                presentation[0] = resources.getString(R.string.download);
            }
            else
            {
                presentation[0] = priceFormatter.format(bundle.getPrice());
            }
            presentation[1] = resources.getString(R.string.for_offline_use);
        }
        else
        {
            if (this.bundle.isInstalled())
            {
                if (updating)
                {
                    iconRes = R.drawable.ic_sync_white_24dp;
                    presentation[0] = resources.getString(R.string.update);
                    presentation[1] = resources.getString(R.string.your_tour);
                }
                else
                {
                    iconRes = R.drawable.installed;
                    presentation[0] = resources.getString(R.string.installed);
                    // The empty subline leaves a trailing space in the single-line text.
                    presentation[1] = "";
                }
            }
            else
            {
                // Same words as the unpurchased "download" case, but a different icon.
                iconRes = R.drawable.purchased;
                presentation[0] = resources.getString(R.string.download);
                presentation[1] = resources.getString(R.string.for_offline_use);
            }
        }
        return presentation;
    }

    @Override
    public void setBundle(final Bundle2 bundle2)
    {
        this.bundle = bundle2;
        // The returned text is dropped; the call refreshes iconRes and price and fails early on a
        // null bundle.
        buildPresentation();
    }

    @Override
    public void setUpdating(final boolean updating)
    {
        this.updating = updating;
    }

}
