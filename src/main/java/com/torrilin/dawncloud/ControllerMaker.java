package com.torrilin.dawncloud;

/**
 * A hybrid controller make from maintance/list; a spinner shows it by its name.
 */
public class ControllerMaker extends Spare_item {
    public ControllerMaker(String id, String name) {
        super(id, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
