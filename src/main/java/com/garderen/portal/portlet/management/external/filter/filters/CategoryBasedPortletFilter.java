/*
 * Keeps portlets either inside or outside one category, depending on the boolean given at
 * construction. accept answers in memory through the category's containsPortlet. getFilter
 * expresses the same choice as an SQL join from portlet_uid to the PortletCategories_Portlets
 * table, restricted to the category's UID. Both paths read the same flag, so in-memory and SQL
 * selection follow the same mode.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.implementations.sql.JoinDefinition;
import com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

public class CategoryBasedPortletFilter implements PortletFilter,
        OptimizedFilter {
    /**
     * True keeps portlets in the category; false keeps those outside it.
     */
    private boolean getPortletsInCategory;

    private PortletCategory category;

    public CategoryBasedPortletFilter(PortletCategory category,
            boolean getPortletsInCategory) {
        if (category == null) {
            throw new NullPointerException(
                    "CategoryBasedPortletFilter.CategoryBasedPortletFilter(category=NULL)");
        }

        this.category = category;
        this.getPortletsInCategory = getPortletsInCategory;
    }

    public boolean accept(Portlet portletToTest) {
        boolean accept = false;

        // A null portlet is rejected in both modes, even when the filter is excluding the
        // category.
        if (portletToTest == null) {
            accept = false;
        } else {
            accept = (this.getPortletsInCategory ? this.category
                    .containsPortlet(portletToTest) : (!this.category
                    .containsPortlet(portletToTest)));
        }

        return accept;
    }

    public Filter getFilter() {
        return new JoinedSQLFilter(getJoinDefinition());
    }

    private JoinDefinition getJoinDefinition() {
        // 2 selects portlets in the category, 3 those outside it
        int matchType = this.getPortletsInCategory ? 2 : 3;

        SQLFilter joinedPortletCategoryFilter = new SQLFilter(
                "portlet_category_uid", matchType, category.getUID(), 1);
        // Both sides of the join use portlet_uid. The joined-table filter restricts rows to this
        // category's UID with the match type chosen above.
        JoinDefinition joinDefinition = new JoinDefinition("portlet_uid",
                "PortletCategories_Portlets", "portlet_uid",
                new com.ixrotia.common.listgenerator.filter.Filter[] { joinedPortletCategoryFilter });

        return joinDefinition;
    }
}
