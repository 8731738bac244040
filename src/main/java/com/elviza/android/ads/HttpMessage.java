/*
 * Fetches a URL's body as UTF-8 text with a plain HttpURLConnection. It throws IOException on
 * network failure or on a status outside 2xx.
 */
package com.elviza.android.ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One GET request. Blocking: not for the main thread.
 */
public class HttpMessage {

    /**
     * 15 seconds, applied both to connecting and to each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final String url;

    public HttpMessage(String url) {
        this.url = url;
    }

    /**
     * The response body; an IOException for a status outside 2xx.
     */
    public String getString() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request. Example: a 404 throws "HTTP 404 from " plus the
            // URL before any body is read.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on both success and failure, releasing the connection either way.
            connection.disconnect();
        }
    }
}
