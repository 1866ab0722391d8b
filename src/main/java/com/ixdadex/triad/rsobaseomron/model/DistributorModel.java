/*
 * Carries two lists in one reply, distributors under data and ADs under data_ad, plus a string
 * flag for each. Nothing in the class links a flag to its array. A caller decides which list to
 * read by comparing the flag text, and must expect an array to be null when it was never filled.
 * Both row types are static and read-only, and hold every value, coordinates included, as a
 * string.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of distributor_list.php: distributors (data, when dis_flag is "1") and
 * ADs (data_ad, when ad_flag is "1") the RSO can visit or order from.
 */
public class DistributorModel {

    private String status;
    private String message;
    /**
     * Flags are strings, not booleans. A check written as "1".equals(getDis_flag()) is false for
     * null, "0" or any other text, while getDis_flag().equals("1") throws on null.
     */
    private String dis_flag;
    private String ad_flag;
    private Data[] data;
    private Data_ad[] data_ad;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getDis_flag() {
        return dis_flag;
    }

    public String getAd_flag() {
        return ad_flag;
    }

    public Data[] getData() {
        return data;
    }

    public Data_ad[] getData_ad() {
        return data_ad;
    }

    /**
     * Distributor rows carry an asm field that AD rows lack. Otherwise the two types hold the same
     * kind of contact and location values under their own code and name fields.
     */
    public static class Data {

        private String distributor_code;
        private String distributor_name;
        private String city;
        private String contact_person_name;
        private String email;
        private String mobile;
        private String address;
        private String locality;
        private String state;
        private String zone;
        private String asm;
        /**
         * Latitude and longitude are strings; Double.parseDouble on them throws
         * NumberFormatException on empty or non-numeric text.
         */
        private String latitude;
        private String longitude;
        private String image;

        public String getDistributor_code() {
            return distributor_code;
        }

        public String getDistributor_name() {
            return distributor_name;
        }

        public String getCity() {
            return city;
        }

        public String getContact_person_name() {
            return contact_person_name;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getLocality() {
            return locality;
        }

        public String getState() {
            return state;
        }

        public String getZone() {
            return zone;
        }

        public String getAsm() {
            return asm;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * Data_ad is a separate type, not a subclass of Data, so code that handles both lists needs
     * two paths.
     */
    public static class Data_ad {

        private String ad_code;
        private String ad_name;
        private String city;
        private String contact_person_name;
        private String email;
        private String mobile;
        private String address;
        private String locality;
        private String state;
        private String zone;
        private String latitude;
        private String longitude;
        private String image;

        public String getAd_code() {
            return ad_code;
        }

        public String getAd_name() {
            return ad_name;
        }

        public String getCity() {
            return city;
        }

        public String getContact_person_name() {
            return contact_person_name;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getLocality() {
            return locality;
        }

        public String getState() {
            return state;
        }

        public String getZone() {
            return zone;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getImage() {
            return image;
        }
    }
}
