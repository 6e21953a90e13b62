package com.ixrotia.dom.stubs;

import org.w3c.dom.Document;

/**
 * Source of empty DOM Documents, so callers need not pick a DOM implementation.
 */
public interface DOMStub
{
    /**
     * Creates a new empty document.
     */
    public abstract Document createDocument();
}
