/*
 * Mapped by Jackson with only its id and name; all other fields are ignored.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The media entry that a channel or a programme of its schedule plays.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpEntry {
    public String id;
    public String name;
}
