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
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.tickets.TicketsTestSupport;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.view.AgeBandPicker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.viator.ViatorApiServer;

/**
 * Travellers and date give the priced grades; the date picker; the traveller limits of the age
 * bands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CheckAvailabilityActivityTest {
    /**
     * One server serves every test in the class; it is started before the first test and stopped
     * after the last.
     */
    private static ViatorApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private CheckAvailabilityActivity activity;

    @Before
    public void setUp() throws Exception {
        // The product is chosen through the shared support before the activity is built, so the
        // activity opens on 2301MALL; waiting for "Morning tour" ensures the grades have loaded
        // before any test taps.
        TicketsTestSupport.chooseProduct(app, "2301MALL");
        activity = Robolectric.buildActivity(CheckAvailabilityActivity.class,
                new Intent(app, CheckAvailabilityActivity.class)).setup().get();
        waitFor(() -> screen(activity).contains("Morning tour"));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = TicketsTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(server);
    }

    /**
     * Finds the age band picker whose text starts with the band label, such as "Adult" or "Child",
     * and clicks the child view with the given id inside it.
     */
    private void tap(String band, int button) throws Exception {
        find(activity.getWindow().getDecorView(), v -> v instanceof AgeBandPicker && text(v).startsWith(band))
                .findViewById(button).performClick();
    }

    @Test
    public void twoAdultsGetPricedGradesAndPickOne() throws Exception {
        tap("Adult", R.id.increase);
        tap("Adult", R.id.increase);
        // Two adults show "$78.00", which is twice the "$39.00" that ProductActivityTest reads for
        // this product.
        waitFor(() -> screen(activity).contains("$78.00"));

        // Only an enabled view with id button is clicked, so this also checks that a priced grade
        // enables it. The click must start HotelPickupActivity and store the "Morning tour" grade
        // in ViatorContext.
        find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.button && v.isEnabled()).performClick();
        assertEquals(HotelPickupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Morning tour", TicketsTestSupport.get(app, ViatorContext.class).getTourGrade().getGradeTitle());
    }

    @Test
    public void anotherAvailableDayIsPicked() throws Exception {
        // The change button starts the date picker for a result; that intent is reused below to
        // build the picker and to deliver the result.
        find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.change).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        TravelDatePickerActivity picker = Robolectric.buildActivity(TravelDatePickerActivity.class, pick).setup().get();
        // Index 1 is the second available date, so the product must offer at least two dates.
        Date second = TicketsTestSupport.get(app, ViatorContext.class).getAvailableDates().get(1);
        // A picker row's text begins with the day of the month, a newline, the weekday name in the
        // default locale and another newline; for example "14\nFriday\n".
        String day = second.getDate() + "\n" + new SimpleDateFormat("EEEE").format(second) + "\n";
        waitFor(() -> find(picker.getWindow().getDecorView(), v -> text(v).startsWith(day)) != null);
        find(picker.getWindow().getDecorView(), v -> text(v).startsWith(day)).findViewById(R.id.select).performClick();
        assertTrue(picker.isFinishing());

        // The result carries null data, so the screen must get the new date some other way than
        // from the result intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        String shown = DateFormat.getDateInstance(DateFormat.MEDIUM).format(second);
        waitFor(() -> screen(activity).contains(shown));
    }

    @Test
    public void childrenAloneNeedAnAdult() throws Exception {
        tap("Child", R.id.increase);
        // A single child with no adult must show the one_adult_is_needed message.
        waitFor(() -> screen(activity).contains(activity.getString(R.string.one_adult_is_needed)));
    }

    @Test
    public void atMostNineTravellers() throws Exception {
        // Nine adults plus one child make ten travellers, which shows the too_much_travellers
        // message.
        for (int i = 0; i < 9; i++) {
            tap("Adult", R.id.increase);
        }
        tap("Child", R.id.increase);
        waitFor(() -> screen(activity).contains(activity.getString(R.string.too_much_travellers)));
        // Ten more adult taps still leave the adult count at "9", so the picker never goes past
        // nine adults.
        for (int i = 0; i < 10; i++) {
            tap("Adult", R.id.increase);
        }
        assertEquals("9", ((TextView) find(activity.getWindow().getDecorView(),
                v -> v instanceof AgeBandPicker && text(v).startsWith("Adult")).findViewById(R.id.value)).getText().toString());
    }
}
