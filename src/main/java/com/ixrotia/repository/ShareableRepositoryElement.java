package com.ixrotia.repository;

import com.ixrotia.authorization.Permissionable;

/**
 * This interface marks a RepositoryElement as something that can be shared with
 * others.
 *
 */
public interface ShareableRepositoryElement
    extends RepositoryElement,
            Permissionable {
}
