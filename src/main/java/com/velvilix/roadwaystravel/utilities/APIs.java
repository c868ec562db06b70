package com.velvilix.roadwaystravel.utilities;

/**
 * The backend's addresses. BASE_URL is the one setting: here it points at the stand-in server of
 * stubs/ on this machine.
 */
public class APIs
{
    public static final String BASE_URL = "http://localhost:8089/api/";
    public static final int operatorId = 366;

    public static final String register = BASE_URL + "register";
    public static final String verifyOperator = BASE_URL + "verifyOperator";
    public static final String getTrips = BASE_URL + "getTrips";
    // The callers append the ticket id to these three
    public static final String passengerDetail = BASE_URL + "passengerDetail/";
    public static final String pdfDownload = BASE_URL + "pdfDownload/";
    public static final String sendSMS = BASE_URL + "sendSMS/";
    public static final String updatePassengerDetail = BASE_URL + "updatePassengerDetail";
    public static final String updateTicketPrice = BASE_URL + "updateTicketPrice";
}
