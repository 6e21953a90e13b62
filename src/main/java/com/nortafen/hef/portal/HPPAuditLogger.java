package com.nortafen.hef.portal;

import com.nortafen.hef.util.logging.audit.Constants;
import com.nortafen.hef.util.logging.audit.HEFAuditLogger;

/**
 * HPPAuditLogger is an extension of HEFAuditLogger.
 * It sets the application name to "HorizonWP Physician Portal".
 * See also com.nortafen.hef.util.logging.audit.Constants.
 * <p>
 */
public class HPPAuditLogger
    extends HEFAuditLogger
    implements Constants
{
    
    /**
     * Fixes the application name and the application-server source type for every audit entry this
     * logger writes.
     */
    public HPPAuditLogger()
    {
        super("HorizonWP Physician Portal",
                Constants.SOURCE_TYPE_APPLICATION_SERVER);
    }
}
