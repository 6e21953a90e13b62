/*
 * Wraps a generic Portlet so it can be used as a JSR portlet. Publishing and saving are forwarded
 * to the wrapped portlet, and publishing goes through its internal interface. duplicate asks the
 * portlet manager implementation, reached through the PortletManagementAPI singleton, to create a
 * new JSR portlet from this one for a given site.
 */
package com.garderen.portal.portlet.management.internal.implementation.extension.jsr;

import com.ixrotia.site.Site;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortlet;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletManagerInternal;

public class JsrPortletImpl implements JsrPortlet {
  /**
   * Set only by the constructor, which rejects null, so every method can use it without a check.
   */
  private Portlet portlet;

  public JsrPortletImpl(Portlet portlet){
    if (portlet == null){
      throw new NullPointerException(
        "JsrPortletImpl.JsrPortletImpl(portlet==NULL){}"
      );
    }

    this.portlet = portlet;
  }

  /**
   * The cast requires the wrapped portlet to also implement PortletInternal; otherwise a
   * ClassCastException is raised before anything is published.
   */
  public void setPublished(boolean published){
    ((PortletInternal)this.portlet).setPublished(published);
  }

  public Portlet getPortlet(){
    return portlet;
  }

 public JsrPortlet duplicate(Site siteContext)
  throws  PortletResourceNotFoundException,
          PortletPersistenceException
 {
   // A missing site is rejected here, before the manager is looked up or any portlet is created.
   if (siteContext == null){
     throw new NullPointerException("JsrPortletImpl.duplicate(site==NULL){}");
   }

   PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
   PortletManagerInternal portletManagerInternal = portletManagementAPI.getPortletImplementation();
   // This wrapper itself is passed as the source of the copy, and the manager returns the new
   // portlet already wrapped as a JsrPortlet.
   JsrPortlet duplicatedJsrPortlet = portletManagerInternal.createPortlet(this, siteContext);

   return duplicatedJsrPortlet;
 }

  public void save()
    throws PortletPersistenceException
  {
    this.portlet.save();
  }
}
