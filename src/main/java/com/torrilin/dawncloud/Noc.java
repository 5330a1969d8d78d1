package com.torrilin.dawncloud;

/**
 * The NOC operator of a fuel request: shown by name, sent by id, as an AccessCode is.
 */
public class Noc extends AccessCode {
    public Noc(String name, String id) {
        super(name, id);
    }
}
