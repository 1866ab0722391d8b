/*
 * Wraps the store list reply. Each static Data row holds one store's identity, points, owner
 * codes, tax ids, contact, address and location, all as read-only strings that stay null until
 * filled.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of store_list.php: the stores of the RSO.
 */
public class StoreMasterModel {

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
     * Data mixes several groups of values: ASM and RSO codes with their names, GST and PAN, and
     * the parts of the address.
     */
    public static class Data {

        private String store_id;
        private String retailer_name;
        /**
         * Points are strings, and available, redeemed and total are not checked against one
         * another here. For example, available "40" and redeemed "10" beside total "50" reflect
         * the reply's own arithmetic, not this class's.
         */
        private String available_points;
        private String redeemed_points;
        private String total_points;
        private String store_image;
        private String asm_code;
        private String asm_name;
        private String rso_code;
        private String gst;
        private String locality;
        /**
         * Coordinates are strings. Double.parseDouble on them throws NumberFormatException when
         * empty or not numeric, and NullPointerException when null.
         */
        private String latitude;
        private String longitude;
        private String rso_name;
        private String store_classification;
        private String pan;
        private String zone;
        private String contact_person_name;
        private String mobile;
        private String city;
        private String state;
        /**
         * pincode is text, so leading zeros survive.
         */
        private String pincode;
        private String address;
        private String email;
        /**
         * beat_name is the only beat field on the store row; no beat id is kept here.
         */
        private String beat_name;

        public String getStore_id() {
            return store_id;
        }

        public String getRetailer_name() {
            return retailer_name;
        }

        public String getAvailable_points() {
            return available_points;
        }

        public String getRedeemed_points() {
            return redeemed_points;
        }

        public String getTotal_points() {
            return total_points;
        }

        public String getStore_image() {
            return store_image;
        }

        public String getAsm_code() {
            return asm_code;
        }

        public String getAsm_name() {
            return asm_name;
        }

        public String getRso_code() {
            return rso_code;
        }

        public String getGst() {
            return gst;
        }

        public String getLocality() {
            return locality;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getRso_name() {
            return rso_name;
        }

        public String getStore_classification() {
            return store_classification;
        }

        public String getPan() {
            return pan;
        }

        public String getZone() {
            return zone;
        }

        public String getContact_person_name() {
            return contact_person_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getPincode() {
            return pincode;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }

        public String getBeat_name() {
            return beat_name;
        }
    }
}
