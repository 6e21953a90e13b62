/*
 * Holds the category and optional description used to set up a Builder Application category, and
 * supplies a comparator and a search filter for lists of these objects. The comparator orders by
 * category text alone, ascending or reversed. The filter accepts objects whose category contains
 * the search term, ignoring case. Both cast their arguments, so they must only be handed
 * BuilderApplication instances.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.ixrotia.common.listgenerator.filter.SearchFilter;

import java.util.Comparator;

/**
 * BuilderApplication represents the data that the portal needs to set up a
 * Builder Application Category
 * 
 * 
 */
public class BuilderApplication {

    private String category;

    private String description;

    /**
     * The category is checked because sorting and filtering both dereference it, and a
     * whitespace-only value such as "  " is rejected; the description may be null.
     */
    public BuilderApplication(String category, String description) {
        // we need a valid category.
        if (category == null || category.trim().length() == 0) {
            throw new IllegalArgumentException(
                    "BuilderApplication(category==NULL, description):Application category must not be null or whitespace");
        }
        this.category = category;
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    protected static Comparator getComparator(final String fieldToSortOn, final boolean isAscending) {
        return new BuilderAppSorter(fieldToSortOn, isAscending);
    }

    protected static SearchFilter getSearchFilter(final String contains) {
        return new BuilderSearchFilter(contains);
    }

    private static class BuilderAppSorter implements Comparator {

        private boolean   isAscending;

        private String    fieldToSortOn;

        public BuilderAppSorter(final String fieldToSortOn, final boolean isAscending) {
            this.isAscending = isAscending;
            this.fieldToSortOn = fieldToSortOn;
        }

        /**
         * String.compareTo makes the ordering case-sensitive by character code, so "Zeta" sorts
         * before "alpha" when ascending, and negating the result reverses this for descending.
         */
        public int compare(final Object o1, final Object o2) {
            final BuilderApplication bapp1 = (BuilderApplication) o1;
            final BuilderApplication bapp2 = (BuilderApplication) o2;

            final String cat1 = bapp1.getCategory();
            final String cat2 = bapp2.getCategory();
            
            //Always sort on category
            return isAscending ? cat1.compareTo(cat2) : -cat1.compareTo(cat2);
        }

    }

    private static class BuilderSearchFilter implements SearchFilter {
        private String searchTerm;

        public BuilderSearchFilter(final String searchTerm) {
            // The term is lowercased once here and the category on each accept call, which makes
            // matching case-insensitive, so "Sal" matches "Sales".
            this.searchTerm = (searchTerm == null) ? null : searchTerm.toLowerCase();
        }

        public boolean accept(final Object obj) {
            final BuilderApplication bapp = (BuilderApplication) obj;

            final String vabCategory = bapp.getCategory().toLowerCase();
            // Is the search term contained in the Builder Application Category
            final int index = vabCategory.indexOf(searchTerm);
            // indexOf gives -1 only when the term is absent, so a match at position 0 counts, and
            // an empty term matches every category.
            return index > -1;
        }

        public String getSearchTerm() {
            return searchTerm;
        }

        public String getSearchProperty() {
            return "sort_by_title";
        }
    }
}
