package com.ixrotia.template;

import com.ixrotia.association.Association;

/**
 * Represents a font-related property.
 */
public class Font extends ThemeProperty 
{
	protected String propertyType;
	
	protected Font(Association internalAssociation) 
	{
		super(internalAssociation);
		// Read once from the association's propertyType value; may be null.
		propertyType = internalAssociation.getValue("propertyType");
	}
	
   /**
    * Returns the property type for this font.
    */
	public String getPropertyType() 
	{
		return this.propertyType;
	}
}
