/*
 * Plan_ticket_list holds one ticket as seven plain strings and has only getters, with no setters
 * or constructor, so its fields stay null unless set directly. Each getter returns the stored text
 * unchanged, and nothing is parsed, including dt.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Tickets of a store (read by UtilityMethods.storeTicketModel).
 */
public class StoreTicketModel {

    public static class Plan_ticket_list {

        private String dt;
        private String ticket_id;
        private String subject;
        private String status;
        private String product_category;
        private String image_url;
        private String remarks;

        public String getDt() {
            return dt;
        }

        public String getTicket_id() {
            return ticket_id;
        }

        public String getSubject() {
            return subject;
        }

        public String getStatus() {
            return status;
        }

        public String getProduct_category() {
            return product_category;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getRemarks() {
            return remarks;
        }
    }
}
