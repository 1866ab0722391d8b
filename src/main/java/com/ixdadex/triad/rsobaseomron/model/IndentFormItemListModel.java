package com.ixdadex.triad.rsobaseomron.model;

/**
 * An item of the order (indent) form.
 */
public class IndentFormItemListModel {
}
