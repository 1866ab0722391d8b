/*
 * Holds the beat-plan reply as a status, a message and an array of stores. Each Data entry gives a
 * store's ids, name, locality, status, coordinates, date and transaction id as strings. Nothing
 * has setters, so values come only from field-level mapping, and each getter returns its value
 * unchanged.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of store_list_pjp.php: the stores of today's beat plan.
 */
public class TodayBeatListModel {

    private String status;
    private String message;
    /**
     * Stays null if the reply never sets it, so getData can return null rather than an empty
     * array.
     */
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

        private String store_id;
        private String retailer_name;
        private String locality;
        private String status;
        /**
         * Latitude and longitude stay strings, so any numeric use must parse them, which fails on
         * empty or non-numeric text.
         */
        private String latitude;
        private String longitude;
        private String id;
        private String date;
        private String unique_tran_id;

        public String getStore_id() {
            return store_id;
        }

        public String getRetailer_name() {
            return retailer_name;
        }

        public String getLocality() {
            return locality;
        }

        public String getStatus() {
            return status;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getUnique_tran_id() {
            return unique_tran_id;
        }
    }
}
