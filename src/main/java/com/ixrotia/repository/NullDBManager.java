/*
 * DBManager that supports no persistence: each create, load and delete call throws its declared
 * exception without looking at its arguments, and every vetoable change is vetoed. It only holds
 * the repository manager link, storing and returning it as given. Callers must therefore handle
 * the failure path of every operation.
 */
package com.ixrotia.repository;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Collection;

class NullDBManager
    implements DBManager
{

    public NullDBManager()
    {
    }

    public RepositoryManager getRepositoryManager()
    {
        return manager;
    }

    public void setRepositoryManager(RepositoryManager m)
    {
        manager = m;
    }

    public void createRepositories(Collection c)
        throws CannotCreateRepositoryException
    {
        // Thrown for any argument, including null or an empty collection, so even an empty batch
        // fails.
        throw new CannotCreateRepositoryException("This class does not allow the creation of repositories.");
    }

    public Repository loadRepository(String uid)
        throws CannotLoadRepositoryException
    {
        throw new CannotLoadRepositoryException("This class does not allow the loading of repositories.");
    }

    public Collection loadAllRepositories()
        throws CannotLoadRepositoryException
    {
        throw new CannotLoadRepositoryException("This class does not allow the loading of repositories.");
    }

    public void deleteRepositories(Collection c)
        throws CannotDeleteRepositoryException
    {
        throw new CannotDeleteRepositoryException("This class does not allow the deletion of repositories.");
    }

    public void createRepositoryElementReferences(Collection c)
        throws CannotCreateRepositoryElementReferenceException
    {
        throw new CannotCreateRepositoryElementReferenceException("This class does not allow the creation of repository element references.");
    }

    /**
     * The three UIDs are ignored; the call fails whatever they are.
     */
    public Collection loadRERs(String reUID, String sourceRepositoryUID, String targetRepositoryUID)
        throws CannotLoadRepositoryElementReferenceException
    {
        throw new CannotLoadRepositoryElementReferenceException("This class does not allow the loading of repository element references.");
    }

    public void deleteRepositoryElementReferences(Collection c)
        throws CannotDeleteRepositoryElementReferenceException
    {
        throw new CannotDeleteRepositoryElementReferenceException("This class does not allow the deletion of repository element references.");
    }

    public void vetoableChange(PropertyChangeEvent evt)
        throws PropertyVetoException
    {
        // When this object is registered as a listener, every vetoable change is rejected, and the
        // event travels inside the exception.
        throw new PropertyVetoException("This class does not allow changes to repositories or repository element references.", evt);
    }

    /**
     * Not set by the constructor, so it is null until setRepositoryManager is called.
     */
    private RepositoryManager manager;
}
