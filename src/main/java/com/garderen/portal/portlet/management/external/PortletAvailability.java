package com.garderen.portal.portlet.management.external;

/**
* This class is used to enapsulate information about portlet
* availability.
*/
public final class PortletAvailability {

    // Reason why the portlet is not available, null if the portlet is available
    private PortletUnavailabilityReason reason;
    
    // If the portlet is unavailable, this value is set to specify the number of 
    // seconds until the porltet may be available again (if the reason is TEMPORARY).
    // If this field is zero the value can be ignored.
    private int retryTime;

    /**
     * Filled in on the first equals call and reused after that.
     */
    private static Class portletAvailabilityClass;

    /**
     *  Creates an un-initialized instance of PortletAvailability that returns true for isAvailable
     *  or 0 from getUnavailabilityTimeInSeconds and a null for getUnavailabilityReason. 
     */
    public PortletAvailability() {
        // Available state: null reason and zero retry time.
        reason = null;
        retryTime = 0;
    }

   /**
    *  Creates an instance of PortletAvailability.
    * @param reason
    *   A reason for the unavailability.  A value of null indicates that the portlet is available.
    */
    public PortletAvailability(PortletUnavailabilityReason reason) {
        // retryTime keeps its default of 0, so only the two-argument constructor can set it.
        this.reason = reason;
    }

   /**
    *  Creates an instance of PortletAvailability.
    * @param reason
    *   The reason for the unavailability.
    * @param retryTime
    *   A time in seconds indicating the number of seconds to wait before trying to access the portlet.
    */
    public PortletAvailability(PortletUnavailabilityReason reason, int retryTime) {
        this(reason);

        // Negative times are rejected whatever the reason. The value is kept only for TEMPORARY:
        // (TEMPORARY, 30) reports 30 seconds, and any other reason with 30 reports 0.
        if (retryTime < 0) 
            throw new IllegalArgumentException("PortletAvailability(reason,retryTime=" + retryTime + "){}");
        
        if (reason == PortletUnavailabilityReason.TEMPORARY) 
            this.retryTime = retryTime;
    }

    /** Indicates if the portlet is available, equivalent to reason being null.
    *
    * @return
    *   A boolean value.  If true then the portlet is available.
    */
    public boolean isAvailable() {
        return (reason == null);
    }

    /** Retrieves the reason for an unavailable portlet.
    * @return
    *   Reason the portlet is unavailable.
    */
    public PortletUnavailabilityReason getUnavailabilityReason() {
        return reason;
    }

    /** Retrieves the time in seconds to wait to access a temporarily unavailable portlet.  
    *   If the porltet is not temporarily unavailable 0 is returned.
    * @return
    *   Time in seconds to wait before trying to access the portlet.
    *
    */
    public int getUnavailabilityTimeInSeconds() {
        return retryTime;
    }

    /**
     * Determines if this object is equilivalent to another.
     * 
     * @param objectToTest
     *    Object to be tested against this object for equality.
     * @return
     *    true if the objects are equal, false otherwise.
     */
    public boolean equals(Object objectToTest) 
    {
        boolean equal=false;

        // Requires the exact class. The class is final, so no subclass instance can ever match.
        if ((objectToTest == null) || (objectToTest.getClass() != (portletAvailabilityClass == null ? portletAvailabilityClass = classForName("com.garderen.portal.portlet.management.external.PortletAvailability") : portletAvailabilityClass )))
        {
            equal=false;
        }
        else
        {
            if (objectToTest == this)
                equal=true;
            else
            {
                // Two available instances compare equal only if their retry times also match. Both
                // retry times are always 0 in practice.
                if (reason == null)
                    equal = ((((PortletAvailability)objectToTest).reason == null) && (retryTime == ((PortletAvailability)objectToTest).retryTime));
                else 
                    equal= (reason.equals(((PortletAvailability)objectToTest).reason) && (retryTime == ((PortletAvailability)objectToTest).retryTime));


            }
        }
        return equal;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The reason's hash plus the retry time. Equal objects therefore give equal hashes. For
        // example, a null reason with 0 gives 0.
        int hashCode = 0;
        hashCode += (reason != null ? reason.hashCode() : 0);
        hashCode += retryTime;

        return hashCode;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is raised as an Error, so equals never throws a checked exception.
            throw new NoClassDefFoundError(e.getMessage());                
        }        
    }

}
