/*
 * Marker interface. ChildCollector expands the children of these elements at every level, while
 * plain recursively shareable elements get only one level.
 */
package com.ixrotia.repository;

public interface DeeplyRecursivelyShareableRepositoryElement
    extends RecursivelyShareableRepositoryElement
{
}
