package com.torrilin.dawncloud;

/**
 * A file path paired with an int key. The constructor takes path first. Two Images are equal
 * when they hold the same key, so the photo stored for a preview slot is found by that slot.
 */
public class Images {
    public String path;
    public int key;
    public Images(String path, int key){
        this.key = key;
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Images && ((Images) other).key == key;
    }

    @Override
    public int hashCode() {
        return key;
    }
}
