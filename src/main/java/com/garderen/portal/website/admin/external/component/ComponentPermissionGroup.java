package com.garderen.portal.website.admin.external.component;

import com.ixrotia.i18n.format.Formattable;

import java.util.List;

/**
 * A group of components in the permission system.
 */
public interface ComponentPermissionGroup
{
  	/**
     * @return the display title of this group.
     */
    Formattable getTitle();

  	/**
     * @return a list of External Component objects
     */
    List getComponents();
}
