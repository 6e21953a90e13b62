/*
 * Passes each parameter name from the source Enumeration through
 * CharacterEncodingUtils.accountForCharset with the held request; hasMoreElements defers to the
 * source unchanged.
 */
package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Wrapper for an Enumeration of parameter names. Each name is passed through
 * CharacterEncodingUtils.accountForCharset() (names only, NOT parameter values).
 *
 */
class PropertyNameEnumeration implements Enumeration
{
  
  /**
   * The class handed to the logger is looked up once through classForName and cached in
   * propertyNameEnumerationClass.
   */
  private static final LogWrapper LOG = new LogWrapper(PropertyNameEnumeration.propertyNameEnumerationClass == null ? (propertyNameEnumerationClass = classForName("com.ixrotia.common.website.PropertyNameEnumeration")) : PropertyNameEnumeration.propertyNameEnumerationClass, "com.ixrotia.common.website");

  private HttpServletRequest request;
  private Enumeration source;


  /**
  * Contstructor for PropertyNameEnumeration
  */
  public PropertyNameEnumeration(HttpServletRequest request, Enumeration source)
  {
    this.request = request;
    this.source = source;
       
  }
   

  
  public boolean hasMoreElements()
  {
    return source.hasMoreElements();
  }
  
  public Object nextElement()
  {
    // Converts on every call with no caching; a non-String element from the source fails the cast.
    return CharacterEncodingUtils.accountForCharset(request, (String)source.nextElement());
  }


  static Class propertyNameEnumerationClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException ex) 
    {
      // Turns a failed lookup into an error, so static initialization fails rather than getting
      // null.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


  
}
