package com.torrilin.dawncloud;

/**
 * One dashboard entry: its title and the drawable shown as its thumbnail.
 */
public class Item {
    private String name;
    private int thumbnail;

    public Item(String name, int thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getThumbnail() {
        return thumbnail;
    }
}
