/*
 * Holds the data for one booking request as a mutable bean with no logic: ticket and status codes,
 * point and operator ids, pricing, the booked seats and nested passenger details. Every scalar
 * field uses a wrapper type, so a value that was never set stays null rather than becoming 0.
 * Passenger data is split in two parts: one PassengerBasicDetailBean for the booking's contact and
 * ticket text, and a list of PassengerTypeDetailBean entries. Each of those entries pairs a seat
 * string with its own list of id and detail pairs. The getters and setters pass references
 * straight through, so lists handed in are stored as given and returned as stored.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

public class OPBookRequestDTO {

    /**
     * id and ticketSrlNo are strings, while operatorId and the pickup, mid and drop point ids are
     * Integers; none of them is checked here.
     */
    private String id;
    private String ticketSrlNo;
    /**
     * bookStatus and detailStatus accept any Integer, including null; no set of allowed codes is
     * enforced in this class.
     */
    private Integer bookStatus;
    private Integer detailStatus;
    private Integer dropPointId;
    private Integer midPointId;
    private String applicationId;
    private Integer inputTypeCode;
    private String tokenCode;
    private Integer operatorId;
    private Integer pickupPointId;
    /**
     * priceDefined and discount are stored separately; nothing here computes a total or checks
     * that the discount fits within the price.
     */
    private Double priceDefined;
    private Double discount;
    private String mobileSrlNo;
    /**
     * Seat labels are kept as strings. Each passengerTypeDetail entry also names a seat, but
     * nothing here keeps the two lists in step.
     */
    private List<String> seat;
    private PassengerBasicDetailBean passengerBasicDetail;
    private List<PassengerTypeDetailBean> passengerTypeDetail;

    public String  getId() {
        return id;
    }

    public void setId(String  id) {
        this.id = id;
    }

    public List<String> getSeat() {
        return seat;
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference show up in
     * both.
     */
    public void setSeat(List<String> seat) {
        this.seat = seat;
    }

    public String getMobileSrlNo() {
        return mobileSrlNo;
    }

    public void setMobileSrlNo(String mobileSrlNo) {
        this.mobileSrlNo = mobileSrlNo;
    }

    public String getTicketSrlNo() {
        return ticketSrlNo;
    }

    public void setTicketSrlNo(String ticketSrlNo) {
        this.ticketSrlNo = ticketSrlNo;
    }

    public Integer getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(Integer bookStatus) {
        this.bookStatus = bookStatus;
    }

    public Integer getDetailStatus() {
        return detailStatus;
    }

    public void setDetailStatus(Integer detailStatus) {
        this.detailStatus = detailStatus;
    }

    public Integer getDropPointId() {
        return dropPointId;
    }

    public void setDropPointId(Integer dropPointId) {
        this.dropPointId = dropPointId;
    }

    public Integer getMidPointId() {
        return midPointId;
    }

    public void setMidPointId(Integer midPointId) {
        this.midPointId = midPointId;
    }

    public Integer getInputTypeCode() {
        return inputTypeCode;
    }

    public void setInputTypeCode(Integer inputTypeCode) {
        this.inputTypeCode = inputTypeCode;
    }

    public Integer getPickupPointId() {
        return pickupPointId;
    }

    public void setPickupPointId(Integer pickupPointId) {
        this.pickupPointId = pickupPointId;
    }

    public Double getPriceDefined() {
        return priceDefined;
    }

    public void setPriceDefined(Double priceDefined) {
        this.priceDefined = priceDefined;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public PassengerBasicDetailBean getPassengerBasicDetail() {
        return passengerBasicDetail;
    }

    public void setPassengerBasicDetail(PassengerBasicDetailBean passengerBasicDetail) {
        this.passengerBasicDetail = passengerBasicDetail;
    }

    public List<PassengerTypeDetailBean> getPassengerTypeDetail() {
        return passengerTypeDetail;
    }

    /**
     * Stores the list reference as given; a null list stays null, and entries added later by the
     * caller appear here too.
     */
    public void setPassengerTypeDetail(List<PassengerTypeDetailBean> passengerTypeDetail) {
        this.passengerTypeDetail = passengerTypeDetail;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getTokenCode() {
        return tokenCode;
    }

    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Booking-level passenger text: name, phone, agent, remark and ticket number, all plain
     * strings that may be left null.
     */
    public static class PassengerBasicDetailBean {

        private String passengerName;
        private String phoneNo;
        private String agent;
        private String remark;
        private String ticketNo;

        public String getPassengerName() {
            return passengerName;
        }

        public void setPassengerName(String passengerName) {
            this.passengerName = passengerName;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTicketNo() {
            return ticketNo;
        }

        public void setTicketNo(String ticketNo) {
            this.ticketNo = ticketNo;
        }
    }

    /**
     * Groups the detail entries that belong to one seat string; the seat value is free text and
     * not checked against the outer seat list.
     */
    public static class PassengerTypeDetailBean {

        private String seat;
        private List<PassengerDetailBean> passengerDetail;

        public String getSeat() {
            return seat;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public List<PassengerDetailBean> getPassengerDetail() {
            return passengerDetail;
        }

        public void setPassengerDetail(List<PassengerDetailBean> passengerDetail) {
            this.passengerDetail = passengerDetail;
        }

        /**
         * One id and text pair. The id is a Long, so null is possible where no id was set.
         */
        public static class PassengerDetailBean {

            private Long id;
            private String detail;

            public Long getId() {
                return id;
            }

            public void setId(Long id) {
                this.id = id;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }
        }
    }
}
