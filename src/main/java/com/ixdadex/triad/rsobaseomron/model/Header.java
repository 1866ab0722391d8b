package com.ixdadex.triad.rsobaseomron.model;

/**
 * Title shown in the first row of the horizontal product list.
 */
public class Header {

    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
