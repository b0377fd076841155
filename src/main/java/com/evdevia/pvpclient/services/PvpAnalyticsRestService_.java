/*
 * Sends each tracking event as one GET built from a URI template on the current root, and discards
 * the answer body.
 */
package com.evdevia.pvpclient.services;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public final class PvpAnalyticsRestService_
        implements PvpAnalyticsRestService {

    private final RestTemplate restTemplate = new RestTemplate();
    /**
     * Starts at the static aniViewBaseUrl and keeps it until setRootUrl is called; the test points
     * it at its stub.
     */
    private String rootUrl = PvpPlayerAnalyticsHelper.aniViewBaseUrl;

    public PvpAnalyticsRestService_(Context context) {
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void logEvent(String appName, String device, String accountId, String appVersion, String userId, String bpid,
                         String instanceId, String event, String itemId, String channelId, String duration,
                         String timestamp) {
        // Arguments fill the placeholders in order, so for root R and event cply the query holds
        // event=cply. There is no custom error handler, so a 4xx or 5xx answer throws from
        // RestTemplate's default handler.
        restTemplate.execute(rootUrl + "?appName={appName}&device={device}&accountId={accountId}&appVersion={appVersion}"
                        + "&userId={userId}&bpid={bpid}&instanceId={instanceId}&event={event}&itemId={itemId}"
                        + "&channelId={channelId}&duration={duration}&timestamp={timestamp}",
                HttpMethod.GET, null, null, appName, device, accountId, appVersion, userId, bpid, instanceId, event,
                itemId, channelId, duration, timestamp);
    }
}
