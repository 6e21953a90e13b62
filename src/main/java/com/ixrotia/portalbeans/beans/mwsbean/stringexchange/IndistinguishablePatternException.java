package com.ixrotia.portalbeans.beans.mwsbean.stringexchange;

/**
 * An exception that indicates a pattern has been repeated for addMapping
 */
public class IndistinguishablePatternException extends Exception
{
    /**
     * Standard constructor
     */
    public IndistinguishablePatternException()
    {
    }
    
    /**
     * Constructor with customized message
     * 
     * @param s - the exception's message
     */
    public IndistinguishablePatternException(String s)
    {
        // Thrown by addMapping and addSubMatch when one pattern is a prefix of another.
        super(s);
    }

}
