/*
 * Turns player and channel activity into tracking events sent through PvpAnalyticsRestService. The
 * setters record which channel, scheduled item and playing item are active. logEvent maps a player
 * event name to a short code, picks which ids fill the item and channel slots, and posts them with
 * the app, device and user values and a millisecond timestamp. logPlayDuration stamps the time and
 * logs a reported duration; logLastPlayDuration later logs the seconds elapsed since that stamp
 * and clears the playing item, so the next setCurrentPlayingItem call logs a fresh plays event.
 * Every logging path swallows its exceptions.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpAnalyticsRestService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PvpPlayerAnalyticsHelper {

    /**
     * Short codes sent as the event type; getEventTypeKey maps player event names onto some of
     * them, and callers pass the rest directly.
     */
    public static final String PVPPlayerLoadEvent = "cpll";
    public static final String PVPPlayerPlaysEvent = "cply";
    public static final String PVPPlayerErrorEvent = "cerr";
    public static final String PVPPlayerStartEvent = "cpst";
    public static final String PVPPlayerNextEvent = "cnxt";
    public static final String PVPPlayerPrevEvent = "cprv";
    public static final String PVPPlayerPauseEvent = "cpau";
    public static final String PVPPlayerResumeEvent = "cres";
    public static final String PVPPlayerMidPointEvent = "cmdp";
    public static final String PVPPlayerFirstQuartileEvent = "cfqt";
    public static final String PVPPlayerThirdQuartileEvent = "ctqt";
    public static final String PVPPlayerCompleteEvent = "cmpt";
    public static final String PVPPlayerMuteEvent = "cmut";
    public static final String PVPPlayerUnmuteEvent = "cunm";
    public static final String PVPPlayerClickEvent = "cclk";
    public static final String PVPPlayerTimePlayedEvent = "ctpl";

    public static final String aniViewBaseUrl = "https://track1.avplayer.com/ctrack";

    /**
     * restService, pvpHelper and sharedPreferences must be set before init or any logging call,
     * since every path reads them.
     */
    PvpAnalyticsRestService restService;
    PvpHelper pvpHelper;
    SharedPreferences_ sharedPreferences;

    private String appName;
    private String appVersionName;
    private String deviceName;
    private String instanceId;
    private String currentVideoName;
    private String currentItemId;
    private String currentPlayingItem;
    private String currentChannelId;
    private String userId = "";
    private String country = "";
    /**
     * Set by logPlayDuration and read by logLastPlayDuration; while it stays null,
     * logLastPlayDuration logs nothing.
     */
    private Calendar lastDurationTimeStamp;
    private final String TAG = "PVPPLAYERANALYTICS";
    private final String bPID = "YOUR_BPID";
    private final String kAniviewAccountID = "YOUR_ANIVIEW_ACCOUNT_ID";

    /**
     * Caches the app, device, user and country values sent with every event; an exception stops it
     * part way, leaving later fields at their previous values (userId and country start empty).
     */
    void init() {
        try {
            appName = pvpHelper.getApplicationName();
            appVersionName = pvpHelper.getApplicationVersion();
            instanceId = pvpHelper.getInstanceID();
            deviceName = pvpHelper.isAmazonDevice() ? "Amazon" : "Android";

            // userId is filled only for a logged-in user, from the stored user record; otherwise
            // it stays empty.
            if(sharedPreferences.isLoggedIn().get()){
                PvpUser user = PvpUser.parseFromString(sharedPreferences.currentUser().get());
                userId = sharedPreferences.isLoggedIn().get() ? user._id.getMongoId() : "";
            }

            // country keeps its previous value when the code is empty.
            if(pvpHelper.getMobileCountryCode().length() > 0){
                country = pvpHelper.getMobileCountryCode();
            }
        }
        catch (Exception e){}
    }

    /**
     * Matching ignores case, so "PlayReached50" gives the mid-point code; names with no case,
     * including the codes themselves, come back unchanged, e.g. "seek" is sent as "seek".
     */
    private String getEventTypeKey(String eventType){
        String event = "";
        switch(eventType.toLowerCase()){
            case "ready":
                event = PVPPlayerStartEvent;
                break;
            case "play":
                event = PVPPlayerPlaysEvent;
                break;
            case "complete":
            case "playreached100":
                event = PVPPlayerCompleteEvent;
                break;
            case "playreached25" :
                event = PVPPlayerFirstQuartileEvent;
                break;
            case "playreached50":
                event = PVPPlayerMidPointEvent;
                break;
            case "playreached75":
                event = PVPPlayerThirdQuartileEvent;
                break;
            case "pause":
                event = PVPPlayerPauseEvent;
                break;
            case "next":
                event = PVPPlayerNextEvent;
                break;
            case "mute":
                event = PVPPlayerMuteEvent;
                break;
            case "unmute":
                event = PVPPlayerUnmuteEvent;
                break;
            case "error":
                event = PVPPlayerErrorEvent;
                break;
            default:
                event = "";
        }
        return !event.isEmpty() ? event : eventType;
    }

    /**
     * setItemId and setChannelId exclude each other: each clears the other id and the playing
     * item, so logEvent then treats the session as item-based or channel-based.
     */
    public void setItemId(String itemId){
        currentItemId = itemId;
        currentChannelId = null;
        currentPlayingItem = null;
    }

    public void setCurrentPlayingItem(String currentItemId){
        // Only the first call after a reset logs a plays event; the playing item is assigned
        // before logging because a non-null map makes logEvent use currentPlayingItem as the item
        // id.
        if(currentPlayingItem == null){
            currentPlayingItem = currentItemId;
            logEvent(PVPPlayerPlaysEvent, new HashMap<String, Object>());
        }

        currentPlayingItem = currentItemId;
    }

    /**
     * Starts a channel-based session; see setItemId for the cleared fields.
     */
    public void setChannelId(String channelId){
        currentChannelId = channelId;
        currentItemId = null;
        currentPlayingItem = null;
    }

    public void setVideoName(String videoName){
        currentVideoName = videoName;
    }

    public void logEvent(String eventName){
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Map<String, Object> dic){
        try{
            // Nothing is sent until setItemId, setChannelId or logChannelSwitchEvent has run.
            if(currentChannelId == null && currentItemId == null){
                // we have neither channel nor item id set
                return;
            }

            long millis = Calendar.getInstance().getTimeInMillis();
            String eventType = getEventTypeKey(eventName);
            String channelId = currentChannelId;
            String itemId = currentItemId;
            String timeDuration = "";

            // Null ids become empty strings and are written back to the fields, so the emptiness
            // checks below never see null.
            if(channelId == null){
                channelId = currentChannelId = "";
            }

            if(itemId == null){
                itemId = currentItemId = "";
            }

            // The time-played code passes through getEventTypeKey unchanged, so this branch is
            // taken for calls from logPlayDuration and logLastPlayDuration; the duration comes
            // from the map's "cppt" entry.
            if(eventType == PVPPlayerTimePlayedEvent){

                timeDuration = dic.get("cppt").toString();

                // With a playing item, e.g. channel "c1" playing "v9", the event carries item "v9"
                // and channel "c1"; without one, the channel id moves into the item slot.
                if(currentPlayingItem != null){
                    itemId = currentPlayingItem;
                    channelId = currentChannelId;
                }
                else {
                    itemId = currentChannelId;
                    channelId = "";
                }
            }
            else if(!currentChannelId.isEmpty() && currentItemId.isEmpty()){
                // Channel-only session: after setChannelId("c1"), a pause event is sent with item
                // "c1" and an empty channel.
                itemId = channelId;
                channelId = "";
            }

            // Applies only to plays events that carry a map, as sent by setCurrentPlayingItem;
            // logChannelSwitchEvent passes null and keeps the mapping above.
            if(eventType == PVPPlayerPlaysEvent && dic != null){
                channelId = currentChannelId;
                itemId = currentPlayingItem;
            }

            restService.logEvent(appName, deviceName, kAniviewAccountID, appVersionName, userId,
                    bPID, instanceId, eventType, itemId, channelId, timeDuration, String.valueOf(millis));
        }
        catch (Exception e){}
    }

    public void logLastPlayDuration(){
        if(lastDurationTimeStamp == null){
            currentPlayingItem = null;
            return;
        }

        try {
            long currentMillis = Calendar.getInstance().getTimeInMillis();
            long timeDifference = currentMillis - lastDurationTimeStamp.getTimeInMillis();
            // Integer division truncates to whole seconds, e.g. 90500 ms gives 90.
            long diff = timeDifference / 1000;

            Map<String, Object> dict = new HashMap<>();
            dict.put("cppt", diff);

            logEvent(PVPPlayerTimePlayedEvent, dict);
        }
        catch (Exception e){}
        // Cleared even when logging fails, so the next setCurrentPlayingItem logs a new plays
        // event.
        currentPlayingItem = null;
    }

    /**
     * Stamps the current time as the start for logLastPlayDuration, then logs the given duration
     * as it is.
     */
    public void logPlayDuration(int playDuration){
        try{
            lastDurationTimeStamp = Calendar.getInstance();

            Map<String, Object> dict = new HashMap<>();
            dict.put("cppt", playDuration);
            logEvent(PVPPlayerTimePlayedEvent, dict);
        }
        catch (Exception e){}
    }

    /**
     * Sets the channel and item ids directly, without clearing the playing item; with no schedule
     * the item id is empty, so the plays event goes out with the channel id in the item slot.
     */
    public void logChannelSwitchEvent(PvpChannel channel, PvpChannelScheduleItem schedule){
        try {

            currentChannelId = channel.entry.id;

            if (schedule != null) {
                currentVideoName = schedule.entry.name;
                currentItemId = schedule.entry.id;
            } else{
                currentItemId = "";
                currentVideoName = channel.name;
            }
            
            logEvent(PVPPlayerPlaysEvent, null);
        }
        catch (Exception e){}
    }
}
