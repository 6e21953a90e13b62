package com.ixrotia.deployment;

import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;

import javax.naming.NamingException;

/**
 * The AbstractDeploymentContext is a helper class used to implement the deployment context. It specifies 
 * the default absolute paths of the various deployment directories.
 *
 */
public abstract class AbstractDeploymentContext implements DeploymentContext 
{
    /**
     * Variables: File object referencing the WebApplication root path.  String paths representing the various web deployment paths.
     */
    private File webAppDir;
    private String jarRoot;
    private String classRoot;
    private String webRoot;

    /**
     * Builds all paths once, from the web app root found by a naming lookup. A failed lookup
     * becomes an IllegalStateException, so no context exists without that environment.
     */
    public AbstractDeploymentContext()
    {
        //assign the webapp directory
        try
        {
            PortalInitialContext ctx = new PortalInitialContext();
            // The cast throws ClassCastException if the bound object is of another type.
            ExternalWebAppEnvironment env = 
                (ExternalWebAppEnvironment)ctx.lookup("com.garderen.portal.config.WebAppEnvironment");
            this.webAppDir = env.getRootDirectory();
        }
        catch(NamingException ne)
        {
            // Only the text of the naming failure is kept; the exception itself is not attached as
            // the cause.
            throw new IllegalStateException("WebApp Environment is not available: " + ne.toString());      
        }

        //initialize the default paths 
        this.webRoot = this.webAppDir.getAbsolutePath();
        // Both subpaths resolve under the web app root, e.g. a root of /srv/app gives
        // /srv/app/WEB-INF/lib and /srv/app/WEB-INF/classes.
        this.jarRoot = new File(this.webAppDir, "WEB-INF/lib").getAbsolutePath();
        this.classRoot = new File(this.webAppDir, "WEB-INF/classes").getAbsolutePath();     
    }

    /**
     * Gets the deployment path for jsp files. For ability to override the setting for specific case, child classes should implement their own function
     * 
     * @return root jsp deployment path to be used by this DeploymentContext
     */
    public abstract String getJSPRootDeploymentPath();

    /**
     * Gets the deployment path for jar directory (WEB-INF/lib by default). For ability to override the setting for specific case, child classes should implement their own function
     * 
     * @return root jar deployment path to be used by this DeploymentContext
     */
    public String getJARRootDeploymentPath()
    {
        return this.jarRoot;
    }

    /**
     * Gets the base deployment path for class resources (WEB-INF/classes by default). For ability to override the setting for specific case, child classes should implement their own function
     * 
     * @return the path of the class directory
     */
    public String getClassRootDeploymentPath()
    {
        return this.classRoot;
    }

    /**
     * Gets the additional deployment path for specific component. This enables ability of components to define additional deployment paths. For ability to override the setting for specific case, child classes should implement their own function
     * 
     * @param componentName name of the component to be used when constructing the deployment path
     * @return the base deployment path for miscellaneous resources
     */
    public abstract String getMiscDeploymentPath(String componentName);

    /**
     * Gets the deployment path for web root directory. For ability to override the setting for specific case, child classes should implement their own function
     * 
     * @return the base deployment path for root web directory
     */   
    public abstract String getWebRootDeploymentPath();


    /**
     * Gets the overall default deployment path for this DeploymentContext instance. For ability to override the setting for specific case, child classes should implement their own function
     * 
     * @return default deployment path provided by this DeploymentContext instance
     */
    public String getDefaultDeploymentPath()
    {
        // The web app root captured in the constructor.
        return this.webRoot;
    }

    /**
     * Gets the absolute filesystem path of the web application.
     * 
     * @return the absolute path of the web application
     */
    protected String getAbsoluteJSPRootPath() 
    {
        // Gives the same value as getAbsoluteWebAppRootPath; JSP paths are resolved against the
        // web app root itself.
        return this.webAppDir.getAbsolutePath();
    }

    /**
     * Gets the absolute filesystem path of the web application
     * @return the absolute path of the web application
     */
    protected String getAbsoluteWebAppRootPath() {
        return this.webAppDir.getAbsolutePath();
    }
}
