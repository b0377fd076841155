/*
 * Implements the platform client on one RestTemplate. Each call builds its full URL from the
 * stored base or CDN root, the interceptor adds the stored bearer token, and the error handler
 * turns 4xx answers into PvpHttpClientErrorException while other errors keep the default
 * exceptions. All query calls share one helper that turns name and value pairs into a URI
 * template.
 */
package com.evdevia.pvpclient.services;

import android.content.Context;

import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpHttpClientErrorException;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PvpRestService_
        implements PvpRestService {

    private final SharedPreferences_ sharedPreferences;
    /**
     * One template per service instance; its converter, interceptor and error handler are all set
     * in the constructor, so every request goes through them.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * The roots are read from the preferences on each call, so a service built before the config
     * was loaded follows it.
     */
    public PvpRestService_(Context context) {
        sharedPreferences = new SharedPreferences_(context);
        // Lets the template read answers as JsonNode and write post bodies as JSON.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(new ClientHttpRequestInterceptor() {
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // Read on every request, so a token stored after construction is sent, and
                // clearing it drops the header.
                String token = sharedPreferences.token().get();
                if (!token.isEmpty()) {
                    request.getHeaders().set("Authorization", "Bearer " + token);
                }
                return execution.execute(request, body);
            }
        }));
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            public void handleError(ClientHttpResponse response) throws IOException {
                HttpStatus status = response.getStatusCode();
                // Only 4xx answers are replaced; a 5xx falls through to super, which throws
                // Spring's server error exception.
                if (status.series() == HttpStatus.Series.CLIENT_ERROR) {
                    throw new PvpHttpClientErrorException(status, response.getStatusText(), response.getHeaders());
                }
                super.handleError(response);
            }
        });
    }

    private String apiUrl(String url) {
        // Base B and path config give B/config; a base that ends in a slash gives a double slash.
        return sharedPreferences.baseUrl().get() + "/" + url;
    }

    private String cdnUrl(String url) {
        // Joins the same way as apiUrl, but on the CDN root stored from the config.
        return sharedPreferences.cdnUrl().get() + "/" + url;
    }

    /**
     * GETs fullUrl with each named value as a query parameter, encoded by the URI template.
     */
    private JsonNode query(String fullUrl, String... namesAndValues) {
        StringBuilder template = new StringBuilder(fullUrl);
        Map<String, Object> urlVariables = new LinkedHashMap<>();
        // Steps by two over name and value pairs, so the argument count must be even; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // For fullUrl B/channel with filter f and instanceId i, the template becomes
            // B/channel?filter={filter}&instanceId={instanceId}, and f and i go into the map under
            // the same names.
            template.append(i == 0 ? "?" : "&").append(namesAndValues[i]).append("={").append(namesAndValues[i]).append("}");
            urlVariables.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return restTemplate.getForObject(template.toString(), JsonNode.class, urlVariables);
    }

    @Override
    public JsonNode get(String url) {
        // The path itself is passed as the template, so braces inside url are read as template
        // variables.
        return restTemplate.getForObject(apiUrl(url), JsonNode.class);
    }

    @Override
    public JsonNode post(String url, Object body) {
        return restTemplate.postForObject(apiUrl(url), body, JsonNode.class);
    }

    @Override
    public void delete(String url) {
        // The answer body is ignored; failures still throw through the error handler.
        restTemplate.delete(apiUrl(url));
    }

    @Override
    public JsonNode getExpand(String url, String filter, String expand, String instanceId) {
        // Each plain and FromCdn pair differs only in the root: apiUrl uses the base URL, cdnUrl
        // the CDN root.
        return query(apiUrl(url), "filter", filter, "expand", expand, "instanceId", instanceId);
    }

    @Override
    public JsonNode getExpandFromCdn(String url, String filter, String expand, String instanceId) {
        return query(cdnUrl(url), "filter", filter, "expand", expand, "instanceId", instanceId);
    }

    @Override
    public JsonNode getExpandWithSort(String url, String filter, String expand, String sort, String instanceId) {
        // The parameters appear in the query in the order they are given to query().
        return query(apiUrl(url), "filter", filter, "expand", expand, "sort", sort, "instanceId", instanceId);
    }

    @Override
    public JsonNode getExpandWithSortFromCdn(String url, String filter, String expand, String sort, String instanceId) {
        return query(cdnUrl(url), "filter", filter, "expand", expand, "sort", sort, "instanceId", instanceId);
    }

    @Override
    public JsonNode getChannelExpand(String url, String filter, String instanceId) {
        // Sends no expand parameter at all, rather than an empty one.
        return query(apiUrl(url), "filter", filter, "instanceId", instanceId);
    }

    @Override
    public JsonNode getChannelExpandFromCdn(String url, String filter, String instanceId) {
        return query(cdnUrl(url), "filter", filter, "instanceId", instanceId);
    }

    @Override
    public JsonNode getChannelExpandWithSort(String url, String filter, String pager, String sort, String instanceId,
                                             String programSearchMin, String programSearchMax) {
        // programSearchMin and programSearchMax are passed through as the given strings; nothing
        // here checks the window.
        return query(apiUrl(url), "filter", filter, "pager", pager, "sort", sort, "instanceId", instanceId,
                "programSearchMin", programSearchMin, "programSearchMax", programSearchMax);
    }

    @Override
    public JsonNode getChannelExpandWithSortFromCdn(String url, String filter, String pager, String sort, String instanceId,
                                                    String programSearchMin, String programSearchMax) {
        return query(cdnUrl(url), "filter", filter, "pager", pager, "sort", sort, "instanceId", instanceId,
                "programSearchMin", programSearchMin, "programSearchMax", programSearchMax);
    }
}
