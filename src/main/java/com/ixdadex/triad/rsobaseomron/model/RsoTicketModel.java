/*
 * Wraps the ticket list reply. Each static Data row holds one ticket's text, attachment, store,
 * type and status as read-only strings, which stay null until filled.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of rso_tickets.php: the tickets raised by the RSO.
 */
public class RsoTicketModel {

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

        /**
         * Each row keeps ticket_id and id as separate strings. Nothing here says they match, so
         * code that passes a ticket on must pick the one the next screen expects.
         */
        private String ticket_id;
        private String id;
        private String description;
        private String attachment;
        private String date;
        private String remarks;
        private String type;
        /**
         * store_id and store_name travel together, so a ticket can be shown with its store without
         * another lookup.
         */
        private String store_id;
        private String store_name;
        private String ticket_related;
        private String status;
        private String user_type;
        /**
         * status_change_date is a second date string, kept apart from date.
         */
        private String status_change_date;

        public String getTicket_id() {
            return ticket_id;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getAttachment() {
            return attachment;
        }

        public String getDate() {
            return date;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getType() {
            return type;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getTicket_related() {
            return ticket_related;
        }

        public String getStatus() {
            return status;
        }

        public String getUser_type() {
            return user_type;
        }

        public String getStatus_change_date() {
            return status_change_date;
        }
    }
}
