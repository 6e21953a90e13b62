/*
 * Handles PAGE requests whose selected menu item is a site or an external URL link. A popup item
 * is opened by writing a script that calls window.open with the escaped href. Any other such item
 * gets an HTTP redirect. Other requests and other link types pass through untouched. execute
 * returns null on every path and wraps write or redirect failures in ActionException.
 */
package com.garderen.portal.website.enduser.components;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

import java.io.IOException;
import java.io.PrintWriter;

public class MenuItemRedirectionAction extends BaseAction
{
  public PortalURI execute(PortalContext portalContext)
    throws ActionException
  {
    String whichPage = portalContext.getPortalRequest().getTemplateFriendlyId();
    
    if ("PAGE".equals(whichPage))
    {
      MenuItemNode node = MenuItemUtils.getSelectedMenuItemNode(portalContext); 
      
      // Only site nodes and URL-type links are handled here; other link types fall through with
      // nothing written to the response.
      if ((node.isSite()) || ("linktype_url".equals(node.getLinkType())))
      {
        if (node.inPopup())
        {
          StringBuffer sb = new StringBuffer("<script language=\"JavaScript\">\n");
          sb.append("window.open(\"");
          sb.append(escapeJavaScriptString(node.getHref()));
          sb.append("\", \"_blank\");\n");
          sb.append("</script>\n");
          
          try
          {
            PrintWriter out = portalContext.getPortalResponse().getResponse().getWriter();
            
            if (out != null)
            {
              out.print(sb.toString());
            }
          }
          catch (IOException ioe) {
            throw new ActionException("Error while redirecting to external URL in a new window:" + node.getHref());
          }
          // After the script is written, the request's selected menu item is replaced with the
          // empty node.
          portalContext.getPortalRequest().getRequest().setAttribute("epi_selectedMenuItem", MenuItemUtils.EMPTY_NODE);
        }
        else
        {
          try
          {
            // The href is passed to sendRedirect unchanged.
            portalContext.getPortalResponse().getResponse().sendRedirect(node.getHref());
          }
          catch (IOException ioe) {
            throw new ActionException("Error while redirecting to external URL:" + node.getHref());
          }
        }
      }
    }
    return null;
  }

  private static String escapeJavaScriptString(String value)
  {
    if (value == null)
    {
      return null;
    }
    StringBuffer escaped = new StringBuffer(value.length() + 16);
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
      {
        String hex = Integer.toHexString(c);
        escaped.append("\\u");
        for (int j = hex.length(); j < 4; j++)
        {
          escaped.append('0');
        }
        escaped.append(hex);
      }
      else
      {
        escaped.append(c);
      }
    }
    return escaped.toString();
  }

}
