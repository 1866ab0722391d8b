/*
 * Mutable holder for one order row, filled field by field through setters and read back through
 * getters. It has no constructor, so every field is null until its setter runs. All values,
 * amounts and dates included, are stored as strings exactly as given, with no parsing or checks. A
 * caller that sorts by date or sums po_value must convert the text itself.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * One order of a store, from a stock_reorder_data.php row (request_date is kept as rq_date).
 */
public class IndentFormListModel {

    /**
     * rq_date, po_date and date_time are three separate date strings; nothing here keeps them
     * consistent with one another.
     */
    private String rq_date;
    private String rd_code;
    private String transaction_id;
    private String po_no;
    private String po_date;
    private String date_time;
    /**
     * po_value is text, such as "1250.50". Double.parseDouble handles that value, but throws
     * NumberFormatException on "".
     */
    private String po_value;
    private String image_link;
    private String status;
    private String beatplan_id;
    /**
     * Scheme and slab each keep an id and a name side by side. Setting one does not update the
     * other, so callers must set both.
     */
    private String scheme_id;
    private String scheme_name;
    private String slab_id;
    private String slab_name;
    /**
     * order_logging_tran_id is a second transaction reference, stored apart from transaction_id.
     */
    private String order_logging_tran_id;

    public String getRq_date() {
        return rq_date;
    }

    public void setRq_date(String rq_date) {
        this.rq_date = rq_date;
    }

    public String getRd_code() {
        return rd_code;
    }

    public void setRd_code(String rd_code) {
        this.rd_code = rd_code;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getPo_no() {
        return po_no;
    }

    public void setPo_no(String po_no) {
        this.po_no = po_no;
    }

    public String getPo_date() {
        return po_date;
    }

    public void setPo_date(String po_date) {
        this.po_date = po_date;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getPo_value() {
        return po_value;
    }

    public void setPo_value(String po_value) {
        this.po_value = po_value;
    }

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBeatplan_id(String beatplan_id) {
        this.beatplan_id = beatplan_id;
    }

    public String getScheme_id() {
        return scheme_id;
    }

    public void setScheme_id(String scheme_id) {
        this.scheme_id = scheme_id;
    }

    public String getScheme_name() {
        return scheme_name;
    }

    public void setScheme_name(String scheme_name) {
        this.scheme_name = scheme_name;
    }

    public String getSlab_id() {
        return slab_id;
    }

    public void setSlab_id(String slab_id) {
        this.slab_id = slab_id;
    }

    public String getSlab_name() {
        return slab_name;
    }

    public void setSlab_name(String slab_name) {
        this.slab_name = slab_name;
    }

    public String getOrder_logging_tran_id() {
        return order_logging_tran_id;
    }

    public void setOrder_logging_tran_id(String order_logging_tran_id) {
        this.order_logging_tran_id = order_logging_tran_id;
    }
}
