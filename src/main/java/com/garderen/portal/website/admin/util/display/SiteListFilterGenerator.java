/*
 * Builds the filters applied when the admin console lists sites. The first filter is built from a
 * one-element set holding the site of the console the user is in, which the code's own comment
 * describes as filtering that site out. For any user who is not the system admin user, a second
 * filter checks the "can_access_site_console" permission in the system context against the "site"
 * authorization space. Any exception while building is rethrown as FilterGeneratorException, so
 * the caller receives no partial list.
 */
package com.garderen.portal.website.admin.util.display;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.listgenerator.filter.FilterGenerator;
import com.ixrotia.common.listgenerator.filter.FilterGeneratorException;
import com.ixrotia.common.listgenerator.filter.GenericPermissionFilter;
import com.ixrotia.common.listgenerator.filter.PrincipalPermissionFilter;
import com.ixrotia.common.listgenerator.filter.UniquelyIdentifiableFilter;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SiteListFilterGenerator implements FilterGenerator {
   public Collection getFilters(AdminRequest request, AdminResponse res) throws FilterGeneratorException {
      Collection filters = new ArrayList();
      try {
         //We filter out the site belonging to the console that the user is currently in
         Collection siteToFilter = new HashSet(1);
         siteToFilter.add(request.getAdminContext().getConsole().getSiteForConsole());
         UniquelyIdentifiableFilter uiFilter = new UniquelyIdentifiableFilter(siteToFilter, true);
         filters.add(uiFilter);

         //Users other than the System Admin user only see sites whose site console they may access
         AdminContext adminContext = request.getAdminContext();
         if (!adminContext.getUser().isSystemAdminUser()) {
            Map map = new HashMap();
            // These three keys configure the generic filter: where, in which authorization space
            // and for which permission it checks.
            map.put("generic_permission_filter_auth_context", AuthorizationDictionary.SYSTEM_CONTEXT);
            map.put("generic_permission_filter_auth_space", AuthorizationManager.getAuthorizationManager().getAuthorizationSpace("site"));
            map.put("generic_permission_filter_perm_id", "can_access_site_console");
            GenericPermissionFilter gpFilter = new GenericPermissionFilter(map);
            // Wrapping ties the generic permission check to the current console user.
            PrincipalPermissionFilter ppFilter = new PrincipalPermissionFilter(gpFilter, adminContext.getUser());
            filters.add(ppFilter);
         }

      } catch (Exception ex) {
         // The partly filled filters list is dropped here, never returned.
         throw new FilterGeneratorException("SiteListFilterGenerator.getFilters()", ex);
      }
      return filters;
   }
}
