/*
 * Holds one dealer row of a beat plan as plain strings; the outer class has no fields and only
 * groups the Data type.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Dealers of a beat plan (read by UtilityMethods.Beat_table).
 */
public class BeatModel {

    public static class Data {

        private String dealer_code;
        private String dealer_name;
        private String city;
        private String status;
        /**
         * Coordinates are kept as strings, so a caller must parse them before any distance or map
         * use; nothing here checks their format.
         */
        private String latitude;
        private String longitude;
        private String beat_plan_id;
        /**
         * date is a raw string with no format enforced here.
         */
        private String date;

        public String getDealer_code() {
            return dealer_code;
        }

        public String getDealer_name() {
            return dealer_name;
        }

        public String getCity() {
            return city;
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

        public String getBeat_plan_id() {
            return beat_plan_id;
        }

        public String getDate() {
            return date;
        }
    }
}
