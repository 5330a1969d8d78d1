/*
 * Holds one fuel request record as plain strings, all set at once by the constructor and read
 * directly from the package-private fields.
 */
package com.torrilin.dawncloud;

class Request_fuel_model{
    String code;
    String noc_date;
    String noc_login_id;
    String power_reading_id;
    String date;
    String quantity;
    String login_time;
    String logout_time;
    String noc_operator_id;
    String region_id;
    String grid_status;
    String access_code;
    String status;
    String site_name;
    String site_id;
    String grid_remark;
    String hybrid_remark;
    String fuel_request_id;
    String date_app;
    String quantity_app;
    String order_reference;
    String remarks;
    String delivery_id;
    String delivery_date;
    String refueling_date;
    String receipt_number;
    String comment;
    String fuel_station_id;
    String id;
    /**
     * The parameters come in a different order from the fields: noc_login_id, power_reading_id,
     * date and quantity come first, and id is fifth, so callers must follow this list, not the
     * field list. All 29 values are stored as given, with no parsing or null checks.
     */
    public Request_fuel_model(String noc_login_id,String power_reading_id,String date,String quantity,String id,String status,String noc_date,String login_time,String logout_time,String noc_operator_id,String site_id,String code,String site_name,String region_id,String grid_status,String access_code,String grid_remark,String hybrid_remark,String fuel_request_id,String date_app,String quantity_app,String order_reference,String remarks,String delivery_id,String delivery_date,String refueling_date,String receipt_number,String comment,String fuel_station_id) {

        // code is the twelfth argument, after site_id, although it is the first field.
        this.code = code;
        this.noc_date = noc_date;
        this.noc_login_id = noc_login_id;
        this.power_reading_id = power_reading_id;
        this.date = date;
        this.quantity = quantity;
        this.login_time = login_time;
        this.logout_time = logout_time;
        this.noc_operator_id = noc_operator_id;
        this.region_id = region_id;
        this.grid_status = grid_status;
        this.access_code = access_code;
        this.status = status;
        this.site_name = site_name;
        this.site_id = site_id;
        this.grid_remark = grid_remark;
        this.hybrid_remark = hybrid_remark;
        this.fuel_request_id = fuel_request_id;
        this.date_app = date_app;
        this.quantity_app = quantity_app;
        this.order_reference = order_reference;
        this.remarks = remarks;
        this.delivery_id = delivery_id;
        this.delivery_date = delivery_date;
        this.refueling_date = refueling_date;
        this.receipt_number = receipt_number;
        this.comment = comment;
        this.fuel_station_id = fuel_station_id;
        this.id = id;


    }
}
