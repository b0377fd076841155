/*
 * Robolectric tests that drive the player analytics singleton against a local stub and check the
 * query parameters of each recorded tracking hit. Each test loads the config first.
 */
package com.evdevia.pvpclient.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends StubTest {

    private PvpPlayerAnalyticsHelper_ helper() {
        // The helper is a process-wide singleton, so its root URL is set again on every call
        // rather than left from an earlier test.
        PvpPlayerAnalyticsHelper_ helper = PvpPlayerAnalyticsHelper_.getInstance_(app);
        helper.restService.setRootUrl(stub.trackingUrl());
        return helper;
    }

    @Test
    public void playerEventsReachTheTrackingEndpoint() throws Exception {
        loadConfig();
        PvpTokenModel_.getInstance_(app).getToken(new PvpLogin("viewer@example.com", "secret1", "inst-demo-1"), recorder);
        recorder.expect("tokenRequestSuccess");
        // The hits must carry the server's object id as userId, not the login name.
        String userId = PvpHelper_.getInstance_(app).getCurrentUser()._id.getMongoId();
        PvpChannelModel_.getInstance_(app).getChannel("c2", recorder);
        // Takes the second recorded value of the channel callback as the fetched channel c2.
        PvpChannel bravo = (PvpChannel) recorder.expect("channel").get(1);

        PvpPlayerAnalyticsHelper_ helper = helper();
        helper.setChannelId("c1");
        helper.logEvent("play");
        helper.logChannelSwitchEvent(bravo, null);
        helper.logPlayDuration(30);
        helper.logLastPlayDuration();

        // Four calls give four hits: the play event, the switch to bravo, and two time-played
        // events.
        assertEquals(4, stub.trackingHits.size());
        Map<String, String> play = stub.trackingHits.get(0);
        assertEquals("cply", play.get("event"));
        assertEquals("c1", play.get("itemId"));
        assertEquals("pvpclient", play.get("appName"));
        assertEquals("1.0", play.get("appVersion"));
        assertEquals("inst-demo-1", play.get("instanceId"));
        assertEquals(userId, play.get("userId"));
        // After the switch, the item id is e2, taken from the fetched channel and not from the c1
        // set earlier.
        assertEquals("e2", stub.trackingHits.get(1).get("itemId"));
        assertEquals("ctpl", stub.trackingHits.get(2).get("event"));
        assertEquals("30", stub.trackingHits.get(2).get("duration"));
        assertEquals("ctpl", stub.trackingHits.get(3).get("event"));
        // No duration is passed for the last call, so only a small upper bound is checked, not an
        // exact value.
        assertTrue(Long.parseLong(stub.trackingHits.get(3).get("duration")) < 5);
    }

    @Test
    public void aPlayingItemIsNamedInItsPlayAndTimePlayedEvents() throws Exception {
        loadConfig();
        PvpPlayerAnalyticsHelper_ helper = helper();
        helper.setItemId("e1");
        helper.setCurrentPlayingItem("e1");
        helper.logPlayDuration(10);
        helper.logLastPlayDuration();

        // Four calls give three hits, and each one names e1 as the item.
        assertEquals(3, stub.trackingHits.size());
        for (Map<String, String> hit : stub.trackingHits) {
            assertEquals("e1", hit.get("itemId"));
        }
        assertEquals("cply", stub.trackingHits.get(0).get("event"));
        assertEquals("ctpl", stub.trackingHits.get(2).get("event"));
    }

    @Test
    public void nothingIsSentWithoutAChannelOrItem() throws Exception {
        loadConfig();
        PvpPlayerAnalyticsHelper_ helper = helper();
        helper.logEvent("play");
        helper.logPlayDuration(30);
        // With neither a channel id nor an item id set, both calls send nothing.
        assertTrue(stub.trackingHits.isEmpty());
    }
}
