/*
 * Package-private persistence contract for repositories and repository element references. It
 * offers bulk create and delete over collections, single and full repository loads, and reference
 * loads keyed by three UIDs. It also extends VetoableChangeListener, so an implementation can
 * reject property changes, and each operation declares its own RepositoryException subtype.
 */
package com.ixrotia.repository;

import java.beans.VetoableChangeListener;
import java.util.Collection;

interface DBManager
    extends VetoableChangeListener
{
    public abstract RepositoryManager getRepositoryManager();
    
    public abstract void setRepositoryManager(RepositoryManager repositorymanager);
    
    public abstract void createRepositories(Collection collection)
    throws CannotCreateRepositoryException;
    
    public abstract Repository loadRepository(String s)
    throws CannotLoadRepositoryException;
    
    public abstract Collection loadAllRepositories()
    throws CannotLoadRepositoryException;
    
    public abstract void deleteRepositories(Collection collection)
    throws CannotDeleteRepositoryException;
    
    public abstract void createRepositoryElementReferences(Collection collection)
    throws CannotCreateRepositoryElementReferenceException;
    
    /**
     * NullDBManager names these parameters reUID, sourceRepositoryUID and targetRepositoryUID.
     */
    public abstract Collection loadRERs(String s, String s1, String s2)
    throws CannotLoadRepositoryElementReferenceException;
    
    public abstract void deleteRepositoryElementReferences(Collection collection)
    throws CannotDeleteRepositoryElementReferenceException;
}
