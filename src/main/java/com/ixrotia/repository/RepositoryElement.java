package com.ixrotia.repository;

import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * Interface for elements that can be stored in the repositories.
 * 
 */
public interface RepositoryElement extends UniquelyIdentifiable
{
}
