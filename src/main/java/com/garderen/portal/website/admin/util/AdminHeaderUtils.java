package com.garderen.portal.website.admin.util;

import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.garderen.portal.website.admin.external.component.Component;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;

import java.util.Iterator;
import java.util.List;

/**
 * Stores and reads each site's admin header choice as a component UID in the site setting
 * admin_header_component_uid.
 */
public class AdminHeaderUtils {

   // Constants

   private static final String ADMIN_HEADER_COMPONENT_SITE_SETTING = "admin_header_component_uid";
   /**
    * The server console header is registered with the header type but is kept out of the list of
    * headers that can be chosen for a site.
    */
   private static final String SERVER_CONSOLE_ADMIN_HEADER_COMPONENT_ID = "c_server_console_admin_header";

   // Public AdminHeaderUtils methods

   /**
    * Returns a <code>List</code> of {@link com.garderen.portal.website.admin.external.component.Component} instances
    * that are suitable for use as admin headers.  All header components are those registered as being of type 
    * {@link com.ixrotia.common.ComponentTypes#HEADER_COMPONENT}.
    * <p>
    * Note that the returned list is a new list instance created for each call to this method.  Therefore, it is safe
    * for clients to modify the returned list.
    */
   public static List getAdminHeaderComponents() throws ComponentException {
      // Get the header components out of the registry
      List headerComponents = ComponentRegistry.getInstance().getComponentsByType("VGN:HEADER_COMPONENT_TYPE");
      // Get rid of the server console admin header
      for (Iterator it = headerComponents.iterator(); it.hasNext();) {
         Component component = (Component) it.next();
         // The loop stops at the first match, so at most one entry with this UID is removed.
         if (SERVER_CONSOLE_ADMIN_HEADER_COMPONENT_ID.equals(component.getUID())) {
            // Removal goes through the iterator; removing through the list while iterating would
            // make standard lists throw ConcurrentModificationException.
            it.remove();
            break;
         }
      }
      // The list returned is the registry's result with the server console header removed from it
      // in place.
      return headerComponents;
   }

   /**
    * Returns the admin header component associated with the site argument, or <code>null</code> if there is no admin 
    * header component associated with the site.
    * 
    * @param site The site to get the header component for. Cannot be <code>null</code>.
    * 
    * @throws IllegalArgumentException if the <code>site</code> parameter is <code>null</code> 
    */
   public static Component getAdminHeaderComponent(Site site) throws ComponentException {
      // Check and assign/transform arguments
      if (site == null) {
         // The site is checked before anything else, so a null site never reaches the settings
         // lookup.
         throw new IllegalArgumentException("AdminHeaderUtils.getAdminHeaderComponent: can't get admin header component for a null site!");
      }
      // The ID of the admin header component registered in the site settings
      String adminHeaderComponentID = null;
      // The admin header component registered for the site
      Component adminHeaderComponent = null;
      
      // Grab the setting
      try {
         Settings siteSettings = site.getSettings();
         adminHeaderComponentID = siteSettings.getSetting(ADMIN_HEADER_COMPONENT_SITE_SETTING);
      } catch (Exception e) {
         // Any failure while reading settings, runtime exceptions included, reaches callers as
         // ComponentException.
         throw new ComponentException("Unable to get admin header component site setting.", e);
      }
            
      // If the component ID is not null, then we'll grab the component
      if (adminHeaderComponentID != null) {
         // A stored UID goes to the registry as is; an absent setting skips the lookup and yields
         // null.
         adminHeaderComponent = ComponentRegistry.getInstance().getComponent(adminHeaderComponentID);
      }

      return adminHeaderComponent;
   }
   
   /**
    * Sets the admin header component for the <code>site</code> argument.
    * 
    * @throws IllegalArgumentException if <code>site</code> is <code>null</code> or if <code>component</code> is not
    * <code>null</code> and its component type does not match the header component type
    *
    */
   public static void setAdminHeaderComponent(Site site, Component component) throws ComponentException {
      if (site == null) {
         throw new IllegalArgumentException("site parameter cannot be null");
      }
      // A null component is allowed and clears the setting. A non-null one must carry the same
      // type string that getAdminHeaderComponents lists.
      if (component != null && !"VGN:HEADER_COMPONENT_TYPE".equals(component.getComponentType())) {
         throw new IllegalArgumentException("component parameter must have a component type equal to ComponentTypes.HEADER_COMPONENT");
      }
      try {
         Settings adminSettings = site.getSettings();
         adminSettings.setSetting(ADMIN_HEADER_COMPONENT_SITE_SETTING, (component != null ? component.getUID() : null));
         // The value is written by save(); a failure in either call reaches callers as
         // ComponentException.
         adminSettings.save();
      } catch (Exception e) {
         throw new ComponentException("Unable to save admin header component site setting.", e);
      }
   }
   
}
