package com.garderen.portal.rsm;

/**
 * A request to a remote URL made within a remote session.
 */
public interface RemoteRequest {

    /**
     * Performs the request, waiting at most the timeout in milliseconds for the response.
     */
    public RemoteResponse performRequest(int timeout) throws TimeoutException, InterruptedException, java.io.IOException;
}
