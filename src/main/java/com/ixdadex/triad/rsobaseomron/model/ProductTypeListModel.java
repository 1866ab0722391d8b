/*
 * Groups products by category: each Data entry carries the category name and image plus two
 * arrays, devices and accessories. A caller walks getData(), then calls getDevice() and
 * getAccessory() on each entry, checking each array for null. Device and Accessory also have
 * setters, so their rows can be built or changed in code as well as read.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of sku_list.php: per product category its devices and accessories. Data, Device and
 * Accessory are inner classes: UtilityMethods builds rows with productTypeListModel.new Device().
 */
public class ProductTypeListModel {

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
     * Being non-static, each Data holds a hidden reference to its enclosing ProductTypeListModel,
     * which keeps that object reachable for as long as the row is.
     */
    public class Data {

        private String product_category;
        private String product_image;
        private Device[] device;
        private Accessory[] accessory;

        public String getProduct_category() {
            return product_category;
        }

        public String getProduct_image() {
            return product_image;
        }

        public Device[] getDevice() {
            return device;
        }

        public Accessory[] getAccessory() {
            return accessory;
        }
    }

    /**
     * Device and Accessory share item_description, internal_name, model_id, mrp and type.
     * Accessory adds UPC, and the two are separate types, so code handling both needs a path for
     * each.
     */
    public class Device {

        private String item_description;
        private String internal_name;
        private String model_id;
        /**
         * mrp is a string; parsing it for totals throws NumberFormatException on "" or on
         * non-numeric text.
         */
        private String mrp;
        private String type;

        public String getItem_description() {
            return item_description;
        }

        public void setItem_description(String item_description) {
            this.item_description = item_description;
        }

        public String getInternal_name() {
            return internal_name;
        }

        public void setInternal_name(String internal_name) {
            this.internal_name = internal_name;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getMrp() {
            return mrp;
        }

        public void setMrp(String mrp) {
            this.mrp = mrp;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public class Accessory {

        private String item_description;
        private String internal_name;
        private String model_id;
        /**
         * UPC exists only on accessories; a device row has no place for it.
         */
        private String UPC;
        private String mrp;
        private String type;

        public String getItem_description() {
            return item_description;
        }

        public void setItem_description(String item_description) {
            this.item_description = item_description;
        }

        public String getInternal_name() {
            return internal_name;
        }

        public void setInternal_name(String internal_name) {
            this.internal_name = internal_name;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getUPC() {
            return UPC;
        }

        public void setUPC(String UPC) {
            this.UPC = UPC;
        }

        public String getMrp() {
            return mrp;
        }

        public void setMrp(String mrp) {
            this.mrp = mrp;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
