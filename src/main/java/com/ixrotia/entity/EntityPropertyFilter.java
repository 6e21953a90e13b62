package com.ixrotia.entity;

/**
*	An interface for selecting entity properties.
*/
public interface EntityPropertyFilter
{
	/**
	*	Decides if the EntityProperty is accepted by this filter.
	*	@param aProperty The EntityProperty to be tested.
	*	@return Returns true if aProperty is accepted, otherwise returns false.
	*/
	public boolean accept(EntityProperty aProperty);
}
