/*
 * Declares a permission-controlled, uniquely identifiable, shareable kind of portlet. It covers
 * descriptive data, supported locales and service provider, per-site portlet counts, category and
 * availability, authorization checks for users, and deletion. The methods that read or change
 * stored data declare PortletPersistenceException.
 */
package com.garderen.portal.portlet.management.external;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.user.User;

import java.util.List;
import java.util.SortedSet;

public abstract interface PortletType extends Permissionable, UniquelyIdentifiable, ShareableRepositoryElement
{
  public abstract String getTitle();
  
  public abstract String getDescription();
  
  public abstract List getKeywords();
  
  public abstract int getPortletCount(Site site)
    throws PortletPersistenceException;
  
  public abstract PortletCategory getPortletCategory()
    throws PortletPersistenceException;
  
  public abstract SortedSet getSupportedLocaleNames();
  
  public abstract PortletServiceProvider getPortletServiceProvider();
  
  public abstract boolean isHighlyConfigurable();
  
  public abstract boolean isAuthorized(User user, PortletTypePermission permission, Site site);
  
  public abstract boolean isGrantedOnCreation(PortletPermission permission);
  
  public abstract boolean isSecure();
  
  public abstract PortletAvailability getPortletAvailability()
    throws PortletPersistenceException;
  
  public abstract void delete()
    throws PortletPersistenceException;
}
