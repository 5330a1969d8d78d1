/*
 * Plain holder for a site's descriptive strings, its generator list and a category array.
 */
package com.torrilin.dawncloud;

import java.util.ArrayList;

public class Site_model {

    public String name;
    public String zone;
    public String subname;
    public String grid;
    public String shelter;
    public String status;
    public String cell;
    public String code;
    public String id;
    String[] cat;
    ArrayList<Generator> generators;

    /**
     * Leaves every field null, for callers that fill the fields one by one.
     */
    public Site_model() {


    }

    /**
     * The parameter order puts subname before zone. The generator list and the cat array are
     * stored as the same objects passed in, so later changes to them show up here.
     */
    public Site_model(String name,String subname,String zone,String grid,String shelter,String status,String cell,String code,String id,ArrayList<Generator> generator,String[] cat) {

        this.name = name;
        this.subname = subname;
        this.zone = zone;
        this.id = id;
        this.grid = grid;
        this.shelter = shelter;
        this.status = status;
        this.cell = cell;
        this.code=code;
        this.generators = generator;
        this.cat= cat;
    }


}
