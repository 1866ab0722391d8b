package com.ixdadex.triad.rsobaseomron.interfaces;

import java.io.IOException;

import okhttp3.Request;

/**
 * Result of a HitRequest call: onResponse gets the body of a successful reply, onFailure the
 * request that could not be sent together with the reason.
 */
public interface HitRequestCallBack {

    void onResponse(String response);

    void onFailure(Request request, IOException e);
}
