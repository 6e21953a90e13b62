/*
 * Identifies a kind of portlet by a string name, with STANDARD_PORTLET as the predefined value.
 * Equality, the hash code and toString are all based on that name.
 */
package com.garderen.portal.portlet.management.external;

public final class PortletSpecies
{
  public static final PortletSpecies STANDARD_PORTLET = new PortletSpecies("STANDARD_PORTLET");
  

  private String name;
  
  static Class portletSpeciesClass;
  

  /**
   * A null name is rejected, so equals, hashCode and toString can use the name without checking
   * for null.
   */
  public PortletSpecies(String name)
  {
    if (name == null) {
      throw new NullPointerException("PortletSpecies.PortletSpecies(name=NULL){}");
    }
    

    this.name = name;
  }
  

  public String getName()
  {
    return this.name;
  }
  
  public boolean equals(Object objectToTest) {
    boolean equal = false;
    

    // Requires exactly this class; two distinct species are then equal when their names are equal,
    // for example two instances both built from "STANDARD_PORTLET".
    if ((objectToTest != null) && (objectToTest.getClass() == (portletSpeciesClass == null ? (portletSpeciesClass = classForName("com.garderen.portal.portlet.management.external.PortletSpecies")) : portletSpeciesClass)))
    {

      if (objectToTest == this) {
        equal = true;
      } else {
        equal = !(objectToTest instanceof PortletSpecies) ? false : this.name.equals(((PortletSpecies)objectToTest).name);
      }
      
    }
    else
    {
      equal = false;
    }
    
    return equal;
  }
  
  public int hashCode() {
    return this.name.hashCode();
  }
  
  public String toString() {
    return this.name;
  }
  

  // Resolves the class object cached in the static class field.
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
