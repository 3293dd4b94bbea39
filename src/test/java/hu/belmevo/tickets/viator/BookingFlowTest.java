/*
 * Walks the Viator booking screens against a local API server: hotel pickup, questionnaire,
 * traveller details, credit card, summary and booking. The tests share state through the app's
 * ViatorContext, which chooseTour fills as the availability screen would. Each screen is built
 * directly with Robolectric after checking that the previous screen asked to start it. The server
 * refuses payments unless acceptPayments is set, and the @After step clears that flag so a
 * successful booking does not carry over into the next test.
 */
package hu.belmevo.tickets.viator;

import static hu.belmevo.purchase.Screen.waitFor;
import static hu.belmevo.tickets.TicketsTestSupport.find;
import static hu.belmevo.tickets.TicketsTestSupport.screen;
import static hu.belmevo.tickets.TicketsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pocketguideapp.viatorsdk.model.Product;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.SimpleListDialogFragment;
import hu.belmevo.purchase.Screen;
import hu.belmevo.tickets.TicketsTestSupport;
import hu.belmevo.tickets.ViatorContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Date;

import standin.viator.ViatorApiServer;

/**
 * Booking details (pickup hotel, questions, travellers), then payment and booking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BookingFlowTest {
    private static ViatorApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TicketsTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(server);
    }

    @After
    public void declinePaymentsAgain() {
        TicketsTestSupport.acceptPayments = false;
    }

    /**
     * When a previous screen is given, first asserts that it started this class, then builds a new
     * activity from a plain intent, so only ViatorContext carries data between screens here.
     */
    private <T extends Activity> T open(Class<T> screen, Activity from) {
        if (from != null) {
            assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /**
     * Form fields are compound views with an inner edit_text, so the field id is resolved first
     * and then its EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id).findViewById(R.id.edit_text)).setText(text);
    }

    /** Taps the spinner-like button and the item of the list it shows. */
    private static void choose(CreditCardActivity card, int id, String item) {
        // The click shows a SimpleListDialogFragment; idling lets it be added before the fragments
        // are searched.
        card.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleListDialogFragment) {
                ListView list = ((AlertDialog) ((SimpleListDialogFragment) f).getDialog()).getListView();
                for (int i = 0; i < list.getCount(); i++) {
                    if (item.equals(list.getItemAtPosition(i).toString())) {
                        // Clicks every item whose label matches; a unique label means one click,
                        // and no match leaves the choice unchanged.
                        list.performItemClick(null, i, i);
                    }
                }
            }
        }
        // Runs whatever the item click posted, so the choice is stored before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two adults on the first date, the morning grade, as the availability screen leaves it. */
    private ViatorContext chooseTour() throws Exception {
        Product product = TicketsTestSupport.chooseProduct(app, "2301MALL");
        ViatorContext context = TicketsTestSupport.get(app, ViatorContext.class);
        // Two travellers in the first age band, which the traveller screen shows as rows such as
        // Adult 2.
        product.getAgeBands().get(0).setCount(2);
        // 86400000 ms is one day, so the travel date is a day after the current time.
        context.setTravelDate(new Date(System.currentTimeMillis() + 86400000L));
        // Tour grades are fetched for the chosen bands and date, and the first one returned is
        // taken.
        context.setTourGrade(TicketsTestSupport.get(app, com.pocketguideapp.viatorsdk.ViatorClient.class)
                .getTourGrades("2301MALL", product.getAgeBands(), context.getTravelDate()).get(0));
        return context;
    }

    @Test
    public void giveBookingDetails() throws Exception {
        ViatorContext context = chooseTour();

        final HotelPickupActivity pickup = open(HotelPickupActivity.class, null);
        // The hotel list loads in the background, so the test waits for the name before clicking.
        waitFor(() -> screen(pickup).contains("Capitol Hill Hotel"));
        // The clickable view whose collected text starts with the hotel name is the row; clicking
        // it stores the hotel's id, H100 from the server.
        find(pickup.getWindow().getDecorView(), v -> v.hasOnClickListeners() && text(v).startsWith("Capitol Hill Hotel")).performClick();
        assertEquals("H100", context.getPickupHotelId());

        ViatorQuestionnaireActivity questions = open(ViatorQuestionnaireActivity.class, pickup);
        questions.findViewById(R.id.confirm_button).performClick();
        // Confirming with the required answer empty must not start the next screen.
        assertEquals("a required answer is missing", null, shadowOf(questions).getNextStartedActivity());
        ((EditText) find(questions.getWindow().getDecorView(), v -> v instanceof EditText)).setText("80");
        questions.findViewById(R.id.confirm_button).performClick();
        // The text typed into the first EditText becomes the first answer in the context.
        assertEquals("80", context.getAnswers().get(0).getAnswer());

        TravelerDetailsActivity travellers = open(TravelerDetailsActivity.class, questions);
        assertTrue(screen(travellers).contains(travellers.getString(R.string.lead_traveller)));
        // The two travellers from chooseTour give a lead traveller and an Adult 2 row.
        assertTrue(screen(travellers).contains("Adult 2"));
        type(travellers, R.id.contact_first_name, "Ada");
        type(travellers, R.id.contact_last_name, "Lovelace");
        type(travellers, R.id.contact_email, "ada@example.org");
        type(travellers, R.id.contact_phone, "+1 202 555 0100");
        for (int i = 0; i < 2; i++) {
            // The list holds one row per traveller, and each row gets a first name and a numbered
            // last name.
            android.view.View row = ((android.view.ViewGroup) travellers.findViewById(android.R.id.list)).getChildAt(i);
            ((EditText) row.findViewById(R.id.first_name).findViewById(R.id.edit_text)).setText("Guest");
            ((EditText) row.findViewById(R.id.last_name).findViewById(R.id.edit_text)).setText("No" + i);
        }
        travellers.findViewById(R.id.fab).performClick();
        open(CreditCardActivity.class, travellers);
        // When the floating button moves on, the booker and travellers are in ViatorContext, for
        // example row 1 with the surname No1.
        assertEquals("ada@example.org", context.getBooker().getEmail());
        assertEquals("No1", context.getTravellers().get(1).getSurname());
    }

    @Test
    public void travellerNamesOutliveARecreatedScreen() throws Exception {
        ViatorContext context = chooseTour();
        // Built without a previous screen, since only the ViatorContext that chooseTour filled is
        // needed.
        ActivityController<TravelerDetailsActivity> screen = Robolectric.buildActivity(TravelerDetailsActivity.class,
                new Intent(app, TravelerDetailsActivity.class)).setup();
        for (int i = 0; i < 2; i++) {
            View row = ((ViewGroup) screen.get().findViewById(android.R.id.list)).getChildAt(i);
            ((EditText) row.findViewById(R.id.last_name).findViewById(R.id.edit_text)).setText("No" + i);
        }
        // recreate destroys and rebuilds the activity as on a configuration change; the rebuilt
        // first row must show No0 again, and the context still holds it.
        View row = ((ViewGroup) screen.recreate().get().findViewById(android.R.id.list)).getChildAt(0);
        assertEquals("No0", context.getTravellers().get(0).getSurname());
        assertEquals("No0", ((EditText) row.findViewById(R.id.last_name).findViewById(R.id.edit_text)).getText().toString());
    }

    /** Card form (a Western Australian address), checkout offer, booking. */
    private ActivityController<BookingActivity> payAndBook() throws Exception {
        ViatorContext context = chooseTour();
        // The summary screen shows the booker's e-mail, so a booker is set directly instead of
        // going through the traveller screen.
        com.pocketguideapp.viatorsdk.model.Booker booker = new com.pocketguideapp.viatorsdk.model.Booker();
        booker.setEmail("ada@example.org");
        context.setBooker(booker);

        CreditCardActivity card = open(CreditCardActivity.class, null);
        type(card, R.id.cc_number, "4111111111111111");
        // The second collected line of the field is the typed number, shown in groups of four.
        assertEquals("4111 1111 1111 1111", text(card.findViewById(R.id.cc_number)).split("\n")[1]);
        type(card, R.id.cc_owner_name, "Ada Lovelace");
        // Typed as month and two-digit year; the pay detail stores it as 12/2099, as asserted
        // below.
        type(card, R.id.cc_expiry, "1299");
        // A two-digit code at first, to check that confirming is refused before the three-digit
        // code is typed.
        type(card, R.id.cc_ccv, "12");
        type(card, R.id.billing_adress, "1 Main St");
        type(card, R.id.city, "Springfield");
        type(card, R.id.zipcode, "12345");
        // The country is chosen first, then the state; the chosen Western Australia is stored as
        // WA.
        choose(card, R.id.spinner, "Australia");
        choose(card, R.id.state_spinner, "Western Australia");
        card.findViewById(R.id.confirm_button).performClick();
        assertEquals("a 2-digit code is refused", null, shadowOf(card).getNextStartedActivity());
        type(card, R.id.cc_ccv, "123");
        card.findViewById(R.id.confirm_button).performClick();
        assertEquals("12/2099", context.getPayDetail().getCcexpire());
        assertEquals("WA", context.getPayDetail().getCcaddressState());

        final BookingSummaryActivity summary = open(BookingSummaryActivity.class, card);
        // The summary's button stays disabled until its background load has finished.
        waitFor(() -> summary.findViewById(R.id.fab).isEnabled());
        assertTrue(screen(summary).contains("ada@example.org"));
        summary.findViewById(R.id.fab).performClick();
        assertEquals(BookingActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        // Returns the controller rather than the activity, so a test can recreate the booking
        // screen.
        return Robolectric.buildActivity(BookingActivity.class, new Intent(app, BookingActivity.class)).setup();
    }

    @Test
    public void theStandInDeclinesThePayment() throws Exception {
        final BookingActivity booking = payAndBook().get();
        // Declined because acceptPayments is false by default; both the server's reason and the
        // app's failure text appear.
        waitFor(() -> screen(booking).contains("The card payment was declined."));
        assertTrue(screen(booking).contains(booking.getString(R.string.booking_failure)));
    }

    @Test
    public void aPaidBookingIsConfirmed() throws Exception {
        // Set before payAndBook so the booking request is charged successfully.
        TicketsTestSupport.acceptPayments = true;
        ActivityController<BookingActivity> shown = payAndBook();
        final BookingActivity booking = shown.get();
        waitFor(() -> screen(booking).contains(booking.getString(R.string.congratulations_viator)));
        assertTrue(screen(booking).contains("National Mall Monuments Walking Tour"));

        // Turned, the screen shows the same booking and books no second time (which would be declined).
        TicketsTestSupport.acceptPayments = false;
        final BookingActivity turned = shown.recreate().get();
        waitFor(() -> screen(turned).contains(turned.getString(R.string.congratulations_viator)));
        assertFalse(screen(turned).contains(turned.getString(R.string.booking_failure)));
    }
}
