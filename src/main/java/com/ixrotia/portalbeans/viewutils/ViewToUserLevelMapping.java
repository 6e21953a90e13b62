/*
 * Contract for a view ID's user-level value as a string, plus listing view IDs.
 */
package com.ixrotia.portalbeans.viewutils;

import java.util.Enumeration;

public interface ViewToUserLevelMapping
{

    public abstract String getUserLevel(String s);

    public abstract Enumeration getAllViewIDs();
}
