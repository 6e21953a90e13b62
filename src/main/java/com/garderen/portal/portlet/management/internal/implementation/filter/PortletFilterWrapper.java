package com.garderen.portal.portlet.management.internal.implementation.filter;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

/**
  * Title: PortletFilterWrapper.java
  * 
  * Description: Wrapper over a portlet filter.  It will
  *     return true if a given object passes the filter and false if
  *     not. 
  */
public class PortletFilterWrapper implements Filter {

  private PortletFilter portletFilter;
  
  /**
   * Throws on a null filter, so the field is always set before accept runs.
   */
  public PortletFilterWrapper(PortletFilter portletFilter) {
    if (portletFilter == null) {
      throw new NullPointerException("PortletFilterWrapper.PortletFilterWrapper(portletFilter==NULL){}");
    }
    this.portletFilter = portletFilter;
  } // end constructor

  /** 
    * @return true if the given object passes the filter and false if
    *     not. 
    */
  public boolean accept(Object object) {
    // A null or non-Portlet object yields false. The instanceof check means the cast below cannot
    // fail.
    boolean ret = false;
    
    if (object != null) {
      if (object instanceof Portlet) {
        ret = portletFilter.accept((Portlet)object);
      } // end if
    } // end if
    
    return ret;
  } // end accept
} // end class
