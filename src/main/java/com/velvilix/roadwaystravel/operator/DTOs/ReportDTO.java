/*
 * Carries one ticket's report row; it is Serializable so it can go as the "reportDTO" extra to
 * UpdateSeatsActivity. Only passenger, bookedBy, remark and totalAmt have setters; the other
 * fields have getters alone.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;

/**
 * One ticket of a trip's seat report. seat is comma separated ("A1,A2"); issuedDate reads
 * "yyyy-MM-dd HH:mm:ss".
 */
public class ReportDTO implements Serializable
{
    private String ticketId;
    private String seat;
    /**
     * May be an empty string, as for the first ticket in AppTest's REPORT.
     */
    private String passenger;
    private String bookedBy;
    private String remark;
    /**
     * Kept as text, so any sum over tickets must parse it first.
     */
    private String totalAmt;
    private String issuedDate;
    private String pickupPoint;
    /**
     * A primitive, so it is false when never set.
     */
    private boolean esewaFlg;

    public String getTicketId()
    {
        return ticketId;
    }

    public String getSeat()
    {
        return seat;
    }

    public String getPassenger()
    {
        return passenger;
    }

    public void setPassenger(String passenger)
    {
        this.passenger = passenger;
    }

    public String getBookedBy()
    {
        return bookedBy;
    }

    public void setBookedBy(String bookedBy)
    {
        this.bookedBy = bookedBy;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public String getTotalAmt()
    {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt)
    {
        this.totalAmt = totalAmt;
    }

    public String getIssuedDate()
    {
        return issuedDate;
    }

    public String getPickupPoint()
    {
        return pickupPoint;
    }

    public boolean isEsewaFlg()
    {
        return esewaFlg;
    }
}
