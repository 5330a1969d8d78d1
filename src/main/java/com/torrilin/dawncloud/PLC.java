package com.torrilin.dawncloud;

/**
 * A PLC make from maintance/list; a spinner shows it by its name.
 */
public class PLC extends Spare_item {
    public PLC(String id, String name) {
        super(id, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
