package com.garderen.portal.portlet.management.internal.implementation.cache.markup;

/**
 * <p>A class to hold the results (the generated markup) of a data cache code block.
 * </p>
 */
public class
    Markup
{
    /*the generated markup*/
    String markup;
    
    /**
     * <p>Constructor
     * </p>
     * @param markup the generated markup to be cached
     */
    public
    Markup( String markup )
    {
        // The string is stored as given; null is kept and returned by getMarkup.
        this.markup = markup;
    };
    
    /**
     * <p>An accessor for the cached markup
     * </p>
     * @return the cached markup
     */
    public String
    getMarkup()
    {
        return markup;
    }
}
