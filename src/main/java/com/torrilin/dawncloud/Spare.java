/*
 * Holds one spare part line: an int serial number sn plus a name, serial, quantity, unit price and
 * issue, all stored as strings.
 */
package com.torrilin.dawncloud;

public class Spare {

    public int sn;
    public String name;
    public String quantity;
    public String serial;
    public String unit_price;
    public String issue;

    /**
     * serial comes before quantity in the arguments, the reverse of the field order.
     */
    public Spare(int sn, String name, String serial, String quantity, String unit_price, String issue) {

       this.sn = sn;
       this.name = name;
       this.serial = serial;
       this.quantity = quantity;
       this.unit_price = unit_price;
       this.issue = issue;
    }

    /**
     * Shows sn as text, so a list of spares displays their numbers.
     */
    public String toString() {
        return String.valueOf(sn);
    }

}
