package com.ixrotia.entity.datasource;

import java.util.Set;

/**
 * An interface for defining a relation between data sources providing a representation for
 * properties when a {@link CompositeEntityTypeSchema} has a 1 to many set of {@link SchemaMapping SchemaMappings}.
 * <br>
 * For example, say you have a compositeEntityType defined as follows:
 * <br>  
 * CompositeEntityTypeSchema X contains the following SchemaMappings: 
 * <br>
 * Primary SchemaMapping B for EntityType X
 * <br>
 * Secondary SchemaMapping C for EntityType X
 * <br>
 * Secondary SchemaMapping D for EntityType X
 * <br>
 * <br>
 * In the above scenario {@link ForeignKey ForeignKeys} will relate DataSource B to
 * {@link ForeignKey ForeignKeys} contained within DataSources C and D so that 
 * DataSources C and D can be populated with the appropriate values.
 */
public interface SecondarySchemaMapping extends CompositeSchemaMapping
{

    /** a Set of {@link ForeignKey ForeignKey's} for a SecondarySchemaMapping. 
	  *  
	  * Say you have the following scenario where a secondary SchemaMapping B for EntityType X, and a primary 
      * SchemaMapping for EntityType X maps to DataSource C , which has the following data fields STATE_ID, CITY_ID.  
      * Then there must be a ForeignKey mapping on this Secondary SchemaMapping's {@link DataSource} that 
      * is related to that {@link DataSource}'s field STATE_ID. Thus you can see how these {@link ForeignKey ForeignKeys} 
      * will let you map over data fields in the foreign DataSource. 
      *    
      * You will also note that if the Secondary {@link DataSource} happens to offer the queryByNativeForeignKeyDatas method 
      * these would be the {@link ForeignKey ForeignKeys} to query over 
	 * @return Set of {@link ForeignKey ForeignKeys}  
	 */
	public Set getForeignKeys(); 
	
}
