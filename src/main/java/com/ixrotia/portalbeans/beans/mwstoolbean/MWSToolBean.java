package com.ixrotia.portalbeans.beans.mwstoolbean;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;

/**
 * An obsolete JSP bean.
 */
public class MWSToolBean extends JSPBean
{
    private static final long serialVersionUID = 1L;
    
    /**
     * @return true
     */
    public boolean isObsolete()
    {
        // Reported as obsolete, yet convertTo() returns the same instance, so conversion leaves it
        // unchanged.
        return true;
    }
    
    
    /**
     * Returns this bean unchanged.
     */
    public PortalBean convertTo()
    {
        return this;
    }

}
