/*
 * Plain mutable holder for one pending refund's id, date, departure and arrival, all kept as
 * strings; the no-argument constructor leaves every field null until its setter is called.
 */
package com.valreza.ticketing.model;

// Java bean: WalletActivity calls the setters as methods
public class PendingRefund {
    private String id;
    private String date;
    private String departure;
    private String arrival;

    public PendingRefund() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getDeparture() { return departure; }
    public void setDeparture(String departure) { this.departure = departure; }

    public String getArrival() { return arrival; }
    public void setArrival(String arrival) { this.arrival = arrival; }
}
