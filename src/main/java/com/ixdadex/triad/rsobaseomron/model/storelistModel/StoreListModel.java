package com.ixdadex.triad.rsobaseomron.model.storelistModel;

import java.util.ArrayList;

/**
 * Reply of store_list.php as the VTR screen reads it: the stores, handed as they are to
 * VTRStoreAdapter.
 */
public class StoreListModel {

    private ArrayList<Datum_storelist> data;

    public ArrayList<Datum_storelist> getData() {
        return data;
    }
}
