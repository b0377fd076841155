package com.evdevia.pvpclient.objects;

/**
 * A cue point of a stream. Only PvpCuePointCallback names it; no request of the library fills one.
 */
public class PvpCuePoint {
}
