package com.velvilix.roadwaystravel.customer.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;

/**
 * The trip picked in TripsActivity. Seat picking is not part of this program, so the screen
 * shows the trip and goes back with back.
 */
public class SeatLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TripsDto bus = (TripsDto) getIntent().getSerializableExtra("busDetails");
        TextView textView = new TextView(this);
        textView.setText(bus.getBusName() + "\n" + getIntent().getStringExtra("from") + " – "
                + getIntent().getStringExtra("to") + "\n" + getIntent().getStringExtra("tripDate"));
        setContentView(textView);
    }
}
