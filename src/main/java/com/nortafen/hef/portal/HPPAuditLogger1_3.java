package com.nortafen.hef.portal;

import com.nortafen.hef.util.logging.audit.Constants;
import com.nortafen.hef.util.logging.audit.HEFAuditLogger1_3;

/**
 * HPPAuditLogger1_3 is an extension of HEFAuditLogger1_3.
 * It sets the application name to "HorizonWP Physician Portal".
 * See also com.nortafen.hef.util.logging.audit.Constants.
 * <p>
 */
public class HPPAuditLogger1_3
    extends HEFAuditLogger1_3
    implements Constants
{
    
    /**
     * Passes the same fixed application name and source type as HPPAuditLogger, but to the
     * HEFAuditLogger1_3 base.
     */
    public HPPAuditLogger1_3()
    {
        super("HorizonWP Physician Portal",
                Constants.SOURCE_TYPE_APPLICATION_SERVER);
    }
}
