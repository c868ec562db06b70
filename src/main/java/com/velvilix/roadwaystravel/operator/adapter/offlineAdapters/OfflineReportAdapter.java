/*
 * Lists the offline bookings of one trip in row_offline_report rows. The adapter holds the trip
 * and the booking list given at construction. onCreateViewHolder inflates a row and caches its
 * four text views, and onBindViewHolder fills in the ticket number, the seats, "name - phone" and
 * an amount derived from the trip's price.
 */
package com.velvilix.roadwaystravel.operator.adapter.offlineAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

import java.util.List;

/**
 * One row an offline booking; its amount is the trip's ticket price times its seats.
 */
public class OfflineReportAdapter extends RecyclerView.Adapter<OfflineReportAdapter.BookingViewHolder>
{
    private Context context;
    private OpTripDto tripDto;
    /**
     * The caller's list itself, read at bind time; getItemCount follows its size.
     */
    private List<OfflineTransactionDTO.PassengerDetailBean> bookings;

    public OfflineReportAdapter(Context context, OpTripDto tripDto, List<OfflineTransactionDTO.PassengerDetailBean> bookings)
    {
        this.context = context;
        this.tripDto = tripDto;
        this.bookings = bookings;
    }

    @NonNull
    @Override
    public BookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new BookingViewHolder(LayoutInflater.from(context).inflate(R.layout.row_offline_report, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookingViewHolder holder, int position)
    {
        OfflineTransactionDTO.PassengerDetailBean booking = bookings.get(position);
        holder.tVTicketNo.setText(booking.getTicketSrlNo());
        holder.tVSeats.setText(booking.getSeats());
        holder.tVPassenger.setText(booking.getPassengerName() + " - " + booking.getPhoneNo());
        // Seats are counted by splitting on commas: with a ticket price of 800 and seats "A1,A2"
        // the split has 2 parts, giving 1600.0 and the text "Rs. 1600.0". A trailing comma adds no
        // part, because split drops trailing empty strings, and a single seat with no comma counts
        // as 1.
        holder.tVAmount.setText("Rs. " + tripDto.getTicketPrice() * booking.getSeats().split(",").length);
    }

    @Override
    public int getItemCount()
    {
        return bookings.size();
    }

    static class BookingViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tVTicketNo, tVSeats, tVPassenger, tVAmount;

        BookingViewHolder(View itemView)
        {
            super(itemView);
            tVTicketNo = itemView.findViewById(R.id.tVTicketNo);
            tVSeats = itemView.findViewById(R.id.tVSeats);
            tVPassenger = itemView.findViewById(R.id.tVPassenger);
            tVAmount = itemView.findViewById(R.id.tVAmount);
        }
    }
}
