/*
 * Holds one repository membership as three UID strings: the element, a source repository and a
 * target repository. The UIDs are fixed at construction. The getters that return objects resolve
 * them through UIDRegistry on every call and cast the result, so a UID registered for another type
 * throws ClassCastException. Persistence and equality are judged from the three strings alone.
 */
package com.ixrotia.repository;

import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;

public class RepositoryElementReference {
    private String repositoryElementUID;
    private String sourceUID;
    private String targetUID;

    public RepositoryElementReference(String repositoryElementUID, String sourceUID, String targetUID) {
        this.repositoryElementUID = repositoryElementUID;
        this.sourceUID = sourceUID;
        this.targetUID = targetUID;
    }

    public String getRepositoryElementUID() {
        return this.repositoryElementUID;
    }

    public RepositoryElement getRepositoryElement() throws UIDException {
        return (RepositoryElement) UIDRegistry.getInstance().getObjectFromUID(this.getRepositoryElementUID());
    }

    public String getSourceUID() {
        return this.sourceUID;
    }

    public Repository getSource() throws UIDException {
        return (Repository) UIDRegistry.getInstance().getObjectFromUID(this.getSourceUID());
    }

    public String getTargetUID() {
        return this.targetUID;
    }

    public Repository getTarget() throws UIDException {
        return (Repository) UIDRegistry.getInstance().getObjectFromUID(this.getTargetUID());
    }

    /**
     * Any null UID gives false without asking RepositoryManager.
     */
    public boolean isPersisted() {
        boolean result = false;
        if (this.getRepositoryElementUID() != null && this.getSourceUID() != null && this.getTargetUID() != null) {
            result = RepositoryManager.getInstance().contains(this.getRepositoryElementUID(), this.getSourceUID(), this.getTargetUID());
        }

        return result;
    }

    /**
     * A field that is null on either side is skipped rather than compared, so (e1, null, r1)
     * equals (e1, r2, r1).
     */
    public boolean equals(Object object) {
        boolean result = true;
        if (this == object) {
            result = true;
        } else if (object != null && this.getClass() == object.getClass()) {
            RepositoryElementReference castedObject = (RepositoryElementReference) object;
            if (result && this.getRepositoryElementUID() != null && castedObject.getRepositoryElementUID() != null) {
                result = this.getRepositoryElementUID().equals(castedObject.getRepositoryElementUID());
            }

            if (result && this.getSourceUID() != null && castedObject.getSourceUID() != null) {
                result = this.getSourceUID().equals(castedObject.getSourceUID());
            }

            if (result && this.getTargetUID() != null && castedObject.getTargetUID() != null) {
                result = this.getTargetUID().equals(castedObject.getTargetUID());
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * A single constant keeps hashing consistent with equals: null fields match any value, so no
     * field value can be hashed while keeping equal objects on equal codes.
     */
    public int hashCode() {
        return 42;
    }
}
