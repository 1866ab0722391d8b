package com.ixdadex.triad.rsobaseomron.utility;

import com.ixdadex.triad.rsobaseomron.model.storelistModel.Datum_storelist;

/**
 * Tells the VTR screen which store was picked in the store list.
 */
public interface VTRStoreInterFace {

    void callback(Datum_storelist datum_storelist);
}
