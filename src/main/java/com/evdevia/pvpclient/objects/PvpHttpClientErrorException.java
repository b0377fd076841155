/*
 * Thrown by the platform REST client for any 4xx answer, so callers can read the headers along
 * with the status.
 */
package com.evdevia.pvpclient.objects;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * A 4xx answer that keeps the response headers, such as the server's X-Message.
 */
public class PvpHttpClientErrorException extends HttpClientErrorException {

    private final HttpHeaders headers;

    public PvpHttpClientErrorException(HttpStatus status, String statusText, HttpHeaders headers) {
        super(status, statusText);
        this.headers = headers;
    }

    public String getFirstHeader(String name) {
        // Returns null when the header is absent; for a repeated header it gives the first value.
        return headers.getFirst(name);
    }
}
