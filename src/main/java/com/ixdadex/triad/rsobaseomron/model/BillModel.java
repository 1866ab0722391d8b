/*
 * Wraps a reply whose data array lists uploaded bills, each a set of strings. No member here
 * assigns a field, so every getter returns null until the fields are filled.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of retailer_po.php: the bills uploaded by the RSO's retailers.
 */
public class BillModel {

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

    /**
     * Data is static, so rows can be created without an outer BillModel.
     */
    public static class Data {

        private String txn_id;
        private String status;
        /**
         * Creation date and time are separate strings; a caller that sorts or compares bills must
         * combine them itself.
         */
        private String create_date;
        private String retailer_code;
        private String retailer_name;
        private String create_time;
        private String remarks;
        /**
         * image is a plain string with no format check here.
         */
        private String image;
        private String status_change_date;

        public String getTxn_id() {
            return txn_id;
        }

        public String getStatus() {
            return status;
        }

        public String getCreate_date() {
            return create_date;
        }

        public String getRetailer_code() {
            return retailer_code;
        }

        public String getRetailer_name() {
            return retailer_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getImage() {
            return image;
        }

        public String getStatus_change_date() {
            return status_change_date;
        }
    }
}
