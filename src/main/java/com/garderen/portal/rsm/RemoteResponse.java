/*
 * Defines what a remote request returns: a MIME type and content that can be read as raw bytes or
 * turned into text by a converter.
 */
package com.garderen.portal.rsm;

/**
 * The response to a remote request.
 */
public interface RemoteResponse {

    public String getMIMEType();

    public byte[] retrieveByteContent(int timeout) throws TimeoutException, InterruptedException, java.io.IOException;

    public String retrieveStringContent(int timeout, ByteToStringConverter converter)
        throws TimeoutException, InterruptedException, java.io.IOException;
}
