package com.ixrotia.portalbeans;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.permission.GenericPermissionCatalog;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * This class manages Permission Contexts, much like the PortalBeanManager does.
 *
 * We create and manage a hash of module palette ID -> permission context.
 *
 * In addition, we will be listening for "reload_module_palette_contex" messages.
 * When we get one, we load the permission context for the given ID and
 * stick it in the permission context hash.
 *
 * refresh() reloads the descriptors, adding contexts for new descriptors
 * and dropping those of removed ones.
 * savePermissionContext() saves a context and broadcasts the reload message.
 *
 * @see com.ixrotia.permission.PermissionContext
 */
public class ModulePaletteManager {

    private static final LogWrapper LOG = new LogWrapper(ModulePaletteManager.class, "com.ixrotia.portalbeans");

	/**
	 * Shared by all instances and built on first use in getPermissionCatalog.
	 */
	private static PermissionCatalog permissionCatalog = null;
	
	/**
	 * Stores context for each portlet palette.
	 */
	private Hashtable permissionContexts; // (String descriptorID -> PermissionContext pc)


    /**
     * Stays null if the constructor throws; getInstance then returns null and tries again on the
     * next call.
     */
    static ModulePaletteManager manager;

	public static synchronized ModulePaletteManager getInstance() {
		if (null == manager) {
			try {
				manager = new ModulePaletteManager();
			} catch (Exception e) {
				LOG.error("ERROR getting default ModulePalette manager.", e);
			}
		}
		return manager;
	}

    private BroadcastListener listener = null;

    private synchronized void installListener() {

        // Installs at most once; on a broadcaster error listener stays null.
        if (listener != null) {
            return;
        }

        try {

            Broadcaster b = getBroadcaster();
            BroadcastListener l = 
                new BroadcastListener() {
                        public void broadcastReceived(BroadcastEvent ev) {
                            try {
                                // A non-StringEvent fails the cast and is logged like any other
                                // failure, without stopping later events.
                                StringEvent event = (StringEvent) ev;
                                String eventType = event.getEventType();
                                String arg = event.getArg();
                                
                                LOG.debug("ModulePaletteManager got event: " + 
                                          eventType + " " + arg);
                                
                                if (RELOAD_MODULE_PALETTE_CONTEXT.equals(eventType)) {
                                    
                                    String id = arg;
                                    PermissionContext context = 
                                        getOrMakePermissionContext(id);
                                    // Replaces the cached context with a freshly loaded one. A
                                    // null context makes Hashtable.put throw, which the catch
                                    // below logs.
                                    permissionContexts.put(id, context);
                                }
                            } catch (Exception e) {
                                LOG.error("exception while handling event", 
                                                  e);
                            }
                        }
                    };
            
            b.addListener(RELOAD_MODULE_PALETTE_CONTEXT, l);
            listener = l;

        } catch (BroadcasterException e) {
            LOG.error
               ("listener not installed due to exception", e);
        }
    }

    private static Broadcaster getBroadcaster() throws BroadcasterException {
		ServiceManager s = ServiceManager.getServiceManager("broadcaster");
        
		Broadcaster b = (Broadcaster) s.getDefaultService();

        if (b != null) {
            return b;
        }
        
        throw new BroadcasterException
            ("can't get broadcaster service");        
    }

    /**
     * maintain cache!
     */
    public void refresh() {
		reloadPaletteContexts();
	}

	/**
	 * Gets the permission context for a descriptor.  If the permission context
     * has not been created yet, a new context will be made and returned.
	 * @return   the permission context
	 */
	public PermissionContext getPermissionContext(String descriptorID) {

        PermissionContext context = 
            (PermissionContext) permissionContexts.get(descriptorID);
        
		// A cache miss fetches a context but does not store it.
		if (context == null) {
            return getOrMakePermissionContext(descriptorID);
        } else {
            return context;
        }
	}

	/**
	 * Saves the permission context and broadcasts a message to reload it.
	 * @param context  The permission context that contains the new context info
	 */
	public void savePermissionContext(PermissionContext context) {
        // Saved before broadcasting so listeners reload the stored version; if the broadcast fails
        // the save still stands.
        context.save();
        
        try {
            
            Broadcaster b = getBroadcaster();
            b.send(new StringEvent(RELOAD_MODULE_PALETTE_CONTEXT, 
                                   context.getObjectID()));

        } catch (BroadcasterException e) {
            LOG.error("ModulePalette save context message not sent: Context id = " + 
                           context.getObjectID(), e);
        }
    }

	/**
	 * Reloads the descriptors, creates permission contexts for new
	 * portlet palettes and removes those whose descriptors are gone.
	 */
	private void reloadPaletteContexts() {

		PortalBeanDescriptor.loadOrForceLoad();

		Enumeration descriptors = PortalBeanDescriptor.getUserBeanDescriptorEnum();

        // Used as a set of the current descriptor IDs for the pruning pass below.
        Hashtable keyHash = new Hashtable();

		PermissionsManager permissionsManager = PermissionsManager.getInstance();
        
		while (descriptors != null && descriptors.hasMoreElements()) {

			PortalBeanDescriptor descriptor = (PortalBeanDescriptor) descriptors.nextElement();

            keyHash.put(descriptor.getDescriptorID(), descriptor.getDescriptorID());
            
			// Existing contexts are kept; only IDs not yet cached get a new one.
			if (!permissionContexts.containsKey(descriptor.getDescriptorID()) ) {

				PermissionCatalog catalog = getPermissionCatalog();
				PermissionContext permissionContext = 
                    permissionsManager.getPermissionContext(
                        catalog, MODULE_PALETTE_OBJECT_TYPE, 
                        descriptor.getDescriptorID());

				// A null context makes Hashtable.put throw NullPointerException out of refresh.
				permissionContexts.put(descriptor.getDescriptorID(), permissionContext);

			}			

		}

        // Removing entries during this enumeration does not throw, since Hashtable enumerations
        // are not fail-fast.
        Enumeration keys = permissionContexts.keys();
        
        while (keys != null && keys.hasMoreElements()) {
            
            String key = (String) keys.nextElement();
            
            if (!keyHash.containsKey(key)) {

                permissionContexts.remove(key);

            }
        }                  
	} 

	/**
	 * Constructor always creates permission contexts for each 
	 * portlet palette.
	 */
	protected ModulePaletteManager() {
		// Contexts are built before the listener is installed, so a reload event never finds
		// permissionContexts null.
		createPermissionContexts();
        installListener();
	}

    /**
     * Gets the permission context for a given descriptorID.  If the
     * context hasn't been created, a new one is created and returned.
     */
    protected PermissionContext getOrMakePermissionContext
        (String descriptorID) {

		PermissionsManager permissionsManager = PermissionsManager.getInstance();
        PermissionCatalog catalog = getPermissionCatalog();
        PermissionContext permissionContext = 
            permissionsManager.getPermissionContext(
                catalog, MODULE_PALETTE_OBJECT_TYPE, descriptorID);
        
        // A null context is only logged and is returned to the caller.
        if (permissionContext == null) {
			LOG.info("ERROR: Cannot make permissionContext in ModulePalette manager [descriptorID=" + descriptorID + "].");
		}

        return permissionContext;
    }

	private void createPermissionContexts() {

		permissionContexts = new Hashtable();

		Enumeration descriptors = PortalBeanDescriptor.getDescriptorEnum();
        
		PermissionsManager permissionsManager = PermissionsManager.getInstance();

		while (descriptors != null && descriptors.hasMoreElements()) {

			PortalBeanDescriptor descriptor =
                (PortalBeanDescriptor) descriptors.nextElement();

			PermissionCatalog catalog = getPermissionCatalog();
			PermissionContext permissionContext = 
                permissionsManager.getPermissionContext(
                    catalog, MODULE_PALETTE_OBJECT_TYPE, descriptor.getDescriptorID());
			permissionContexts.put(descriptor.getDescriptorID(), permissionContext);
		}
	} 

    /**
     * Retrieves the PermissionCatalog, which is a listing of all possible permissions.
     * 
     * @return   The PermissionCatalog for this object type
     */
    public PermissionCatalog getPermissionCatalog() {
        synchronized (ModulePaletteManager.class) {
        if (permissionCatalog == null) {
            permissionCatalog = new GenericPermissionCatalog(MODULE_PALETTE_OBJECT_TYPE);
            ((GenericPermissionCatalog)permissionCatalog).add("sys.admn.can_add", "Can Add", "Can add an instance of this Module", false);
        }
        return permissionCatalog;
        }
    }



	static public final String MODULE_PALETTE_OBJECT_TYPE = "epi:module_palette:epi";

    /**
     * Sender and listener both use this constant, so the event name matches as spelled.
     */
    static final String RELOAD_MODULE_PALETTE_CONTEXT = "reload_module_palette_contex";

}
