/*
 * Offer selection screen for the product held in ViatorContext. A sectioned list shows the travel
 * date, a picker for each age band, any validation error and the tour grades found for the current
 * date and travelers. loadOffers fetches the grades through the injected API controller, caches
 * available dates in the context and moves the travel date forward to the first available date
 * when needed. Changing traveler counts revalidates them and reloads, and returning from the date
 * picker reloads as well. Choosing an available grade stores it in the context and opens the hotel
 * pickup screen.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.util.FormatUtils;
import com.pocketguideapp.sdk.view.ListSectionItem;
import com.pocketguideapp.sdk.view.SectionAdapter;
import com.pocketguideapp.sdk.view.SectionHeaderItem;
import com.pocketguideapp.sdk.view.SectionItem;
import com.pocketguideapp.sdk.view.ViewHolder;
import com.pocketguideapp.viatorsdk.ViatorException.ValidationStatus;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.AgeBand;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.TourGrade;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.events.BookingEvent;
import hu.belmevo.tickets.viator.events.GradeChangedEvent;
import hu.belmevo.tickets.viator.view.AgeBandPicker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class CheckAvailabilityActivity extends BaseBelmeVoActivity {

	@Inject
	ViatorApiCallController viatorController;

	@Inject
	ViatorClient viator;

	@Inject
	ViatorContext viatorContext;

	private Product product;

	/**
	 * Grades currently listed. It starts empty, so the offers section stays empty until the first
	 * load completes.
	 */
	private List<TourGrade> grades = Collections.emptyList();

	private RecyclerView recyclerView;

	private ProgressBar progressBar;

	/**
	 * Position 1 is the row refreshed after a date change, both here and in onActivityResult. Any
	 * throwable from the refresh is swallowed, which leaves the old text in place.
	 */
	private final Runnable refreshDateRow = new Runnable() {

		@Override
		public void run() {
			try {
				recyclerView.getAdapter().notifyItemChanged(1);
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * Messages shown by the error section. propertyChange sets a single message or an empty list;
	 * an empty list shows no error row.
	 */
	private List<String> errors = Collections.emptyList();

	public CheckAvailabilityActivity() {
		super(EventType.NORMAL, false,
				BaseBelmeVoActivity.ToolbarMode.TOOLBAR);
	}

	private Locale getDisplayLocale() {
		Locale locale = Locale.getDefault();

		// Hungarian and Chinese default locales get US date formatting; every other locale is used
		// as it is.
		return locale.getLanguage().equals("hu")
				|| locale.getLanguage().equals("zh") ? Locale.US : locale;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 13 is the request code DateHolder uses for the date picker. The result code is not
		// checked, so even a cancelled picker refreshes the date row, reloads the offers and posts
		// GradeChangedEvent.
		if (13 == requestCode) {
			recyclerView.getAdapter().notifyItemChanged(1);
			loadOffers();
			eventBus.post(GradeChangedEvent.INSTANCE);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void applyKeylineMargins(View host) {
		final int keyline_1 = getResources().getDimensionPixelSize(
				R.dimen.keyline_1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.leftMargin = keyline_1;
		lp.rightMargin = keyline_1;
		lp.topMargin = keyline_1;

		host.setLayoutParams(lp);
	}

	void refreshAdapter() {
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	private void resetTourGrades() {
		// Called on every traveler change, before validation, so the grades stored in the context
		// are cleared even when the new counts are rejected.
		viatorContext.setTourGrades(Collections.emptyList());
	}

	private void selectGrade(TourGrade grade) {
		// An unavailable grade only shows a toast. bind also disables the button for such grades.
		if (grade.isAvailable()) {
			viatorContext.setTourGrade(grade);

			startActivity(new Intent(getApplicationContext(),
					HotelPickupActivity.class));
		} else {
			Toast.makeText(this, R.string.select_another_day_or_travelers,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viator_products);

		product = viatorContext.getProduct();

		recyclerView = findViewById(android.R.id.list);
		progressBar = findViewById(R.id.progressBar);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new SectionAdapter(createSections()));

		loadOffers();

		configureToolbar(true, true);
	}

	@NonNull
	private SectionItem[] createSections() {
		// Section ids 0 to 6 set the order: date header, date row, travelers header, age band
		// pickers, error messages, offers header and grades.
		return new SectionItem[] {
				// header
				new SectionHeaderItem(0, getString(R.string.select_date),
						R.layout.section_header, R.id.name),

				new ListSectionItem<Date>(1) {

					@Override
					protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
						return new DateHolder(getLayoutInflater().inflate(
								R.layout.date_picker, parent, false));
					}

					@Override
					protected List<? extends Date> getItems() {
						// Always one row, showing the context's current travel date.
						return Collections.singletonList(viatorContext.getTravelDate());
					}
				},
				new SectionHeaderItem(2, getString(R.string.select_travellers),
						R.layout.section_header, R.id.name),

				new ListSectionItem<AgeBand>(3) {

					@Override
					protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
						return new AgeBandHolder(new AgeBandPicker(
								CheckAvailabilityActivity.this));
					}

					@Override
					protected List<? extends AgeBand> getItems() {
						return viatorContext.getAgeBands();
					}
				},

				// error messages
				new SectionHeaderItem(4, null, R.layout.error_message,
						R.id.message) {

					@Override
					protected List<? extends String> getItems() {
						return errors;
					}
				},

				new SectionHeaderItem(5, getString(R.string.offers),
						R.layout.section_header, R.id.name),
				new ListSectionItem<TourGrade>(6) {

					@Override
					protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
						return new TourGradeHolder(getLayoutInflater().inflate(
								R.layout.tour_grade, parent, false));
					}

					@Override
					protected List<? extends TourGrade> getItems() {
						return grades;
					}
				} };
	}

    @Override
    public void configureToolbar(boolean showBack, boolean showHome) {
        super.configureToolbar(showBack, showHome);
        actionBar.setTitle(R.string.offers);
    }

	void loadOffers() {
		progressBar.setVisibility(View.VISIBLE);

		viatorController.execute(new ViatorApiCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object data) {
				handleResult((List<TourGrade>) data);
			}

			@Override
			public Object call() throws Exception {
				return loadGrades();
			}

			public void handleResult(List<TourGrade> tourGrades) {
				progressBar.setVisibility(View.GONE);
				viatorController.postEmptyEvent(tourGrades,
						CheckAvailabilityActivity.class);

				// An empty result, for example when there are no available dates, falls back to
				// the product's own grade list.
				List<TourGrade> models = tourGrades.isEmpty() ? product
						.getTourGrades() : tourGrades;
				showGrades(models);
			}

			public List<TourGrade> loadGrades() throws Exception {
				// NOTE: use the selected date, or the first available date if that is later
				List<Date> tourDates = viatorContext.getAvailableDates();

				// Dates are fetched from the API only when the context has none. An empty answer
				// is cached as well, so the next load calls the API again.
				if (tourDates.isEmpty()) {
					tourDates = viator.getAvailableDates(product.getCode());

					viatorContext.setAvailableDates(tourDates);
				}

				if (tourDates.isEmpty()) {
					return Collections.emptyList();
				}

				Date travelDate = viatorContext.getTravelDate();
				Date firstAvailable = tourDates.get(0);
				Date bookingDate;

				// Only the first list entry is compared. For example, with the travel date on the
				// 3rd and the first available date on the 10th, both the booking date and the
				// context's travel date become the 10th, and the date row is refreshed on the UI
				// thread. A date on or after the first entry is used as chosen.
				if (travelDate.before(firstAvailable)) {
					bookingDate = firstAvailable;

					viatorContext.setTravelDate(bookingDate);

					runOnUiThread(refreshDateRow);
				} else {
					bookingDate = travelDate;
				}

				return viator.getTourGrades(product.getCode(), collectAgeBands(),
						bookingDate);
			}

			@NonNull
			private List<AgeBand> collectAgeBands() {
				// Only bands with a positive count are sent, copied into new objects that carry
				// just the band id and count. For example, 2 adults and 0 children yield one band
				// with count 2.
				List<AgeBand> ageBands = product.getAgeBands();

				List<AgeBand> filtered = Lists.newArrayListWithCapacity(ageBands.size());

				for (AgeBand band : ageBands) {
					Integer count = band.getCount();

					if (count != null && count > 0) {
						AgeBand model = new AgeBand();

						model.setBandId(band.getBandId());
						model.setCount(count);

						filtered.add(model);
					}
				}

				return filtered;
			}
		});
	}

	void showGrades(List<TourGrade> tourGrades) {
		int size = tourGrades.size();
		List<TourGrade> available = Lists.newArrayListWithCapacity(size);
		List<TourGrade> unavailable = Lists.newArrayListWithCapacity(size);

		for (TourGrade grade : tourGrades) {
			if (grade.isAvailable()) {
				available.add(grade);
			} else {
				unavailable.add(grade);
			}
		}

		// Only available grades are listed. When none are available, all unavailable ones are
		// shown instead; order within each group is kept.
		grades = available.isEmpty() ? unavailable : available;

		refreshAdapter();
	}

	public void onEventMainThread(BookingEvent event) {
		// After a VALIDATION or EXCEPTION booking failure, the progress bar is hidden and the
		// product's own grades are shown.
		ValidationStatus validationStatus = event.getException().getStatus();

		if (ValidationStatus.VALIDATION == validationStatus
				|| ValidationStatus.EXCEPTION == validationStatus) {

			progressBar.setVisibility(View.GONE);

			showGrades(product.getTourGrades());
		}
	}

	class TourGradeHolder extends ViewHolder<TourGrade> implements
			View.OnClickListener {

		private final TextView titleView;

		private final TextView descView;

		private final TextView messageView;

		private final TextView priceView;

		private View buttonView;

		private TextView currencyView;

		/**
		 * The grade from the most recent bind; onClick selects this grade.
		 */
		private TourGrade grade;

		public TourGradeHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView
					.findViewById(R.id.title);
			descView = itemView.findViewById(R.id.desc);
			messageView = (TextView) itemView
					.findViewById(R.id.message);
			priceView = itemView.findViewById(R.id.price);
			buttonView = itemView.findViewById(R.id.button);
			currencyView = itemView.findViewById(R.id.currency);

			buttonView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			selectGrade(grade);
		}

		@Override
		public void bind(TourGrade model) {
			grade = model;

			String title = model.getGradeTitle();

			// When the grade's title fails its isValid check, the departure time is shown instead.
			titleView.setText(model.isValid(title) ? title : grade
					.getGradeDepartureTime());

			descView.setText(getDescription());
			currencyView.setText(model.getCurrencyCode());

			// An unavailable grade hides its price and currency, shows the message view and
			// disables its button.
			priceView.setVisibility(model.isAvailable() ? View.VISIBLE
					: View.GONE);

			currencyView.setVisibility(model.isAvailable() ? View.VISIBLE
					: View.GONE);

			messageView
					.setVisibility(model.isAvailable() ? View.GONE
							: View.VISIBLE);

			buttonView.setEnabled(model.isAvailable());

			priceView.setText(FormatUtils.formatPrice(model.getRetailPriceFormatted()));
		}

		private String getDescription() {
			String description = grade.getGradeDescription();

			// When the grade's description fails its isValid check, the product title is shown
			// instead.
			return grade.isValid(description) ? description : product
					.getTitle();
		}

	}

	class AgeBandHolder extends ViewHolder<AgeBand> implements
			PropertyChangeListener {

		private final AgeBandPicker picker;

		public AgeBandHolder(AgeBandPicker view) {
			super(view);
			this.picker = view;

			// The picker is created in code rather than inflated, so its layout params, with
			// keyline margins on the left, right and top, are set here.
			applyKeylineMargins(view);
		}

		@Override
		public void bind(AgeBand model) {
			picker.setAgeBand(model);

			// Makes this holder receive count changes from the picker it has just bound.
			picker.setChangeListener(this, null);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			resetTourGrades();

			// Counts are summed over all of the context's age bands, and adults counts only bands
			// whose treat-as-adult flag is TRUE. For example, 2 adults and 1 child give persons 3
			// and adults 2, which passes. No adult, or more than 9 persons, sets a single error
			// and only refreshes the list, without fetching.
			int persons = 0;
			int adults = 0;

			for (AgeBand band : viatorContext.getAgeBands()) {
				int count = band.getCount();

				persons += count;

				if (Boolean.TRUE == band.getTreatAsAdult()) {
					adults += count;
				}
			}

			if (adults < 1) {
				errors = Collections
						.singletonList(getString(R.string.one_adult_is_needed));

				refreshAdapter();
			} else if (persons > 9) {
				errors = Collections.singletonList(getString(
						R.string.too_much_travellers));

				refreshAdapter();
			} else {
				errors = Collections.emptyList();

				loadOffers();
			}
		}

	}

	class DateHolder extends ViewHolder<Date> implements View.OnClickListener {

		private final TextView dateView;

		/**
		 * Uses the locale chosen by getDisplayLocale.
		 */
		private final DateFormat dateFormat = DateFormat.getDateInstance(
				DateFormat.MEDIUM, getDisplayLocale());

		public DateHolder(View view) {
			super(view);
			dateView = view.findViewById(R.id.date);
			dateView.setOnClickListener(this);

			view.findViewById(R.id.change).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Both the date text and the change button open the picker with request code 13, which
			// onActivityResult handles.
			startActivityForResult(new Intent(getBaseContext(),
					TravelDatePickerActivity.class), 13);
		}

		@Override
		public void bind(Date model) {
			dateView.setText(dateFormat.format(model));
		}
	}

}
