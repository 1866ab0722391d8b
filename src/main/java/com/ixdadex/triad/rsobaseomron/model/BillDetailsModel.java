/*
 * Holds a reply envelope with status, message and an array of model and quantity pairs; fields are
 * only read through getters, which return null until filled.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of retailer_po_details.php: the models and quantities of one uploaded bill.
 */
public class BillDetailsModel {

    private String status;
    private String message;
    private Data[] data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data[] getData() {
        return data;
    }

    public static class Data {

        private String model_id;
        /**
         * Quantity is a string and must be parsed before any arithmetic.
         */
        private String quantity;

        public String getModel_id() {
            return model_id;
        }

        public String getQuantity() {
            return quantity;
        }
    }
}
