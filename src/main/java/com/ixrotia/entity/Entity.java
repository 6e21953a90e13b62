/*
 * Declares a uniquely identified entity whose named properties are read and written by ID,
 * persisted with save, removed with delete, and described by an EntityType whose properties
 * DOMGenerator walks during export.
 */
package com.ixrotia.entity;

import com.ixrotia.uid.UniquelyIdentifiable;

public abstract interface Entity extends UniquelyIdentifiable
{
  public abstract String getUID();

  public abstract Object getProperty(String propertyID)
    throws PropertyNotFoundException;

  public abstract void setProperty(String propertyID, Object value)
    throws PropertyNotFoundException, PropertyNotEditableException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException;

  public abstract void save()
    throws EntityPersistenceException;

  public abstract void delete()
    throws EntityPersistenceException, EntityTypeNotDeletableException;

  public abstract EntityType getEntityType();

  public abstract String getUIDType();
}
