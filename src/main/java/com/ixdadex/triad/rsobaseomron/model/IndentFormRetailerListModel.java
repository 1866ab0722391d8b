package com.ixdadex.triad.rsobaseomron.model;

/**
 * A retailer the order (indent) form can be raised for.
 */
public class IndentFormRetailerListModel {
}
