/*
 * Static checks for portlet input: a length test on the trimmed string, and an assertion helper
 * that logs the failure message as an error and returns the condition instead of throwing.
 */
package com.garderen.portal.portlet.management.internal.implementation.util;

import com.garderen.portal.log.LogWrapper;

public final class PortletAssertion
{

    private static final LogWrapper LOG =
        new LogWrapper(PortletAssertion.class,
            "com.garderen.portal.portlet.management.internal.implementation.util");

    public static boolean isIgnWhspLenValid(String string,
        int len, boolean mustEqual)
    {
        int ignWhspLen;
    
        // A null string counts as length -1, failing both tests for any len of zero or more; "  ab
        // " trims to 2, which passes for len 2 with mustEqual and for len 5 without it.
        ignWhspLen = (string == null) ? -1 : string.trim().length();
    
        boolean areLengthsEqual = (ignWhspLen == len);
        boolean withinAcceptableRange = (ignWhspLen >= 0) && (ignWhspLen <= len);
    
        return mustEqual ? areLengthsEqual : withinAcceptableRange;
    }
    
    public static boolean assertion(boolean condition, String failmessage)
    {
        if (failmessage == null)
        {
            throw new NullPointerException("PortletAssertion.assertion" +
                "(boolean,failmessage=NULL){}");
        }
    
        if (!condition)
        {
            LOG.error(failmessage);
            return false;
        }
        return true;
    }
}
