/*
 * Static pass-throughs that return the server console address, or a given site's console address,
 * for the current request. Both are produced entirely by ConsoleURLFactory's matching methods and
 * returned unchanged.
 */
package com.garderen.portal.website.enduser.utils;

import com.ixrotia.site.Site;
import com.garderen.portal.website.admin.external.utils.ConsoleURLFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Delegates to com.garderen.portal.website.admin.external.utils.ConsoleURLFactory.
 */
public class ConsoleURIFactory {
   public ConsoleURIFactory() {
   }
   
   public static String getServerConsoleURI(HttpServletRequest request) {
      return ConsoleURLFactory.getServerConsoleURL(request);
   }
   
   public static String getSiteConsoleURI(HttpServletRequest request, Site site) {
      return ConsoleURLFactory.getSiteConsoleURL(request, site);
   }
}
