/*
 * Adds no behavior to GenericCatalog; only same-package code or subclasses can construct it.
 */
package com.ixrotia.search.xml;

import com.ixrotia.search.generic.GenericCatalog;

public class XMLCatalog extends GenericCatalog {
    
    protected XMLCatalog() {}
}
