package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;

/**
 * Opened by a report's "edit seats" for request 101. Seat editing is not part of this program, so
 * the screen shows the ticket it was handed and goes back with back.
 */
public class UpdateSeatsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OpTripDto tripDto = (OpTripDto) getIntent().getSerializableExtra("tripDetail");
        ReportDTO reportDTO = (ReportDTO) getIntent().getSerializableExtra("reportDTO");
        TextView textView = new TextView(this);
        textView.setText(tripDto.getRoute() + "\nTicket No. : " + reportDTO.getTicketId() + "\nSeat No.(s): " + reportDTO.getSeat());
        setContentView(textView);
    }
}
