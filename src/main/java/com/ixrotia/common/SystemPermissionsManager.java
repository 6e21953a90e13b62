/*
 * Keeps one process-wide manager, created on first use, that hands out the permission context for
 * the fixed system identifier and keeps it in step through the broadcaster service. Building the
 * manager registers a listener for the reload event. Saving a context sends that event, and every
 * listener registered for it replaces its cached context with a freshly fetched one. The catalog
 * behind the context is static, built once, and shared by all instances.
 */
package com.ixrotia.common;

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

public class SystemPermissionsManager {

  /**
   * ownClassCache has no initializer and static fields initialize in textual order, so it is still
   * null here and classForName supplies the class.
   */
  private static final LogWrapper LOG = new LogWrapper(SystemPermissionsManager.ownClassCache == null ? (SystemPermissionsManager.ownClassCache = classForName("com.ixrotia.common.SystemPermissionsManager")) : SystemPermissionsManager.ownClassCache, "com.ixrotia.common");
  private static PermissionCatalog permissionCatalog = null;
  private PermissionContext permissionContext = null;
  static SystemPermissionsManager manager;

  public static final String SYSTEM_PERMISSION_IDENTIFIER = "epi:system_permission:epi";

  private BroadcastListener listener = null;

  static final String RELOAD_SYSTEM_PERMISSIONS = "reload_system_permissions";

  /**
   *  Returns the default SystemPermissions manager instance
   */
  public static synchronized SystemPermissionsManager getInstance() {
    // If the constructor throws, the error is logged, manager stays null and null is returned; the
    // next call tries again.
    if (null == manager) {
      try {
        manager = new SystemPermissionsManager();
      } catch (Exception e) {
        LOG.error("ERROR getting default SystemPermissionsManager manager.", e);
      }
    }
    return manager;
  }

  private synchronized void installListener() {
    // listener is assigned only after addListener succeeds, so a failed registration leaves it
    // null.
    if (listener != null) {
    	return;
    }
    try {
      Broadcaster b = getBroadcaster();
      BroadcastListener l = new BroadcastListener() {
        public void broadcastReceived(BroadcastEvent ev) {
          try {
            // The cast expects a StringEvent; any other event type throws here and is logged
            // below. The event's arguments are only logged, so every event under this name
            // triggers a reload.
            StringEvent event = (StringEvent) ev;
            String eventType = event.getEventType();
            String arg = event.getArg();
            LOG.debug("SystemPermissionsManager got event: " + eventType +
                " " + arg);
            PermissionsManager permissionsManager = PermissionsManager.getInstance();
            // Writes to the enclosing instance, replacing its cached context with a fresh fetch.
            SystemPermissionsManager.this.permissionContext = permissionsManager.getPermissionContext(SystemPermissionsManager.getPermissionCatalog(),SystemPermissionsManager.SYSTEM_PERMISSION_IDENTIFIER,SystemPermissionsManager.SYSTEM_PERMISSION_IDENTIFIER);
          } catch (Exception e) {
            LOG.error("exception while handling event", e);
          }
        }
      };
      b.addListener(RELOAD_SYSTEM_PERMISSIONS, l);
      listener = l;
    } catch (BroadcasterException e) {
      LOG.error("listener not installed due to exception", e);
    }
  }

  private static Broadcaster getBroadcaster() throws BroadcasterException {
    ServiceManager s = ServiceManager.getServiceManager("broadcaster");
    Broadcaster b = (Broadcaster) s.getDefaultService();
    // A missing default service becomes a BroadcasterException, which callers here log instead of
    // rethrowing.
    if (b != null) {
      return b;
    } else {
      throw new BroadcasterException("can't get broadcaster service");
    }
  }

  public PermissionContext getPermissionContext() {
  	// The context is fetched on first call and cached until a reload event replaces it.
  	if ( this.permissionContext == null ) {
  		PermissionsManager permissionsManager = PermissionsManager.getInstance();
  		this.permissionContext =
  			permissionsManager.getPermissionContext(getPermissionCatalog(),SYSTEM_PERMISSION_IDENTIFIER,SYSTEM_PERMISSION_IDENTIFIER);
  	}
  	return this.permissionContext;
  }

  public void savePermissionContext(PermissionContext context) {
    // Saving comes first so receivers of the event reload the saved state; if sending fails, the
    // save still stands but other listeners keep their current context.
    context.save();
    try {
      Broadcaster b = getBroadcaster();
      b.send(new StringEvent(RELOAD_SYSTEM_PERMISSIONS, RELOAD_SYSTEM_PERMISSIONS));
    } catch (BroadcasterException e) {
      LOG.error("SystemPermissionsManager save context message not sent", e);
    }
  }

  protected SystemPermissionsManager() {
    installListener();
  }

  public static synchronized PermissionCatalog getPermissionCatalog() {
    // Runs under the class lock, so the catalog is built and filled once.
    if ( permissionCatalog == null ) {
      permissionCatalog = new GenericPermissionCatalog(SYSTEM_PERMISSION_IDENTIFIER);
      ((GenericPermissionCatalog) permissionCatalog).add("sys.admn.add_users","Can Add Users","Can add users to system.",false);
      ((GenericPermissionCatalog) permissionCatalog).add("sys.admn.add_groups","Can Add Groups","Can add groups to system.",false);
      ((GenericPermissionCatalog) permissionCatalog).add("sys.admn.add_pages","Can Add Pages","Can add pages to system.",false);
      ((GenericPermissionCatalog) permissionCatalog).add("sys.admn.add_styles","Can Add Styles","Can add styles to system.",false);
    }
    return permissionCatalog;
  }

  static Class ownClassCache;

  // Looks up a class by name for the LOG initializer.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
