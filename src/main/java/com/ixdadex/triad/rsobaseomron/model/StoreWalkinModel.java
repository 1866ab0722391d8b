/*
 * Walkins_data holds one walk-in entry as three unparsed strings with getters only, so on_date and
 * walkin reach callers as stored text, possibly null.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Walk-ins recorded for a store (read by UtilityMethods.storeWalkinModel).
 */
public class StoreWalkinModel {

    public static class Walkins_data {

        private String on_date;
        private String walkin;
        private String walkin_id;

        public String getOn_date() {
            return on_date;
        }

        public String getWalkin() {
            return walkin;
        }

        public String getWalkin_id() {
            return walkin_id;
        }
    }
}
