/*
 * Collects the booker's contact details, a name for each traveller and, when the product offers
 * any, a service language, then stores them in the shared ViatorContext and opens
 * CreditCardActivity. On creation it makes sure the context holds a captioned traveller list. It
 * inflates one form row per traveller straight into a plain container, using a RecyclerView
 * adapter only to create and bind those rows. Each row's text watchers write names into its
 * Traveller as the user types, while the contact fields are read into a new Booker only when the
 * form controller runs the submit action set at the end of onCreate. Every field, including the
 * traveller name fields, is registered with the injected FormController, and the floating button
 * hands submission to it.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.viatorsdk.model.AgeBand;
import com.pocketguideapp.viatorsdk.model.Booker;
import com.pocketguideapp.viatorsdk.model.Language;
import com.pocketguideapp.viatorsdk.model.Traveller;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.creditcard.view.SimpleFormItem;
import hu.belmevo.creditcard.view.SpinnerLikeButton;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.view.FormController;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.util.CollectionUtils;

public class TravelerDetailsActivity extends BaseBelmeVoActivity {

    @Inject
    ViatorContext viatorContext;

    @Inject
    FormController formController;

    /**
     * Not attached to any RecyclerView; it only creates the row holders and binds travellers to
     * them.
     */
    private TravellerAdapter travellersAdapter;

    /**
     * Each child's tag holds its view holder, and child index i shows traveller i of the adapter's
     * list.
     */
    private ViewGroup travellersContainer;

    private SimpleFormItem firstNameField;

    private SimpleFormItem lastNameField;

    private SimpleFormItem emailField;

    private SimpleFormItem phoneField;

    private SimpleFormItem additionalRequestField;

    private SpinnerLikeButton languageSelector;

    public TravelerDetailsActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.traveler_details);
        configureToolbar(true, true);
        actionBar.setTitle(R.string.traveler_details);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formController.submit();
            }
        });

        // Must run before the adapter is built below, because it may create the traveller list and
        // store it in the context that the adapter then reads.
        prepareTravellers();

        travellersContainer = findViewById(android.R.id.list);

        firstNameField = findViewById(R.id.contact_first_name);
        firstNameField.setLabel(R.string.first_name);
        firstNameField.setRequired(true);
        lastNameField = findViewById(R.id.contact_last_name);
        lastNameField.setRequired(true);
        lastNameField.setLabel(R.string.last_name);
        emailField = findViewById(R.id.contact_email);
        emailField.setLabel(R.string.email);
        emailField.setRequired(true);
        phoneField = findViewById(R.id.contact_phone);
        phoneField.setLabel(R.string.phone_mobile);
        phoneField.setRequired(true);
        additionalRequestField = findViewById(R.id.additional_request);
        additionalRequestField.setLabel(R.string.special_requirement);
        // Restores text saved by an earlier pass through saveTravellerDetails, so the request
        // survives coming back to this screen.
        additionalRequestField.setText(viatorContext.getSpecialRequirements());
        additionalRequestField.setHint(R.string.special_requirements);
        additionalRequestField.setRequired(false);
        additionalRequestField.setOrientation(LinearLayout.VERTICAL);
        languageSelector = findViewById(R.id.language_selector);
        languageSelector.setLabel(R.string.language_options);

        Language langServices[] = viatorContext.getProduct().getLangServicesAsArray();
        // A null or empty array hides the selector; saveTravellerDetails then sets a language code
        // only if the selected item is a Language.
        boolean hasLangServices = langServices != null && langServices.length > 0;

        if (hasLangServices) {
            languageSelector.setItems(langServices);
        }
        languageSelector.setVisibility(hasLangServices ? View.VISIBLE : View.GONE);

        travellersAdapter = new TravellerAdapter(viatorContext.getTravellers());
        // The rows are plain children rather than RecyclerView items, so every adapter
        // notification is handled by rebinding all existing children by index. Range events add or
        // remove no views, so the row count stays what the loop below creates.
        travellersAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                int children = travellersContainer.getChildCount();
                for (int i = 0; i < children; i++) {
                    travellersAdapter.bindViewHolder((RecyclerView.ViewHolder) travellersContainer.getChildAt(i).getTag(), i);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });

        // Creates one row per traveller with view type 0 and tags each view with its holder, so
        // the observer can find the holder again.
        for (int i = 0; i < travellersAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = travellersAdapter.createViewHolder(travellersContainer, 0);
            vh.itemView.setTag(vh);
            travellersContainer.addView(vh.itemView);
        }
        // Fires the observer's onChanged, which does the first binding of every row.
        travellersAdapter.notifyDataSetChanged();
        fillFromBooker();

        formController.register(firstNameField);
        formController.register(lastNameField);
        formController.register(emailField);
        formController.register(phoneField);
        formController.register(additionalRequestField);

        formController.setSubmitAction(new Runnable() {
            @Override
            public void run() {
                proceedToPayment();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework restores saved view state after onCreate, so the booker is applied again
        // to keep its values over restored field text.
        fillFromBooker();
    }

    private void fillFromBooker() {
        Booker booker = viatorContext.getBooker();
        // With no stored booker, the contact fields keep whatever they already show.
        if (booker != null) {
            firstNameField.setText(booker.getFirstname());
            lastNameField.setText(booker.getSurname());
            emailField.setText(booker.getEmail());
            phoneField.setText(booker.getHomePhone());
        }
    }

    private void proceedToPayment() {
        // Saves before starting the next activity so the context is already updated when it opens.
        saveTravellerDetails();
        startActivity(new Intent(getApplicationContext(), CreditCardActivity.class));
    }

    private void saveTravellerDetails() {
        // Always a new Booker, replacing any earlier one; traveller names need no saving here
        // because the row watchers have already written them.
        viatorContext.setBooker(createBooker());
        if (languageSelector.getSelectedItem() instanceof Language) {
            viatorContext.setLanguageCode(((Language) languageSelector.getSelectedItem()).getCode());
        }
        CharSequence specialRequirement = additionalRequestField.getText();
        // A null field text stores null rather than an empty string.
        viatorContext.setSpecialRequirements(specialRequirement != null ? specialRequirement.toString() : null);
    }

    /**
     * Copies only first name, surname, email and phone; the special requirement and language go
     * into the context separately.
     */
    private Booker createBooker() {
        Booker ret = new Booker();
        ret.setFirstname(firstNameField.getText());
        ret.setSurname(lastNameField.getText());
        ret.setEmail(emailField.getText());
        ret.setHomePhone(phoneField.getText());
        return ret;
    }

    /**
     * Builds the list from the age bands only when the context has none. Captions are assigned
     * only when the first traveller has none, so an already captioned list is kept. At least one
     * traveller is expected, since the first is read directly.
     */
    private void prepareTravellers() {
        List<Traveller> travellers = viatorContext.getTravellers();
        List<AgeBand> ageBands = viatorContext.getAgeBands();
        if (CollectionUtils.isEmpty(travellers)) {
            travellers = createTravellers(ageBands);
            viatorContext.setTravellers(travellers);
        }

        if (!TextUtils.isEmpty(travellers.get(0).getCaption())) {
            return;
        }

        assignCaptions(travellers, ageBands);
    }

    /**
     * Walks the age bands in the same order as createTravellers, so travellerId stays in step with
     * list positions. The counter i restarts per band and also counts the lead traveller: bands
     * Adult×2 (lead first) and Child×1 give captions lead_traveller, "Adult 2", "Child 1".
     */
    private void assignCaptions(List<Traveller> travellers, List<AgeBand> ageBands) {
        int travellerId = 0;
        for (AgeBand ageBand : ageBands) {
            for (int i = 0; i < ageBand.getCount(); i++) {
                Traveller traveller = travellers.get(travellerId);
                traveller.setCaption(traveller.isLeadTraveller() ? getString(R.string.lead_traveller) : ageBand.getDescription() + " " + (i + 1));
                travellerId++;
            }
        }
    }

    /**
     * Makes one traveller per counted place, band by band. The first traveller of the first band
     * with getTreatAsAdult set becomes the lead; if no band has it set, no traveller is lead. The
     * capacity of 9 is only an initial size.
     */
    private List<Traveller> createTravellers(List<AgeBand> ageBands) {
        List<Traveller> ret = new ArrayList<>(9);
        boolean leadTravellerFound = false;
        for (AgeBand ageBand : ageBands) {
            for (int i = 0; i < ageBand.getCount(); i++) {
                Traveller traveller = new Traveller();
                traveller.setBandId(ageBand.getBandId());
                if (!leadTravellerFound && ageBand.getTreatAsAdult()) {
                    traveller.setLeadTraveller(true);
                    leadTravellerFound = true;
                } else {
                    traveller.setLeadTraveller(false);
                }
                ret.add(traveller);
            }
        }
        return ret;
    }

    private class TravellerAdapter extends RecyclerView.Adapter {

        /**
         * Holds the list passed in, so the Traveller objects bound to rows are the ones the
         * watchers edit.
         */
        private List<Traveller> travellers;

        public TravellerAdapter(List<Traveller> travellers) {
            this.travellers = travellers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TravellerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.traveller_details_form, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TravellerViewHolder) holder).bind(travellers.get(position));
        }

        @Override
        public int getItemCount() {
            return travellers.size();
        }
    }

    /**
     * Each holder registers its two name fields with the form controller once, at creation, and
     * its watchers keep writing into whichever traveller was bound last.
     */
    private class TravellerViewHolder extends RecyclerView.ViewHolder {
        private TextView captionView;

        private SimpleFormItem firstNameItem;

        private SimpleFormItem lastNameItem;

        private Traveller traveller;

        public TravellerViewHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.title);
            firstNameItem = itemView.findViewById(R.id.first_name);
            formController.register(firstNameItem);
            lastNameItem = itemView.findViewById(R.id.last_name);
            formController.register(lastNameItem);
            firstNameItem.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Null text is stored as an empty string.
                    traveller.setFirstname(s != null ? s.toString() : "");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            lastNameItem.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    traveller.setSurname(s != null ? s.toString() : "");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            firstNameItem.setRequired(true);
            lastNameItem.setRequired(true);
            // Every row has the same field ids, so the names are bound from the travellers again
            // instead of being restored from the saved state.
            firstNameItem.setSaveEnabled(false);
            lastNameItem.setSaveEnabled(false);
            firstNameItem.setLabel(R.string.first_name);
            lastNameItem.setLabel(R.string.last_name);
        }

        public void bind(Traveller traveller) {
            // Must be set before the setText calls below, because they fire onTextChanged, which
            // writes into this.traveller; in the other order the names would go to the previously
            // bound traveller, or fail on the first bind while it is null.
            this.traveller = traveller;
            captionView.setText(traveller.getCaption());
            firstNameItem.setText(traveller.getFirstname());
            lastNameItem.setText(traveller.getSurname());
            // Only the lead traveller's names are linked to the contact name fields; other rows
            // clear the link, because a holder can be rebound to a different traveller.
            if (this.traveller.isLeadTraveller()) {
                firstNameItem.setDependentField(firstNameField);
                lastNameItem.setDependentField(lastNameField);
            } else {
                firstNameItem.setDependentField(null);
                lastNameItem.setDependentField(null);
            }
        }
    }
}
