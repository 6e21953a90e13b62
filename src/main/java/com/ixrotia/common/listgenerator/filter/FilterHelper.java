/*
 * Static factory methods that assemble list-generator filters from string inputs. Repository and
 * permission filters are built directly. Search filters are either delegated to
 * SearchFilterFactory with a criteria map of query type, text term and date term, or, for user and
 * user-group types, built as an EntityQueryTermFilter whose operator depends on the searched
 * property's data type. Three of the factories return null when their inputs select no filter.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.DateUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityType;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class FilterHelper {
    private static final LogWrapper LOG;

    static {
        LOG = new LogWrapper(FilterHelper.class, "com.ixrotia.common.listgenerator.filter");
    }

    /**
     * Private constructor: the class holds only static methods.
     */
    private FilterHelper() {
    }

    public static Filter getRepositoryFilter(String context, String siteUID) {
        Filter filter = null;
        // Only the site context with a non-null site UID restricts by repository; any other
        // context, or a null site, yields null.
        if ("epi_context_site".equals(context) && siteUID != null) {
            filter = new RepositoryFilter(siteUID);
        }
        return filter;
    }

    public static Filter getPermissionFilterByUIDType(String uidType, Entity principal, String[] permissionIDs) {
        Filter filter = null;
        PermissionFilter permFilter = null;
        // Three entries are set: the authorization space derived from the UID type, the system
        // authorization context, and the permission IDs.
        Map permFilterArgs = new HashMap(4);
        permFilterArgs.put("generic_permission_filter_auth_space", ObjectUtils.getAuthorizationSpaceForUIDType(uidType));
        permFilterArgs.put(GenericPermissionFilter.AUTH_CONTEXT, AuthorizationDictionary.SYSTEM_CONTEXT);
        permFilterArgs.put("generic_permission_filter_perm_ids_array", permissionIDs);
        permFilter = new GenericPermissionFilter(permFilterArgs);
        // The generic filter is wrapped so the permission check is made for the given principal;
        // the entity passed in must be a Principal or this cast fails.
        filter = new PrincipalPermissionFilter(permFilter, (Principal) principal);
        return filter;
    }

    public static Filter getSearchFilter(int filterType, String queryType, String textTerm, String dateTerm) {
        Filter filter = null;
        Map criteria = new HashMap(3);
        criteria.put("query_type", queryType);
        criteria.put("query_term_text", textTerm);
        criteria.put("query_term_date", dateTerm);
        // filterType selects the factory's filter kind; all three criteria are passed even when
        // null.
        filter = SearchFilterFactory.getSearchFilter(filterType, criteria);
        return filter;
    }

    public static Filter getSearchFilterByUIDType(String uidType, String queryType, String textTerm, String dateTerm, String entityTypeID, String entityPropertyID) {
        Filter filter = null;
        Map criteria = new HashMap(3);
        criteria.put("query_type", queryType);
        criteria.put("query_term_text", textTerm);
        criteria.put("query_term_date", dateTerm);
        // Each UID type selects a search filter kind. Four style-like types share the style filter
        // and two share the style type filter. An unrecognized UID type leaves the result null.
        if ("Modules".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.MODULE_SEARCH_FILTER, criteria);
        } else if ("ModuleTypes".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.MODULE_TYPE_SEARCH_FILTER, criteria);
        } else if ("Pages".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.PAGE_SEARCH_FILTER, criteria);
        } else if ("Styles".equals(uidType) || "Grids".equals(uidType) || "Secondary Pages".equals(uidType) || "JSP Includes".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.STYLE_SEARCH_FILTER, criteria);
        } else if ("Style Types".equals(uidType) || "Secondary Page Types".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.STYLE_TYPE_SEARCH_FILTER, criteria);
        } else if ("Menus".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.NAV_BLOCK_SEARCH_FILTER, criteria);
        } else if ("epi:usergroup.standard".equals(uidType) || "epi:user.standard".equals(uidType)) {
            // User and user-group searches ignore the criteria map and the date term, and instead
            // query the named entity property with the text term.
            filter = getEntitySearchFilter(textTerm, entityTypeID, entityPropertyID);
        } else if ("Sites".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.SITE_SEARCH_FILTER, criteria);
        } else if ("DisplayCategories".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.DISPLAY_CATEGORY_SEARCH_FILTER, criteria);
        } else if ("Themes".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.THEME_SEARCH_FILTER, criteria);
        } else if ("Categories".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.CATEGORY_SEARCH_FILTER, criteria);
        } else if ("Languages".equals(uidType)) {
            filter = SearchFilterFactory.getSearchFilter(SearchFilterFactory.LANGUAGE_SEARCH_FILTER, criteria);
        }
        return filter;
    }

    public static Filter getEntitySearchFilter(String textTerm, String entityTypeID, String entityPropertyID) {
        Filter filter = null;
        // Without a property ID no entity filter can be built, so a null or empty ID returns null.
        if (!(entityPropertyID == null || entityPropertyID.equals(""))) {
            try {
                // The entity manager and the entity type are both looked up by the same type ID.
                EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
                EntityType entityTypeToSearch = entityManager.getEntityType(entityTypeID);
                EntityProperty queryProperty = entityTypeToSearch.getProperty(entityPropertyID);
                Class entityPropertyDataType = queryProperty.getDataType();
                String queryOperatorID = null;
                Object queryValue = null;
                String searchOperatorProperty = "ui.user.search.operator";
                // Dates and integers use equals; for dates this matches the whole calendar day of
                // the parsed value, as EqualsQueryTermRunner compares.
                if (Date.class.equals(entityPropertyDataType)) {
                    queryOperatorID = "equals";
                    queryValue = DateUtils.mmddyyToDate(textTerm);
                } else if (Integer.class.equals(entityPropertyDataType)) {
                    queryOperatorID = "equals";
                    // A non-numeric text term throws NumberFormatException here, which the catch
                    // below logs before null is returned.
                    queryValue = new Integer(textTerm.trim());
                } else {
                    // For other types the operator ID comes from the system property, defaulting
                    // to like, a case-insensitive substring match; the value must name an operator
                    // registered in EntityQueryTermFilter.
                    queryOperatorID = System.getProperty(searchOperatorProperty, "like");
                    queryValue = textTerm.trim();
                }
                LOG.debug(new StringBuffer().append("FilterHelper.getEntitySearchFilter: using operator(").append(queryOperatorID).append(") for value(").append(queryValue).append("), change operator with property(").append(searchOperatorProperty).append(")").toString());
                // If the derived value is null, no filter is built.
                if (queryValue != null) {
                    filter = new EntityQueryTermFilter(entityPropertyID, queryOperatorID, queryValue);
                }
            } catch (Exception e) {
                LOG.error("FilterHelper.getEntitySearchFilter: unable to create EntityQueryTermFilter.", e);
            }
        }
        return filter;
    }
}
