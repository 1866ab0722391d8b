/*
 * Wraps a reply listing meeting-minute rows, each with a role, a date and two text fields, all
 * strings read through getters.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of beat_get_mom.php / beat_get_mom_pjp.php: the minutes of meeting of a store.
 */
public class MomModel {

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

        private String role;
        /**
         * dt is a raw string with no date parsing here.
         */
        private String dt;
        private String mom;
        /**
         * mom1 is kept apart from mom; nothing here joins them.
         */
        private String mom1;

        public String getRole() {
            return role;
        }

        public String getDt() {
            return dt;
        }

        public String getMom() {
            return mom;
        }

        public String getMom1() {
            return mom1;
        }
    }
}
