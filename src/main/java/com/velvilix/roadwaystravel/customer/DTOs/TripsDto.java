package com.velvilix.roadwaystravel.customer.DTOs;

import java.io.Serializable;
import java.util.Date;

/**
 * One bookable trip as getTrips returns it. departureTime is the server's "hh:mm a" text;
 * departureTimeDate is that time parsed, for sorting.
 */
public class TripsDto implements Serializable {

    private String busName;
    private String busType;
    private String departureTime;
    private Date departureTimeDate;
    private double ticketPrice;

    public String getBusName() {
        return busName;
    }

    public String getBusType() {
        return busType;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public Date getDepartureTimeDate() {
        return departureTimeDate;
    }

    public void setDepartureTimeDate(Date departureTimeDate) {
        this.departureTimeDate = departureTimeDate;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }
}
