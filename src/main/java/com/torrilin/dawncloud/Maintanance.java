package com.torrilin.dawncloud;

/**
 * One service or maintenance record in List_site: its id, the site name, and the NOC login time
 * and date.
 */
public class Maintanance {
    public String id, name, time, date;

    public Maintanance(String id, String name, String time, String date) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.date = date;
    }
}
