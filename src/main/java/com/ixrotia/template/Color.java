/*
 * Holds a theme color property built from an association whose "propertyType" value is read once
 * at construction and returned unchanged.
 */
package com.ixrotia.template;

import com.ixrotia.association.Association;

public class Color extends ThemeProperty
{
   protected String propertyType;
   
   protected Color(Association internalAssociation)
   {
      super(internalAssociation);
      propertyType = internalAssociation.getValue("propertyType");
   }
   
   /**
    * Returns the property type for this color.
    */
   public String getPropertyType()
   {
      return this.propertyType;
   }
   
}
