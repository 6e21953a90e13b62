/*
 * Receives a completed Header; throwing SOAPException reports a failure.
 */
package com.ixrotia.soap;

import com.ixrotia.soap.model.Header;

public interface HeaderDoneListener {
    public void processHeader(Header h) throws SOAPException;
}
