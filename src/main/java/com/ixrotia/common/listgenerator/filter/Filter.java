/*
 * Single-method predicate deciding, through accept, whether a given object passes.
 */
package com.ixrotia.common.listgenerator.filter;

public interface Filter {
    boolean accept(Object obj);
}
