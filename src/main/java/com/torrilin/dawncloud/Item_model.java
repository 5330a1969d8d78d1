/*
 * Plain holder for one list item's text fields. Note that the constructor takes date before
 * meter_no, so callers must pass them in that order.
 */
package com.torrilin.dawncloud;

public class Item_model {
    public String name, subname, id, meter_no, date, balance, consumption, status;
    public Item_model(String name, String subname, String id,String date,String meter_no, String balance, String consumption, String status){
        this.name = name;
        this.subname = subname;
        this.id = id;
        this.meter_no = meter_no;
        this.date = date;
        this.balance = balance;
        this.consumption = consumption;
        this.status = status;
    }
}
