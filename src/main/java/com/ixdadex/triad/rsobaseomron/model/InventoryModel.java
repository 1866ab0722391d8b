/*
 * Wraps a reply whose data is a single object, not an array, holding one request date and the
 * array of updated lines. A caller calls getData() and then getSubdata(), and must check each
 * result for null, since no member here assigns any field.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of recent_update_inventory.php / _pjp: the store's last inventory update.
 */
public class InventoryModel {

    private String status;
    private String message;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * system_req_date applies to the whole update, while each Subdata line keeps its own
         * status.
         */
        private String system_req_date;
        private Subdata[] subdata;

        public String getSystem_req_date() {
            return system_req_date;
        }

        public Subdata[] getSubdata() {
            return subdata;
        }

        public static class Subdata {

            private String id;
            private String model;
            private String price;
            private String product_category;
            private String quantity;
            private String status;
            /**
             * total arrives as its own string and is not derived here. For example, price "100"
             * and quantity "3" give a total of "300" only if that value was supplied.
             */
            private String total;
            private String update_inventory_tran_id;

            public String getId() {
                return id;
            }

            public String getModel() {
                return model;
            }

            public String getPrice() {
                return price;
            }

            public String getProduct_category() {
                return product_category;
            }

            public String getQuantity() {
                return quantity;
            }

            public String getStatus() {
                return status;
            }

            public String getTotal() {
                return total;
            }

            public String getUpdate_inventory_tran_id() {
                return update_inventory_tran_id;
            }
        }
    }
}
