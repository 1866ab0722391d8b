package com.ixdadex.triad.rsobaseomron.model;

/**
 * A support ticket as listed on the view-ticket screen.
 */
public class ViewTicketModel {
}
