/*
 * Pairs a code with an id, and toString returns only the code for text display.
 */
package com.torrilin.dawncloud;

public class TTCode {
    private String code;
    private String tt_id;

    public TTCode(String code, String tt_id) {
        this.code = code;
        this.tt_id = tt_id;
    }

    public String getId() {
        return tt_id;
    }

    @Override
    public String toString() {
        return code;
    }
}
