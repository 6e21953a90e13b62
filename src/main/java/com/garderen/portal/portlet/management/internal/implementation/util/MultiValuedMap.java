/*
 * HashMap whose put appends a non-List value to a list kept under its key, creating the list on
 * first use, while a List value replaces the entry outright.
 */
package com.garderen.portal.portlet.management.internal.implementation.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map that collects every value put under a key into a list.
 */
public class MultiValuedMap extends HashMap implements Serializable, Cloneable
{

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public Object put(Object key, Object value)
    {
        if (key == null)
        {
            throw new NullPointerException("MultiValuedMap.add(key==NULL){}");
        }
    
        // A List is stored as it is: put(k, list) after put(k, a) discards [a].
        if (value instanceof List)
        {
            return super.put(key, value);
        }
        else
        {
            // put(k, a) then put(k, b) leaves [a, b] under k; a null value is appended like any
            // other.
            Object existingValue = get(key);
            if (existingValue == null)
            {
                existingValue = new ArrayList();
            }
    
            ((List) existingValue).add(value);
    
            return super.put(key, existingValue);
        }
    }
    
    public Object clone()
    {
        return super.clone();
    }
    
}
