package hu.belmevo.tickets.viator;

import static hu.belmevo.purchase.Screen.waitFor;
import static hu.belmevo.tickets.TicketsTestSupport.find;
import static hu.belmevo.tickets.TicketsTestSupport.screen;
import static hu.belmevo.tickets.TicketsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.pocketguideapp.viatorsdk.model.Product;

import hu.belmevo.bundle.Washington_lite.R;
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

    private <T extends Activity> T open(Class<T> screen, Activity from) {
        if (from != null) {
            assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id).findViewById(R.id.edit_text)).setText(text);
    }

    /** Two adults on the first date, the morning grade, as the availability screen leaves it. */
    private ViatorContext chooseTour() throws Exception {
        Product product = TicketsTestSupport.chooseProduct(app, "2301MALL");
        ViatorContext context = TicketsTestSupport.get(app, ViatorContext.class);
        product.getAgeBands().get(0).setCount(2);
        context.setTravelDate(new Date(System.currentTimeMillis() + 86400000L));
        context.setTourGrade(TicketsTestSupport.get(app, com.pocketguideapp.viatorsdk.ViatorClient.class)
                .getTourGrades("2301MALL", product.getAgeBands(), context.getTravelDate()).get(0));
        return context;
    }

    @Test
    public void giveBookingDetails() throws Exception {
        ViatorContext context = chooseTour();

        final HotelPickupActivity pickup = open(HotelPickupActivity.class, null);
        waitFor(() -> screen(pickup).contains("Capitol Hill Hotel"));
        find(pickup.getWindow().getDecorView(), v -> v.hasOnClickListeners() && text(v).startsWith("Capitol Hill Hotel")).performClick();
        assertEquals("H100", context.getPickupHotelId());

        ViatorQuestionnaireActivity questions = open(ViatorQuestionnaireActivity.class, pickup);
        questions.findViewById(R.id.confirm_button).performClick();
        assertEquals("a required answer is missing", null, shadowOf(questions).getNextStartedActivity());
        ((EditText) find(questions.getWindow().getDecorView(), v -> v instanceof EditText)).setText("80");
        questions.findViewById(R.id.confirm_button).performClick();
        assertEquals("80", context.getAnswers().get(0).getAnswer());

        TravelerDetailsActivity travellers = open(TravelerDetailsActivity.class, questions);
        assertTrue(screen(travellers).contains(travellers.getString(R.string.lead_traveller)));
        assertTrue(screen(travellers).contains("Adult 2"));
        type(travellers, R.id.contact_first_name, "Ada");
        type(travellers, R.id.contact_last_name, "Lovelace");
        type(travellers, R.id.contact_email, "ada@example.org");
        type(travellers, R.id.contact_phone, "+1 202 555 0100");
        for (int i = 0; i < 2; i++) {
            android.view.View row = ((android.view.ViewGroup) travellers.findViewById(android.R.id.list)).getChildAt(i);
            ((EditText) row.findViewById(R.id.first_name).findViewById(R.id.edit_text)).setText("Guest");
            ((EditText) row.findViewById(R.id.last_name).findViewById(R.id.edit_text)).setText("No" + i);
        }
        travellers.findViewById(R.id.fab).performClick();
        open(CreditCardActivity.class, travellers);
        assertEquals("ada@example.org", context.getBooker().getEmail());
        assertEquals("No1", context.getTravellers().get(1).getSurname());
    }

    /** Card form, checkout offer, booking: the stand-in declines the payment. */
    private BookingActivity payAndBook() throws Exception {
        ViatorContext context = chooseTour();
        com.pocketguideapp.viatorsdk.model.Booker booker = new com.pocketguideapp.viatorsdk.model.Booker();
        booker.setEmail("ada@example.org");
        context.setBooker(booker);

        CreditCardActivity card = open(CreditCardActivity.class, null);
        type(card, R.id.cc_number, "4111111111111111");
        assertEquals("4111 1111 1111 1111", text(card.findViewById(R.id.cc_number)).split("\n")[1]);
        type(card, R.id.cc_owner_name, "Ada Lovelace");
        type(card, R.id.cc_expiry, "1299");
        type(card, R.id.cc_ccv, "12");
        type(card, R.id.billing_adress, "1 Main St");
        type(card, R.id.city, "Springfield");
        type(card, R.id.zipcode, "12345");
        card.findViewById(R.id.confirm_button).performClick();
        assertEquals("a 2-digit code is refused", null, shadowOf(card).getNextStartedActivity());
        type(card, R.id.cc_ccv, "123");
        card.findViewById(R.id.confirm_button).performClick();
        assertEquals("12/2099", context.getPayDetail().getCcexpire());

        final BookingSummaryActivity summary = open(BookingSummaryActivity.class, card);
        waitFor(() -> summary.findViewById(R.id.fab).isEnabled());
        assertTrue(screen(summary).contains("ada@example.org"));
        summary.findViewById(R.id.fab).performClick();
        return open(BookingActivity.class, summary);
    }

    @Test
    public void theStandInDeclinesThePayment() throws Exception {
        final BookingActivity booking = payAndBook();
        waitFor(() -> screen(booking).contains("The card payment was declined."));
        assertTrue(screen(booking).contains(booking.getString(R.string.booking_failure)));
    }

    @Test
    public void aPaidBookingIsConfirmed() throws Exception {
        TicketsTestSupport.acceptPayments = true;
        final BookingActivity booking = payAndBook();
        waitFor(() -> screen(booking).contains(booking.getString(R.string.congratulations_viator)));
        assertTrue(screen(booking).contains("National Mall Monuments Walking Tour"));
    }
}
