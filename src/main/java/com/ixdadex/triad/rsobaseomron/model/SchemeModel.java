/*
 * Wraps the scheme list reply on two levels: each scheme Data row holds an id, a name and its own
 * array of Slab rows, each with an id, name and description.
 */
package com.ixdadex.triad.rsobaseomron.model;

/**
 * Reply of rso_scheme.php: the order schemes, each with its slabs.
 */
public class SchemeModel {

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

    public static class Data {

        private String id;
        private String name;
        private Slab[] slab;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Slab[] getSlab() {
            return slab;
        }

        /**
         * Slab is static inside Data, so slab rows need no enclosing scheme instance. A scheme's
         * slabs are reached only through getSlab(), which returns null when none were filled.
         */
        public static class Slab {

            private String id;
            private String name;
            private String description;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
