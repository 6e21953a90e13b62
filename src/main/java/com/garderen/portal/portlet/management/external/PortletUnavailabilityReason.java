package com.garderen.portal.portlet.management.external;

/**
 * This class is a simple wrapper for an object that contains <code>public static final</code> members
 * that are the reasons to make a <code>PortletType</code> or <code>PortletInstance</code>
 * unavailable.
 * 
 */
public final class PortletUnavailabilityReason
{
    /**
     * A temporary unavailability reason.
     */
    public static final PortletUnavailabilityReason TEMPORARY = new PortletUnavailabilityReason();

    /**
     * A permanent unavailability reason.
     */
    public static final PortletUnavailabilityReason PERMANENT = new PortletUnavailabilityReason();

    /**
     * An insecure unavailability reason.
     */
    public static final PortletUnavailabilityReason INSECURE = new PortletUnavailabilityReason();

    /**
     * An orphaned unavailability reason.
     */
    public static final PortletUnavailabilityReason ORPHANED = new PortletUnavailabilityReason();
}
