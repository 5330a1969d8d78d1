/*
 * Holds one request record as eighteen public strings, all filled by a single constructor with no
 * parsing or checks.
 */
package com.torrilin.dawncloud;

class Request_luku_model{
    public String code;
    public String request_date;
    public String reading_date;
    public String topup_date;
    public String power_reading_id;
    public String balance;
    public String device_id;
    public String site_id;
    public String site_name;
    public String region_id;
    public String id;
    public String grid_status;
    public String date;
    public String units;
    public String cost;
    public String token;
    public String receipt;
    public String remarks;
    /**
     * The first two arguments are the reading date and then the request date, the reverse of the
     * field order, and code comes ninth. Swapping the two dates stores each one in the other field
     * without any error.
     */
    public Request_luku_model(String readingDate, String requestDate, String topup_date, String power_reading_id, String balance, String device_id, String site_id, String site_name,String code,String region_id,String id,String grid_status,String date,String units,String cost,String token,String receipt,String remarks) {
        this.id = id;
        this.request_date = requestDate;
        this.reading_date=readingDate;
        this.topup_date = topup_date;
        this.power_reading_id = power_reading_id;
        this.balance = balance;
        this.device_id = device_id;
        this.site_id = site_id;
        this.site_name = site_name;
        this.region_id = region_id;
        this.code = code;
        this.grid_status = grid_status;
        this.date = date;
        this.units = units;
        this.cost = cost;
        this.token = token;
        this.receipt = receipt;
        this.remarks = remarks;
    }
}
