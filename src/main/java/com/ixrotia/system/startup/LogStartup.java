/*
 * Sets up logging from the portal system's properties. It adds config and log directory paths
 * under the install directory, plus a server id when the environment has a node name, then logs a
 * startup banner with the installed version. Both setters must run before initializeLogging, which
 * dereferences both fields.
 */
package com.ixrotia.system.startup;

import com.ixrotia.common.Installation;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.Log;

import java.io.File;
import java.util.Properties;

public class LogStartup
{

    private ExternalWebAppEnvironment env;

    private PortalSystem portalSystem;

    public void initializeLogging()
    {
        // The portal properties become the defaults of a new Properties object, so the puts below
        // do not change the portal system's own set.
        Properties props = new Properties(portalSystem.getProperties());
        props.put("config.path", props.getProperty("com.garderen.portal.installdir.path")
                                 + File.separator + File.separator + "config" + File.separator);
        props.put("log.path", props.getProperty("com.garderen.portal.installdir.path")
                              + File.separator + File.separator + "logs" + File.separator);
        if(env.getAppServerNodeName() != null)
        {
            props.put("server.id", env.getAppServerNodeName());
        }
        Log.initClass(props,new String[]{"## Starting Logging ##"});
        final String version = Installation.getVersion();
        Log.info(getClass(),"com.ixrotia.system.startup","## Vignette Portal System Startup: "+version);
    }

    public void setEnvironment(ExternalWebAppEnvironment env)
    {
        this.env = env;
    }

    public void setPortalSystem(PortalSystem portalSystem)
    {
        this.portalSystem = portalSystem;
    }
}
