package com.garderen.portal.rsm;

import java.net.URL;

/**
 * A session with remote servers, keeping its state (such as cookies) across its requests.
 */
public interface RemoteSession {

    public RemoteRequest createRequest(URL url);
}
