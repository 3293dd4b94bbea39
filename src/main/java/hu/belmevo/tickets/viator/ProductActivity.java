/*
 * Shows a product's details page and refreshes it from the API. onCreate resolves the product from
 * ViatorContext or, failing that, from a product link in the intent data. It binds whatever is
 * known at once, possibly only the code, then loadProduct fetches the full product off the UI
 * thread, stores it in ViatorContext and binds again. The floating button, enabled only once the
 * fetch returns, opens the availability check, and the more-reviews link opens the reviews list.
 * onDestroy clears the context's product, and CollapsingTitleListener shows the title in the
 * toolbar only while it is fully collapsed.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.rating.pojo.RatingItem;
import com.pocketguideapp.sdk.rating.view.RatingItemView;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.util.FormatUtils;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.link.ViatorLinkParser;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.Review;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.view.BulletItem;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class ProductActivity extends BaseBelmeVoActivity {
    @Inject
    ResourceFactory resourceFactory;

    @Inject
    ViatorClient viator;

    @Inject
    ViatorContext viatorContext;

    @Inject
    ViatorApiCallController viatorController;

    private CollapsingTitleListener titleListener;
    private ProgressBar progressBar;
    private TextView fromLabel;
    private TextView titleView;
    private TextView descriptionView;
    private TextView priceView;
    private RatingBar ratingBar;
    private TextView reviewsCountView;
    private TextView timeView;
    private LinearLayout salesPointsContainer;
    private TextView destinationView;
    private TextView inclusionView;
    private TextView exclusionView;
    private TextView additionalDetailsView;
    private TextView voucherView;
    private View fab;
    /**
     * Pixel text sizes for the price, chosen in bindProduct by the length of the formatted price.
     */
    private float smallPriceSize;
    private float largePriceSize;
    private ImageView imageView;
    private LinearLayout reviewsContainer;
    private View reviewHeader;
    private View moreReviewsView;

    /**
     * Adapts FormatUtils.cleanText for Lists.transform in formatLines; the transformed list is a
     * lazy view, so cleaning happens while the lines are joined.
     */
    private final Function<String, String> textCleaner = new Function<String, String>() {
        @Override
        public String apply(String s) {
            return FormatUtils.cleanText(s);
        }
    };

    public ProductActivity() {
        super(EventType.NONE, false, ToolbarMode.NAVIGATION_DRAWER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When neither the context nor the intent link yields a product, the activity finishes
        // without setting a layout.
        Product product = resolveProduct();

        if (product == null) {
            finish();
        } else {
            largePriceSize = getResources().getDimension(R.dimen.abc_text_size_display_1_material);
            smallPriceSize = getResources().getDimension(R.dimen.price_small_size);

            initViews();
            bindProduct(product);
            loadProduct(product.getCode());
        }
    }

    /**
     * A product in the context takes precedence. Otherwise the intent's data URL is parsed, and
     * only a Product-type link produces a stub Product that carries just its code; any other link
     * type returns null.
     */
    private Product resolveProduct() {
        Product product = viatorContext.getProduct();

        if (product == null) {
            String url = getIntent().getDataString();
            ViatorClient.Link page = ViatorLinkParser.parse(url);
            if (page.getType() == ViatorClient.Link.Type.Product) {
                product = new Product();
                product.setCode(page.getCode());
            }
        }
        return product;
    }

    void loadProduct(final String code) {
        // The floating button stays disabled until the full product arrives, so the availability
        // check cannot start from the stub.
        progressBar.setVisibility(View.VISIBLE);
        fab.setEnabled(false);

        viatorController.execute(new ViatorApiCallback<Product>() {
            @Override
            public Product call() throws Exception {
                return fetchProduct();
            }

            @Override
            public void onResult(Product product) {
                progressBar.setVisibility(View.GONE);
                // Stored in the context before binding; HotelPickupActivity later reads the
                // product from there.
                viatorContext.setProduct(product);
                bindProduct(product);
                fab.setEnabled(true);
            }

            private Product fetchProduct() throws Exception {
                return viator.getProduct(code);
            }
        });
    }

    void initViews() {
        setContentView(R.layout.viator_product);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Must follow setContentView, since the listener's constructor looks up the collapsing
        // toolbar and app bar in the layout.
        titleListener = new CollapsingTitleListener();
        progressBar = findViewById(R.id.progressBar);
        imageView = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.desc);
        priceView = findViewById(R.id.price);

        configureToolbar(true, true);

        ratingBar = findViewById(R.id.rating_bar);
        reviewsCountView = findViewById(R.id.reviews);

        salesPointsContainer = findViewById(R.id.sales_points_container);
        timeView = findViewById(R.id.time);
        destinationView = findViewById(R.id.destination);
        inclusionView = findViewById(R.id.inclusion);
        exclusionView = findViewById(R.id.exclusion);
        additionalDetailsView = findViewById(R.id.additional_details);
        voucherView = findViewById(R.id.voucher);
        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CheckAvailabilityActivity.class));
            }
        });

        fromLabel = findViewById(R.id.from);

        reviewsContainer = findViewById(R.id.reviews_container);
        moreReviewsView = findViewById(R.id.more_reviews);
        reviewHeader = findViewById(R.id.review_header);
        moreReviewsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ViatorReviewsActivity.class));
            }
        });
    }

    private void bindProduct(Product product) {
        // A cached copy of the image on disk is shown directly; otherwise the image provider loads
        // the resource into the view.
        String url = product.getThumbnailHiResURL();
        if (!TextUtils.isEmpty(url)) {
            Resource resource = resourceFactory.getResource(url);
            File file = resource.getFile();
            if (file.exists()) {
                imageView.setImageURI(Uri.fromFile(file));
            } else {
                imageProvider.load(resource, imageView);
            }
        }

        String title = product.getTitle();
        // A stub product from a link has no title yet, so its code stands in until the fetched
        // product is bound.
        if (TextUtils.isEmpty(title)) {
            String code = product.getCode();
            titleListener.setPendingTitle(code);
            titleView.setText(code);
        } else {
            titleListener.setPendingTitle(title);
            titleView.setText(title);
        }

        descriptionView.setText(FormatUtils.cleanText(product.getShortDescription()));

        String price = product.getPriceFormatted();
        // Prices longer than eight characters use the smaller size; e.g. "$1,234.56" has 9
        // characters and gets smallPriceSize, while "$99.00" gets largePriceSize.
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, price.length() > 8 ? smallPriceSize : largePriceSize);
        priceView.setText(FormatUtils.formatPrice(price));

        bindRating(product);

        String currency = product.getCurrencyCode();
        // The "from" label appears only when a currency code is known; otherwise the label is
        // cleared.
        fromLabel.setText(currency == null ? null
                : getString(R.string.from, currency));

        bindSalesPoints(product.getSalesPoints());

        timeView.setText(getString(R.string.duration,
                FormatUtils.cleanText(product.getDuration())));
        destinationView.setText(getString(R.string.departure_point,
                FormatUtils.cleanText(product.getDeparturePoint())));
        inclusionView.setText(formatLines(product.getInclusions()));
        exclusionView.setText(formatLines(product.getExclusions()));
        additionalDetailsView.setText(formatLines(product.getAdditionalInfo()));
        voucherView.setText(FormatUtils.cleanText(product.getVoucherRequirements()));
    }

    private void bindRating(Product product) {
        float rating = product.getRating();
        // Whether reviews exist is judged by the rating, not the review count: a rating of 0 shows
        // the new-item text.
        final boolean hasReviews = rating > 0f;

        ratingBar.setRating(rating);
        reviewsCountView.setText(hasReviews
                ? getString(R.string.reviews_format, product.getReviewCount())
                : getString(R.string.new_item));

        bindReviews(product);
    }

    private void bindReviews(Product product) {
        final List<Review> reviews = product.getReviews();

        // bindProduct runs twice, first for the stub and then for the fetched product, so old
        // review views are removed to avoid duplicates.
        reviewsContainer.removeAllViews();

        if (CollectionUtils.isEmpty(reviews)) {
            // The separator is made invisible rather than gone, so it keeps its space in the
            // layout.
            findViewById(R.id.reviews_separator).setVisibility(View.INVISIBLE);
            reviewHeader.setVisibility(View.GONE);
            reviewsContainer.setVisibility(View.GONE);
            moreReviewsView.setVisibility(View.GONE);
        } else {
            reviewsContainer.setVisibility(View.VISIBLE);
            reviewHeader.setVisibility(View.VISIBLE);

            // At most three reviews are shown inline; e.g. five reviews show three plus the
            // more-reviews link, while exactly three show no link.
            final int reviewsToShow = Math.min(reviews.size(), 3);

            for (int index = 0; index < reviewsToShow; index++) {
                RatingItemView view = createReviewView(reviews.get(index));
                reviewsContainer.addView(view);
            }

            moreReviewsView.setVisibility(reviews.size() > 3 ? View.VISIBLE : View.GONE);
            findViewById(R.id.reviews_separator).setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    private RatingItemView createReviewView(Review review) {
        RatingItem ri = new RatingItem();
        ri.setComment(FormatUtils.cleanText(review.getReview()));
        ri.setNickname(review.getOwnerName());
        ri.setFormattedCreationTime(review.getPublishedDate());
        ri.setRating(review.getRating());
        RatingItemView view = new RatingItemView(this);

        view.setRating(ri);
        // Bottom padding of keyline_1 spaces consecutive reviews apart.
        view.setPadding(0, 0, 0,
                (int) getResources().getDimension(R.dimen.keyline_1));
        return view;
    }

    private String formatLines(List<String> lines) {
        // Cleans each line and joins them with newlines; e.g. ["a", "b"] becomes "a\nb", and a
        // null list clears the view.
        return lines == null ? null : StringUtils.collectionToDelimitedString(Lists.transform(lines, textCleaner), "\n");
    }

    private void bindSalesPoints(List<String> salesPoints) {
        // Cleared first for the same reason as the reviews: the product is bound more than once.
        salesPointsContainer.removeAllViews();

        if (salesPoints != null) {
            for (String sp : salesPoints) {
                BulletItem bulletItem = new BulletItem(this);
                bulletItem.setText(sp);
                salesPointsContainer.addView(bulletItem);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared product makes the next launch resolve its product afresh instead of
        // reusing this one.
        viatorContext.setProduct(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent arriving after the shared product was cleared closes this page with its
        // exit transition.
        if (viatorContext.getProduct() == null) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    private class CollapsingTitleListener implements AppBarLayout.OnOffsetChangedListener {
        private final CollapsingToolbarLayout collapsingToolbar;
        private String pendingTitle;
        boolean titleShown = false;
        int scrollRange = -1;

        public CollapsingTitleListener() {
            collapsingToolbar = findViewById(R.id.collapsing_toolbar);

            final AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(this);
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // -1 marks the scroll range as not yet known; it is read once on the first offset
            // callback.
            if (scrollRange == -1) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
            // Fully collapsed when the offset equals minus the range; e.g. range 300 and offset
            // -300 sum to 0 and show the title, and any later offset clears it again.
            if (scrollRange + verticalOffset == 0) {
                applyTitle();
                titleShown = true;
            } else if (titleShown) {
                collapsingToolbar.setTitle("");
                titleShown = false;
            }
        }

        void applyTitle() {
            collapsingToolbar.setTitle(pendingTitle);
        }

        /**
         * Called while loading product details. Makes sure we set the correct title.
         */
        private void setPendingTitle(String title) {
            // While the toolbar is collapsed the new title is applied at once; otherwise the next
            // full collapse picks it up through applyTitle.
            this.pendingTitle = title;

            if (titleShown) {
                collapsingToolbar.setTitle(title);
            }
        }
    }
}
