/*
 * Carries the category list as id and name string pairs beside the status and message strings; the
 * getters return null until the fields are filled.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of category.php: the product categories.
 */
public class CategoryModel {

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

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
