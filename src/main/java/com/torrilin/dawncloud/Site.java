/*
 * Small value holder for a site that exposes only its id and its name.
 */
package com.torrilin.dawncloud;

public class Site {

    private String name;
    private String region;
    private String owner;
    private String id;
    private String code;

    public Site(String name,String region,String owner,String id,String code) {

        this.name = name;
        this.region = region;
        this.owner = owner;
        this.id = id;
        this.code = code;

    }

    public String getId() {
        return id;
    }

    /**
     * Returns the name, so list widgets that display items through toString show the site name.
     */
    public String toString() {
        return name;
    }

}
