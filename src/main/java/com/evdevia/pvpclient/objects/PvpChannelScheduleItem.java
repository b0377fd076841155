/*
 * Mapped by Jackson; a programme running from 1000 to 4600 lasts 3600 seconds.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One programme of a channel's guide; start and end are epoch seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpChannelScheduleItem {
    public PvpEntry entry;
    public long start;
    public long end;
}
