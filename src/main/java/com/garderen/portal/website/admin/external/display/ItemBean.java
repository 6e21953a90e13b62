/*
 * Contract for list items: each exposes a string ID.
 */
package com.garderen.portal.website.admin.external.display;

public abstract interface ItemBean
{
  public abstract String getID();
}
