/*
 * Lets the user choose a hotel pickup for the current product, stores the choice in the shared
 * ViatorContext and then starts the questionnaire activity. onCreate skips straight to the
 * questionnaire when the product has no hotel pickup. Otherwise it fetches the product's hotels
 * through the API call controller and feeds them to a filterable adapter wrapped in a
 * DelegatingAdapter. Row clicks go through onHotelClicked: "notListed" switches to a free-text
 * field submitted through FormController, "notBooked" and "local" open a confirmation dialog whose
 * positive button calls confirmHotel, and any other hotel is confirmed at once. The hotel list and
 * the manual-entry field are two mutually exclusive screen modes, toggled by showHotelList and
 * showManualEntry.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.view.RecyclerAdapterDelegate;
import com.pocketguideapp.sdk.view.DelegatingAdapter;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.Hotel;
import com.pocketguideapp.viatorsdk.model.Product;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.creditcard.view.SimpleFormItem;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.view.FormController;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.util.CollectionUtils;

public class HotelPickupActivity extends BaseBelmeVoActivity {
    // Entries of the hotel list that stand for a choice rather than a real hotel
    private static final Set<String> specialHotelIds = ImmutableSet.of(
            "local", "notBooked", "notListed");

    /**
     * Used both as the fragment tag of the confirmation dialog and to dismiss such a dialog when
     * the activity is created again.
     */
    private static final String TAG = HotelPickupActivity.class.getCanonicalName();
    private RecyclerView recyclerView;

    @Inject
    ViatorClient viator;

    @Inject
    ViatorContext viatorContext;

    @Inject
    ViatorApiCallController viatorController;

    private AppCompatEditText searchInput;

    @Inject
    FormController formController;

    private View progressBar;

    private View clearButton;
    private HotelPickupAdapter hotelAdapter;
    private View searchContainer;

    private View confirmButton;
    /**
     * Set on every row click, special entries included; read by the manual-entry submit action and
     * by onKeyDown to decide whether a key press returns to the list.
     */
    private String selectedHotelId;

    private SimpleFormItem questionField;
    private View simpleContainer;
    @Inject
    InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Product product = viatorContext.getProduct();

        // Without hotel pickup there is nothing to choose, so the activity hands over to the
        // questionnaire and finishes before any layout is set; none of the view fields are
        // initialised on this path.
        if (!product.isHotelPickup()) {
            openQuestionnaire();
            finish();
            return;
        }

        // Any confirmation dialog tagged TAG is dismissed before the layout is built, so the
        // screen starts from the list rather than a stale prompt.
        fragmentHelper.dismissDialog(TAG);

        setContentView(R.layout.activity_hotel_pickup);

        configureToolbar(true, true);
        actionBar.setTitle(R.string.hotel_pickup);

        searchInput = findViewById(R.id.search_input2);
        // Every keystroke shows the clear button only while there is text and re-filters the hotel
        // list through onSearchQueryChanged.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                onSearchQueryChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton = findViewById(R.id.clear_input2);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this button and filters with
                // an empty query, bringing back the full hotel list.
                searchInput.setText("");
            }
        });

        simpleContainer = findViewById(R.id.simple_container);
        questionField = findViewById(R.id.question_edit_text);
        questionField.setRequired(true);
        questionField.setLabelVisible(false);
        questionField.setHint(R.string.pick_hotel);

        formController.register(questionField);
        formController.setSubmitAction(new Runnable() {
            @Override
            public void run() {
                // In manual entry selectedHotelId is normally "notListed", so the context gets
                // that id plus the typed text; when manual entry was forced by an empty hotel list
                // the id is still null, and an empty id is also stored as null.
                viatorContext.setPickupHotel(!TextUtils.isEmpty(selectedHotelId)
                        ? selectedHotelId : null, questionField.getText());

                openQuestionnaire();
            }
        });

        searchContainer = findViewById(R.id.search_container);

        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formController.submit();
            }
        });

        progressBar.setVisibility(View.VISIBLE);

        // Hotels are fetched off the UI thread through the controller; the progress bar stays
        // visible until onResult hides it.
        viatorController.execute(new ViatorApiCallback<List<Hotel>>() {
            @Override
            public List<Hotel> call() throws Exception {
                return fetchHotels();
            }

            @Override
            public void onResult(List<Hotel> list) {
                progressBar.setVisibility(View.GONE);
                populateHotels(list);
            }

            private List<Hotel> fetchHotels() throws Exception {
                // product is the local resolved at the start of onCreate, captured by this
                // anonymous callback.
                return viator.getHotels(product.getCode());
            }
        });
    }

    /**
     * Only the no-pickup path finishes this activity after opening the questionnaire; elsewhere it
     * stays on the back stack.
     */
    private void openQuestionnaire() {
        startActivity(new Intent(getApplicationContext(), ViatorQuestionnaireActivity.class));
    }

    public HotelPickupActivity() {
        // Uses a plain toolbar, unlike ProductActivity's navigation-drawer mode.
        super(EventType.NONE, false, ToolbarMode.TOOLBAR);
    }

    /**
     * Replaces the RecyclerView adapter on each call. For a non-empty list it scrolls to the hotel
     * stored earlier in the context and shows list mode; for a null or empty list (Spring's
     * isEmpty covers both) it falls back to manual entry so a hotel can still be typed.
     */
    private void populateHotels(List<Hotel> hotels) {
        RecyclerView.Adapter adapter = createAdapter(hotels);

        recyclerView.setAdapter(adapter);

        if (!CollectionUtils.isEmpty(hotels)) {
            String oldHotelId = viatorContext.getPickupHotelId();
            if (oldHotelId != null) {
                scrollToHotel(hotels, oldHotelId);
            }

            showHotelList();
        } else {
            showManualEntry();
        }
    }

    /**
     * Linear search for the first hotel whose id equals oldHotelId; e.g. ids [a, b, c] with
     * oldHotelId "b" scroll to position 1, and no match leaves the scroll position unchanged.
     */
    private void scrollToHotel(List<Hotel> hotels, String oldHotelId) {
        int pos = 0;
        for (Hotel h : hotels) {
            if (oldHotelId.equals(h.getId())) {
                recyclerView.scrollToPosition(pos);
                break;
            }
            pos++;
        }
    }

    /**
     * The inner adapter is kept in hotelAdapter so search queries can filter it; the
     * DelegatingAdapter is what the RecyclerView holds and what refreshRecyclerView notifies.
     */
    private RecyclerView.Adapter createAdapter(final List<Hotel> hotels) {
        hotelAdapter = new HotelPickupAdapter(hotels);
        return new DelegatingAdapter(hotelAdapter);
    }

    @Override
    public void onSearchQueryChanged(CharSequence query) {
        // hotelAdapter is null until the hotel fetch has returned, so typing before then filters
        // nothing.
        if (hotelAdapter != null) {
            hotelAdapter.filterItems(query);
        }
    }

    @Override
    public void onSearchClosed() {
        finish();
    }

    private void onHotelClicked(Hotel hotel) {
        // Stored before branching so onKeyDown and the manual-entry submit action see the clicked
        // entry. "notBooked" gets the need-to-book message and "local" the live-locally message;
        // any other id, real hotels included, is confirmed directly.
        selectedHotelId = hotel.getId();

        if (hotel.getId().equals("notListed")) {
            showManualEntry();
        } else if (requiresConfirmation(hotel.getId())) {
            createConfirmDialog(hotel.getId(), "notBooked".equals(hotel.getId())
                    ? R.string.need_book_hotel_confirm
                    : R.string.live_locally_confirm)
                    .show(getSupportFragmentManager(), TAG);

        } else {
            confirmHotel(selectedHotelId);
        }
    }

    /**
     * Stores the id with no free text, then moves on to the questionnaire.
     */
    private void confirmHotel(String hotelId) {
        viatorContext.setPickupHotel(hotelId, null);
        openQuestionnaire();
    }

    /**
     * The hotel id travels in the fragment arguments under "hotel_id" so the static dialog class
     * can hand it back to confirmHotel; an existing arguments bundle is reused rather than
     * replaced.
     */
    private ConfirmationDialogFragment createConfirmDialog(String hotelId, int messageId) {
        ConfirmationDialogFragment dialog = new ContactViatorDialog();

        dialog.setTitle(R.string.hotel_pickup);
        dialog.setMessage(messageId);

        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
            dialog.setArguments(args);
        }

        args.putString("hotel_id", hotelId);

        return dialog;
    }

    private boolean requiresConfirmation(String hotelId) {
        return "notBooked".equals(hotelId) || "local".equals(hotelId);
    }

    /**
     * Hides search and list, shows the text field with its confirm button, opens the keyboard on
     * the field and pre-fills it with the pickup text already stored in the context.
     */
    private void showManualEntry() {
        searchContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        simpleContainer.setVisibility(View.VISIBLE);

        questionField.requestFocus();
        inputMethodManager.showSoftInput(questionField, 0);

        questionField.setText(viatorContext.getPickupHotelText());
    }

    /**
     * Reverse of showManualEntry: focuses the search area with the keyboard open and hides the
     * free-text field and confirm button.
     */
    private void showHotelList() {
        searchContainer.requestFocus();
        inputMethodManager.showSoftInput(searchContainer, 0);

        searchContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        simpleContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the manual-entry field is showing after a row click, a key press of any code is
        // consumed and returns to the hotel list. When manual entry was forced by an empty list,
        // selectedHotelId is null and default handling runs.
        if (!TextUtils.isEmpty(selectedHotelId) && simpleContainer.getVisibility() == View.VISIBLE) {
            showHotelList();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Bridges an ArrayAdapter, which holds the hotels and does the filtering, to the RecyclerView:
     * registered as the ArrayAdapter's DataSetObserver, it forwards each change to the
     * RecyclerView's adapter.
     */
    public class HotelPickupAdapter extends DataSetObserver implements RecyclerAdapterDelegate {
        private ArrayAdapter<Hotel> listAdapter;

        public HotelPickupAdapter(List<Hotel> hotels) {
            listAdapter = new ArrayAdapter<>(HotelPickupActivity.this,
                    R.layout.hotel_pickup, hotels);

            // This registration is what carries filter results to the RecyclerView; without it the
            // list would not react to typing.
            listAdapter.registerDataSetObserver(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PickupViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PickupViewHolder pickupHolder = (PickupViewHolder) holder;
            // position indexes the currently filtered items, not the original list.
            Hotel hotel = listAdapter.getItem(position);
            pickupHolder.bind(hotel);
        }

        @Override
        public int getItemCount() {
            return listAdapter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Single view type, and isFullSpan makes every row take the full width.
            return 1;
        }

        @Override
        public void onAttached(RecyclerView.Adapter child) {

        }

        @Override
        public boolean isFullSpan(int position) {
            return true;
        }

        public void filterItems(CharSequence query) {
            listAdapter.getFilter().filter(query);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            refreshRecyclerView();
        }

        private void refreshRecyclerView() {
            RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
            // Null check covers notifications arriving while no adapter is attached.
            if (rvAdapter != null) {
                rvAdapter.notifyDataSetChanged();
            }
        }

        /**
         * ArrayAdapter's filter reports an empty result as invalidation rather than change, so
         * this path refreshes the list down to zero rows.
         */
        @Override
        public void onInvalidated() {
            super.onInvalidated();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Static, looking up its host at click time, so it still reaches the current activity after
     * re-creation; with any other host activity the click does nothing.
     */
    public static class ContactViatorDialog extends ConfirmationDialogFragment {
        @Override
        protected void onPositiveButton() {
            FragmentActivity activity = getActivity();

            if (activity instanceof HotelPickupActivity) {
                ((HotelPickupActivity) activity)
                        .confirmHotel(getArguments().getString("hotel_id"));
            }
        }
    }

    private class PickupViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private Hotel hotel;

        public PickupViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.hotel_pickup,
                    parent, false));

            nameView = itemView.findViewById(R.id.name);
            addressView = itemView.findViewById(R.id.address);

            // Reads the hotel field that bind sets, so a recycled holder reports the hotel it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHotelClicked(hotel);
                }
            });
        }

        void bind(Hotel hotel) {
            // Special entries show getHotelString in blue with the address row hidden; real hotels
            // show their name in default text colour above "postcode address".
            boolean isRealHotel = !specialHotelIds.contains(hotel.getId());

            nameView.setText(isRealHotel
                    ? hotel.getName() : hotel.getHotelString());

            nameView.setTextColor(getResources().getColor(isRealHotel
                    ? android.support.design.R.color.primary_text_default_material_light
                    : R.color.blue_500));

            addressView.setText(hotel.getPostcode() + " " + hotel.getAddress());
            addressView.setVisibility(isRealHotel
                    ? View.VISIBLE : View.GONE);

            this.hotel = hotel;
        }
    }
}
