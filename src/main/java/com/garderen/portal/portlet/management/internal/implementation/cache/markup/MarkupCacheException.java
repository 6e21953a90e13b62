package com.garderen.portal.portlet.management.internal.implementation.cache.markup;

/**
 * <p>A class to catch all cache exceptions. </p>
 *
 */

public class MarkupCacheException extends Exception{
   
    /**
     * An exception built with this constructor has a null message.
     */
    public MarkupCacheException(){
        super();
    }
    
    /**
     * <p>Constructor with a message
     * </p>
     * @param msg
     */
    public MarkupCacheException(String msg){
        super(msg);
    }
}
