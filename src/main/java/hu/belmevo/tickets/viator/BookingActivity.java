/*
 * Final booking screen. On creation it shows a progress bar and, through the injected API
 * controller, either reuses the itinerary held in the shared ViatorContext or books one, then
 * shows a thank-you summary and reveals the floating button. A BookingEvent with a VALIDATION or
 * EXCEPTION status shows a failure message instead and posts a failed BookingResultEvent. Up, back
 * and the floating button all go through navigateBack, which returns to the product list after a
 * successful booking and otherwise finishes the screen.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.viatorsdk.ViatorException.ValidationStatus;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.BookingItemSummary;
import com.pocketguideapp.viatorsdk.model.Itinerary;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.BookingResultEvent;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.events.BookingEvent;
import hu.belmevo.tickets.viator.events.BookingSuccessEvent;

import javax.inject.Inject;

public class BookingActivity extends BaseBelmeVoActivity {

	@Inject
	ViatorApiCallController viatorController;

	@Inject
	ViatorClient viator;

	@Inject
	ViatorContext viatorContext;

	private ProgressBar progressBar;

	private TextView descView;

	private TextView headerView;

	private View fabView;

	public BookingActivity() {
		super(EventType.NORMAL, false,
				BaseBelmeVoActivity.ToolbarMode.TOOLBAR);
	}

    @Override
    protected boolean handleUpNavigation() {
        navigateBack();
        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			navigateBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The floating button becomes visible only in showItinerary, so its visibility is the success
	 * flag here. Before success, or after a failure, back simply finishes.
	 */
	void navigateBack() {
		if (fabView.getVisibility() == View.VISIBLE) {
			returnToProducts();
		} else {
			finish();
		}
	}

	/**
	 * Clears the selected product in the shared context, then brings an existing ProductActivity
	 * to the top with clear-top and single-top flags. Activities above it in the task are closed,
	 * and no second copy is stacked.
	 */
	void returnToProducts() {
		viatorContext.setProduct(null);

		Intent intent = new Intent(this, ProductActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.booking);

		progressBar = findViewById(R.id.progressBar);
		descView = findViewById(R.id.desc);
		headerView = findViewById(R.id.header);

		configureToolbar(true, true);

		fabView = findViewById(R.id.fab);
		// Hidden until a booking succeeds; navigateBack reads this visibility.
		fabView.setVisibility(View.GONE);

		fabView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigateBack();
			}
		});

		progressBar.setVisibility(View.VISIBLE);

		// The value returned by call is what onResult receives, so the cast there depends on call
		// returning an Itinerary.
		viatorController.execute(new ViatorApiCallback() {

			@Override
			public Object call() throws Exception {
				return loadItinerary();
			}

			public Itinerary loadItinerary() throws Exception {
				Itinerary itinerary = viatorContext.getItinerary();

				return itinerary == null ? viatorContext.book() : itinerary;
			}

			@Override
			public void onResult(Object data) {
				showItinerary((Itinerary) data);
			}

			public void showItinerary(Itinerary itinerary) {
				// Keeps the itinerary so a repeated load returns it instead of calling book()
				// again; onDestroy clears it when the screen finishes.
				viatorContext.setItinerary(itinerary);

				progressBar.setVisibility(View.GONE);

				headerView.setText(R.string.congratulations_viator);

                descView.setText(buildSummary(itinerary));

				fabView.setVisibility(View.VISIBLE);

				eventBus.post(BookingSuccessEvent.INSTANCE);
			}

			@NonNull
			public CharSequence buildSummary(Itinerary itinerary) {
				SpannableStringBuilder builder = new SpannableStringBuilder();

				// Only the first item summary is read; an itinerary with no items makes get(0)
				// throw.
				BookingItemSummary summary = itinerary.getItemSummaries().get(
						0);

				builder.append(getString(R.string.thank_you_for_purchasing,
						summary.getProductTitle())).append("\n\n");

				String email = viatorContext.getBooker().getEmail();
				int hoursConfirmed = summary.getHoursConfirmed();

                // Zero confirmation hours selects the free-sale text with the booker's email. Any
                // other value, for example 48, selects the on-request text with the email and 48
                // as arguments.
                boolean freeSale = hoursConfirmed == 0;
                if (freeSale) {
                    builder.append(getString(R.string.email_will_be_sent_freesale, email));
                }
                else {
                    builder.append(getString(R.string.email_will_be_sent_onrequest, email, hoursConfirmed));
                }
				return builder;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing the itinerary ends this booking, so the next visit books anew; a screen that is
		// only recreated keeps it, so it does not book again.
		if (isFinishing()) {
			viatorContext.setItinerary(null);
		}

		super.onDestroy();
	}

    @Override
    public void configureToolbar(boolean showBack, boolean showHome) {
        super.configureToolbar(showBack, showHome);
        actionBar.setTitle(R.string.order_summary);
    }

	public void onEventMainThread(BookingEvent event) {
		// Only VALIDATION and EXCEPTION statuses change the screen. Any other status leaves it as
		// it is, including the visible progress bar. After a failure the floating button stays
		// hidden, so back just finishes.
		ValidationStatus validationStatus = event.getException().getStatus();

		if (ValidationStatus.VALIDATION == validationStatus || ValidationStatus.EXCEPTION == validationStatus) {
			headerView.setText(R.string.booking_failure);

            String message = event.getException().getMessage();

            // A null or empty exception message falls back to the generic failure text.
            if (TextUtils.isEmpty(message)) {
                descView.setText(R.string.booking_failure_message);
            } else {
                descView.setText(message);
            }

			progressBar.setVisibility(View.GONE);

			eventBus.post(new BookingResultEvent(false));
		}
	}
}
