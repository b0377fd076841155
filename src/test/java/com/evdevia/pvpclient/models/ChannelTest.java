/*
 * Drives PvpChannelModel_ against the stub server through its singleton and reads each result off
 * the shared recorder, in order. Every test loads the config first, since the stub refuses channel
 * queries whose instanceId does not match its own config. The helpers join the recorded channels
 * and schedules into name strings, so one assertEquals checks both content and order. Sorting,
 * paging, the guide window and the CDN route are all decided by the stub from the query the model
 * sends.
 */
package com.evdevia.pvpclient.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends StubTest {

    /**
     * A channel-list callback is recorded as [name, list], so index 1 is the list; the cast is
     * unchecked because the queue holds plain Objects.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<PvpChannel> channels(List<Object> call) {
        return (ArrayList<PvpChannel>) call.get(1);
    }

    /**
     * Joins names with single spaces and tags a channel whose entry is null right after its name,
     * e.g. Alpha then an entry-less Charlie gives "Alpha Charlie(no entry)"; trim drops the last
     * space, and an empty list gives "".
     */
    private String names(List<PvpChannel> channels) {
        StringBuilder names = new StringBuilder();
        for (PvpChannel channel : channels) {
            names.append(channel.name).append(channel.entry != null ? "" : "(no entry)").append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Keeps the trailing comma, so an empty schedule gives "" and one item gives "Name,"; a null
     * schedules list or a null entry would throw.
     */
    private String programmes(PvpChannel channel) {
        StringBuilder names = new StringBuilder();
        for (PvpChannelScheduleItem item : channel.schedules) {
            names.append(item.entry.name).append(',');
        }
        return names.toString();
    }

    @Test
    public void channelListIsSortedByNameAscending() throws Exception {
        loadConfig();
        PvpChannelModel_.getInstance_(app).getChannels(recorder);
        // The expected string pins both the ascending name order and that the plain list keeps
        // Charlie, whose entry is null.
        assertEquals("Alpha Bravo Charlie(no entry) Delta", names(channels(recorder.expect("channels"))));
    }

    @Test
    public void guideSortsDescendingAndCatchUpWidensTheWindow() throws Exception {
        loadConfig();
        PvpChannelModel_ model = PvpChannelModel_.getInstance_(app);
        // The sort JSON asks for "name" -1, which the stub turns into a reversed name comparator;
        // the true argument selects the guide form, whose expected names leave out the entry-less
        // Charlie.
        model.getChannels(recorder, true, "{\"name\": \"-1\"}", null);
        ArrayList<PvpChannel> guide = channels(recorder.expect("channels"));
        assertEquals("Delta Bravo Alpha", names(guide));
        // After the descending sort Alpha is at index 2; with catch-up off it holds only the
        // programme running now, and Delta at index 0 has none in that window.
        assertEquals("Alpha Now,", programmes(guide.get(2)));
        assertEquals("", programmes(guide.get(0)));

        // The change is made on the stub's mobile map and only reaches the library through a fresh
        // config request, hence the reload.
        stub.config.with("mobile").put("catchUpEnabled", true);
        loadConfig();
        // Without a sort argument the guide comes back ascending, so Alpha is at index 0 and Delta
        // at index 2, and the wider window now also takes in Alpha Night and Delta Morning.
        model.getChannels(recorder, true);
        guide = channels(recorder.expect("channels"));
        assertEquals("Alpha Night,Alpha Now,", programmes(guide.get(0)));
        assertEquals("Delta Morning,", programmes(guide.get(2)));
    }

    @Test
    public void channelListComesFromTheCdnWhenTheConfigNamesOne() throws Exception {
        // The default stub has no cdnUrl; a new one started with cdn true puts its /cdn root into
        // the config, and port 0 picks a free port.
        stub.stop();
        stub = new StubServer(0, true).start();
        loadConfig();
        // only the CDN root still answers
        prefs().baseUrl().put("http://127.0.0.1:1/api");
        PvpChannelModel_ model = PvpChannelModel_.getInstance_(app);
        model.getChannels(recorder, true);
        assertEquals("Alpha Bravo Delta", names(channels(recorder.expect("channels"))));
        model.getChannel("c2", recorder);
        assertEquals("Bravo", ((PvpChannel) recorder.expect("channel").get(1)).name);
    }

    @Test
    public void guidePageForAWindowCarriesTheTotal() throws Exception {
        loadConfig();
        long now = System.currentTimeMillis() / 1000;
        // The window runs from ten hours ago to one hour ago, in seconds; page 2 of size 2 starts
        // on the stub at index (2 - 1) * 2 = 2.
        PvpChannelModel_.getInstance_(app).getChannelsEpg(recorder, null, "{\"pageSize\":2,\"page\":2}", now - 36000, now - 3600);
        List<Object> call = recorder.expect("epg");
        assertEquals("Delta", names(channels(call)));
        assertEquals("Delta Morning,", programmes(channels(call).get(0)));
        // The third recorded argument is the total, which the stub counts before paging: three
        // matches, of which page 2 holds only the third, Delta.
        assertEquals(3, call.get(2));
    }

    @Test
    public void oneChannelByIdWithGuideAndByEntryId() throws Exception {
        loadConfig();
        PvpChannelModel_ model = PvpChannelModel_.getInstance_(app);
        model.getChannel("c1", recorder);
        PvpChannel channel = (PvpChannel) recorder.expect("channel").get(1);
        assertEquals("Alpha", channel.name);
        assertEquals("e1", channel.entry.id);

        // The true argument asks for the guide form, so the single channel comes back with its
        // schedule.
        model.getChannel("c2", recorder, true);
        assertEquals("Bravo Now,", programmes((PvpChannel) recorder.expect("channel").get(1)));

        // With the fourth argument true the id is taken as an entry id: e4 resolves to channel c4.
        model.getChannel("e4", recorder, true, true);
        assertEquals("c4", ((PvpChannel) recorder.expect("channel").get(1)).getId());
    }

    @Test
    public void scheduleOfAListedChannel() throws Exception {
        loadConfig();
        PvpChannelModel_ model = PvpChannelModel_.getInstance_(app);
        model.getChannels(recorder);
        PvpChannel alpha = channels(recorder.expect("channels")).get(0);
        // A channel from the plain list carries an empty schedule; getScheduleForChannel fills it
        // from a separate request, here with Alpha's three programmes and no window cut.
        assertTrue(alpha.schedules.isEmpty());
        model.getScheduleForChannel(alpha, recorder);
        assertEquals("Alpha Night,Alpha Now,Alpha Late,", programmes((PvpChannel) recorder.expect("schedule").get(1)));
    }

    @Test
    public void unknownChannelOrUnreachableServerFails() throws Exception {
        loadConfig();
        PvpChannelModel_ model = PvpChannelModel_.getInstance_(app);
        // Four routes each end in channelRequestFail: an id the stub answers with 404, c3 asked in
        // guide form, a stopped server, and a new PvpChannel with no fields set.
        model.getChannel("nope", recorder);
        recorder.expect("channelRequestFail");
        model.getChannel("c3", recorder, true);
        recorder.expect("channelRequestFail");
        stub.stop();
        model.getChannels(recorder, true);
        recorder.expect("channelRequestFail");
        model.getScheduleForChannel(new PvpChannel(), recorder);
        recorder.expect("channelRequestFail");
    }
}
