/*
 * Each store of the reply is mapped field by field through the @SerializedName keys, so a Java
 * name can differ from its JSON key. All reply fields are read-only strings. ischecked is the one
 * mutable value: it is written directly or through setIschecked, and starts false on every newly
 * built object.
 */
package com.ixdadex.triad.rsobaseomron.model.storelistModel;

import com.google.gson.annotations.SerializedName;

/**
 * One store of the store_list.php reply (same keys as StoreMasterModel.Data). ischecked is not
 * part of the reply: it marks the store picked in the VTR store list (public: VTRFragment.kt
 * sets the field itself).
 */
public class Datum_storelist {

    @SerializedName("store_id")
    private String storeId;
    @SerializedName("retailer_name")
    private String retailerName;
    @SerializedName("city")
    private String city;
    @SerializedName("redeemed_points")
    private String redeemedPoints;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;
    @SerializedName("gst")
    private String gst;
    @SerializedName("pan")
    private String pan;
    /**
     * The key and the field name differ here: getShopClassification returns the value sent as
     * store_classification.
     */
    @SerializedName("store_classification")
    private String shopClassification;
    @SerializedName("zone")
    private String zone;
    @SerializedName("state")
    private String state;
    @SerializedName("address")
    private String address;
    @SerializedName("pincode")
    private String pincode;
    @SerializedName("locality")
    private String locality;
    public boolean ischecked;

    public String getStoreId() {
        return storeId;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public String getCity() {
        return city;
    }

    public String getRedeemedPoints() {
        return redeemedPoints;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getGst() {
        return gst;
    }

    public String getPan() {
        return pan;
    }

    public String getShopClassification() {
        return shopClassification;
    }

    public String getZone() {
        return zone;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public String getPincode() {
        return pincode;
    }

    public String getLocality() {
        return locality;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    /**
     * This only writes this store's flag. It does not clear any other store, so keeping a single
     * store checked across the list is up to the caller.
     */
    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
