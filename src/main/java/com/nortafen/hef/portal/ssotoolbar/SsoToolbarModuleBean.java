/*
 * Portal bean for the SSO toolbar that fills in default `MODULE_CLASS` and `SERVICE_CONFIG` custom
 * properties before the parent initialises, so the parent creates `SsoToolbarModule` with the
 * "portal" service configuration unless these are set otherwise.
 */
package com.nortafen.hef.portal.ssotoolbar;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.PortalModuleBean;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;

public class SsoToolbarModuleBean extends PortalModuleBean {
    private static Logger mLogger = Logger.getLogger(SsoToolbarModuleBean.class.getName());
    boolean initDone = false;

    /**
     * Returns null after logging when the parent lookup throws, so callers must handle a missing
     * view.
     */
    public PortalBeanView getView(PortalPageContext pageContext) {
        PortalBeanView pbv = null;
        try {
            pbv = super.getView(pageContext);
        } catch (Exception e) {
            mLogger.severe("Could not find PortalBeanView!" + e.toString());
            e.printStackTrace();
        }
        return pbv;
    }

    /*
     *       --init(ServletConfig)
     */
    public void init(ServletConfig config) {
        initDone = true;
        // Both defaults are written before `super.init`, so the parent reads the filled-in values.
        initModuleClass();
        String serviceConfig = getProperty("SERVICE_CONFIG");
        if (serviceConfig == null) {
            serviceConfig = "portal";
            setProperty("SERVICE_CONFIG", serviceConfig);
            mLogger.fine("SERVICE_CONFIG custom property for the module was not set. Setting to \"" + serviceConfig + "\"");
        }
        super.init(config);
    }

    protected void initModuleClass() {
        String moduleClassName = getProperty("MODULE_CLASS");
        // Only an unset property is replaced; an existing value is kept as configured.
        if (moduleClassName == null) {
            moduleClassName = "com.nortafen.hef.portal.ssotoolbar.SsoToolbarModule";
            setProperty("MODULE_CLASS", moduleClassName);
            mLogger.fine("MODULE_CLASS custom property for the module was not set. Setting to \"" + moduleClassName + "\"");
        }
    }
}
