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
	
	/**
	 * 	Hash code based on product name, consistent with equals
	 */
	public int hashCode()
	{
		String name = getProductName();
		return name == null ? 0 : name.hashCode();
	}
	
	public abstract String getProductName();	
}
