package com.torrilin.dawncloud;

/**
 * A file path paired with an int key. The constructor takes path first.
 */
public class Images {
    public String path;
    public int key;
    public Images(String path, int key){
        this.key = key;
        this.path = path;
    }
}
