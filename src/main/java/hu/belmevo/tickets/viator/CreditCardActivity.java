/*
 * A payment form screen that collects card and billing-address fields, stores them as a
 * CcPayDetail in the injected ViatorContext, then opens BookingSummaryActivity. onCreate binds the
 * views and registers most fields with the injected FormController. The confirm button only calls
 * formController.submit(), and submitAndContinue is handed to the controller as its submit action.
 * Countries are read from a JSON asset, and choosing one switches the state input between free
 * text and a region spinner and shows a fiscal field. The same pay detail in ViatorContext also
 * prefills the form on create and on restore, so loadCountries must run before prefillFromContext,
 * because fillForm reads the countries map.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.viatorsdk.model.CcPayDetail;
import com.pocketguideapp.viatorsdk.model.Country;
import com.pocketguideapp.viatorsdk.model.RegionItem;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.creditcard.CardType;
import hu.belmevo.creditcard.view.CcvItem;
import hu.belmevo.creditcard.view.CreditCardNumberItem;
import hu.belmevo.creditcard.view.ExpiryItem;
import hu.belmevo.creditcard.view.SimpleFormItem;
import hu.belmevo.creditcard.view.SpinnerLikeButton;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.view.FormController;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Acts as the card-number listener to recolour the brand icons, and as the spinner listener to
 * react when a country is chosen.
 */
public class CreditCardActivity extends BaseBelmeVoActivity implements CreditCardNumberItem.CardTypeListener, SpinnerLikeButton.ItemSelectedListener {
    private ImageView visaIcon;
    private ImageView masterCardIcon;
    private ImageView amexIcon;
    private ImageView discoverIcon;
    private CreditCardNumberItem cardNumber;
    private SimpleFormItem ownerName;
    @Inject
    ObjectMapper objectMapper;
    private SimpleFormItem billingAddress;
    private SimpleFormItem city;
    private SimpleFormItem state;
    private SimpleFormItem zipCode;
    private SimpleFormItem fiscal;
    /**
     * Unlike the text fields, this is not registered with formController; it is set up through
     * setItemsAndSelection in loadCountries.
     */
    private SpinnerLikeButton country;
    private CcvItem ccv;
    @Inject
    ViatorContext viatorContext;
    @Inject
    FormController formController;
    private View confirmButton;
    private ExpiryItem expiry;
    /**
     * Shown instead of the free-text state field only for countries with a fixed region list; it
     * is not registered with formController either.
     */
    private SpinnerLikeButton stateSpinner;

    /**
     * Null until loadCountries runs; it is a LinkedHashMap, so the spinner lists countries in the
     * order of the JSON file.
     */
    private Map<String, Country> countries;

    public CreditCardActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cc_form);

        final ScrollView scrollView = findViewById(R.id.scrollView);
        // Scrolls the newly focused field into view when its top lies outside the visible area
        scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus != null) {
                    // The loop sums getTop up the parent chain until it reaches scrollView, which
                    // gives the field's offset inside the scrolled content; for example, a field
                    // at 40 inside a container at 300 gives 340.
                    int top = 0;
                    View view = newFocus;
                    while (view != scrollView) {
                        top += view.getTop();
                        view = (View) view.getParent();
                    }

                    int topDisplay = scrollView.getScrollY();
                    // Only the field's top edge is tested: with scrollY 200 and height 500, a top
                    // of 340 leaves the view as it is, while 150 or 800 scrolls so the field sits
                    // at the top.
                    if (top < topDisplay || top > topDisplay + scrollView.getHeight()) {
                        scrollView.scrollTo(0, top);
                    }
                }
            }
        });

        cardNumber = findViewById(R.id.cc_number);
        // The listener is set before the field is filled, so text set later by fillForm can also
        // report a card type.
        cardNumber.setListener(this);
        formController.register(cardNumber);
        ownerName = findViewById(R.id.cc_owner_name);
        ownerName.setRequired(true);
        ownerName.setLabel(R.string.name_on_card);
        formController.register(ownerName);
        expiry = findViewById(R.id.cc_expiry);
        formController.register(expiry);
        ccv = findViewById(R.id.cc_ccv);
        formController.register(ccv);
        billingAddress = findViewById(R.id.billing_adress);
        billingAddress.setLabel(R.string.billing_address);
        billingAddress.setRequired(true);
        formController.register(billingAddress);
        country = findViewById(R.id.spinner);
        country.setLabel(R.string.country);
        country.setListener(this);
        city = findViewById(R.id.city);
        city.setLabel(R.string.city);
        city.setRequired(true);
        formController.register(city);
        state = findViewById(R.id.state);
        state.setLabel(R.string.state_prov);
        state.setRequired(false);
        formController.register(state);
        stateSpinner = findViewById(R.id.state_spinner);
        stateSpinner.setLabel(R.string.state_prov);
        zipCode = findViewById(R.id.zipcode);
        zipCode.setLabel(R.string.zip_code);
        zipCode.setRequired(true);
        formController.register(zipCode);
        fiscal = findViewById(R.id.fiscal);
        fiscal.setLabel(R.string.fiscal);
        fiscal.setRequired(false);
        formController.register(fiscal);

        visaIcon = findViewById(R.id.visa);
        masterCardIcon = findViewById(R.id.master_card);
        amexIcon = findViewById(R.id.amex);
        discoverIcon = findViewById(R.id.discover);
        confirmButton = findViewById(R.id.confirm_button);
        // The click only asks formController to submit; the controller runs the action given in
        // setSubmitAction below, so submitAndContinue is never called straight from the button.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formController.submit();
            }
        });
        formController.setSubmitAction(new Runnable() {
            @Override
            public void run() {
                submitAndContinue();
            }
        });
        // INVALID matches none of the four brands, so every icon starts greyed out.
        updateCardTypeIcons(CardType.INVALID);
        // Must come before prefillFromContext, because fillForm looks up the stored country id in
        // the countries map.
        loadCountries();
        configureToolbar(true, true);
        prefillFromContext();
    }

    private void prefillFromContext() {
        CcPayDetail payDetail = viatorContext.getPayDetail();
        // With no stored detail, the fields keep their layout defaults and the country spinner
        // keeps the locale default.
        if (payDetail != null) {
            fillForm(payDetail);
        }
    }

    private void loadCountries() {
        try {
            // A read or parse failure is rethrown as IllegalStateException, so the activity fails
            // during onCreate rather than showing an empty spinner.
            countries = objectMapper.readValue(
                    getAssets().open("viator_cities.json"),
                    objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, Country.class)
            );

            // The locale's country code is used as a map key; if it is absent, this is null and is
            // passed as the selection unchanged.
            Country defaultCountry = countries.get(Locale.getDefault().getCountry());
            country.setItemsAndSelection(countries.values().toArray(new Country[countries.size()]), defaultCountry);
        } catch (IOException e) {
            throw new IllegalStateException("Could not parse viator_cities.json", e);
        }
    }

    @Override
    public void configureToolbar(boolean homeIsBackArrow, boolean showLogo) {
        super.configureToolbar(homeIsBackArrow, showLogo);
        actionBar.setTitle(R.string.payment_details);
    }

    private void fillForm(CcPayDetail payDetail) {
        billingAddress.setText(payDetail.getCcaddress1());
        city.setText(payDetail.getCcaddressCity());
        ccv.setText(payDetail.getCcadditionalDigits());
        ownerName.setText(payDetail.getCcname());
        zipCode.setText(payDetail.getCcaddressZip());
        cardNumber.setText(payDetail.getCcnumber());
        // The stored expiry carries a four-digit year, while the field shows two digits: "08/2025"
        // becomes "08/25"; buildPayDetail reverses this.
        expiry.setText(payDetail.getCcexpire().replace("/20", "/"));
        // Stored country ids are looked up as keys of the map loaded from viator_cities.json; an
        // id not present there leaves the current selection, which is the locale default from
        // loadCountries.
        Country selectedCountry = countries.get(payDetail.getCcaddressCountryId());
        if (selectedCountry != null) {
            country.onSelected(selectedCountry);
        }
        // The fiscal text is set after the country selection, so the clearing in updateFiscalField
        // cannot wipe it if that selection reaches onItemSelected.
        fiscal.setText(payDetail.getFiscalNumber());
        String ccaddressState = payDetail.getCcaddressState();
        if (ccaddressState != null) {
            // The branch relies on the spinner's visibility already matching the selected country,
            // which updateStateField sets.
            if (stateSpinner.getVisibility() == View.VISIBLE) {
                // The stored code is matched against each item's code; if nothing matches, the
                // spinner keeps its current selection.
                for (RegionItem item : (RegionItem[]) stateSpinner.getItems()) {
                    if (ccaddressState.equals(item.getCode())) {
                        stateSpinner.onSelected(item);
                        break;
                    }
                }
            } else {
                state.setText(ccaddressState);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The stored pay detail is applied again after the restored view state, so its values take
        // precedence over whatever the views restored.
        prefillFromContext();
    }

    private void submitAndContinue() {
        // The detail is stored before the summary screen starts, so that screen can read it from
        // the shared ViatorContext.
        viatorContext.setPayDetail(buildPayDetail());
        startActivity(new Intent(getApplicationContext(), BookingSummaryActivity.class));
    }

    @NonNull
    private CcPayDetail buildPayDetail() {
        CcPayDetail payDetail = new CcPayDetail();

        payDetail.setCcaddress1(billingAddress.getText());
        payDetail.setCcaddressCity(city.getText());
        payDetail.setCcadditionalDigits(ccv.getText());
        payDetail.setCcname(ownerName.getText());
        payDetail.setCcaddressZip(zipCode.getText());
        // Whitespace is removed from the number, so "4111 1111 1111 1111" is stored as
        // "4111111111111111".
        payDetail.setCcnumber(cardNumber.getText().replaceAll("\\s", ""));
        payDetail.setCctype(cardNumber.getCardType().toString());
        // Each "/" becomes "/20": "08/25" is stored as "08/2025".
        payDetail.setCcexpire(expiry.getText().replace("/", "/20"));
        payDetail.setCcaddressCountryId(((Country) country.getSelectedItem()).getCountryId());

        // When the field is hidden, the new CcPayDetail gets no fiscal number, so a value typed
        // before the country changed is not sent.
        if (fiscal.getVisibility() == View.VISIBLE) {
            payDetail.setFiscalNumber(fiscal.getText());
        }
        payDetail.setCcaddressState(selectedState());
        return payDetail;
    }

    private String selectedState() {
        // Uses the same visibility test as fillForm: when the spinner is visible, the selected
        // region's code is used; otherwise, the free-text field's content is.
        return stateSpinner.getVisibility() == View.VISIBLE ?
                ((RegionItem) stateSpinner.getSelectedItem()).getCode() : state.getText();
    }

    private void updateCardTypeIcons(CardType cardType) {
        // The CCV field receives the card type as well as the icons, so it follows every
        // card-number change.
        ccv.setCardType(cardType);
        setIconEnabled(visaIcon, cardType == CardType.VISA);
        setIconEnabled(masterCardIcon, cardType == CardType.MASTERCARD);
        setIconEnabled(amexIcon, cardType == CardType.AMEX);
        setIconEnabled(discoverIcon, cardType == CardType.DISCOVER);
    }

    private void setIconEnabled(ImageView icon, boolean enabled) {
        // Saturation 0 turns the icon grey; a null filter restores its full colour. A new filter
        // is built on every call.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        icon.setColorFilter(enabled ? null : filter);
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        updateCardTypeIcons(cardType);
    }

    @Override
    public void onItemSelected(View view, Serializable item) {
        // Only the country spinner is handled here; any other view calling this listener is
        // ignored.
        if (view == country) {
            String countryId = ((Country) item).getCountryId();
            updateStateField(countryId);
            updateFiscalField(countryId);
        }
    }

    private void updateStateField(String countryId) {
        // Only CA, US and AU have built-in region lists; every other country id falls through to
        // the free-text state field.
        if (countryId.equals("CA")) {
            setStateItems(canadaProvinces());
        } else if (countryId.equals("US")) {
            setStateItems(usStates());
        } else if (countryId.equals("AU")) {
            setStateItems(australiaStates());
        } else {
            state.setVisibility(View.VISIBLE);
            stateSpinner.setVisibility(View.GONE);
        }
    }

    private void setStateItems(List<RegionItem> items) {
        // The free-text field is hidden and the spinner's items are replaced with this country's
        // regions.
        state.setVisibility(View.GONE);
        stateSpinner.setVisibility(View.VISIBLE);
        stateSpinner.setItems(items.toArray(new RegionItem[items.size()]));
    }

    private void updateFiscalField(String countryId) {
        boolean visible = countryId.equals("BR");
        // The fiscal text is cleared on every country change, even when BR is chosen again, and
        // the field is required only while visible.
        fiscal.setText("");
        fiscal.setVisibility(visible ? View.VISIBLE : View.GONE);
        fiscal.setRequired(visible);
    }

    /**
     * A capacity of 51 matches the entries below: the 50 states plus DC.
     */
    private List<RegionItem> usStates() {
        List<RegionItem> states = new ArrayList<>(51);
        states.add(new RegionItem("AL", "Alabama"));
        states.add(new RegionItem("AK", "Alaska"));
        states.add(new RegionItem("AZ", "Arizona"));
        states.add(new RegionItem("AR", "Arkansas"));
        states.add(new RegionItem("CA", "California"));
        states.add(new RegionItem("CO", "Colorado"));
        states.add(new RegionItem("CT", "Connecticut"));
        states.add(new RegionItem("DE", "Delaware"));
        states.add(new RegionItem("DC", "District of Columbia"));
        states.add(new RegionItem("FL", "Florida"));
        states.add(new RegionItem("GA", "Georgia"));
        states.add(new RegionItem("HI", "Hawaii"));
        states.add(new RegionItem("ID", "Idaho"));
        states.add(new RegionItem("IL", "Illinois"));
        states.add(new RegionItem("IN", "Indiana"));
        states.add(new RegionItem("IA", "Iowa"));
        states.add(new RegionItem("KS", "Kansas"));
        states.add(new RegionItem("KY", "Kentucky"));
        states.add(new RegionItem("LA", "Louisiana"));
        states.add(new RegionItem("ME", "Maine"));
        states.add(new RegionItem("MD", "Maryland"));
        states.add(new RegionItem("MA", "Massachusetts"));
        states.add(new RegionItem("MI", "Michigan"));
        states.add(new RegionItem("MN", "Minnesota"));
        states.add(new RegionItem("MS", "Mississippi"));
        states.add(new RegionItem("MO", "Missouri"));
        states.add(new RegionItem("MT", "Montana"));
        states.add(new RegionItem("NE", "Nebraska"));
        states.add(new RegionItem("NV", "Nevada"));
        states.add(new RegionItem("NH", "New Hampshire"));
        states.add(new RegionItem("NJ", "New Jersey"));
        states.add(new RegionItem("NM", "New Mexico"));
        states.add(new RegionItem("NY", "New York"));
        states.add(new RegionItem("NC", "North Carolina"));
        states.add(new RegionItem("ND", "North Dakota"));
        states.add(new RegionItem("OH", "Ohio"));
        states.add(new RegionItem("OK", "Oklahoma"));
        states.add(new RegionItem("OR", "Oregon"));
        states.add(new RegionItem("PA", "Pennsylvania"));
        states.add(new RegionItem("RI", "Rhode Island"));
        states.add(new RegionItem("SC", "South Carolina"));
        states.add(new RegionItem("SD", "South Dakota"));
        states.add(new RegionItem("TN", "Tennessee"));
        states.add(new RegionItem("TX", "Texas"));
        states.add(new RegionItem("UT", "Utah"));
        states.add(new RegionItem("VT", "Vermont"));
        states.add(new RegionItem("VA", "Virginia"));
        states.add(new RegionItem("WA", "Washington"));
        states.add(new RegionItem("WV", "West Virginia"));
        states.add(new RegionItem("WI", "Wisconsin"));
        states.add(new RegionItem("WY", "Wyoming"));
        return states;
    }

    /**
     * These codes are full names rather than abbreviations; only Newfoundland and Yukon have a
     * code that differs from the shown label.
     */
    private List<RegionItem> canadaProvinces() {
        List<RegionItem> provinces = new ArrayList<>(13);
        provinces.add(new RegionItem("Alberta", "Alberta"));
        provinces.add(new RegionItem("British Columbia", "British Columbia"));
        provinces.add(new RegionItem("Manitoba", "Manitoba"));
        provinces.add(new RegionItem("New Brunswick", "New Brunswick"));
        provinces.add(new RegionItem("Newfoundland and Labrador", "Newfoundland"));
        provinces.add(new RegionItem("Northwest Territories", "Northwest Territories"));
        provinces.add(new RegionItem("Nova Scotia", "Nova Scotia"));
        provinces.add(new RegionItem("Nunavut", "Nunavut"));
        provinces.add(new RegionItem("Ontario", "Ontario"));
        provinces.add(new RegionItem("Prince Edward Island", "Prince Edward Island"));
        provinces.add(new RegionItem("Quebec", "Quebec"));
        provinces.add(new RegionItem("Saskatchewan", "Saskatchewan"));
        provinces.add(new RegionItem("Yukon", "Yukon Territory"));
        return provinces;
    }

    /**
     * "WA" also appears in the US list, but only one country's list is loaded into the spinner at
     * a time.
     */
    private List<RegionItem> australiaStates() {
        List<RegionItem> states = new ArrayList<>(8);
        states.add(new RegionItem("ACT", "Australian Capital Territory"));
        states.add(new RegionItem("NSW", "New South Wales"));
        states.add(new RegionItem("NT", "Northern Territory"));
        states.add(new RegionItem("QLD", "Queensland"));
        states.add(new RegionItem("SA", "South Australia"));
        states.add(new RegionItem("TAS", "Tasmania"));
        states.add(new RegionItem("VIC", "Victoria"));
        states.add(new RegionItem("WA", "Western Australia"));
        return states;
    }
}
