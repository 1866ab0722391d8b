package com.ixdadex.triad.rsobaseomron.model;

import java.io.Serializable;

/**
 * Beat plan of a store visit, handed between screens in a Bundle (hence Serializable), with its
 * ISD and MOM entries.
 */
public class PJPmodel implements Serializable {

    public static class Beat_isd_list {

        private String isd_code;
        private String isd_name;

        public String getisd_code() {
            return isd_code;
        }

        public String getisd_name() {
            return isd_name;
        }
    }

    public static class Beat_mom {
    }
}
