package com.garderen.portal.portlet.management.internal.implementation.filter;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.filter.PortletApplicationFilter;

/**
  * Title: PortletApplicationFilterWrapper.java
  * 
  * Description: Wrapper over a portlet application filter.  It will
  *     return true if a given object passes the filter and false if
  *     not. 
  */
public class PortletApplicationFilterWrapper implements Filter {

  /**
   * Never null once constructed. The constructor rejects null, so accept can call it without a
   * check.
   */
  private PortletApplicationFilter portletApplicationFilter;
  
  public PortletApplicationFilterWrapper(PortletApplicationFilter portletApplicationFilter) {
    if (portletApplicationFilter == null) {
      throw new NullPointerException("PortletApplicationFilterWrapper.PortletApplicationFilterWrapper(portletApplicationFilter==NULL){}");
    }
    this.portletApplicationFilter = portletApplicationFilter;
  } // end constructor

  /** 
    * @return true if the given object passes the filter and false if
    *     not. 
    */
  public boolean accept(Object object) {
    // Null and objects of any other type are rejected here without reaching the wrapped filter, so
    // it only ever sees PortletApplication instances.
    boolean ret = false;
    
    if (object != null) {
      if (object instanceof PortletApplication) {
        ret = portletApplicationFilter.accept((PortletApplication)object);
      } // end if
    } // end if
    
    return ret;
  } // end accept
} // end class
