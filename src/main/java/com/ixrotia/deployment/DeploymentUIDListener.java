/*
 * Registers itself with the UID registry for the given UID types. When a UID of one of those types
 * is deregistered, it finds the component archives matching that type and UID and gets rid of
 * them. Menu and menu-item UIDs are looked up under one shared descriptor type. Deployed archives
 * go through the deployment manager's remove. Others are deleted from storage by archive ID.
 * Registration events are ignored, and deployment errors are logged rather than thrown.
 */
package com.ixrotia.deployment;

import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements UIDRegistrationListener to hook into component deletions and delete matching deployed archives
 */
public class DeploymentUIDListener implements UIDRegistrationListener {
    
    /**
     * The named class is resolved once and cached in the static field. If it cannot be found,
     * classForName throws NoClassDefFoundError, which fails class initialization.
     */
    private static final LogWrapper LOG = new LogWrapper(DeploymentUIDListener.abstractComponentResourceClass == null ? 
            (DeploymentUIDListener.abstractComponentResourceClass = classForName("com.ixrotia.deployment.AbstractComponentResource")) : DeploymentUIDListener.abstractComponentResourceClass
        ,"com.ixrotia.deployment");
    static Class abstractComponentResourceClass;
    
	/**
	 * Constructor
	 */
	public DeploymentUIDListener(Set types) {
        Iterator i = types.iterator();
        while (i.hasNext()) {
            // Each element must be a String, or a ClassCastException stops registration partway
            // through.
            String type = (String)i.next();
            UIDRegistry.getInstance().addUIDRegistrationListener(type, this);
        }
	}

	public DeploymentUIDListener(String type) {
        UIDRegistry.getInstance().addUIDRegistrationListener(type, this);
	}

    public void uidRegistered(UIDRegistrationEvent evt) {
	} 
    
	
   public void uidDeregistered(UIDRegistrationEvent evt) {
       // Events lacking a type or UID are dropped, since no descriptor can be built from them.
       if (evt == null || evt.getUIDType() == null || evt.getUID() == null) {
           return;
       }
       DescriptorID did = null;
       // special handling for menuitems
       if (evt.getUIDType().equals("Menus") || evt.getUIDType().equals("MenuItems")) {
           // Both "Menus" and "MenuItems" UIDs map to the same descriptor type.
           did = new DescriptorID("Menuitem File Assets",evt.getUID());
       }else {
           did = new DescriptorID(evt.getUIDType(),evt.getUID());
       }
       try {
           List archives = 
               ComponentDeploymentManager.getInstance().getMatchingComponentArchives(did);
           for (Iterator i = archives.iterator();
                  i.hasNext(); ) {
                   AbstractComponentArchive archive = (AbstractComponentArchive)i.next();
                   // A deployed archive is undeployed through the manager; an undeployed one only
                   // has its stored record deleted.
                   if(archive.isDeployed()){
                       ComponentDeploymentManager.getInstance().remove(archive);
                   }else {
                       DeploymentDBAgent.deleteArchive(archive.getArchiveID());
                   }
           }
       } catch (DeploymentException ex) {
           // Because the catch sits outside the loop, one failure skips all remaining archives.
           LOG.error("Deployment Error", ex);
    	}
	} 
   
   static Class classForName(String className) {
   	try {
   		return Class.forName(className);
   	} catch (ClassNotFoundException e) {
   		// Turns the checked lookup failure into an error so it can be used in a static
   		// initializer.
   		throw new NoClassDefFoundError(e.getMessage());
   	}
   }


}
