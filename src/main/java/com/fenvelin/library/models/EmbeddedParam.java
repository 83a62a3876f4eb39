package com.fenvelin.library.models;

import java.io.Serializable;

/**
 * What PRWebActivity hands to its embedded ad view: the app name, the days and the event id.
 */
public class EmbeddedParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public String app;
    public int days;
    public int eventId;
}
