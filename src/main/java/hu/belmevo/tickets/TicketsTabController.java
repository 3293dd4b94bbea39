package hu.belmevo.tickets;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.Attraction;

import de.greenrobot.event.EventBus;

import hu.belmevo.tickets.viator.ProductsFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Fills the tickets tab of a bundle, tour or POI screen with the Viator products of the attractions
 * the place names. The attractions are looked up in the background once per place; when they
 * arrive, TicketsEvent.LOADED asks the screen to update its tab, which then gets them.
 */
public class TicketsTabController {

    private final FragmentActivity activity;
    private final ViatorClient viator;
    private final EventBus eventBus;
    private final Executor executor;
    private final String apiKey;

    private final Map<String, List<Attraction>> attractions = new HashMap<>();
    private final Set<String> loading = new HashSet<>();
    /** The place each fragment shows, so a repeated update does not restart its paging. */
    private final Map<ProductsFragment, String> shown = new WeakHashMap<>();

    @Inject
    public TicketsTabController(Activity activity, ViatorClient viator, EventBus eventBus, Executor executor,
                                @Named("VIATOR_API_KEY") String apiKey) {
        this.activity = (FragmentActivity) activity;
        this.viator = viator;
        this.eventBus = eventBus;
        this.executor = executor;
        this.apiKey = apiKey;
    }

    /**
     * Tickets are sold only with a Viator partner key.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(apiKey);
    }

    public ProductsFragment createProductsFragment(Bundle2 bundle) {
        return show(new ProductsFragment(), bundle.getName());
    }

    public void updateProductsFragment(ProductsFragment fragment, Bundle2 bundle) {
        show(fragment, bundle.getName());
    }

    public ProductsFragment createTicketsFragment(Tour tour) {
        return show(new ProductsFragment(), tour.getName());
    }

    public void refreshTicketsFragment(ProductsFragment fragment, Tour tour) {
        show(fragment, tour.getName());
    }

    /**
     * Puts the products of the POI into the container, once the POI is known.
     */
    public void showTickets(int containerId, Poi poi) {
        if (poi != null) {
            show(containerId, poi.getName());
        }
    }

    public void showTickets(int containerId, hu.belmevo.poi.Poi poi) {
        if (poi != null) {
            show(containerId, poi.getName());
        }
    }

    private void show(int containerId, String place) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        if (!(fragment instanceof ProductsFragment)) {
            fragment = new ProductsFragment();
            activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        }
        show((ProductsFragment) fragment, place);
    }

    private ProductsFragment show(ProductsFragment fragment, String place) {
        if (fragment == null) {
            return null;
        }
        List<Attraction> found = attractions.get(place);
        if (found != null) {
            if (!place.equals(shown.get(fragment))) {
                shown.put(fragment, place);
                fragment.setAttractions(found);
            }
        } else if (loading.add(place)) {
            new AttractionsTask(place).executeOnExecutor(executor);
        }
        return fragment;
    }

    private class AttractionsTask extends AsyncTask<Void, Void, List<Attraction>> {
        private final String place;

        AttractionsTask(String place) {
            this.place = place;
        }

        @Override
        protected List<Attraction> doInBackground(Void... params) {
            try {
                return viator.getAttractions(place);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A failed look-up is not kept, so the next update tries again.
         */
        @Override
        protected void onPostExecute(List<Attraction> result) {
            loading.remove(place);
            if (result != null) {
                attractions.put(place, result);
                eventBus.post(TicketsEvent.LOADED);
            }
        }
    }
}
