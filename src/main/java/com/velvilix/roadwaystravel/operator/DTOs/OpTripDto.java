/*
 * Read-only trip detail for operator screens; because it is Serializable, it travels as the
 * "tripDetail" Intent extra to UpdateSeatsActivity, and OfflineReportAdapter uses its ticketPrice
 * as the rate for each seat.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;

/**
 * An operator's trip. departureTime reads "h:mm a"; multiDetail "true" means the ticket prints its
 * rate alone, without a total.
 */
public class OpTripDto implements Serializable
{
    private String operator;
    private String route;
    private String date;
    private String departureTime;
    private String busType;
    private String busNo;
    /**
     * The rate for one seat; offline amounts multiply it by the seat count.
     */
    private double ticketPrice;
    /**
     * Kept as text, so the check is against the string "true", not a boolean.
     */
    private String multiDetail;

    public String getOperator()
    {
        return operator;
    }

    public String getRoute()
    {
        return route;
    }

    public String getDate()
    {
        return date;
    }

    public String getDepartureTime()
    {
        return departureTime;
    }

    public String getBusType()
    {
        return busType;
    }

    public String getBusNo()
    {
        return busNo;
    }

    public double getTicketPrice()
    {
        return ticketPrice;
    }

    public String getMultiDetail()
    {
        return multiDetail;
    }
}
