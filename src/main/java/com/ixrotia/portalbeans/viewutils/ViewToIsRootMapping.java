/*
 * Contract for a view ID's navigation-root value as a string, plus listing view IDs.
 */
package com.ixrotia.portalbeans.viewutils;

import java.util.Enumeration;

public interface ViewToIsRootMapping
{

    public abstract String isNavigationRoot(String s);

    public abstract Enumeration getAllViewIDs();
}
