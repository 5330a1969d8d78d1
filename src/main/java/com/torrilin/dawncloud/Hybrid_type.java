package com.torrilin.dawncloud;

/**
 * A hybrid type from maintance/list; a spinner shows it by its name.
 */
public class Hybrid_type extends Spare_item {
    public Hybrid_type(String id, String name) {
        super(id, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
