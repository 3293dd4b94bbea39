/*
 * Shows products for a list of attractions, one attraction per page, through an injected endless
 * adapter. That adapter is built from a product section and a one-row pending section. pageLoader
 * moves the shared attraction iterator forward and fetches that attraction's products.
 * pageCallback either adds the new products, skipping codes already seen, or records the error,
 * stops paging and steps the iterator back. A later connectivity event then retries the same
 * attraction. setAttractions resets the iterator, the products, the seen codes and the pending
 * state. The condition decides whether a row click opens the native product screen or sends the
 * product URL to the tickets controller.
 */
package hu.belmevo.tickets.viator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.pocketguideapp.sdk.callback.ResultCallback;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.event.ConnectivityEvent;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.BaseFragment;
import com.pocketguideapp.sdk.igp.TicketsController;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.view.ListSectionItem;
import com.pocketguideapp.sdk.view.Section;
import com.pocketguideapp.sdk.view.ViewHolder;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.Attraction;
import com.pocketguideapp.viatorsdk.model.Product;

import hu.belmevo.adapter.EndlessRecyclerViewAdapter;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.ViatorContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Shows the list of products pertaining to a list of attractions.
 */
public class ProductsFragment extends BaseFragment {

    @Inject
    TicketsController ticketsController;

    @Inject
    EndlessRecyclerViewAdapter adapter;

    @Inject
    ImageLoader imageProvider;

    @Inject
    ViatorContext viatorContext;

    @Inject
    @Named("NATIVE_VIATOR_ENABLED")
    Condition nativeViatorEnabled;

    @Inject
    ViatorClient viator;

    private ObservableRecyclerView recyclerView;
    private View emptyView;

    /**
     * The list of all previously loaded products.
     */
    private final ArrayList<Product> products = new ArrayList<>(64);

    /**
     * The product codes of all previously loaded products.
     */
    private final Set<String> seenCodes = new HashSet<>(64);

    /**
     * The iterator used to cycle through the list of attractions to return all relevant products.
     */
    private ListIterator<Attraction> attractionIterator = Collections.<Attraction>emptyList().listIterator();

    /**
     * Whether there is any attraction to load products for.
     */
    private boolean hasAttractions;

    /**
     * This adapter displays the list of loaded products.
     */
    private final Section productAdapter = new ListSectionItem<Product>(0) {

        @Override
        protected ViewHolder<Product> createViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            View view = inf.inflate(R.layout.viator_product_item, parent, false);

            // Native flow: ProductViewHolder stores the product and opens ProductActivity.
            // Otherwise TicketProductViewHolder opens the product URL in the tickets controller.
            return nativeViatorEnabled.isSatisfied()
                    ? new ProductsActivity.ProductViewHolder(viatorContext, imageProvider, view)
                    : new TicketProductViewHolder(view);
        }

        @Override
        protected List<? extends Product> getItems() {
            return products;
        }
    };

    /**
     * Uses section id 1, apart from the product section's 0. It is set up as the pending section
     * after the products.
     */
    private final PendingAdapter pendingAdapter = new PendingAdapter(1);

    /**
     * The callable that takes care of loading a page of products from Viator for the next attraction in the
     * iterator.
     */
    private final Callable<List<Product>> pageLoader = new Callable() {

        @Override
        public Object call() throws Exception {
            return loadPage();
        }

        // Each call uses up exactly one attraction, fetched by its SEO id. After the last one it
        // returns an empty list without a network call.
        public List<Product> loadPage() throws Exception {
            List<Product> nextProducts;
            // query the products of the next attraction
            if (attractionIterator.hasNext()) {
                Attraction attraction = attractionIterator.next();
                nextProducts = viator.getAttractionProducts(attraction.getSeoId());
            } else {
                // no attraction left, there's nothing to load anymore
                nextProducts = Collections.emptyList();
            }

            return nextProducts;
        }
    };

    /**
     * The callback used by the adapter to process the returned list of products from each page.
     */
    private final ResultCallback pageCallback = new ResultCallback() {

        @Override
        public void onResult(Object data) {
            // A result that is neither a Throwable nor a Collection is ignored.
            if (data instanceof Throwable) {
                pendingAdapter.setState(new PendingState(false, (Throwable) data));

                // Paging stops until a connectivity event turns it back on.
                adapter.setHasMore(false);
                // skip back in the attraction list
                // so that the failed attraction is loaded again on retry
                if (attractionIterator.hasPrevious()) {
                    // Example: with attractions [A, B, C], loading B calls next() and leaves the
                    // cursor after B. previous() moves it back before B, so the retry fetches B
                    // again.
                    attractionIterator.previous();
                }
            } else if (data instanceof Collection) {
                //noinspection unchecked
                Collection<Product> nextProducts = (Collection<Product>) data;
                // only insert non-duplicates into our products list
                products.ensureCapacity(products.size() + nextProducts.size());
                // A product listed under two attractions is added only once, where it first
                // appeared. Example: pages [p1, p2] and [p2, p3] give [p1, p2, p3].
                for (Product product : nextProducts) {
                    final String code = product.getCode();
                    if (!seenCodes.contains(code)) {
                        products.add(product);
                        seenCodes.add(code);
                    }
                }

                // Both flags turn false after the last attraction, which hides the pending row's
                // progress bar.
                adapter.setHasMore(attractionIterator.hasNext());
                pendingAdapter.setState(new PendingState(attractionIterator.hasNext(), null));
            }
        }
    };

    public ProductsFragment() {
        super(EventType.NORMAL);
    }

    /**
     * Retries only when the connection is back and the last page failed. loadMore then runs
     * pageLoader on the attraction the error callback stepped back to.
     */
    public void onEventMainThread(ConnectivityEvent event) {
        // retry the failed page load
        if (event.isConnected() && pendingAdapter.hasError()) {
            adapter.setHasMore(true);
            adapter.loadMore();
        }
    }

    /**
     * Resets paging to the start of the new list; attractions must not be null. This can run
     * before the view exists: refreshAdapter and updateEmptyView do nothing then, and onCreateView
     * catches up later.
     */
    public void setAttractions(List<Attraction> attractions) {
        hasAttractions = !attractions.isEmpty();
        attractionIterator = attractions.listIterator();
        products.clear();
        seenCodes.clear();
        pendingAdapter.setState(null);

        updateEmptyView();
        refreshAdapter();
    }

    /**
     * Triggers a data update in the product list if the recycler view is attached to the fragment.
     * NOTE: Is safe to call it from unknown states.
     */
    private void refreshAdapter() {
        // Does nothing without a view. Any exception from the adapter here is ignored.
        if (recyclerView != null && adapter != null) {
            try  {
                adapter.setHasMore(hasAttractions);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(hasAttractions ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Connects the sections, loader and callback. It has to run before onCreateView attaches
        // the adapter to the list.
        adapter.setup(productAdapter, pendingAdapter, pageLoader, pageCallback);
        // The iterator is empty at this point unless setAttractions was called first.
        adapter.setHasMore(attractionIterator.hasNext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tickets_frag_xml, container, false);
        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        FragmentActivity activity = getActivity();
        if (activity instanceof ObservableScrollViewCallbacks) {
            recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }

        emptyView = view.findViewById(android.R.id.empty);
        updateEmptyView();

        // maybe attractions were set before we could attach the adapter
        if (adapter.getItemCount() > 0) {
            refreshAdapter();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the scroll callbacks that point at the activity. Clearing the fields makes
        // refreshAdapter and updateEmptyView do nothing until the view is created again.
        recyclerView.setScrollViewCallbacks(null);
        recyclerView = null;
        emptyView = null;
    }

    /**
     * Displays a single product item.
     */
    private class TicketProductViewHolder extends ProductsActivity.ProductViewHolder {

        TicketProductViewHolder(View itemView) {
            super(viatorContext, imageProvider, itemView);
        }

        /**
         * Instead of the native screen, this opens the product's Viator URL through the tickets
         * controller.
         */
        @Override
        public void onClick(View v) {
            ticketsController.setUrl(viator.getProductUrl(product));
            ticketsController.open();
        }
    }

    /**
     * The view adapter for the pending item which can be either an error message or a loading progress bar.
     */
    private class PendingAdapter extends ListSectionItem {

        private PendingState state;

        public PendingAdapter(int id) {
            super(id);
        }

        public void setState(PendingState state) {
            this.state = state;
        }

        @Override
        protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            View view = inf.inflate(R.layout.pending_view, parent, false);

            return new PendingViewHolder(view);
        }

        /**
         * False before the first page result, because the state is still null.
         */
        public boolean hasError() {
            return state != null && state.hasError();
        }

        @Override
        public Object getItem(int position) {
            // Returns the current state, which is null before any page has come back.
            return state;
        }

        @Override
        public int getItemCount() {
            // Always one row, so the pending row stays at the end of the list even when it shows
            // neither progress nor an error.
            return 1;
        }
    }

    /**
     * The view holder for the pending item.
     */
    private class PendingViewHolder extends ViewHolder<PendingState> {

        private View progressView;
        private TextView errorText;

        public PendingViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progressBar);
            errorText = itemView.findViewById(R.id.error_text);
            // The error message is built once, from two strings joined by a line break.
            errorText.setText(getString(R.string.download_error) + "\n" + getString(R.string.check_internet));
        }

        @Override
        public void bind(PendingState item) {
            super.bind(item);

            // A null state hides both views. After an error, hasMore is false, so only the error
            // text shows.
            if (item != null) {
                progressView.setVisibility(item.hasMore() ? View.VISIBLE : View.GONE);

                errorText.setVisibility(item.hasError() ? View.VISIBLE : View.GONE);
            } else {
                progressView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The data item for the pending item.
     */
    private class PendingState {

        private boolean hasMore;
        private Throwable error;

        PendingState(boolean hasMore, Throwable error) {
            this.hasMore = hasMore;
            this.error = error;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public boolean hasError() {
            return error != null;
        }
    }
}
