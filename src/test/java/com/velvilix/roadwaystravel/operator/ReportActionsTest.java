/*
 * Exercises ReportsAdapter's per-ticket actions as a trip's report screen uses them. openReport
 * grants the EDIT_CHALANI role and sets the agent name and passenger-info flag in preferences. It
 * then builds the adapter over the two REPORT tickets, the TRIP trip and today's calendar. pick
 * reaches each action by tapping a row's seat icon, then an entry in the menu dialog that opens.
 * Results are read back from dialogs, the server's stored tickets, started intents, a saved PDF or
 * the paired printer's socket. A test may replace an entry in reports and render the row again to
 * see the change.
 */
package com.velvilix.roadwaystravel.operator;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.velvilix.roadwaystravel.AppTest;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.UpdateSeatsActivity;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.ReportsAdapter;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** ReportsAdapter as a trip's report screen joins it: with the trip and today's calendar. */
public class ReportActionsTest extends AppTest {

    /**
     * adapter() replaces all three together, so rebuilding the adapter also gives a fresh activity
     * and report list.
     */
    private AppCompatActivity activity;
    private List<ReportDTO> reports;
    private ReportsAdapter adapter;

    @Before
    public void openReport() {
        // Without this role the seat icon opens nothing, as the first test shows by removing it.
        // opPassengerInfo true lets Edit Details open the form, not the Detail Setting notice.
        preferences().edit().putStringSet(AppUtils.ROLES, Collections.singleton(RoleEnum.EDIT_CHALANI.getRoleVal()))
                .putString("agentName", "Counter").putBoolean("opPassengerInfo", true).apply();
        // With today's date the rows are editable; a calendar one day back makes them inert.
        adapter = adapter(Calendar.getInstance());
    }

    private ReportsAdapter adapter(Calendar calendar) {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The parsed array is copied into an ArrayList, so each adapter gets its own list that the
        // test can change.
        reports = new ArrayList<>(Arrays.asList(new Gson().fromJson(REPORT, ReportDTO[].class)));
        return new ReportsAdapter(activity, reports, new Gson().fromJson(TRIP, OpTripDto.class), calendar, new DownloadTask(activity));
    }

    private View row(int position) {
        // A null convertView makes each call build a new row from the current reports entry.
        return adapter.getView(position, null, new ListView(activity));
    }

    /** Taps the row's icon, then the action in the menu that opens. */
    private void pick(int position, int action) {
        press(row(position).findViewById(R.id.iVSeat));
        // The menu is the latest dialog, and the action id must be one of its entries.
        press(ShadowDialog.getLatestDialog().findViewById(action));
    }

    private static void ok(String title) throws InterruptedException {
        press(((AlertDialog) waitForDialog(title)).getButton(BUTTON_POSITIVE));
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iVSeat)).getDrawable()).getCreatedFromResId();
    }

    /**
     * This passes only if no dialog has been shown since the last ShadowDialog.reset, so callers
     * reset after any earlier menu.
     */
    private void assertInert(int position) {
        View row = row(position);
        press(row.findViewById(R.id.iVSeat));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsIconOpensTheMenuOnlyWhenEditingIsAllowed() {
        // When editing is allowed, the icon is the settings drawable and tapping it opens the
        // action menu.
        assertEquals(R.drawable.setting, icon(row(0)));
        press(row(0).findViewById(R.id.iVSeat));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lLSendSMS).isShown());

        // Clears the menu just opened, so assertInert can expect no dialog.
        ShadowDialog.reset();
        // A ticket with esewaFlg set is inert even with the role and today's date.
        reports.set(0, new Gson().fromJson("{\"ticketId\":\"T9\",\"esewaFlg\":true}", ReportDTO.class));
        assertInert(0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // With yesterday's calendar the trip counts as past, so the icon reverts to report_seat
        // and does nothing.
        adapter = adapter(yesterday);
        assertEquals(R.drawable.report_seat, icon(row(0)));
        assertInert(0);

        // Removing the roles makes today's rows inert as well.
        preferences().edit().remove(AppUtils.ROLES).apply();
        adapter = adapter(Calendar.getInstance());
        assertEquals(R.drawable.report_seat, icon(row(0)));
        assertInert(0);
    }

    @Test
    public void editDetailsAddsThemToATicketWithout() throws Exception {
        pick(0, R.id.lLEditDetails);
        // T1001 has no passenger details, so a notice comes first and OK on it opens an empty
        // form.
        ok("No Details To Edit!");
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) form.findViewById(R.id.eTPassengerName)).getText().toString());
        type(form, R.id.eTPassengerName, "Sita Rai");
        type(form, R.id.eTPassPhoneNum, "9800000001");
        type(form, R.id.eTRemarks, "aisle");
        press(form.findViewById(R.id.buttonContinue));
        ok("Success!");
        // The server keeps the new phone number. The row then shows "name - phone" and the remark
        // while keeping the agent and pick-up point.
        assertEquals("9800000001", server.tickets.get("T1001").phoneNo);
        assertEquals("T1001|A1,A2|Sita Rai - 9800000001|Counter|Kalanki|aisle|1600|2080-Falgun-18|", rowText(row(0)));
        assertFalse(form.isShowing());
    }

    @Test
    public void editPriceStoresTheNewPrice() throws Exception {
        // T1002 has three seats, so the total is the typed price times 3.
        pick(1, R.id.lLEditPrice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.eTEditedPrice, ".");
        // A lone "." counts as 0, giving 0.0; 500 then gives 1500.0. The label keeps two spaces
        // after "Rs.".
        assertEquals("Rs.  0.0", ((TextView) dialog.findViewById(R.id.tVTotalPrice)).getText().toString());
        type(dialog, R.id.eTEditedPrice, "500");
        assertEquals("Rs.  1500.0", ((TextView) dialog.findViewById(R.id.tVTotalPrice)).getText().toString());
        press(dialog.findViewById(R.id.btnSave));
        waitForDialog("Success!");
        // The server stores the per-seat price, 500, while the row's tVPrice shows the 1500.0
        // total.
        assertEquals(500, server.tickets.get("T1002").price, 0);
        assertEquals("1500.0", ((TextView) row(1).findViewById(R.id.tVPrice)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editSeatsOpensUpdateSeats() {
        pick(1, R.id.lLEditSeatDetails);
        // Edit Seats starts UpdateSeatsActivity for a result with request code 101. The ticket and
        // the trip go as serializable extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        Intent intent = started.intent;
        assertEquals(UpdateSeatsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("T1002", ((ReportDTO) intent.getSerializableExtra("reportDTO")).getTicketId());
        assertEquals("Kathmandu - Pokhara", ((OpTripDto) intent.getSerializableExtra("tripDetail")).getRoute());
        UpdateSeatsActivity seats = Robolectric.buildActivity(UpdateSeatsActivity.class, intent).setup().get();
        // The seat screen's first view ends with the ticket's current seats.
        assertTrue(((TextView) ((ViewGroup) seats.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().endsWith("B1,B2,B3"));
    }

    @Test
    public void downloadSavesTheTicketsPdf() throws Exception {
        pick(0, R.id.lLDownloadPDF);
        waitForDialog("Success!");
        // The PDF is named after the ticket id, in the app's external Downloads folder. A valid
        // file begins with the %PDF header.
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "T1001.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
    }

    @Test
    public void printSendsTheTicketToThePairedPrinter() throws Exception {
        // The print path needs the connect permission, an enabled adapter and exactly one bonded
        // device, set up here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Counter printer");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));

        pick(1, R.id.lLPrintTicket);
        // OK on the Success! notice opens the printer picker.
        ok("Success!");
        Dialog printerDialog = ShadowDialog.getLatestDialog();
        // The device ListView is the first child of the first child of the picker's content view.
        ListView devices = (ListView) ((ViewGroup) ((ViewGroup) printerDialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(1, devices.getAdapter().getCount());
        shadowOf(devices).performItemClick(0);
        // Picking a device sends the ticket and closes the picker.
        waitFor(() -> !printerDialog.isShowing());

        // Opening a socket to the same device and UUID lets the test read what the print path
        // wrote to its output sink.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        byte[] printed = new byte[4096];
        int length = shadowOf(socket).getOutputStreamSink().read(printed);
        // Rate comes from the trip and Total Price from the ticket. Passenger, agent and remark
        // come from T1002.
        assertEquals("Kathmandu - Pokhara\nTicket No. : T1002\nIssued On: 2080-Falgun-19\n================================\n"
                + "Journey Date: 2024-03-05\nArrival Time: 7:00 PM\nDeparture Time: 7:30 PM\nPickUp Point: Balaju\n"
                + "================================\nBus Type: Deluxe\nBus Num: Ba 2 Kha 1234\n================================\n"
                + "Seat No.(s): B1,B2,B3\nRate: 800.0\nTotal Price: 1500\nPassenger: Ram Thapa - 9841000001\nBooked By: Hari\nRemark: window\n",
                new String(printed, 0, length));
    }

    @Test
    public void sendSmsOpensTheSmsApp() throws Exception {
        pick(1, R.id.lLSendSMS);
        Button send = ShadowDialog.getLatestDialog().findViewById(R.id.btnOK);
        // The menu's OK button is relabelled Send SMS for this action.
        assertEquals("Send SMS", send.getText().toString());
        press(send);
        // The SMS intent starts later, so the test waits for it before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:9841000001", sms.getDataString());
        // The body names the ticket, its seats and the stored total.
        assertEquals("Ticket No. T1002, seats B1,B2,B3, amount Rs. 1500.0. Happy journey!", sms.getStringExtra("sms_body"));
    }

    @Test
    public void actionErrors() throws Exception {
        // With opPassengerInfo false, OK on the notice leads to a Detail Setting dialog instead of
        // the form.
        preferences().edit().putBoolean("opPassengerInfo", false).apply();
        pick(0, R.id.lLEditDetails);
        ok("No Details To Edit!");
        waitForDialog("Detail Setting");

        // With these keys set to empty strings, the form for T1002 also shows agent, pick-up and
        // ticket-number fields filled from the ticket.
        preferences().edit().putBoolean("opPassengerInfo", true).putString("checkAgentName", "").putString("pickUpPoint", "")
                .putString("ticketNumber", "").apply();
        pick(1, R.id.lLEditDetails);
        // The form opens later, so the test waits until the ticket-number field exists.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.eTicketNumber) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Hari|Balaju|P-22|Ram Thapa|9841000001|window|", texts(form.getWindow().getDecorView(),
                R.id.eTAgentName, R.id.eTPickUpPoint, R.id.eTicketNumber, R.id.eTPassengerName, R.id.eTPassPhoneNum, R.id.eTRemarks));
        type(form, R.id.eTPassengerName, "");
        type(form, R.id.eTPassPhoneNum, "12345");
        press(form.findViewById(R.id.buttonContinue));
        // An empty name and a 5-digit phone both fail, so nothing is sent and the server still has
        // the old name.
        assertEquals("required!", ((TextInputLayout) form.findViewById(R.id.iLName)).getError().toString());
        assertEquals("Not a valid mobile number!", ((TextInputLayout) form.findViewById(R.id.iLPhone)).getError().toString());
        assertEquals("Ram Thapa", server.tickets.get("T1002").passengerName);

        pick(1, R.id.lLEditPrice);
        Dialog price = ShadowDialog.getLatestDialog();
        press(price.findViewById(R.id.btnSave));
        // An empty field and a lone "." both fail the required check with the same error.
        assertEquals("price required!!!", text(waitForDialog("Error!"), android.R.id.message));
        // Closes the first error before trying again.
        ShadowDialog.getLatestDialog().dismiss();
        type(price, R.id.eTEditedPrice, ".");
        press(price.findViewById(R.id.btnSave));
        assertEquals("price required!!!", text(waitForDialog("Error!"), android.R.id.message));
        type(price, R.id.eTEditedPrice, "0");
        press(price.findViewById(R.id.btnSave));
        // "0" passes the required check but is refused with a later message, and the price dialog
        // stays open.
        waitFor(() -> "The ticket price must be above 0.".equals(text(ShadowDialog.getLatestDialog(), android.R.id.message)));
        assertTrue(price.isShowing());

        pick(0, R.id.lLSendSMS);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        // T1001 has no phone number, so SMS stops with an error instead of starting an intent.
        assertEquals("This ticket has no phone number to send the SMS to.", text(waitForDialog("Error!"), android.R.id.message));
    }
}
