package com.ixrotia.common.listgenerator.filter;

import com.garderen.portal.log.LogWrapper;

/**
 * Filter that wraps N filters using AND or OR logic.
 */
public class MultiFilter implements Filter {
    private static final LogWrapper LOG = new LogWrapper(MultiFilter.class,
            "com.ixrotia.common.listgenerator.filter");

    /** match ANY of the filters */
    public static final int OPERATOR_OR = 1;

    /** match ALL of the filters */
    public static final int OPERATOR_AND = 2;

    private Filter[] filters;

    private int operator;

    /**
     * Constructor.
     * 
     * @param filters
     *            filters to aggregate. Should not be null.
     * @param operator
     *            AND or OR logic.
     * @throws IllegalArgumentException
     *             if an invalid operator is passed.
     */
    public MultiFilter(Filter[] filters, int operator) {
        // The range check depends on OR being 1 and AND being 2. A new operator constant outside
        // 1..2 is rejected here until this test is widened.
        if ((operator < OPERATOR_OR) || (operator > OPERATOR_AND)) {
            throw new IllegalArgumentException("The operator " +
                    operator + " is not supported.");
        }

        this.filters = filters;
        this.operator = operator;
    }

    /**
     * @see com.ixrotia.common.listgenerator.filter.Filter#accept(java.lang.Object)
     */
    public boolean accept(Object o) {
        boolean filterResult = false;

        // The filters array is not checked in the constructor, so a null array fails here. An
        // empty array skips the loop, which makes AND accept and OR reject.
        for (int i = 0; i < filters.length; i++) {
            filterResult = filters[i].accept(o);
            switch (operator) {
                case OPERATOR_AND: {
                    // stop and return false on first rejected filter in an AND.
                    if (!filterResult) {
                        return false;
                    }
                    break;
                }
                // This branch can only mean OR because the constructor admits only 1 or 2.
                default: { // presume OR:
                    // stop and return true on first match in an OR.
                    if (filterResult) {
                        return true;
                    }
                    break;
                }
            }
        }

        // This is reached only if no filter short-circuited: for AND every filter accepted, and
        // for OR none did.
        switch (operator) {
            case OPERATOR_AND:
                return true;// no rejection in an AND
            default:
                return false;// reject if no OR found a match
        }
    }

    /**
     * Gets the collection of filters used as part of this structure.
     * 
     * @return array of filters.
     */
    public Filter[] getFilters() {
        return filters;
    }

    /**
     * Gets the operator used as part of this MultiFilter's criteria.
     * 
     * @return selected operator.
     */
    public int getOperator() {
        return operator;
    }
}
