/*
 * Prints ticket text to a paired Bluetooth printer. The constructor checks the adapter, lists the
 * bonded devices by name and address, and shows itself. A tap on a device starts print on a
 * background thread, which opens an RFCOMM socket, writes each ticket line and then each passenger
 * line with a newline after each, and posts either the dismissal or an error box back to the main
 * thread.
 */
package com.velvilix.roadwaystravel.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the paired Bluetooth devices; the one picked gets the ticket lines, then the passenger
 * lines, over the serial port profile. It shows itself when built.
 */
public class BluetoothPrinterDialog extends AppCompatDialog
{
    /**
     * The service UUID passed to createRfcommSocketToServiceRecord when connecting.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final List<String> ticketLines, passengerLines;
    /**
     * Posts results from the print thread back to the main thread, where dialogs may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BluetoothPrinterDialog(Context context, List<String> ticketLines, List<String> passengerLines)
    {
        super(context);
        this.ticketLines = ticketLines;
        this.passengerLines = passengerLines;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is missing or off, the error box shows and the constructor returns before
        // show, so this dialog never appears.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
        {
            AppUtils.showErrorTitleBox(context, "Bluetooth is not available or turned off. Please turn it on and try again.");
            return;
        }
        // Copied into a list so that a tapped position maps to the same device as in the names
        // list built from it.
        List<BluetoothDevice> devices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
        if (devices.isEmpty())
        {
            AppUtils.showErrorTitleBox(context, "No paired printer found. Please pair the printer first.");
            return;
        }
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices)
        {
            names.add(device.getName() + "\n" + device.getAddress());
        }

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> print(devices.get(position)));
        Button cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(view -> dismiss());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView);
        layout.addView(cancelButton);
        setTitle("Select printer");
        setContentView(layout);
        show();
    }

    private void print(BluetoothDevice device)
    {
        // Connecting and writing block, so they run off the main thread.
        new Thread(() ->
        {
            // try-with-resources closes the socket after either success or failure.
            try (BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT))
            {
                socket.connect();
                OutputStream outputStream = socket.getOutputStream();
                for (String line : ticketLines)
                {
                    // getBytes uses the platform default charset.
                    outputStream.write((line + "\n").getBytes());
                }
                for (String line : passengerLines)
                {
                    outputStream.write((line + "\n").getBytes());
                }
                outputStream.flush();
                // The dialog is dismissed only after every line is written and flushed; on an
                // IOException it stays open, so another printer can be picked.
                mainHandler.post(this::dismiss);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                mainHandler.post(() -> AppUtils.showErrorTitleBox(getContext(), "Printing failed: " + e.getMessage()));
            }
        }).start();
    }
}
