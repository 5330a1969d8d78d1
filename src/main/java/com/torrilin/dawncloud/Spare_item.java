/*
 * Holds an item's id and name as two public strings.
 */
package com.torrilin.dawncloud;

public class Spare_item {

    public String id;
    public String name;


    public Spare_item(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
