/*
 * Forwards each call to the wrapped Iterator, so this enumeration and that iterator advance
 * together.
 */
package com.garderen.portal.portlet.management.internal.implementation.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over an Iterator.
 */
public final class IteratorEnumerator implements Enumeration
{
    private final Iterator iterator;

    public IteratorEnumerator(Iterator iterator)
    {
        this.iterator = iterator;
    }

    public boolean hasMoreElements()
    {
        return iterator.hasNext();
    }

    public Object nextElement()
    {
        return iterator.next();
    }
}
