/*
 * Keeps portlets of one species. accept compares the stored species with each portlet's species
 * using equals. getFilter expresses the same condition as an SQLFilter on the portlet_species_name
 * column, using the species name.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletSpecies;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

public class SpeciesBasedPortletFilter implements PortletFilter,
        OptimizedFilter {
    private PortletSpecies portletSpecies;

    public SpeciesBasedPortletFilter(PortletSpecies portletSpecies) {
        if (portletSpecies == null) {
            throw new NullPointerException(
                    "SpeciesBasedPortletFilter.SpeciesBasedPortletFilter(portletSpecies==NULL){}");
        }

        this.portletSpecies = portletSpecies;
    }

    /**
     * @see PortletFilter#accept(Portlet)
     */
    public boolean accept(Portlet portlet) {
        // The stored species is the receiver of equals and the portlet's species is only the
        // argument, so a null species from the portlet never becomes the receiver.
        return portlet == null ? false : this.portletSpecies.equals(portlet
                .getPortletSpecies());
    }

    public Filter getFilter() {
        return new SQLFilter("portlet_species_name", 2,
                this.portletSpecies.getName(), 1);
    }
}
