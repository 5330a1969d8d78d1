/*
 * Holds a category's name, description and id; the constructor takes them in name, description, id
 * order.
 */
package com.torrilin.dawncloud;

public class Category {
    String id, description, name;

    public Category(String name, String description, String id) {
        this.id = id;
        this.description = description;
        this.name = name;

    }
}
