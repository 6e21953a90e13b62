/*
 * Declares exactly the same scripting variables as InitTEI by delegating straight to it.
 */
package com.ixrotia.taglib.extrainfohelpers;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

public class PublicInitTEI
  extends InitTEI
{
  public VariableInfo[] getVariableInfo(TagData data)
  {
    return super.getVariableInfo(data);
  }
}
