/*
 * Describes a portlet provider by name and a set of capability flags: whether it is legacy or
 * remote, and which features it supports, such as markup caching, import and export, duplication
 * and delete cascades.
 */
package com.garderen.portal.portlet.management.external;

public abstract interface PortletServiceProvider
{
  public abstract String getName();
  
  public abstract boolean isLegacyProvider();
  
  public abstract boolean isRemoteProvider();
  
  public abstract boolean supportsCascadeToPortletTypeOnPortltetApplicationDelete();
  
  public abstract boolean supportsCascadeToPortletOnPortltetTypeDelete();
  
  public abstract boolean supportsMarkupCaching();
  
  public abstract boolean supportsImportExport();
  
  public abstract boolean supportsPortletApplications();
  
  public abstract boolean supportsContextualInteraction();
  
  public abstract boolean supportsPortletDuplication();
}
