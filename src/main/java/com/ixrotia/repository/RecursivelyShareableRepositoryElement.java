package com.ixrotia.repository;

import java.util.Collection;

/**
 * Interface for repository elements which support the capability to "contain" items
 *
 */
public interface RecursivelyShareableRepositoryElement extends
    ShareableRepositoryElement {

  /**
   * Returns a {@link Collection} of child {@link ShareableRepositoryElement}
   *
   * @return Returns a {@link Collection} of child {@link ShareableRepositoryElement}
   */
  public Collection getChildShareableRepositoryElements ();

}
