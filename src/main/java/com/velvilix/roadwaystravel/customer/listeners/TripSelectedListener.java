/*
 * Callback through which TripsAdapter hands over the tapped trip.
 */
package com.velvilix.roadwaystravel.customer.listeners;

import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;

public interface TripSelectedListener {

    void onTripSelected(boolean status, TripsDto bus);
}
