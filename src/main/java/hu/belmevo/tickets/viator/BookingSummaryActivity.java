/*
 * Checkout screen. It fills in the selected product, tour grade, travel date, travelers and price
 * from the shared ViatorContext, then requests an offer through the injected API controller. While
 * the request runs the floating button is disabled. When the offer arrives, three bullet items
 * describe confirmation, email delivery and voucher requirements, and the button is enabled to
 * open BookingActivity. The terms button opens the client's terms URL in an external viewer.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.util.FormatUtils;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.BookingItemSummary;
import com.pocketguideapp.viatorsdk.model.Offer;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.TourGrade;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.view.BulletItem;

import java.text.DateFormat;

import javax.inject.Inject;

public class BookingSummaryActivity extends BaseBelmeVoActivity {

    @Inject
    ViatorApiCallController viatorController;

    @Inject
    ViatorClient viator;

    @Inject
    ViatorContext viatorContext;

	private ProgressBar progressBar;

    private View fabView;
	
    public BookingSummaryActivity() {
    	super(EventType.NONE, false, BaseBelmeVoActivity.ToolbarMode.TOOLBAR);
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_summary);

        progressBar = findViewById(R.id.progressBar);

        TextView dateView = findViewById(R.id.date);
        TextView activityView = findViewById(R.id.activity);
        TextView optionView = findViewById(R.id.option);
        TextView travelersView = findViewById(R.id.travelers);
        TextView productCodeView = findViewById(R.id.product_code);
        TextView currencyView = findViewById(R.id.currency);
        TextView priceView = findViewById(R.id.price);

        TextView termsView = findViewById(R.id.spec_term_and_condition);

        findViewById(R.id.terms_cond_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URL comes from the injected client and is the same for every product.
                intent.setData(Uri.parse(viator.getTermsUrl()));
                startActivity(intent);
            }
        });

        // The context must already hold a product, tour grade and travel date, because onCreate
        // dereferences each of them. Product-specific terms are shown only when non-empty;
        // otherwise their view is hidden so no empty block remains.
        String termsAndCondition = viatorContext.getProduct().getTermsAndConditions();

        Boolean termVisible = !TextUtils.isEmpty(termsAndCondition);

        if (termVisible) {
            termsView.setText(FormatUtils.formatText(termsAndCondition));
        }

        termsView.setVisibility(termVisible ? View.VISIBLE : View.GONE);

        // The date is formatted in the default locale's medium style.
        dateView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(viatorContext.getTravelDate()));

        Product product = viatorContext.getProduct();

        activityView.setText(product.getTitle());

        TourGrade grade = viatorContext.getTourGrade();

        String gradeTitle = grade.getGradeTitle();

        // When the grade title fails the grade's own isValid check, the departure time is shown
        // instead.
        optionView.setText(grade.isValid(gradeTitle) ? gradeTitle : grade.getGradeDepartureTime());

        travelersView.setText(viatorContext.getTravelersText());
        productCodeView.setText(product.getCode());
        currencyView.setText(grade.getCurrencyCode());
        priceView.setText(FormatUtils.formatPrice(grade.getRetailPriceFormatted()));

        configureToolbar(true, true);

        fabView = findViewById(R.id.fab);
        // The button is disabled and has no click listener until showOffer runs, so the booking
        // screen cannot be opened before an offer has arrived.
        fabView.setEnabled(false);

        progressBar.setVisibility(View.VISIBLE);

        viatorController.execute(new ViatorApiCallback() {

            @Override
            public Object call() throws Exception {
                return loadOffer();
            }

            public Offer loadOffer() throws Exception {
                return viatorContext.requestOffer();
            }

            @Override
            public void onResult(Object data) {
                showOffer((Offer) data);
            }

            public void showOffer(Offer offer) {
                progressBar.setVisibility(View.GONE);

                // Only the first item summary of the offer's itinerary is read; an empty list
                // makes get(0) throw.
                BookingItemSummary summary = offer.getItinerary().getItemSummaries().get(0);

                int hoursConfirmed = summary.getHoursConfirmed();

                // Zero hours selects the free-sale text. Any other value, for example 24, is
                // passed into the on-request text.
                boolean freeSale = hoursConfirmed == 0;

                setBulletText(R.id.bullet1, freeSale ? getString(R.string.free_sale) : getString(R.string.on_request, hoursConfirmed));
                setBulletText(R.id.bullet2, getString(R.string.email_will_be_sent, viatorContext.getBooker()
                        .getEmail()));
                setBulletText(R.id.bullet3, FormatUtils.formatText(viatorContext.getProduct()
                        .getVoucherRequirements()));

                fabView.setEnabled(true);

                fabView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The intent carries no data; BookingActivity works from the state already
                        // held in ViatorContext.
                        startActivity(new Intent(getApplicationContext(), BookingActivity.class));
                    }
                });
            }

            // Each id must refer to a BulletItem in the layout, or the cast fails.
            private void setBulletText(int id, CharSequence text) {
                ((BulletItem)findViewById(id)).setText(text);
            }
        });

    }

    @Override
    public void configureToolbar(boolean showBack, boolean showHome) {
        super.configureToolbar(showBack, showHome);
        actionBar.setTitle(R.string.checkout);
    }

}
