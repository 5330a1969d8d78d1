/*
 * Pairs a code string with its id; toString returns the code itself, so the object prints as its
 * code.
 */
package com.torrilin.dawncloud;

public class AccessCode {
    private String code;
    private String code_id;

    public AccessCode(String code, String code_id) {
        this.code = code;
        this.code_id = code_id;
    }

    public String getId() {
        return code_id;
    }

    public String toString() {
        return code;
    }
}
