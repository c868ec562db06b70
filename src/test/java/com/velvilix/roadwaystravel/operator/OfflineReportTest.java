/*
 * Checks the trip's seat report screen when its data comes from stored preferences. open writes
 * offlineTrip and offlineReport before starting the activity, so each test picks the cached answer
 * it needs. The online radio button lists the cached report in a ListView. The offline one lists
 * rows from the device's OfflineBookingsDAO table in a RecyclerView. check flips between them and
 * drains the main looper so the change is visible. The tests cover both views, their empty states
 * and a failed report.
 */
package com.velvilix.roadwaystravel.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.AppTest;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.offline.OfflineReportActivity;
import com.velvilix.roadwaystravel.operator.database.OfflineBookingsDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineReportTest extends AppTest {

    private static OfflineReportActivity open(String report) {
        // apply() updates the in-memory preferences at once, so the activity started next reads
        // these values.
        preferences().edit().putString("offlineTrip", TRIP).putString("offlineReport", report).apply();
        return Robolectric.setupActivity(OfflineReportActivity.class);
    }

    private static boolean shown(OfflineReportActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void check(OfflineReportActivity activity, int radioButton) {
        activity.findViewById(radioButton).performClick();
        // Idling the main looper runs the work the click posted, so the visibility asserts that
        // follow see the switched view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineViewListsTheCachedReport() {
        OfflineReportActivity activity = open("{\"status\":\"success\",\"report\":" + REPORT + "}");
        assertEquals("Seats Report", activity.getSupportActionBar().getTitle());
        assertEquals("Velvet Deluxe", ((TextView) activity.findViewById(R.id.textViewBusName)).getText());
        assertEquals("Kathmandu - Pokhara", ((TextView) activity.findViewById(R.id.textViewRouteName)).getText());

        ListView list = activity.findViewById(R.id.listViewSeatsReport);
        // The cached report has two tickets, and each row is built on demand with no convertView.
        assertEquals(2, list.getAdapter().getCount());
        // rowText joins the fields with '|'. T1001 has no passenger or remark, so those fields are
        // empty.
        assertEquals("T1001|A1,A2||Counter|Kalanki||1600|2080-Falgun-18|", rowText(list.getAdapter().getView(0, null, list)));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("T1002|B1,B2,B3|Ram Thapa - 9841000001|Hari|Balaju|window|1500|2080-Falgun-19|", rowText(row));
        // Here the seat icon is the plain report_seat drawable.
        assertEquals(R.drawable.report_seat, shadowOf(((ImageView) row.findViewById(R.id.iVSeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineViewListsTheDevicesBookings() {
        OfflineReportActivity activity = open("{\"status\":\"success\",\"report\":" + REPORT + "}");
        ContentValues booking = new ContentValues();
        booking.put("ticketSrlNo", "OF-1");
        booking.put("seats", "C1,C2,C3");
        booking.put("passengerName", "Sita Rai");
        booking.put("phoneNo", "9800000000");
        // One booking goes straight into the device table before switching views, so the offline
        // list has exactly one row.
        new OfflineBookingsDAO(activity).getWritableDatabase().insert(OfflineBookingsDAO.TABLE_BOOKINGS, null, booking);

        check(activity, R.id.rBOffline);
        RecyclerView list = activity.findViewById(R.id.rVOfflineReport);
        assertTrue(shown(activity, R.id.rVOfflineReport) && !shown(activity, R.id.listViewSeatsReport));
        View row = list.getChildAt(0);
        // The inserted values hold no amount, so the Rs. 2400.0 shown for three seats is worked
        // out by the screen.
        assertEquals("OF-1 C1,C2,C3 Sita Rai - 9800000000 Rs. 2400.0", ((TextView) row.findViewById(R.id.tVTicketNo)).getText() + " "
                + ((TextView) row.findViewById(R.id.tVSeats)).getText() + " " + ((TextView) row.findViewById(R.id.tVPassenger)).getText()
                + " " + ((TextView) row.findViewById(R.id.tVAmount)).getText());

        // Switching back restores the ListView and hides the RecyclerView.
        check(activity, R.id.rBOnline);
        assertTrue(shown(activity, R.id.listViewSeatsReport) && !shown(activity, R.id.rVOfflineReport));
    }

    @Test
    public void emptyAndFailedReportsAndClosing() throws Exception {
        OfflineReportActivity empty = open("{\"status\":\"success\",\"report\":[]}");
        // A successful answer with an empty report shows the no-report panel instead of the list.
        assertTrue(shown(empty, R.id.linearLayoutNoReport) && !shown(empty, R.id.listViewSeatsReport));

        OfflineReportActivity noBookings = open("{\"status\":\"success\",\"report\":" + REPORT + "}");
        check(noBookings, R.id.rBOffline);
        // A non-empty cached report does not count for the offline view. With no device bookings,
        // the same no-report panel appears.
        assertTrue(shown(noBookings, R.id.linearLayoutNoReport) && !shown(noBookings, R.id.rVOfflineReport));

        OfflineReportActivity failed = open("{\"status\":\"failed\",\"message\":\"No report for this trip\"}");
        // A failed status shows the server's message in an Error! dialog, and Up still finishes
        // the screen.
        assertEquals("No report for this trip", text(waitForDialog("Error!"), android.R.id.message));
        shadowOf(failed).clickMenuItem(android.R.id.home);
        assertTrue(failed.isFinishing());
    }
}
