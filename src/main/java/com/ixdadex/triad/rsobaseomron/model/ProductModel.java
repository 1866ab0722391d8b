/*
 * Wraps the product list reply. Each static Data row describes one model with its name, colour,
 * description, dealer price and part code, all as read-only strings.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of product_list.php: the product master.
 */
public class ProductModel {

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

        private String model_number;
        private String model_name;
        private String color;
        private String description;
        /**
         * dealer_price is text, so any arithmetic needs it parsed first; an empty or non-numeric
         * value makes Double.parseDouble throw.
         */
        private String dealer_price;
        /**
         * partcode is kept apart from model_number.
         */
        private String partcode;

        public String getModel_number() {
            return model_number;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getColor() {
            return color;
        }

        public String getDescription() {
            return description;
        }

        public String getDealer_price() {
            return dealer_price;
        }

        public String getPartcode() {
            return partcode;
        }
    }
}
