package com.ixrotia.portalbeans.beans.modulesyndicatorbean;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.modulesyndicatorbean.model.SyndicationManager;

/**
 * Obsolete module syndicator bean. Converting it removes any remaining syndication data.
 */
public class ModuleSyndicationBean extends JSPBean
{

    /**
     * Fixed version; changing it breaks reading beans serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @return true
     */
    public boolean isObsolete()
    {
        // Always obsolete, so the portal converts the bean through convertTo.
        return true;
    }

    /**
     * Cleans all existing syndication data stored in the MetaStore, so that it is not just inaccessible but removed.
     *
     * @return This instance of module syndicator bean
     */
    public PortalBean convertTo() {
        // Deletion runs on every conversion and returns the same instance rather than a
        // replacement.
        SyndicationManager.cleanStorage();
        return this;
    }

}
