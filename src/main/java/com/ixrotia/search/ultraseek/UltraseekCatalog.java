/*
 * GenericCatalog subtype that only this package or subclasses can construct.
 */
package com.ixrotia.search.ultraseek;

import com.ixrotia.search.generic.GenericCatalog;

public class UltraseekCatalog extends GenericCatalog {

    protected UltraseekCatalog() {
    }

}
