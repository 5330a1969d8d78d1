/*
 * Pairs a generator's display name with its id, both kept as text.
 */
package com.torrilin.dawncloud;

public class Generator {
    String name;

    String id;
    public Generator(String name, String id){
        this.name = name;
        this.id = id;
    }
}
