package com.garderen.portal.portlet.management.internal.implementation.filter;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.filter.PortletCategoryFilter;

/**
  * Title: PortletCategoryFilterWrapper.java
  * 
  * Description: Wrapper over a portlet category filter.  It will
  *     return true if a given object passes the filter and false if
  *     not. 
  */
public class PortletCategoryFilterWrapper implements Filter {

  private PortletCategoryFilter portletCategoryFilter;
  
  /**
   * Fails fast on a null filter rather than leaving the error for the first accept call.
   */
  public PortletCategoryFilterWrapper(PortletCategoryFilter portletCategoryFilter) {
    if (portletCategoryFilter == null) {
      throw new NullPointerException("PortletCategoryFilterWrapper.PortletCategoryFilterWrapper(portletCategoryFilter==NULL){}");
    }
    this.portletCategoryFilter = portletCategoryFilter;
  } // end constructor

  /** 
    * @return true if the given object passes the filter and false if
    *     not. 
    */
  public boolean accept(Object object) {
    // Defaults to false, so null or a non-PortletCategory object is rejected and the wrapped
    // filter receives only PortletCategory values.
    boolean ret = false;
    
    if (object != null) {
      if (object instanceof PortletCategory) {
        ret = portletCategoryFilter.accept((PortletCategory)object);
      } // end if
    } // end if
    
    return ret;
  } // end accept
} // end class
