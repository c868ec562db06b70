/*
 * Base for Robolectric tests that talk to a StubServer over HTTP. Each test gets a fresh server,
 * started before the test and stopped after it. Because network answers are delivered on the main
 * looper, the helpers waitFor, press and waitForDialog idle that looper while they work. The
 * remaining helpers read texts from views and dialogs so that tests can compare them as joined
 * strings.
 */
package com.velvilix.roadwaystravel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvilix.roadwaystravel.stubs.StubServer;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server for each test; Volley's answers reach the main looper as it idles. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A trip as JSON with a ticket price of 800, for tests that need an OpTripDto.
     */
    protected static final String TRIP = "{\"operator\":\"Velvet Deluxe\",\"route\":\"Kathmandu - Pokhara\",\"date\":\"2024-03-05\","
            + "\"departureTime\":\"7:30 PM\",\"busType\":\"Deluxe\",\"busNo\":\"Ba 2 Kha 1234\",\"ticketPrice\":800,\"multiDetail\":\"false\"}";
    /** The stand-in's two tickets as a report lists them */
    protected static final String REPORT = "[{\"ticketId\":\"T1001\",\"seat\":\"A1,A2\",\"passenger\":\"\",\"bookedBy\":\"Counter\",\"remark\":\"\","
            + "\"totalAmt\":\"1600\",\"issuedDate\":\"2024-03-01 10:30:00\",\"pickupPoint\":\"Kalanki\"},"
            + "{\"ticketId\":\"T1002\",\"seat\":\"B1,B2,B3\",\"passenger\":\"Ram Thapa - 9841000001\",\"bookedBy\":\"Hari\",\"remark\":\"window\","
            + "\"totalAmt\":\"1500\",\"issuedDate\":\"2024-03-02 15:45:00\",\"pickupPoint\":\"Balaju\",\"esewaFlg\":false}]";
    /**
     * The ids that rowText reads from a seat report row, in this order.
     */
    private static final int[] ROW_FIELDS = {R.id.ticket_number, R.id.seat_number, R.id.passenger, R.id.booked_by,
            R.id.boarding_point, R.id.remarks, R.id.tVPrice, R.id.tVIssueDate};

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences preferences() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds in all, idling the main
        // looper each time so posted callbacks run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks a button; a dialog's button acts once the main looper idles. */
    protected static void press(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog titled so to show, and returns it. */
    protected static Dialog waitForDialog(String title) throws InterruptedException {
        // alertTitle is the title view of an AppCompat alert dialog; text returns null while no
        // dialog is showing, so the condition keeps polling.
        waitFor(() -> title.equals(text(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle)));
        return ShadowDialog.getLatestDialog();
    }

    /** A report row's fields, in ROW_FIELDS' order */
    protected static String rowText(View row) {
        return texts(row, ROW_FIELDS);
    }

    /** The texts of the fields with these ids, each followed by '|' */
    protected static String texts(View view, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // For ids ticket_number and seat_number holding T1001 and A1,A2, this builds
            // "T1001|A1,A2|".
            text.append(((TextView) view.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    protected static String text(Dialog dialog, int id) {
        // A dismissed or missing dialog yields null rather than a stale text.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
