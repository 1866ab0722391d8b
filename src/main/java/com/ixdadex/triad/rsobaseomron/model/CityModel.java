package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of city_list.php to a POST with a state: the cities of that state.
 */
public class CityModel {

    private Data[] data;

    public Data[] getData() {
        return data;
    }

    public static class Data {

        private String city;

        public String getCity() {
            return city;
        }
    }
}
