/*
 * Collects repositories and repository element references to be created or deleted, then applies
 * them together through the RepositoryManager singleton on commit. Callers queue work with create
 * and delete, and the add overloads forward to delete. Deleting a repository also queues its
 * shares, and it is refused while an outbound share to another existing repository is not yet
 * queued. commit runs four bulk steps in a fixed order and can succeed at most once; rollback only
 * blocks a later commit. The getters expose read-only views of the queues.
 */
package com.ixrotia.repository;

import com.ixrotia.category.CategoryException;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class RepositoryTransaction
{
	/**
	 * Cached class object for the logger, filled on first use through classForName.
	 */
	static Class repositoryTransactionClass;
	private static final LogWrapper LOG =
			new LogWrapper(repositoryTransactionClass == null ? (repositoryTransactionClass =
					classForName("com.ixrotia.repository.RepositoryTransaction")) : repositoryTransactionClass, "com.ixrotia.repository");
	/**
	 * Sets, so a reference queued twice (equal by equals) is kept once.
	 */
	private Collection	createdRepositoryElementReferences;
	private Collection	deletedRepositoryElementReferences;
	/**
	 * Keyed by repository UID, so a later create with the same UID replaces the earlier entry.
	 */
	private Map	createdRepositories;
	private Collection	deletedRepositories;
	/**
	 * True until commit or rollback runs; once false, every commit throws.
	 */
	private boolean		goodTrans;

	public RepositoryTransaction()
	{
		createdRepositoryElementReferences = new HashSet();
		deletedRepositoryElementReferences = new HashSet();
		createdRepositories = new HashMap();
		deletedRepositories = new HashSet();
		goodTrans = true;
	}

	/**
	 * Same as {@link #delete(RepositoryElementReference)}.
	 */
	public void add(RepositoryElementReference rer)
	{
		delete(rer);
	}

	/**
	 * Same as {@link #delete(Repository)}.
	 */
	public void add(Repository repository)
			throws RepositoryTransactionException
	{
		delete(repository);
	}

	public void create(RepositoryElementReference rer)
	{
		createdRepositoryElementReferences.add(rer);
	}

	public void delete(RepositoryElementReference rer)
	{
		deletedRepositoryElementReferences.add(rer);
	}

	public void create(Repository repository)
	{
		createdRepositories.put(repository.getUID(),
				repository);
	}

	public void delete(Repository repository)
			throws RepositoryTransactionException
	{
		Collection collection;
		RepositoryElementReference rer;
		try
		{
			collection = repository.getOutboundSharedElements();
			for (Iterator iterator = collection.iterator(); iterator
					.hasNext();)
			{
				rer = (RepositoryElementReference)iterator.next();
				// Self-references and shares whose target repository no longer resolves are queued
				// here. Any other outbound share must already be queued by the caller, or the
				// deletion is refused.
				if (rer.getSourceUID().equals(rer.getTargetUID()) || RepositoryManager
						.getInstance().getRepository(rer
								.getTargetUID()) == null)
				{
					delete(rer);
				} else
				if (!getDeletedRepositoryElementReferences().contains(rer))
				{
					// References queued earlier in this loop stay queued after this throw, and the
					// repository itself is not queued.
					throw new RepositoryTransactionException(new StringBuffer().append("Outbound share still exist for repository element ").append(rer.getRepositoryElementUID()).toString());
				}
			}

		}
		catch (CannotLoadRepositoryElementReferenceException clreref)
		{
			// A failure to load outbound shares is logged and the repository is not queued.
			LOG.debug(new StringBuffer().append("[Repository] [Transaction] Cannot add outbound repository element references from repository ").append(repository.getUID()).toString(),
					clreref);
			throw new RepositoryTransactionException(new StringBuffer().append("Cannot load outbound shares for repository ").append(repository.getUID()).toString());
		}
		try
		{
			collection = repository.getInboundSharedElements();
			for (Iterator iterator = collection.iterator(); iterator
					.hasNext();)
			{
				rer = (RepositoryElementReference)iterator.next();
				// Every inbound share is queued without checks.
				delete(rer);
			}

		}
		catch (CannotLoadRepositoryElementReferenceException clreref)
		{
			// Unlike a failure on outbound shares, this only logs, and the repository is still
			// queued below.
			LOG.debug(new StringBuffer().append("[Repository] [Transaction] Cannot add inbound repository element references to repository ").append(repository.getUID()).toString(),
					clreref);
		}
		deletedRepositories.add(repository);
	}

	public void commit()
			throws RepositoryTransactionException
	{
		if (goodTrans)
		{
			// Cleared before the steps run, so a commit that fails cannot be retried on this
			// object.
			goodTrans = false;
			try
			{
				// Steps run as new repositories, new references, removed references, then removed
				// repositories. An exception stops the remaining steps, and earlier steps are not
				// undone here.
				createRepositories();
				createRepositoryElementReferences();
				deleteRepositoryElementReferences();
				deleteRepositories();
			}
			catch (RepositoryException e)
			{
				throw new RepositoryTransactionException(e);
			}
		} else
		{
			throw new RepositoryTransactionException("Transaction cannot be committed.");
		}
	}

	public void rollback()
			throws RepositoryTransactionException
	{
		// Queued items are kept but never applied, because commit now throws.
		goodTrans = false;
	}

	/**
	 * Same as {@link #getDeletedRepositoryElementReferences()}.
	 */
	public Collection getRepositoryElementReferences()
	{
		return getDeletedRepositoryElementReferences();
	}

	/**
	 * Same as {@link #getDeletedRepositories()}.
	 */
	public Collection getRepositories()
	{
		return getDeletedRepositories();
	}

	public Collection getCreatedRepositoryElementReferences()
	{
		// Read-only view: later queueing shows through it, but callers cannot change the queue
		// with it.
		return Collections.unmodifiableCollection(createdRepositoryElementReferences);
	}

	public Collection getDeletedRepositoryElementReferences()
	{
		return Collections.unmodifiableCollection(deletedRepositoryElementReferences);
	}

	public Repository getCreatedRepository(String uid)
	{
		// Null when no repository with that UID was queued for creation.
		return (Repository)createdRepositories.get(uid);
	}

	public Collection getCreatedRepositories()
	{
		return Collections.unmodifiableCollection(createdRepositories.values());
	}

	public Collection getDeletedRepositories()
	{
		return Collections.unmodifiableCollection(deletedRepositories);
	}

	private void createRepositories()
			throws CannotCreateRepositoryException
	{
		RepositoryManager.getInstance().createRepositories(getCreatedRepositories());
	}

	private void createRepositoryElementReferences()
			throws CannotCreateRepositoryElementReferenceException
	{
		RepositoryManager.getInstance().createRepositoryElementReferences(getCreatedRepositoryElementReferences());
	}

	private void deleteRepositoryElementReferences()
			throws CannotDeleteRepositoryElementReferenceException
	{
		// Bulk delete runs first, then each reference is decategorized one by one. A failure for
		// one reference is logged and the loop goes on.
		RepositoryManager.getInstance().deleteRepositoryElementReferences(getDeletedRepositoryElementReferences());
		RepositoryElementReference rer;
		for (Iterator iterator = getDeletedRepositoryElementReferences().iterator(); iterator.hasNext();)
		{
			rer = (RepositoryElementReference)iterator.next();
			try
			{
				RepositoryManager.getInstance().decategorizeRepositoryElementReference(rer);
			}
			catch (CategoryException ce)
			{
				LOG.debug(new StringBuffer().append("[Repository] [Transaction] Cannot decategorize repository element ").append(rer.getRepositoryElementUID()).toString(),
						ce);
			}
			catch (UIDException uide)
			{
				LOG.debug(new StringBuffer().append("[Repository] [Transaction] Cannot resolve repository element ").append(rer.getRepositoryElementUID()).toString(),
						uide);
			}
		}

	}

	private void deleteRepositories()
			throws CannotDeleteRepositoryException
	{
		RepositoryManager.getInstance().deleteRepositories(getDeletedRepositories());
	}

	static Class classForName(String name)
	{
		try
		{
			// A missing class becomes an error here, because this runs from a static initializer
			// that cannot throw a checked exception.
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
