/*
 * Display for list pages that adds a body onload call and a head block. The head block loads two
 * system scripts and sets a style rule. The public hooks delegate to protected defaults, so a
 * subclass can override them and still reuse the defaults.
 */
package com.garderen.portal.website.admin.external.display;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class ListDisplay extends Display
{
  /**
   * Delegates to the protected default, which declares no DisplayException.
   */
  public Map getBodyTagAttributes(AdminRequest request, AdminResponse response)
    throws DisplayException
  {
    return getDefaultBodyTagAttributes(request, response);
  }

  /**
   * Builds a new mutable map on each call, so a subclass may add entries to the returned map. The
   * only entry is the onload handler.
   */
  protected Map getDefaultBodyTagAttributes(AdminRequest request, AdminResponse response)
  {
    Map attributeMap = new HashMap();
    attributeMap.put("onload", "startEpiStaticDiv('searchbox',1,'','','','','','',4);");
    return attributeMap;
  }

  public String getHeadTagContent(AdminRequest request, AdminResponse response)
    throws DisplayException
  {
    return getDefaultHeadTagContent(request, response);
  }

  /**
   * Both script paths come from getPathToSystemFileAsset, so they resolve against the system file
   * assets. They are concatenated into the src attributes unescaped.
   */
  protected String getDefaultHeadTagContent(AdminRequest request, AdminResponse response)
  {
    String sliderJS = request.getPathToSystemFileAsset("js/staticSlider.js");
    String commonJS = request.getPathToSystemFileAsset("js/common.js");
    StringBuffer buffer = new StringBuffer();
    buffer.append(new StringBuffer().append("\n<script language=\"JavaScript\" src=\"").append(sliderJS).append("\" type=\"text/javascript\" ></script>\n").toString());
    buffer.append(new StringBuffer().append("\n<script language=\"Javascript\" src=\"").append(commonJS).append("\" type=\"text/javascript\" ></script>\n").toString());
    // After both script tags, an inline style block sets the body top margin to 35px.
    buffer.append("\n<style type=\"text/css\">\n");
    buffer.append("body {margin-top:35px;}\n");
    buffer.append("</style>\n");
    return buffer.toString();
  }
}
