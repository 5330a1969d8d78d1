package com.torrilin.dawncloud;

/**
 * A fuel station, a name and id pair as a Generator is; a spinner shows it by its name.
 */
public class Station extends Generator {
    public Station(String name, String id) {
        super(name, id);
    }

    @Override
    public String toString() {
        return name;
    }
}
