/*
 * Base for products that count as equal when the names returned by getProductName match as
 * strings.
 */
package com.nortafen.hef.product;

public abstract class Product
{
	/**
	 * 	Compares product names
	 */
	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		if (obj != null && obj instanceof Product)
		{
			isEqual = ((Product)obj).getProductName().equals(getProductName());
		}
		return isEqual;
	}	
	
	public abstract String getProductName();	
}
