/*
 * Declares one newly created String scripting variable, portalHttpRoot, available only after the
 * tag's end.
 */
package com.ixrotia.taglib.extrainfohelpers;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class PortalHttpRootTEI
  extends TagExtraInfo
{
  public VariableInfo[] getVariableInfo(TagData data)
  {
    VariableInfo[] vi = new VariableInfo[1];
    vi[0] = new VariableInfo("portalHttpRoot", "String", true, VariableInfo.AT_END);
    
    return vi;
  }
}
