/*
 * Marks this JSP bean as always obsolete, while its conversion hands back the same instance
 * unchanged.
 */
package com.ixrotia.portalbeans.beans.entitlementmanagerbean;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;

public class EntitlementManagerBean extends JSPBean {
  final static long serialVersionUID = 1;
  public boolean isObsolete() { return true; }
  public PortalBean convertTo() { return this; }
}
