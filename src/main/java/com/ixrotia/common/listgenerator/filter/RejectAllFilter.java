package com.ixrotia.common.listgenerator.filter;

/**
 * Filter that refuses all elements. Useful if ANDing one filter to your name.
 */
public class RejectAllFilter implements Filter {
    /**
     * @see com.ixrotia.common.listgenerator.filter.Filter#accept(java.lang.Object)
     */
    public boolean accept(Object o) {
        // Rejects every input, null included. Inside an AND MultiFilter it makes the whole result
        // false.
        return false;
    }
}
