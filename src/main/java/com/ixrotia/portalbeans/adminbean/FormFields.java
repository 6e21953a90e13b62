package com.ixrotia.portalbeans.adminbean;

/**
 * The names of the standard request parameters used by admin bean modules.
 */
public interface FormFields {
    /**
     * The parameter name for the hosted module menu option.
     */
    String MODULE_MENU = "epi_adminbean_menu";

    /**
     * The parameter name for custom module parameters.
     */
    String MODULE_CUSTOM_PARAMS = "epimodcust";

    /**
     * The current page size.
     */
    String STD_PAGE_COUNT = "epi_page_size";

    /**
     * This parameter should be checked by forward pagination controls.
     */
    String STD_PAGE_FORWARD = "epi_page_forward";

    /**
     * This parameter should be checked by backward pagination controls.
     */
    String STD_PAGE_BACKWARD = "epi_page_backward";

    /**
     * The 1-based index variable.
     */
    String STD_PAGE_INDEX = "index";

    /**
     * The total number of items in the content source.
     */
    String STD_PAGE_TOTAL = "total";

    /**
     * The text search query for a content listing.
     */
    String STD_SEARCH_TEXT = "textQuery";

    /**
     * The date search query for a content listing.
     */
    String STD_SEARCH_DATE = "dateQuery";

    /**
     * Whether to parse an advanced search or a simple search query. "true" means that the query is an advanced search.
     */
    String STD_SEARCH_ADV = "advanced";

    /**
     * The name of the parameter specifying the current sort field.
     */
    String STD_SORT_BY = "epi_sort_field";

    /**
     * The name of the parameter specifying the current sort direction. This should be either {@link #STD_SORT_DIRECTION_ASCENDING}
     * to sort ascending, or {@link #STD_SORT_DIRECTION_DECENDING} to sort descending.
     */
    String STD_SORT_DIRECTION = "epi_sort_direction";

    /**
     * Indicates that the current sorting is ascending for the {@link #STD_SORT_DIRECTION} parameter.
     */
    String STD_SORT_DIRECTION_ASCENDING = "sort_ascending";

    /**
     * Indicates that the current sorting is decending for the {@link #STD_SORT_DIRECTION} parameter.
     */
    String STD_SORT_DIRECTION_DECENDING = "sort_descending";

    /**
     * The name of the top frame of the module host.
     */
    String TOP_FRAME_NAME = "modulehost_top_frame";

    /**
     * The name of the bottom frame of the module host.
     */
    String BOTTOM_FRAME_NAME = "modulehost_bottom_frame";
}
