package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.garderen.portal.wsrp.util.ExtensionValue;
import com.garderen.portal.wsrp.util.ExtensionWrapper;

import java.util.Comparator;

import oasis.names.tc.wsrp.v1.types.PortletDescription;

/**
 * This class wraps a single PortletDescription object.
 * 
 */
public class ProducerOfferedPortlet {

    private PortletDescription portletDescription;
    private BuilderApplication vabCategory;

    /**
     * Fills in the fields of this class by obtaining the data from the
     * portletDescription parameter. Accepts a single PortletDescription which
     * can't or shouldn't be null. The ExtensionWrapper is used to parse the
     * extension parameter and get at the vab extension content
     * 
     * 
     */
    public ProducerOfferedPortlet(PortletDescription portletDescription) {
        // Held by reference. The accessors read from it on every call, so they reflect the
        // description as it is now.
        this.portletDescription = portletDescription;

        /* Because we're creating our own extension type here need some extra */
        if (portletDescription.getExtensions() != null) {
            // Only extensions whose group is "vgn_applications" are read. Of those, only the name
            // and description keys are used, and values under any other key are ignored.
            final ExtensionWrapper wrapper = new ExtensionWrapper(portletDescription.getExtensions());
            final ExtensionValue[] values = wrapper.getExtensionValues();
            String category = null;
            String description = null;
            // Grab the category and description
            for (int j = 0; j < values.length; j++) {
                final ExtensionValue value = values[j];
                // The group is checked for null first because the equals call is made on the group
                // value itself.
                if (value.getExtensionGroup() != null) {
                    if (value.getExtensionGroup().equals("vgn_applications")) {
                        if (value.getKey().equals("vgn_application.name")) {
                            // If the key occurs more than once, the last value wins.
                            category = value.getValue();
                        }
                        if (value.getKey().equals("vgn_application.description")) {
                            description = value.getValue();
                        }
                    }
                }
            }
            /*
             * Remember that we should only create a builder application
             * category if we find a valid category
             */
            if (category != null && category.trim().length() > 0) {
                // Mirrors the check in BuilderApplication's constructor, so a blank or missing
                // name never throws here. Instead, getBuilderApplication returns null.
                vabCategory = new BuilderApplication(category, description);
            }
        }
    }

    /* ****** ACCESSOR METHODS ****** */
    /*
     * Unlike constructors we don't allow modification of data because we don't
     * want to get out of sync with the originals
     */

    public String getDisplayName() {
        // The display name, title and description accessors return "" rather than null when the
        // localized string is absent, so callers can lower-case and compare the result without a
        // null check.
        return portletDescription.getDisplayName() != null ? portletDescription.getDisplayName().getValue() : "";
    }

    public String getTitle() {
        return portletDescription.getTitle() != null ? portletDescription.getTitle().getValue() : "";
    }

    public String getDescription() {
        return portletDescription.getDescription() != null ? portletDescription.getDescription().getValue() : "";
    }

    public String getPortletHandle() {
        return portletDescription.getPortletHandle();
    }

    public PortletDescription getPortletDescription() {
        return portletDescription;
    }

    public BuilderApplication getBuilderApplication() {
        // Null when no non-blank application name was found in the extensions.
        return vabCategory;
    }

    protected static SearchFilter getSearchFilter(final String fieldToSearch, final String searchTerm) {
        return new POPSearchFilter(fieldToSearch, searchTerm);
    }

    protected static Comparator getComparator(final String fieldToSortOn, final boolean isAscending) {
        return new POPSorter(fieldToSortOn, isAscending);
    }

    private static class POPSorter implements Comparator {
        private String fieldToSortOn;
        private boolean isAscending;

        public POPSorter(final String fieldToSortOn, final boolean isAscending) {
            this.isAscending = isAscending;
            this.fieldToSortOn = fieldToSortOn;
        }

        public int compare(final Object o1, final Object o2) {
            final ProducerOfferedPortlet pop1 = (ProducerOfferedPortlet) o1;
            final ProducerOfferedPortlet pop2 = (ProducerOfferedPortlet) o2;

            final String s1 = pop1.getTitle();
            final String s2 = pop2.getTitle();
           
            int valueToReturn;
            // Equal titles compare as 1, never 0, so every pair of entries is kept apart even when
            // the titles match.
            if (s1.equals(s2)) {
                valueToReturn = 1;
            } else {
                valueToReturn = isAscending ? s1.compareTo(s2) : -s1.compareTo(s2);
            }
            
            return valueToReturn;
        }
    }

    private static class POPSearchFilter implements SearchFilter {
        private String searchTerm;
        private String field;

        public POPSearchFilter(final String searchProperty, final String searchTerm) {
            // The term is lower-cased once here; the comparison in accept is case-insensitive.
            this.searchTerm = (searchTerm == null) ? null : searchTerm.toLowerCase();
            this.field = searchProperty;
        }

        public boolean accept(final Object obj) {
            final ProducerOfferedPortlet pop = (ProducerOfferedPortlet) obj;
            
            // A portlet matches when the term is a substring of either its title or its
            // description. For example, "news" matches the title "Daily News".
            final String title = pop.getTitle() != null ? pop.getTitle().toLowerCase() : "";
            final String desc = pop.getDescription() != null ? pop.getDescription().toLowerCase() : "";
            // Is the search term contained in the title or description ?
            final int index = title.indexOf(searchTerm);
            final int index2 = desc.indexOf(searchTerm);
            return index > -1 || index2 > -1;
        }

        public String getSearchTerm() {
            return searchTerm;
        }

        public String getSearchProperty() {
            return field;
        }
    }
}
