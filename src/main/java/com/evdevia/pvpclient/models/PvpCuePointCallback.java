/*
 * Receives cue point request results in one of three success shapes (a single cue point, a list,
 * or a list with PvpMeta paging data) or a bare failure signal.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpCuePoint;
import com.evdevia.pvpclient.objects.PvpMeta;

import java.util.List;

public interface PvpCuePointCallback {
    void cuepointRequestSuccess(PvpCuePoint cuePoint);
    void cuepointRequestSuccess(List<PvpCuePoint> cuepoints);
    void cuepointRequestSuccessWithMeta(List<PvpCuePoint> cuepoints, PvpMeta meta);
    void cuepointRequestFail();
}
