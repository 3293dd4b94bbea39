/*
 * Lists the tours for a destination whose id is parsed from the launching intent's data URI. One
 * call through the injected controller loads the products and then the categories, and its result
 * fills the RecyclerView and a category spinner in the toolbar. If the categories fail to load,
 * the products are still shown with an empty category list. The search text and the spinner choice
 * are both stored on the inner products adapter, and each change runs a background filter task
 * over the full product list. Tapping a row puts that product into the shared ViatorContext and
 * opens ProductActivity; onResume clears that selection again.
 */
package hu.belmevo.tickets.viator;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.util.FormatUtils;
import com.pocketguideapp.sdk.view.ListSectionAdapter;
import com.pocketguideapp.sdk.view.ListSectionItem;
import com.pocketguideapp.sdk.view.ViewHolder;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.ViatorException;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.ViatorCategory;
import com.pocketguideapp.viatorsdk.uri.ViatorUri;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.TicketsEvent;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.event.CategorySelectedEvent;
import hu.belmevo.tickets.viator.event.ViatorErrorEvent;
import hu.belmevo.view.widget.list.ItemListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows the list of available tours for a given destination id.
 */
public class ProductsActivity extends BaseBelmeVoActivity implements AdapterView.OnItemSelectedListener {
    @Inject
    ViatorClient viator;
    @Inject
    ViatorContext viatorContext;
    @Inject
    ViatorApiCallController viatorController;
    @Inject
    ImageLoader imageProvider;
    /**
     * The one filter task in flight. runFilter cancels it before starting a new one, and a
     * cancelled AsyncTask never reaches onPostExecute, so only the newest filter result replaces
     * the visible list.
     */
    private ProductFilterTask filterTask;
    /**
     * Stays null until setupCategorySpinner runs. Its item 0 is always the synthetic "all" entry,
     * so spinner positions map straight onto this adapter.
     */
    private ItemListAdapter<ViatorCategory> categoryAdapter;
    private RecyclerView recyclerView;
    private View progressView;

    public ProductsActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viator_products);
        progressView = findViewById(R.id.progressBar);
        configureToolbar(true, true);

        recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The progress bar stays visible until showResult hides it after the load has finished.
        progressView.setVisibility(View.VISIBLE);

        // call builds the ProductsResult, and onResult casts the returned value back to that type
        // and shows it.
        viatorController.execute(new ViatorApiCallback() {

            @Override
            public ProductsResult call() throws Exception {
                return loadResult();
            }

            @Override
            public void onResult(Object data) {
                showResult((ProductsResult) data);
            }

            public void showResult(ProductsResult result) {
                // This is the first adapter set on the list, so getProductsAdapter returns null
                // before this line. applyFilter checks for that; onItemSelected does not need to,
                // because the spinner only exists after this line.
                recyclerView.setAdapter(new ListSectionAdapter(new ProductsAdapter(result.getProducts())));
                setupCategorySpinner(result.getCategories());
                progressView.setVisibility(View.GONE);

                // LOADED is posted only after both the product list and the spinner are in place.
                eventBus.post(TicketsEvent.LOADED);
            }

            public ProductsResult loadResult() throws Exception {
                // The destination id comes from the intent's data string, read as a ViatorUri.
                int destId = ViatorUri.parse(getIntent().getDataString()).getId();

                // A failure here is not caught, so it leaves call and goes to the controller. Only
                // a failure while loading categories is handled locally.
                List<Product> products = viator.getProducts(destId);
                viatorController.postEmptyEvent(products, ProductsActivity.class);

                // Categories are optional. Any Throwable falls back to an empty category list so
                // the products can still be shown. Only a ViatorException is posted as a
                // ViatorErrorEvent, tagged with ViatorCategory.class.
                try {
                    List<ViatorCategory> categories = viator.getCategories(destId);
                    viatorController.postEmptyEvent(categories, ViatorCategory.class);

                    return new ProductsResult(products, categories);
                } catch (Throwable e) {
                    if (e instanceof ViatorException) {
                        eventBus.post(new ViatorErrorEvent((ViatorException) e, ViatorCategory.class));
                    }
                    return new ProductsResult(products, Collections.emptyList());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the product chosen on an earlier visit. ProductViewHolder.onClick sets it again
        // just before it opens ProductActivity.
        viatorContext.setProduct(null);
    }

    @Override
    public void configureToolbar(boolean child, boolean setCurrentNav) {
        super.configureToolbar(child, setCurrentNav);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Builds the spinner from a synthetic "all" entry with id 0 followed by the loaded categories.
     * The filter reads id 0 as "no category limit", so spinner position n > 0 is categories[n -
     * 1].
     */
    private void setupCategorySpinner(List<ViatorCategory> categories) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        categoryAdapter = new ItemListAdapter<>(R.layout.toolbar_spinner_item_actionbar);
        ViatorCategory allCategory = new ViatorCategory();
        allCategory.setGroupName(getString(R.string.filter_all_viator));
        allCategory.setId(0);
        categoryAdapter.add(allCategory);
        categoryAdapter.addAll(categories);

        View carrierView = getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar, false);
        // The inflated spinner carrier is added to the toolbar as a child that fills it in both
        // directions.
        toolbar.addView(carrierView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        Spinner spinner = carrierView.findViewById(R.id.toolbar_spinner);
        // Adds the keyline_1 dimension to the right padding and keeps the other three paddings as
        // they are.
        spinner.setPadding(spinner.getPaddingLeft(), spinner.getPaddingTop(),
                spinner.getPaddingRight() + (int) getResources().getDimension(R.dimen.keyline_1), spinner.getPaddingBottom());
        spinner.setAdapter(categoryAdapter);
        spinner.setOnItemSelectedListener(this);

    }

    @Override
    protected void registerSearchAction() {
        super.registerSearchAction();
        // Registers showSearchAction under the search menu id, so runPendingAction opens the search
        // bar when that item is tapped.
        pendingActions.append(R.id.search, showSearchAction);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viator_products_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If a pending action is registered for the item, running it consumes the click.
        if (runPendingAction(item.getItemId()))
            return true;

        return super.onOptionsItemSelected(item);
    }

    private final Runnable showSearchAction = new Runnable() {

        @Override
        public void run() {
            showSearch();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search bar is showing, Back closes it instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFilterVisible()) {
            hideSearch();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isFilterVisible() {
        return searchBar != null && searchBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSearchClosed() {
        super.onSearchClosed();
        // Closing the search resets the query to empty, so only the category choice still filters
        // the list.
        applyFilter("");
    }

    @Override
    public void onSearchQueryChanged(CharSequence text) {
        applyFilter(text);
    }

    /**
     * A query that arrives before the products have loaded is dropped, because there is no adapter
     * yet.
     */
    private void applyFilter(CharSequence filter) {
        ListSectionAdapter adapter = getProductsAdapter();
        if (adapter != null) {
            ((ProductsAdapter) adapter.getSection()).setQuery(filter);
        }
    }

    private ListSectionAdapter getProductsAdapter() {
        return (ListSectionAdapter) recyclerView.getAdapter();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "all" entry with id 0, which removes the category limit.
        ViatorCategory category = categoryAdapter.getItem(position);
        int categoryId = category.getId();

        eventBus.post(new CategorySelectedEvent(categoryId));
        ((ProductsAdapter) getProductsAdapter().getSection()).setCategory(categoryId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Keeps the full product list and a separate visibleProducts list that getItems shows. Each
     * setter stores its own value and then reruns the filter with both current values. The
     * starting state (query null, category 0) shows every product.
     */
    private class ProductsAdapter extends ListSectionItem<Product> {

        private CharSequence query;
        private int selectedCategoryId;
        private List<Product> allProducts;
        private List<Product> visibleProducts;

        private ProductsAdapter(List<Product> allProducts) {
            super(0);
            this.allProducts = allProducts;
            // The visible list starts as a copy, so the filter task can clear and refill it
            // without touching allProducts.
            visibleProducts = new ArrayList<>(allProducts);
        }

        public void setCategory(int categoryId) {
            selectedCategoryId = categoryId;
            runFilter();
        }

        private void runFilter() {
            if (filterTask != null) {
                filterTask.cancel(true);
            }

            filterTask = new ProductFilterTask(this, allProducts, selectedCategoryId, query);
            filterTask.execute();
        }

        @Override
        protected ViewHolder<Product> createViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            View view = inf.inflate(R.layout.viator_product_item, parent, false);

            return new ProductViewHolder(viatorContext, imageProvider, view);
        }

        @Override
        protected List<? extends Product> getItems() {
            return visibleProducts;
        }

        public void setQuery(CharSequence query) {
            this.query = query;
            runFilter();
        }

        public void refresh() {
            // Calls notifyDataSetChanged because the visible list is replaced as a whole.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Filters products on background to avoid blocking the UI.
     */
    private static class ProductFilterTask extends AsyncTask<Void, Void, List<Product>> {

        private final CharSequence query;
        private final ProductsAdapter adapter;
        private final List<Product> products;
        private final int categoryId;

        private ProductFilterTask(ProductsAdapter adapter, List<Product> products, Integer categoryId, CharSequence query) {
            this.adapter = adapter;
            // The task copies the list, so its background loop walks its own list and not the
            // adapter's.
            this.products = new LinkedList<>(products);
            this.categoryId = categoryId;
            this.query = query;
        }

        @Override
        protected List<Product> doInBackground(Void... params) {
            return filterProducts(params);
        }

        @Override
        protected void onPostExecute(List<Product> visibleProducts) {
            publishResults(visibleProducts);
        }

        /**
         * A product is kept when its lowercased title contains the lowercased query (or the query
         * is empty) and one of its category ids equals categoryId (or categoryId is 0). Example:
         * query "Boat", category 5, title "Harbor boat tour" with ids [2, 5] is kept; with ids [2]
         * it is dropped. Under category 0 a product is kept whatever its category ids, even none.
         */
        protected List<Product> filterProducts(Void... params) {
            List<Product> visibleProducts = new ArrayList<>();

            if (isUnfiltered()) {
                visibleProducts.addAll(products);
            } else {
                for (Product product : products) {
                    // A cancelled task stops early. Its partial list is never published, because
                    // onPostExecute is skipped.
                    if (isCancelled()) {
                        break;
                    }
                    String name = product.getTitle().toLowerCase();
                    boolean shown = TextUtils.isEmpty(query) || (name.contains(query.toString().toLowerCase()));

                    if (shown && categoryId == 0) {
                        visibleProducts.add(product);
                    } else if (shown) {
                        for (Integer ci : product.getCatIds()) {
                            // ci is unboxed, so the ids are compared by value.
                            if (categoryId == ci) {
                                visibleProducts.add(product);
                                break;
                            }
                        }
                    }
                }
            }
            return visibleProducts;
        }

        protected void publishResults(List<Product> filtered) {
            // Runs from onPostExecute on the UI thread. It refills the adapter's list in place and
            // then notifies the view.
            adapter.visibleProducts.clear();
            adapter.visibleProducts.addAll(filtered);
            adapter.refresh();
        }

        private boolean isUnfiltered() {
            // Fast path: with no category and an empty or null query, every product is copied
            // without checking.
            return categoryId == 0 && TextUtils.isEmpty(query);
        }
    }

    /**
     * Binds one product row, and ProductsFragment reuses it as well. A click stores the bound
     * product in ViatorContext and starts ProductActivity from the context the row view was
     * inflated with. That context must be an Activity, or the cast in the constructor fails.
     */
    static class ProductViewHolder extends ViewHolder<Product> implements View.OnClickListener {

        /**
         * Left protected so a subclass's onClick can read the product bound last.
         */
        protected Product product;
        private final Activity activity;
        private final TextView titleView;
        private final ImageView imageView;
        private final RatingBar ratingBar;
        private final TextView priceView;
        private final TextView reviewsView;
        private final TextView fromView;
        private final ViatorContext viatorContext;
        private final ImageLoader imageProvider;

        ProductViewHolder(ViatorContext viatorContext, ImageLoader imageProvider, View itemView) {
            super(itemView);
            activity = (Activity) itemView.getContext();
            this.viatorContext = viatorContext;
            this.imageProvider = imageProvider;

            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.photo);
            ratingBar = itemView.findViewById(R.id.tour_rating_bar);
            priceView = itemView.findViewById(R.id.price_tag);
            reviewsView = itemView.findViewById(R.id.reviews_num);
            fromView = itemView.findViewById(R.id.from);
        }

        @Override
        public void bind(Product product) {
            this.product = product;

            titleView.setText(product.getTitle());
            // Clears the recycled row's old picture before the loader is asked for this product's
            // thumbnail.
            imageView.setImageDrawable(null);
            imageProvider.load(product.getThumbnailHiResURL(), imageView);
            ratingBar.setRating(product.getRating());
            int reviewCount = product.getReviewCount();
            // With zero reviews the row shows the new_item text instead of a count.
            reviewsView.setText(reviewCount > 0
                    ? activity.getString(R.string.reviews_format, reviewCount)
                    : activity.getString(R.string.new_item));
            fromView.setText(activity.getString(R.string.from, product.getCurrencyCode()));
            priceView.setText(FormatUtils.formatPrice(product.getPriceFormatted()));
        }

        @Override
        public void onClick(View v) {
            viatorContext.setProduct(product);
            activity.startActivity(new Intent(activity, ProductActivity.class));
        }
    }

    /**
     * Holds the two lists from loadResult. The category list is empty when categories could not be
     * loaded.
     */
    private class ProductsResult {

        private final List<Product> products;
        private final List<ViatorCategory> categories;

        ProductsResult(List<Product> products, List<ViatorCategory> categories) {
            this.products = products;
            this.categories = categories;
        }

        public List<Product> getProducts() {
            return products;
        }

        public List<ViatorCategory> getCategories() {
            return categories;
        }
    }
}
