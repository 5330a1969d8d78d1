/*
 * Holds one spare request row as strings: site name, id and code, an access code, a date and a
 * record id.
 */
package com.torrilin.dawncloud;

class Request_spare_model {

    public String site_code;
    public String site_id;
    public String site_name;
    public String access_code;
    public String id;
    public String date;

    /**
     * Takes site_name first and id last, a different order from the fields.
     */
    public Request_spare_model(String site_name, String site_id, String site_code, String access_code,String date,String id) {

        this.site_code = site_code;
        this.site_id = site_id;
        this.site_name = site_name;
        this.access_code = access_code;
        this.id = id;
        this.date = date;
    }
}
