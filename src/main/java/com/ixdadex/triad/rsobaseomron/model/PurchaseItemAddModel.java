package com.ixdadex.triad.rsobaseomron.model;

/**
 * An item added to an order or inventory update: its id and quantity.
 */
public class PurchaseItemAddModel {

    private String itemId;
    private String itemPurchaseQty;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemPurchaseQty(String itemPurchaseQty) {
        this.itemPurchaseQty = itemPurchaseQty;
    }
}
