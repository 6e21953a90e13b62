/*
 * Forwards hasNext and next to the wrapped Enumeration, so iteration state lives only there.
 * remove always throws UnsupportedOperationException.
 */
package com.garderen.portal.portlet.management.internal.implementation.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Iterator over an Enumeration. The enumeration cannot remove, so neither can this.
 */
public final class EnumeratorIterator implements Iterator
{
    /**
     * Shared with the caller, so advancing either the enumeration or this iterator advances both.
     */
    private final Enumeration enumeration;

    public EnumeratorIterator(Enumeration enumeration)
    {
        this.enumeration = enumeration;
    }

    public boolean hasNext()
    {
        return enumeration.hasMoreElements();
    }

    public Object next()
    {
        return enumeration.nextElement();
    }

    public void remove()
    {
        throw new UnsupportedOperationException("EnumeratorIterator.remove()");
    }
}
