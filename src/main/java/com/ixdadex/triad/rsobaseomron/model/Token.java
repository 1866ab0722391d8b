package com.ixdadex.triad.rsobaseomron.model;

/**
 * Status part of any reply, read to spot an expired session ("-8") or a notice ("8").
 */
public class Token {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
