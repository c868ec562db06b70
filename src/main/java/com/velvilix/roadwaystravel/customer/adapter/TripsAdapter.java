/*
 * Binds a list of TripsDto to row_trip rows in a RecyclerView: onCreateViewHolder inflates a row
 * and caches its four text views, onBindViewHolder fills them from the trip at that position and
 * sets a click handler, and getItemCount reports the list's size. A tap calls
 * TripSelectedListener.onTripSelected with true and that row's trip.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.listeners.TripSelectedListener;

import java.util.List;

/**
 * One row a trip; tapping a row hands its trip to the listener.
 */
public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.TripViewHolder> {

    private Context context;
    /**
     * The caller's list itself is kept, not a copy, and rows are read from it at bind time.
     */
    private List<TripsDto> trips;
    private TripSelectedListener listener;

    public TripsAdapter(Context context, List<TripsDto> trips, TripSelectedListener listener) {
        this.context = context;
        this.trips = trips;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TripViewHolder(LayoutInflater.from(context).inflate(R.layout.row_trip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
        final TripsDto trip = trips.get(position);
        holder.tVBusName.setText(trip.getBusName());
        holder.tVBusType.setText(trip.getBusType());
        holder.tVDepartureTime.setText(trip.getDepartureTime());
        // The price is a double, so 800 shows as "Rs. 800.0".
        holder.tVTicketPrice.setText("Rs. " + trip.getTicketPrice());
        // The trip is captured on each bind, so a recycled holder's handler refers to the trip
        // last bound to it.
        holder.itemView.setOnClickListener(v -> listener.onTripSelected(true, trip));
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    static class TripViewHolder extends RecyclerView.ViewHolder {

        private TextView tVBusName, tVBusType, tVDepartureTime, tVTicketPrice;

        TripViewHolder(View itemView) {
            super(itemView);
            tVBusName = itemView.findViewById(R.id.tVBusName);
            tVBusType = itemView.findViewById(R.id.tVBusType);
            tVDepartureTime = itemView.findViewById(R.id.tVDepartureTime);
            tVTicketPrice = itemView.findViewById(R.id.tVTicketPrice);
        }
    }
}
