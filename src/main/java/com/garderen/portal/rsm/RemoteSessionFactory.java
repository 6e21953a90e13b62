package com.garderen.portal.rsm;

import com.garderen.portal.rsm.http.HttpRemoteSession;

/**
 * Creates remote sessions by protocol; "http" (and "https") give an HTTP session.
 */
public class RemoteSessionFactory {

    public static RemoteSession createRemoteSession(String protocol) throws UnsupportedProtocolException {
        if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
            return new HttpRemoteSession();
        }
        throw new UnsupportedProtocolException("No remote session for protocol " + protocol);
    }
}
