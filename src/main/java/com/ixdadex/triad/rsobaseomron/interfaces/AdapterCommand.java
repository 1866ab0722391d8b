package com.ixdadex.triad.rsobaseomron.interfaces;

import java.util.HashMap;

/**
 * Lets an adapter hand a row's values back to the screen that owns it.
 */
public interface AdapterCommand {

    void callback_1(HashMap<String, String> obj);
}
