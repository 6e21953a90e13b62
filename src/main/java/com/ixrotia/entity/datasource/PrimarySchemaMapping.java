/*
 * Marks a composite schema mapping as primary, declaring no members of its own.
 */
package com.ixrotia.entity.datasource;

public interface PrimarySchemaMapping extends CompositeSchemaMapping 
{

}
