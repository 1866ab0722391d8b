package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of city_list.php to a GET: the states.
 */
public class StateModel {

    private Data[] data;

    public Data[] getData() {
        return data;
    }

    public static class Data {

        private String state;

        public String getState() {
            return state;
        }
    }
}
