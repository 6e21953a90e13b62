package com.garderen.portal.portlet.management.internal.implementation.filter;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.filter.PortletTypeFilter;

/**
  * Title: PortletTypeFilterWrapper.java
  * 
  * Description: Wrapper over a portlet type filter.  It will
  *     return true if a given object passes the filter and false if
  *     not. 
  */
public class PortletTypeFilterWrapper implements Filter {

  /**
   * Set once by the constructor and never null.
   */
  private PortletTypeFilter portletTypeFilter;
  
  public PortletTypeFilterWrapper(PortletTypeFilter portletTypeFilter) {
    if (portletTypeFilter == null) {
      throw new NullPointerException("PortletTypeFilterWrapper.PortletTypeFilterWrapper(portletTypeFilter==NULL){}");
    }
    this.portletTypeFilter = portletTypeFilter;
  } // end constructor

  /** 
    * @return true if the given object passes the filter and false if
    *     not. 
    */
  public boolean accept(Object object) {
    // Returns false for null or anything that is not a PortletType, so the generic list filter can
    // hold mixed objects without cast errors.
    boolean ret = false;
    
    if (object != null) {
      if (object instanceof PortletType) {
        ret = portletTypeFilter.accept((PortletType)object);
      } // end if
    } // end if
    
    return ret;
  } // end accept
} // end class
