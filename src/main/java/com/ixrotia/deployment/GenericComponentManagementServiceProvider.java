/*
 * Supplies deployment behaviour for the single "Generic Component" type. Most hooks do nothing or
 * return fixed values, and both server deployment requests simply call archive.deploy(). For
 * GenericComponentArchive, deploy() comes back to this provider for a context, and
 * getDeploymentContext returns the one Context created with the provider instance, shared by every
 * archive. That Context resolves the JSP and web roots to the same path and resolves other named
 * paths under the installation directory.
 */
package com.ixrotia.deployment;

import com.ixrotia.common.Installation;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Service provider for the generic component type.
 */
public class GenericComponentManagementServiceProvider implements ComponentManagementServiceProvider {

    // ===========================================================================  
    // class features 
    // ===========================================================================  
    
    private DeploymentContext context = new Context();
    
    /**
     * getSupportedComponentTypes returns this array itself, so a caller that changes it changes it
     * for every later caller.
     */
    private static final String[] SUPPORTED_TYPES = new String[] { "Generic Component" };

    // ===========================================================================  
    // interface methods 
    // ===========================================================================     
    
    /**
     * @see ComponentManagementServiceProvider#getSupportedComponentTypes
     */
    public String[] getSupportedComponentTypes() {
        return SUPPORTED_TYPES;
    }

    public int getDeploymentRuleForType(String type) {
        // Returns the same value whatever type is passed.
        return 2;
    }
    
    /**
     * @see ComponentManagementServiceProvider#addConfigurationToNode
     */
    public void addConfigurationToNode(AbstractComponentArchive archive, Node node) throws UnrecognizedNodeException {
        /* does nothing */
    }
 
    public Serializable constructConfigurationFromNode(Node node) throws UnrecognizedNodeException {
        // No configuration object is built from any node.
        return null;
    }

    /**
     * @see ComponentManagementServiceProvider#getDeploymentContext
     */
    public DeploymentContext getDeploymentContext(AbstractComponentArchive archive) {
        // Returns the same Context for every archive argument.
        return context;
    }

    /**
     * @see ComponentManagementServiceProvider#synchronizeResourcesFromEnvironment
     */    
    public void synchronizeResourcesFromEnvironment(AbstractComponentArchive archive) throws ArchiveException {
        // does nothing
    }

    /**
     * @see ComponentManagementServiceProvider#clusterDeploymentRequest
     */
    public void clusterDeploymentRequest(AbstractComponentArchive archive, int stage) throws DeploymentException {
        // does nothing for cluster
    }

    /**
     * @see ComponentManagementServiceProvider#clusterUndeploymentRequest
     */
    public void clusterUndeploymentRequest(AbstractComponentArchive archive, int stage) throws DeploymentException {
        // does nothing for cluster
    }
    
    /**
     * @see ComponentManagementServiceProvider#serverUndeploymentRequest
     */
    public void serverUndeploymentRequest(AbstractComponentArchive archive, int stage) throws DeploymentException {
        // The stage is ignored, and the archive's deploy() runs.
        archive.deploy();
    }
    
    /**
     * @see ComponentManagementServiceProvider#serverDeploymentRequest
     */
    public void serverDeploymentRequest(AbstractComponentArchive archive, int stage) throws DeploymentException {
        // The stage is ignored; for GenericComponentArchive, deploy() fetches this provider's
        // context and passes it to an empty deploy(context).
        archive.deploy();
    }
    
    /**
     * @see ComponentManagementServiceProvider#archiveArrivalNotification(AbstractComponentArchive,List)
     */
    public void archiveArrivalNotification(AbstractComponentArchive archive, List peers) {
        // does nothing
    }

    /**
     * @see ComponentManagementServiceProvider#resourceChangeNotification(AbstractComponentArchive, AbstractComponentResource, int)
     */
    public void resourceChangeNotification(AbstractComponentArchive archive, AbstractComponentResource resource, int action) throws DeploymentException {
    }
    
    /**
     * @see com.ixrotia.deployment.ComponentManagementServiceProvider#getComponentArchive(UniquelyIdentifiable,int,int,String)
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable component, int majorVersion, int minorVersion, String build) throws DeploymentException {
        // No archive is produced for any component or version.
        return null;
    }

    /**
     * @see com.ixrotia.deployment.ComponentManagementServiceProvider#getSupportedDeploymentPhases
     */
    public int getSupportedDeploymentPhases(AbstractComponentArchive archive) {
        // A fixed value returned regardless of the archive.
        return 1;
    }
    
    /**
     * @see com.ixrotia.deployment.ComponentManagementServiceProvider#getDeploymentScope
     */
    public int getDeploymentScope(AbstractComponentArchive archive) {
        // A fixed value returned regardless of the archive.
        return 2;
    }

    // ===========================================================================
    // inner classes
    // ===========================================================================
    
    /**
     * Deployment context rooted at the JSP root and the installation directory
     */        
    private class Context extends AbstractDeploymentContext {
    
        /**
         * These initialisers run when Context is constructed, which happens as the provider
         * instance is created, so the paths stay fixed for that provider's lifetime.
         */
        String jspRoot = super.getAbsoluteJSPRootPath();
        /**
         * The web root reuses the JSP root path.
         */
        String webRoot = jspRoot;
        File rootPath = Installation.getInstallDir();
        
        public String getJSPRootDeploymentPath() {
            return jspRoot;
        }

        public String getMiscDeploymentPath(String name) {
            // The name is resolved against the installation directory; for example "conf" yields
            // the absolute path of a conf entry inside that directory.
            return new File(rootPath, name).getAbsolutePath();
        } 
        
        public String getWebRootDeploymentPath() {
            return webRoot;
        }
    }

}
