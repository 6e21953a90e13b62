/*
 * Adds no members of its own; it only ties CompositeSchemaMappingImpl to PrimarySchemaMapping.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.PrimarySchemaMapping;

public class PrimarySchemaMappingImpl extends CompositeSchemaMappingImpl implements PrimarySchemaMapping {

}
