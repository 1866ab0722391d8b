/*
 * Wraps a reply that carries only a data array, with no status or message fields. A caller cannot
 * read a failure flag from it and has only a null or empty array to go on.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of stock_in_hand.php: the stock a store holds.
 */
public class StockInHandModel {

    private Data[] data;

    public Data[] getData() {
        return data;
    }

    public static class Data {

        private String mrp;
        private String model_name;
        private String description;
        private String model;
        /**
         * qty and mrp are strings; a stock value such as qty "2" times mrp "150" needs both parsed
         * first.
         */
        private String qty;
        private String id;
        private String txn_id;

        public String getMrp() {
            return mrp;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getDescription() {
            return description;
        }

        public String getModel() {
            return model;
        }

        public String getQty() {
            return qty;
        }

        public String getId() {
            return id;
        }

        public String getTxn_id() {
            return txn_id;
        }
    }
}
