/*
 * Contract of the tracking client; every argument is sent as text, so the caller formats durations
 * and timestamps.
 */
package com.evdevia.pvpclient.services;

import org.springframework.web.client.RestClientException;

/**
 * The player tracking endpoint: each event is one GET whose query carries the event's values.
 */
public interface PvpAnalyticsRestService {

    /**
     * Replaces the root for all later events of this instance.
     */
    void setRootUrl(String rootUrl);

    void logEvent(String appName, String device, String accountId, String appVersion, String userId, String bpid,
                  String instanceId, String event, String itemId, String channelId, String duration,
                  String timestamp) throws RestClientException;
}
