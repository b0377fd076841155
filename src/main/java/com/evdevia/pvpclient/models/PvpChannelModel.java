/*
 * Fetches TV channel lists, single channels and channel schedules from a REST service and reports
 * each result through a PvpChannelModelCallback. Every request picks the CDN or the direct variant
 * of the same rest call from the inherited useCdnApi flag, and passes the instance id from
 * sharedPreferences. Sort, pager, filter and expand arguments are JSON strings built here, with
 * defaults from the overridden sort(), pager() and expand(). pvpHelper, restService and
 * sharedPreferences must be assigned before any request runs; PvpChannelModel_ does this in its
 * init_.
 */
package com.evdevia.pvpclient.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

public class PvpChannelModel extends PvpBaseModel {

    /**
     * Read only for the catch-up flag in getChannels; while it is unassigned that method throws,
     * and the exception ends in channelRequestFail.
     */
    PvpHelper pvpHelper;

    /**
     * Passes null sort and pager, which getChannels replaces with sort() and pager(), and requests
     * channels without schedule data.
     */
    public void getChannels(PvpChannelModelCallback callback) {
        getChannels(callback, false, null, null);
    }

    public void getChannels(PvpChannelModelCallback callback, boolean withEpg) {
        getChannels(callback, withEpg, null, null);
    }

    /**
     * With withEpg the request goes to the "channels/epg" endpoint with a programme time window;
     * without it, to "channels/channel". Either way the "data" node is parsed as a channel list
     * and handed to channelRequestSuccess.
     */
    public void getChannels(PvpChannelModelCallback callback, boolean withEpg, String sort, String pager) {
        try {
            ArrayList<PvpChannel> channels;
            if (sort == null) {
                sort = sort();
            } else if (sort.contains("\"-1\"")) {
                sort = sort.replaceAll("\"-1\"", "-1");
            }
            if (pager == null) {
                pager = pager();
            }
            // Window bounds are Unix seconds: from 2 hours back (13 with catch-up) to 4 hours
            // ahead. E.g. now = 1,000,000 without catch-up gives 992,800 to 1,014,400.
            long now = System.currentTimeMillis() / 1000;
            int programCatchUpSeconds = 7200;
            if (pvpHelper.getCatchUpEnabled()) {
                // 13 hours of catch-up when enabled
                programCatchUpSeconds = 46800;
            }
            long programCatchUp = now - programCatchUpSeconds;
            long programCatchAhead = TimeUnit.HOURS.toSeconds(4) + now;
            if (withEpg) {
                JsonNode rootNode;
                if (useCdnApi) {
                    rootNode = restService.getChannelExpandWithSortFromCdn("channels/epg", filter(), pager, sort, sharedPreferences.pvpInstanceId().get(), String.valueOf(programCatchUp), String.valueOf(programCatchAhead));
                } else {
                    rootNode = restService.getChannelExpandWithSort("channels/epg", filter(), pager, sort,
                        sharedPreferences.pvpInstanceId().get(), String.valueOf(programCatchUp), String.valueOf(programCatchAhead));
                }
                channels = PvpChannel.parseListFromJsonNode(rootNode.get("data"));
            } else {
                JsonNode rootNode;
                if (useCdnApi) {
                    // This path sends no filter, pager or time window, only expand() and the sort.
                    rootNode = restService.getExpandWithSortFromCdn("channels/channel", "", expand(), sort, sharedPreferences.pvpInstanceId().get());
                } else {
                    rootNode = restService.getExpandWithSort("channels/channel", "", expand(), sort, sharedPreferences.pvpInstanceId().get());
                }
                channels = PvpChannel.parseListFromJsonNode(rootNode.get("data"));
            }
            // A null callback is allowed; the request still runs and its result is dropped.
            if (callback != null) {
                callback.channelRequestSuccess(channels);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    /**
     * Like the EPG branch of getChannels, but the caller sets the time window and the success
     * callback also receives meta.total from the response's "meta" node.
     */
    public void getChannelsEpg(PvpChannelModelCallback callback, String sort, String pager, long programSearchMin, long programSearchMax) {
        try {
            ArrayList<PvpChannel> channels;
            if (sort == null) {
                sort = sort();
            } else if (sort.contains("\"-1\"")) {
                sort = sort.replaceAll("\"-1\"", "-1");
            }
            if (pager == null) {
                pager = pager();
            }

            JsonNode rootNode;
            if (useCdnApi) {
                rootNode = restService.getChannelExpandWithSortFromCdn("channels/epg", filter(), pager, sort, sharedPreferences.pvpInstanceId().get(), String.valueOf(programSearchMin), String.valueOf(programSearchMax));
            } else {
                rootNode = restService.getChannelExpandWithSort("channels/epg", filter(), pager, sort,
                        sharedPreferences.pvpInstanceId().get(), String.valueOf(programSearchMin), String.valueOf(programSearchMax));
            }
            channels = PvpChannel.parseListFromJsonNode(rootNode.get("data"));

            PvpMeta meta = PvpMeta.parseOneFromJsonNode(rootNode.get("meta"));

            if (callback != null) {
                callback.channelEpgRequestSuccess(channels, meta.total);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    public void getChannel(String channelId, PvpChannelModelCallback callback) {
        getChannel(channelId, callback, false);
    }

    public void getChannel(String channelId, PvpChannelModelCallback callback, boolean withEpg) {
        getChannel(channelId, callback, withEpg, false);
    }

    /**
     * getByEntryId selects how channelId is used: as an entry id in the filter {"entry": id}
     * against the collection URL, or as a path segment after "channels/epg/". The EPG responses
     * carry an array in "data", from which only the first element is parsed, while the
     * "channels/channel/" response carries one object.
     */
    public void getChannel(String channelId, PvpChannelModelCallback callback, boolean withEpg, boolean getByEntryId) {
        try {
            PvpChannel channel;
            if (withEpg) {
                String filter = getByEntryId ? byEntryFilter(channelId) : filter();
                String url = getByEntryId ? "channels/epg" : "channels/epg/" + channelId;
                JsonNode rootNode;

                if (useCdnApi) {
                    rootNode = restService.getChannelExpandFromCdn(
                            url
                            , filter
                            , sharedPreferences.pvpInstanceId().get());
                } else {
                    rootNode = restService.getChannelExpand(
                            url
                            , filter
                            , sharedPreferences.pvpInstanceId().get());
                }
                channel = PvpChannel.parseOneFromJsonNode(rootNode.get("data").get(0));
            } else {
                JsonNode rootNode;
                if (useCdnApi) {
                    rootNode = restService.getExpandFromCdn("channels/channel/" + channelId, "", expand(), sharedPreferences.pvpInstanceId().get());
                } else {
                    rootNode = restService.getExpand("channels/channel/" + channelId, "", expand(), sharedPreferences.pvpInstanceId().get());
                }
                channel = PvpChannel.parseOneFromJsonNode(rootNode.get("data"));
            }
            if (callback != null) {
                callback.channelRequestSuccess(channel);
            }
        } catch (RestClientException rce) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    /**
     * Same request as getChannel with withEpg by path id, but the result goes to
     * channelScheduleRequestSuccess; a null inputChannel throws inside the try and ends in
     * channelRequestFail.
     */
    public void getScheduleForChannel(PvpChannel inputChannel, PvpChannelModelCallback callback) {
        try {
            JsonNode rootNode;
            if (useCdnApi) {
                rootNode = restService.getChannelExpandFromCdn("channels/epg/" + inputChannel.getId(), filter(), sharedPreferences.pvpInstanceId().get());
            } else {
                rootNode = restService.getChannelExpand("channels/epg/" + inputChannel.getId(), filter(), sharedPreferences.pvpInstanceId().get());
            }
            PvpChannel channel = PvpChannel.parseOneFromJsonNode(rootNode.get("data").get(0));
            if (callback != null) {
                callback.channelScheduleRequestSuccess(channel);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    /**
     * Builds {"entry":"<channelId>"} so the EPG collection is matched on the entry field; an empty
     * string is returned if building fails.
     */
    String byEntryFilter(String channelId) {
        JSONObject filterData = new JSONObject();
        try {
            filterData.put("entry", channelId);
            return filterData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds {"entry":{"$exists":1}}, which limits results to records that have an entry field.
     */
    String filter() {
        JSONObject filterData = new JSONObject();
        JSONObject entryIdData = new JSONObject();
        try {
            entryIdData.put("$exists", 1);
            filterData.put("entry", entryIdData);
            return filterData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The order is inserted without quotes, so sort("name", "1") yields {"name": 1}; the field is
     * not escaped.
     */
    @Override
    public String sort(String field, String order) {
        return "{\"" + field + "\": " + order + "}";
    }

    /**
     * A new map is built on each call, so a caller may change it without touching other calls.
     */
    @Override
    public Map<String, String> additionalParams() {
        Map<String, String> params = new HashMap<>();
        params.put("jsonFormat", "json");
        params.put("getPastEntries", "true");
        params.put("includeEmptyChannels", "true");
        params.put("includeEmptySchedules", "true");
        params.put("resolveRemotePaths", "false");
        params.put("schedulesAsOneStream", "true");
        params.put("startDate", "0");
        return params;
    }

    /**
     * Asks the server to expand each channel's entry.
     */
    @Override
    public String expand() {
        return "[{\"entry\":1}]";
    }

    /**
     * Default page of 200 channels.
     */
    @Override
    public String pager() {
        return "{\"pageSize\":200}";
    }

    /**
     * Defaults to ascending by name: {"name": 1}.
     */
    @Override
    public String sort() {
        return sort("name", "1");
    }
}
