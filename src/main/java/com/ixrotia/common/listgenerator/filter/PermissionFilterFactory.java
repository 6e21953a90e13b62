package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class to provide PermissionFilters to any lister_generator implementation that needs one.
 */
public class PermissionFilterFactory {
    private static final LogWrapper LOG = new LogWrapper(PermissionFilterFactory.class,
            "com.ixrotia.common.listgenerator.filter");

    /**
     * No-op PermissionFilter. Use to implement default filters that may be overridden.
     */
    public static final int NULL_PERMISSION_FILTER = 0;

    /** Determines if an object is visible to the specified principal user. */
    public static final int VISIBLE_PERMISSION_FILTER = 100;

    /**
     * Determines if object can access site console based on checking can_access_site_console
     * permission.
     */
    public static final int CAN_ACCESS_SITE_CONSOLE_PERMISSION_FILTER = 200;

    /**
     * Determines if an object can be shared based on checking can_share_to_site permission in
     * addition to visibility.
     */
    public static final int CAN_SHARE_TO_SITE_PERMISSION_FILTER = 300;

    /**
     * Determines if an object can be added to a site based on checking can_add_to_site permission
     * in addition to visibility.
     */
    public static final int CAN_ADD_TO_SITE_PERMISSION_FILTER = 310;

    /**
     * Determines if an object can add new items based on checking can_add permission in addition
     * to visibility.
     */
    public static final int CAN_ADD_MODULE_PERMISSION_FILTER = 400;

    /**
     * Determines if an object can edit or delete existing items based on checking can_edit_delete
     * permission in addition to visibility.
     */
    public static final int CAN_EDIT_DELETE_MODULE_PERMISSION_FILTER = 410;

    /**
     * Constructor.
     */
    private PermissionFilterFactory() {
    }

    /**
     * Returns a PermissionFilter based on the given filterID.
     * 
     * @param filterID
     *            the specific IDs defined as constants in this class.
     * @param filterParameters
     *            map of parameters. The permission IDs for the requested filter are put into this
     *            map before it is passed to the filter, so it must be modifiable. The map may
     *            provide extra information about the individual filter.
     * 
     * @return an instance of the requested PermissionFilter. Results are by-value and not memoized.
     * 
     * @throws IllegalArgumentException
     *             if called on unknown filter IDs.
     * 
     * @see com.ixrotia.common.listgenerator.filter.GenericPermissionFilter
     */
    public static PermissionFilter getPermissionFilter(int filterID, Map filterParameters) {
        String[] permIDs = null;
        // Every GenericPermissionFilter case writes into the caller's map, so it must be
        // modifiable. A reused map keeps keys from earlier calls: after VISIBLE and then
        // CAN_ADD_MODULE, it holds both the single-id key and the array key.
        switch (filterID) {
            case NULL_PERMISSION_FILTER:
                // Only this case leaves filterParameters unused, so a null map works here and
                // fails in every other case.
                return new NullPermissionFilter();
            case VISIBLE_PERMISSION_FILTER:
                // Visibility alone goes under the single-id key, while every other case uses the
                // array key.
                filterParameters.put("generic_permission_filter_perm_id", "visible");
                return new GenericPermissionFilter(filterParameters);
            case CAN_ACCESS_SITE_CONSOLE_PERMISSION_FILTER:
                // Unlike the cases below, this does not add "visible", so only the console
                // permission is checked.
                permIDs = new String[] {"can_access_site_console"};
                filterParameters.put("generic_permission_filter_perm_ids_array", permIDs);
                return new GenericPermissionFilter(filterParameters);
            case CAN_SHARE_TO_SITE_PERMISSION_FILTER:
                // Each array pairs visibility with the specific permission, in the order listed.
                permIDs = new String[] {"visible", "can_share_to_site"};
                filterParameters.put("generic_permission_filter_perm_ids_array", permIDs);
                return new GenericPermissionFilter(filterParameters);
            case CAN_ADD_TO_SITE_PERMISSION_FILTER:
                permIDs = new String[] {"visible", "can_add_to_site"};
                filterParameters.put("generic_permission_filter_perm_ids_array", permIDs);
                return new GenericPermissionFilter(filterParameters);
            case CAN_ADD_MODULE_PERMISSION_FILTER:
                permIDs = new String[] {"visible", "can_add"};
                filterParameters.put("generic_permission_filter_perm_ids_array", permIDs);
                return new GenericPermissionFilter(filterParameters);
            case CAN_EDIT_DELETE_MODULE_PERMISSION_FILTER:
                permIDs = new String[] {"visible", "can_edit_delete"};
                filterParameters.put("generic_permission_filter_perm_ids_array", permIDs);
                return new GenericPermissionFilter(filterParameters);
            // The IDs are sparse (0, 100, 200, 300, 310, 400, 410), so unknown values are caught
            // by this default and not by a range check.
            default:
                throw new IllegalArgumentException("PermissionFilterFactory.getPermissionFilter: no " +
                        "PermissionFilter available for filterID, " + filterID);
        }
    }

    /**
     * Convenience method that removes objects not accepted by the PermissionFilter from a List.
     * Only works on objects that implement Permissionable! All others will not even be passed into
     * accept() methods.
     * 
     * @param listToFilter
     *            the list that we want to filter.
     * @param filter
     *            the filter to use.
     * @param principal
     *            the context under which we test permissions.
     */
    public static void filter(List listToFilter, PermissionFilter filter, Principal principal) {
        Permissionable currentPermissionable = null;
        Object obj = null;

        // Removing through the iterator avoids ConcurrentModificationException. The list must
        // support Iterator.remove, or the first rejected item throws
        // UnsupportedOperationException.
        for (Iterator listItems = listToFilter.iterator(); listItems.hasNext();) {
            obj = listItems.next();
            // Nulls and non-Permissionable items are always kept and never reach the filter.
            if (obj instanceof Permissionable) {
                currentPermissionable = (Permissionable) obj;
                if (!filter.accept(currentPermissionable, principal)) {
                    listItems.remove();
                }
            }
        }
    }

    /**
     * A simple, do-nothing PermissionFilter.
     */
    public static class NullPermissionFilter implements PermissionFilter {
        
        /**
         * Default filter implementation that accepts everything. 
         * 
         * @see com.ixrotia.common.listgenerator.filter.PermissionFilter#accept(Permissionable, Principal)
         */
        public boolean accept(Permissionable permissionable, Principal principal) {
            // Accepts every argument, null included.
            return true;
        }
    }
}
