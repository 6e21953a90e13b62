package com.nortafen.hef.portal;

import com.ixrotia.portalbeans.PortalPageContext;

import java.util.logging.Logger;

/**
 * Base class of Patient Search portlet.
 *
 */
public class HPPPatientSearchModule extends HPPPatientTableModule {
    
    private static Logger mLogger = Logger.getLogger(HPPPatientSearchModule.class.getName());
    
    // constructor =================================================================
    
   /**
    * @param bean the portal module bean.
    * @param pc the PortalPageContext.
    * @param jspFilename The jsp filename for the current container.
    */
    public HPPPatientSearchModule(PortalModuleBean bean, PortalPageContext pc, String jspFilename) {
        
        // Adds nothing of its own. Column defaults come from
        // HPPPatientTableModule.getDefaultColumnPreferences, and everything else from the base
        // classes.
        super(bean, pc, jspFilename);
     
    }
}
