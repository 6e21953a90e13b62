package com.garderen.portal.config.internal;

import com.garderen.portal.config.external.ExternalPortalSystem;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.servlet.ServletContext;

/**
 * This class is used to define required settings that must be initialized at startup and available in the System. These are services meant to provide understanding of the webapp location within the server (file system, servlet engine deployment structure), and services to help determine the
 * structure of the application server.
 */
public class WebAppEnvironmentImpl extends ExternalWebAppEnvironment {
    private static final String WEBLOGIC_SERVER_PROPERTY = "weblogic.Name";

    private static final String WEBSPHERE_SERVER_PROPERTY = "com.ibm.websphere.servlet.application.host";

    /**
     * Indicates the {@link ExternalPortalSystem} to extract properties from for use in determining the WebApp Real-file-system location and portal server version.
     */
    private ExternalPortalSystem portalSystem;

    /**
     * The {@link ServletContext} that this environment is operating under. May or may not be available.
     */
    private ServletContext servletContext;

    /**
     * Stores the name of the node that this application server is running under.
     */
    private String appServerNodeName;

    /**
     * The {@link File} pointing to the root directory representing the webapp.
     */
    private File rootDirectory;

    /**
     * Flag that indicates whether this environment is running under a servlet container, if true: a servlet context could exist (and should).
     */
    private boolean runningInServer;

    /**
     * The name of the system property that stores the path the webapp's root directory in the case of no servlet container.
     */
    private static final String WEB_APP_DIR_PROPERTY = "com.garderen.portal.webappdir.path";

    /**
     * Stores whether this system was initialized.
     */
    private boolean initialized;

    /**
     * The version of the portal server that roots this webapp.
     */
    private String portalServerVersion;

    /**
     * Throws instead of returning null outside a container, so callers must check
     * isRunningInServer first.
     */
    public ServletContext getServletContext() {
        if (this.runningInServer) {
            return this.servletContext;
        } else {
            throw new IllegalStateException("ServletContext is unavailable if not running in server.");
        }
    }

    public File getRootDirectory() {
        return this.rootDirectory;
    }

    public String getAppServerNodeName() {
        return this.appServerNodeName;
    }

    public String getWebAppPortalServerVersion() {
        return this.portalServerVersion;
    }

    public boolean isRunningInServer() {
        return this.runningInServer;
    }

    /**
     * portalSystem must be set before this. The servlet context is read first because it decides
     * how the root is found. The root must be known before vfn.dat is read and the paths are
     * published.
     */
    public void init() throws IOException, ClassNotFoundException {
        this.servletContext = super.getProvidedServletContext();
        if (this.portalSystem == null) {
            throw new IllegalStateException("PortalSystem was not provided.");
        }
        this.initWebAppRoot();
        this.initWebAppServerVersion();
        this.portalSystem.setProperty("servlets.wwwroot", this.rootDirectory.getAbsolutePath());
        this.portalSystem.setProperty("portalbean.definition.server.dir", new File(this.rootDirectory, "WEB-INF/config/beans/defs").getAbsolutePath());
        this.portalSystem.setProperty(WEB_APP_DIR_PROPERTY, this.rootDirectory.getAbsolutePath());
        // Set only after every step above has succeeded.
        this.initialized = true;
    }

    /**
     * Inside a container, the root is the parent directory of the real path of /index.jsp.
     * getRealPath returns null when the container cannot map it to a file, and then initialization
     * fails.
     */
    private void initWebAppRoot() {
        // First, try to see if we're running in a servlet container.
        if (this.servletContext != null) {
            this.runningInServer = true;
            String servletEngine = this.servletContext.getServerInfo();
            // The container is recognised by a substring of its server info. Other containers
            // leave the node name null.
            if (servletEngine.indexOf("WebLogic") != -1) {
                // It's WebLogic (or WebLogic via Apache).
                // WebLogic has a system property that let's the server know
                // what server instance it is responsible for.
                this.appServerNodeName = System.getProperty(WEBLOGIC_SERVER_PROPERTY);
                if (StringUtils.isEmpty(this.appServerNodeName)) {
                    // Failing that, assume myserver.
                    this.appServerNodeName = "myserver";
                }
            } else if (servletEngine.indexOf("WebSphere") != -1) {
                // It's WebSphere or WebSphere via Apache or IIS or ?.
                // WebSphere exposes a property to the web app that defines
                // the server instance it is running in. We'll use this
                // property if it is available.
                Object attr = this.servletContext.getAttribute(WEBSPHERE_SERVER_PROPERTY);
                // Without this attribute the WebSphere node name stays null.
                if (attr != null) {
                    this.appServerNodeName = attr.toString();
                }
            }
            String path = this.servletContext.getRealPath("/index.jsp");
            if (path != null) {
                File indexFile = new File(path).getAbsoluteFile();
                this.rootDirectory = indexFile.getParentFile();
            } else {
                throw new IllegalStateException("WebApp Path could not be resolved from the servlet context. System should not initialize.");
            }
        } else {
            // It's not running in a servlet container, read the path from the portal properties.
            String path = this.portalSystem.getProperties().getProperty(WEB_APP_DIR_PROPERTY);
            if (path == null) {
                throw new IllegalStateException("WebApp Path was not defined. System should not initialize.");
            } else {
                this.rootDirectory = new File(path);
                if (!this.rootDirectory.exists()) {
                    throw new IllegalStateException("WebApp Path was defined (" + path + "), but does not exist. System should not initialize.");
                }
            }
        }
    }

    private void initWebAppServerVersion() throws IOException, ClassNotFoundException {
        // vfn.dat holds serialized objects, and the version String is the second one. A missing
        // file makes init fail with FileNotFoundException.
        File vfnFile = new File(this.rootDirectory, "WEB-INF/system/vfn.dat");
        FileInputStream fin = new FileInputStream(vfnFile);
        try {
            ObjectInputStream oin = new ObjectInputStream(fin);
            oin.readObject(); // Skip the first stored object; the version follows it.
            this.portalServerVersion = (String) oin.readObject();
        } finally {
            try {
                fin.close();
            } catch (IOException e) {
                // Purposefully left empty.
            }
        }
    }

    public void setPortalSystem(ExternalPortalSystem portalSystem) {
        this.portalSystem = portalSystem;
    }

    public boolean isInitialized() {
        return this.initialized;
    }
}
