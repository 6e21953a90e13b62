/*
 * Overrides only single-value parameter lookup, so an included servlet sees page-context values
 * first and otherwise falls back to the wrapped request. The other parameter methods behave as in
 * the wrapped request.
 */
package com.garderen.portal.website.enduser.internal.requestprocessing;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestProcessorHttpServletRequestWrapper extends HttpServletRequestWrapper
{
  private Map _pageContextMap = null;

  public RequestProcessorHttpServletRequestWrapper(HttpServletRequest request, Map pageContextMap)
  {
    super(request);
    this._pageContextMap = pageContextMap;
  }

  public String getParameter(String name)
  {
    String valueToReturn = null;

    // A null name returns null without consulting either source.
    if (name == null) {
      return null;
    }

    // page context values take precedence over request parameters
    if (this._pageContextMap != null) {
      valueToReturn = (String)this._pageContextMap.get(name);

      if (valueToReturn != null) {
        return valueToReturn;
      }
    }

    valueToReturn = super.getParameter(name);

    return valueToReturn;
  }
}
