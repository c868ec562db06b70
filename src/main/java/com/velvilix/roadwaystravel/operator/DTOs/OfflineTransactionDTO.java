/*
 * Holds one offline booking as the nested PassengerDetailBean: ticket serial number, seats,
 * passenger name and phone, which are the same four columns that OfflineBookingsDAO reads back.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

/**
 * Bookings made on the device while offline.
 */
public class OfflineTransactionDTO
{
    public static class PassengerDetailBean
    {
        private String ticketSrlNo;
        /**
         * A comma-separated seat list; OfflineReportAdapter counts its parts to price the booking,
         * so "A1,A2" counts as two seats.
         */
        private String seats;
        private String passengerName;
        private String phoneNo;

        public String getTicketSrlNo()
        {
            return ticketSrlNo;
        }

        public void setTicketSrlNo(String ticketSrlNo)
        {
            this.ticketSrlNo = ticketSrlNo;
        }

        public String getSeats()
        {
            return seats;
        }

        public void setSeats(String seats)
        {
            this.seats = seats;
        }

        public String getPassengerName()
        {
            return passengerName;
        }

        public void setPassengerName(String passengerName)
        {
            this.passengerName = passengerName;
        }

        public String getPhoneNo()
        {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo)
        {
            this.phoneNo = phoneNo;
        }
    }
}
