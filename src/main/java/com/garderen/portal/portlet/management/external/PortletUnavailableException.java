package com.garderen.portal.portlet.management.external;

/**
 * This exception is thrown whenever a portlet attempts to be used
 * when its <code>PortletAvailability</code> is not <code>AVAILABLE</code>.
 * This is an immutable object.
 * 
 */
public final class PortletUnavailableException extends PortletException
{
    private PortletAvailability availability;

    /**
    * @param availability the portlet availability that is unavailable.
    * @param message the error message for this exception.
    * @throws NullPointerException if the parameter availability == null.
    */
    public PortletUnavailableException(PortletAvailability availability, String message)
    {
        // Java requires the superclass call first, so the null check follows it. The half-built
        // exception is discarded when the check throws.
        super(message);
        if(availability == null)
            throw new NullPointerException("PortletUnavailableException.PortletUnavailableException" +
                "(PortletAvailability=NULL,String){}");
        // Never null once construction succeeds. There is no setter, so the value is fixed.
        this.availability = availability;
    }

    /**
    * @param availability the portlet availability that is unavailable.
    * @param prevException the previous exception that caused this
       <code>PortletException</code>.
    * @throws NullPointerException if the parameter availability == null.
    */
    public PortletUnavailableException(PortletAvailability availability, Exception prevException)
    {
        // Same rule as the message constructor: availability is checked after super and must not
        // be null.
        super(prevException);
        if(availability == null)
            throw new NullPointerException("PortletUnavailableException.PortletUnavailableException" +
                "(PortletAvailability=NULL,String){}");
        this.availability = availability;
    }

    /**
    * @return PortletAvailability the portlet availability that is unavailable. 
    */
    public PortletAvailability getPortletAvailability()
    {
        return availability;
    }
}
