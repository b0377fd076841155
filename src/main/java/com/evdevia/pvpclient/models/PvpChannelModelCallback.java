/*
 * Callback through which the channel model hands back its results; the method that is called tells
 * the caller which request finished, and channelRequestFail carries no detail of what went wrong.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpChannel;

import java.util.ArrayList;

/**
 * Success comes as a list, one channel, a guide page with the total of all matches, or one
 * channel's schedule.
 */
public interface PvpChannelModelCallback {
    void channelRequestSuccess(ArrayList<PvpChannel> channels);
    void channelRequestSuccess(PvpChannel channel);
    void channelEpgRequestSuccess(ArrayList<PvpChannel> channels, int total);
    void channelScheduleRequestSuccess(PvpChannel channel);
    void channelRequestFail();
}
