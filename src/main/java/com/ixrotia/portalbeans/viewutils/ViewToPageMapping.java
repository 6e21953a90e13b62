/*
 * Contract for resolving a view ID to a page ID and listing view IDs.
 */
package com.ixrotia.portalbeans.viewutils;

import java.util.Enumeration;

public interface ViewToPageMapping
{

    public abstract String getPageID(String s);

    public abstract Enumeration getAllViewIDs();
}
