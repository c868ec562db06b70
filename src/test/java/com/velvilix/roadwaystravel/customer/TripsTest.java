/*
 * Drives the trip list screen under Robolectric. Each test opens it from Kathmandu to a
 * destination on a yyyy-MM-dd date, waits for that day's answer, and reads the departure time of
 * each row. departures first checks the date label, then blocks until the progress dialog is
 * closed and every adapter item has a laid-out child. The tests cover picking a trip into the seat
 * layout, stepping between days, ordering under a Korean locale, and the no-trip, refused and
 * cannot-connect panels.
 */
package com.velvilix.roadwaystravel.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.AppTest;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.activities.SeatLayoutActivity;
import com.velvilix.roadwaystravel.customer.activities.TripsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class TripsTest extends AppTest {

    /**
     * The origin is fixed, so a test varies only the destination and the date, which is passed
     * unformatted, as in 2024-03-05.
     */
    private static TripsActivity open(String to, String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripsActivity.class)
                .putExtra("from", "Kathmandu").putExtra("to", to).putExtra("tripDate", date);
        // setup() takes the activity through create, start and resume, so its views exist when
        // open returns.
        return Robolectric.buildActivity(TripsActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the answer to the day's request, then returns the departure times listed. */
    private static String departures(TripsActivity activity, String label) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rVTrips);
        // The label is checked before waiting, so a wrong day fails at once. For example,
        // 2024-03-05 must read 5th March 2024.
        assertEquals(label, text(activity, R.id.textViewTripJourneyDate));
        // Both conditions are needed. While the dialog is up, 0 children equals 0 items. Once it
        // closes, the RecyclerView may not yet have laid out every row.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() == list.getAdapter().getItemCount());
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each time is followed by ';', so two trips give "06:45 AM;07:30 PM;".
            times.append(((TextView) list.getChildAt(i).findViewById(R.id.tVDepartureTime)).getText()).append(';');
        }
        return times.toString();
    }

    @Test
    public void listsTheDaysTripsAndOpensThePickedOne() throws Exception {
        // 5 March has two trips, and row 0 is the one clicked below.
        TripsActivity activity = open("Pokhara", "2024-03-05");
        assertEquals("06:45 AM;07:30 PM;", departures(activity, "5th March 2024"));
        // On the day the list opened with, the back arrow stays hidden.
        assertTrue(!shown(activity, R.id.imageViewBackButton));
        assertEquals("Kathmandu - Pokhara", activity.getSupportActionBar().getTitle());

        ((RecyclerView) activity.findViewById(R.id.rVTrips)).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so it is read only once.
        Intent seats = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeatLayoutActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals("Mountain Express", ((TripsDto) seats.getSerializableExtra("busDetails")).getBusName());
        // The date is passed on already formatted, not as the yyyy-MM-dd given to open.
        assertEquals("5th March 2024", seats.getStringExtra("tripDate"));
        SeatLayoutActivity seatLayout = Robolectric.buildActivity(SeatLayoutActivity.class, seats).setup().get();
        // The seat screen's first view joins bus name, route and date on three lines. Its route
        // uses an en dash, unlike the action bar title.
        assertEquals("Mountain Express\nKathmandu – Pokhara\n5th March 2024", ((TextView) ((ViewGroup) seatLayout.findViewById(android.R.id.content)).getChildAt(0)).getText());

        // A cancelled seat screen also finishes the trip list, which reports result code 0
        // (RESULT_CANCELED).
        shadowOf(activity).receiveResult(seats, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void stepsDaysButNotBeforeTheFirst() throws Exception {
        TripsActivity activity = open("Pokhara", "2024-03-05");
        // This waits out the first load, so the Next click below does not race the request for the
        // 5th.
        departures(activity, "5th March 2024");
        activity.findViewById(R.id.imageViewNextButton).performClick();
        // 6 March has a single trip, and once past the first day the back arrow appears.
        assertEquals("08:00 AM;", departures(activity, "6th March 2024"));
        assertTrue(shown(activity, R.id.imageViewBackButton));
        activity.findViewById(R.id.imageViewBackButton).performClick();
        // Going back lands on the starting day again and hides the arrow, so the list cannot step
        // earlier.
        assertEquals("06:45 AM;07:30 PM;", departures(activity, "5th March 2024"));
        assertTrue(!shown(activity, R.id.imageViewBackButton));
    }

    @Test
    @Config(qualifiers = "ko")
    public void sortsInAnyLanguageAndListsUnreadTimesLast() throws Exception {
        assertEquals("06:45 AM;07:30 PM;", departures(open("Pokhara", "2024-03-05"), "5th March 2024"));
        // Under the ko qualifier, times still sort by clock time. On 8 March the time that cannot
        // be read shows as TBA and comes last.
        assertEquals("07:30 PM;TBA;", departures(open("Pokhara", "2024-03-08"), "8th March 2024"));
    }

    @Test
    public void errorPanelsAndUp() throws Exception {
        TripsActivity noTrips = open("Pokhara", "2024-03-07");
        // 7 March has no trips, so the empty panel replaces the list.
        waitFor(() -> shown(noTrips, R.id.linearLayoutNoTripFound));
        assertTrue(!shown(noTrips, R.id.rVTrips));

        TripsActivity refused = open("Dharan", "2024-03-05");
        // The refusal message fills tVError, inside the same no-trip panel.
        waitFor(() -> text(refused, R.id.tVError).equals("No bus runs from Kathmandu to Dharan."));
        assertTrue(shown(refused, R.id.linearLayoutNoTripFound));

        // With the server stopped, the next request fails to connect.
        server.stop();
        TripsActivity down = open("Pokhara", "2024-03-05");
        waitFor(() -> text(down, R.id.tVError).startsWith("Could not connect"));

        // The Up button finishes the activity.
        shadowOf(down).clickMenuItem(android.R.id.home);
        assertTrue(down.isFinishing());
    }
}
