package com.garderen.portal.website.enduser;

import com.garderen.portal.website.form.FormPopulationRequest;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Portal view of one servlet request. The attribute and parameter methods have the same names and
 * signatures as on HttpServletRequest. Validator casts instances to PortalRequestImpl, so any
 * other implementation fails there with ClassCastException.
 */
public interface PortalRequest extends FormPopulationRequest
{

  public HttpServletRequest getRequest();
  
  public HttpSession getSession();
  
  public Object getAttribute(String name);
  
  public void removeAttribute(String name);
  
  public void setAttribute(String name, Object value);
  
  public Enumeration getAttributeNames();
  
  public String getParameter(String name);
  
  public Map getParameterMap();
  
  public Enumeration getParameterNames();
         
  public String[] getParameterValues(String name);
  
  public String getURIContextAttribute(String name);
  
  /**
   * Returns the template friendly id of the request.
   * 
   * @return name
   */   	
  public String getTemplateFriendlyId();

  /**
   * Returns true if this request has a TemplateProcess, false
   * if this request is a display request.
   * 
   * @return <code>true</code> if it has TP, else <code>false</code>
   */
  public boolean isProcessRequest();
   
  
  /**
   * Returns true if this request is a display request.
   * 
   * @return <code>true</code> if a display request, <code>false</code> otherwise.
   */
  public boolean isDisplayRequest();
   
  /**
   * Returns the servlet path of the request.
   * 
   * @return the servlet path.
   */
  public String getServletPath();

  public String getContextPath();
  
  public Locale getLocale();

  public String getQueryString();  
}
