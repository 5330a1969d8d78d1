package com.torrilin.dawncloud;

/**
 * An AVR type from maintance/list; a spinner shows it by its name.
 */
public class AVR extends Spare_item {
    public AVR(String id, String name) {
        super(id, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
