/*
 * Contract for resolving a page ID to a URL and listing every page ID.
 */
package com.ixrotia.portalbeans.viewutils;

import java.util.Enumeration;

public interface PageIDToURLMapping
{

    public abstract String getURL(String s);

    public abstract Enumeration getAllPageIDs();
}
