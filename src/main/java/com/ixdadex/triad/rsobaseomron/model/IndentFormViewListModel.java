/*
 * Mutable holder for one order or inventory line, filled through setters; it has no constructor,
 * so each field stays null until set.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * One line of an order or inventory update (stock_reorder_detail.php / update_inventory_detail.php):
 * model, quantity, price, value and price remarks.
 */
public class IndentFormViewListModel {

    private String model;
    private String qty;
    private String price;
    /**
     * value is stored as given and is not recomputed from qty and price, so a caller must keep the
     * three in step.
     */
    private String value;
    private String price_remarks;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPrice_remarks() {
        return price_remarks;
    }

    public void setPrice_remarks(String price_remarks) {
        this.price_remarks = price_remarks;
    }
}
