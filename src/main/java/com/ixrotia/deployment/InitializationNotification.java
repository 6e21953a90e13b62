package com.ixrotia.deployment;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An InitializationNotification notifies listeners that following a ComponentManagementServiceProvider 
 * initialization, new ComponentArchives will be available for deployment.  The lists provide 
 * archive IDs that should be immediately considered for undeployment or deployment.
 */
public class InitializationNotification {

    // ===========================================================================   
    // class features 
    // ===========================================================================   

    private List forUndeploy;
    /**
     * Both lists hold archive ID strings and are never reassigned after construction.
     */
    private List forDeploy;
    
    // ===========================================================================   
    // constuctor 
    // ===========================================================================         
       
    /**
     * Create a new InitializationNotification for all archives for the caller
     * @param forUndeploy a List of archive IDs that should be undeployed
     * @param forDeploy a List of archive IDs that should be deployed
     */
    public InitializationNotification(List forUndeploy, List forDeploy) {
        // These are read-only views, not copies. Later changes the caller makes to the original
        // lists show through, and a null list throws NullPointerException here.
        this.forUndeploy = Collections.unmodifiableList(forUndeploy);
        this.forDeploy = Collections.unmodifiableList(forDeploy);
    }
    
    // ===========================================================================       
    // interface methods 
    // ===========================================================================   
    
    /**
     * Get a read only Iterator over the archive IDs to undeploy
     * @return an Iterator of String
     */
    public Iterator archiveIDsForUndeploy() {
        // Calling remove on this iterator throws UnsupportedOperationException because the list is
        // an unmodifiable view.
        return forUndeploy.iterator();
    }
    
    /**
     * Get a read only Iterator over the archive IDs to deploy
     * @return an Iterator of String
     */
    public Iterator archiveIDsForDeploy() {
        return forDeploy.iterator();
    }
    
}
