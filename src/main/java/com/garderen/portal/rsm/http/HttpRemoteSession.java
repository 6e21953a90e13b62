/*
 * Keeps the session's cookies in a map keyed by name and builds requests that each open a new
 * HttpURLConnection, attach the matching cookies and read the response. The map is only used under
 * the session's lock, while the network work in performRequest runs without it, so requests may
 * run in parallel. Cookies are chosen when performRequest runs, not when the request is created,
 * so changes made in between apply.
 */
package com.garderen.portal.rsm.http;

import com.garderen.portal.rsm.RemoteRequest;
import com.garderen.portal.rsm.RemoteResponse;
import com.garderen.portal.rsm.RemoteSession;
import com.garderen.portal.rsm.TimeoutException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP remote session: its requests are HTTP GETs that carry the session's cookies.
 */
public class HttpRemoteSession implements RemoteSession {

    /**
     * A cookie added under a name already held replaces the old one but keeps its place in the
     * order, which sets the order in the header.
     */
    private final Map sessionCookies = new LinkedHashMap();

    public synchronized void addSessionCookie(Cookie cookie) {
        sessionCookies.put(cookie.getName(), cookie);
    }

    public synchronized void deleteSessionCookie(String name) {
        sessionCookies.remove(name);
    }

    public RemoteRequest createRequest(final URL url) {
        return new RemoteRequest() {
            public RemoteResponse performRequest(int timeout) throws TimeoutException, IOException {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The same timeout bounds connecting and each read; for HttpURLConnection zero
                // means no limit.
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                String cookieHeader = getCookieHeader(url);
                // No Cookie header is sent when no cookie matches the URL.
                if (cookieHeader.length() > 0) {
                    connection.setRequestProperty("Cookie", cookieHeader);
                }
                try {
                    return new HttpRemoteResponse(connection);
                } catch (SocketTimeoutException exception) {
                    throw new TimeoutException("No response from " + url + " within " + timeout + " ms");
                }
            }
        };
    }

    private synchronized String getCookieHeader(URL url) {
        StringBuffer header = new StringBuffer();
        for (Iterator cookies = sessionCookies.values().iterator(); cookies.hasNext();) {
            Cookie cookie = (Cookie) cookies.next();
            if (cookie.matches(url)) {
                // Pairs are joined with "; " using Cookie.toString, so two matches give a=1; b=2.
                header.append(header.length() > 0 ? "; " : "").append(cookie);
            }
        }
        return header.toString();
    }
}
