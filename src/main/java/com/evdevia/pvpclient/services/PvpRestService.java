/*
 * Contract of the platform client; each method returns the whole JSON answer, and callers pick the
 * data or meta part out of it.
 */
package com.evdevia.pvpclient.services;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.web.client.RestClientException;

/**
 * The platform's REST API. Paths are relative to the base URL handed to initConfig; the FromCdn
 * forms go to the CDN root that the config names. Each call sends the stored token, and a 4xx
 * answer is thrown as PvpHttpClientErrorException.
 */
public interface PvpRestService {

    /**
     * Plain GET of a path under the base URL, with no query parameters.
     */
    JsonNode get(String url) throws RestClientException;

    /**
     * The body is written as JSON and the answer is returned parsed.
     */
    JsonNode post(String url, Object body) throws RestClientException;

    void delete(String url) throws RestClientException;

    /**
     * Sends filter, expand and instanceId as query parameters.
     */
    JsonNode getExpand(String url, String filter, String expand, String instanceId) throws RestClientException;

    JsonNode getExpandFromCdn(String url, String filter, String expand, String instanceId) throws RestClientException;

    /**
     * Like getExpand, with a sort parameter added.
     */
    JsonNode getExpandWithSort(String url, String filter, String expand, String sort, String instanceId) throws RestClientException;

    JsonNode getExpandWithSortFromCdn(String url, String filter, String expand, String sort, String instanceId) throws RestClientException;

    /**
     * The channel forms send no expand, only filter and instanceId.
     */
    JsonNode getChannelExpand(String url, String filter, String instanceId) throws RestClientException;

    JsonNode getChannelExpandFromCdn(String url, String filter, String instanceId) throws RestClientException;

    /**
     * Adds paging, sort and a programme window bounded by programSearchMin and programSearchMax.
     */
    JsonNode getChannelExpandWithSort(String url, String filter, String pager, String sort, String instanceId,
                                      String programSearchMin, String programSearchMax) throws RestClientException;

    JsonNode getChannelExpandWithSortFromCdn(String url, String filter, String pager, String sort, String instanceId,
                                             String programSearchMin, String programSearchMax) throws RestClientException;
}
