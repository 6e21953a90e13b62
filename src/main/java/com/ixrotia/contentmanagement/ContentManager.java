package com.ixrotia.contentmanagement;

import com.ixrotia.contentmanagement.middleware.ContentManagementMiddleware;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.SortedSet;

/**
 * Per-user entry point into the content store, obtained through getContentManager(). Folder and
 * Document references from one instance are valid only for the user who acquired it.
 */
public abstract class ContentManager {

  private static final LogWrapper LOG = new LogWrapper(ContentManager.class, "com.ixrotia.contentmanagement");

   /**
    * Separator character between paths/
    */
   public static final String SEPARATOR = "/";

   /**
    * Separator character between paths.  Char form of {@link #SEPARATOR}.
    */
   public static final char SEPARATOR_CHAR = '/';

   /**
    * Id under which the service manager holding the middleware is looked up.
    */
   public static final String SERVICE_MANAGER_ID = "contentmanagement";

   /**
    * Shared by all ContentManager instances and set lazily by loadMiddleware(). It stays null
    * until a lookup succeeds.
    */
   private static ContentManagementMiddleware middleware = null;

   /**
    * Can return null if loadMiddleware() has not yet succeeded.
    */
   protected ContentManagementMiddleware getMiddleware() {
      return middleware;
   }

   /**
    * Looks up and caches the default middleware service. A failed lookup throws
    * ContentCommunicationException and leaves the field null, so the next call tries again.
    */
   private static ContentManagementMiddleware loadMiddleware() throws ContentException {
      if (middleware == null) {
         ServiceManager manager = null;
         manager = ServiceManager.getServiceManager(SERVICE_MANAGER_ID);

         // The args array fills the placeholder of CANT_OBTAIN_SERVICE_MGR with the manager id.
         if (manager == null) {
            Object[] args = { SERVICE_MANAGER_ID };
            throw new ContentCommunicationException(ContentException.CANT_OBTAIN_SERVICE_MGR, args);
         }

         middleware = (ContentManagementMiddleware) manager.getDefaultService();
         // If the manager has no default service, the cached field is left null here, so the
         // lookup repeats on the next call.
         if (middleware == null) {
            Object[] args = { "default" };
            throw new ContentCommunicationException(ContentException.CANT_OBTAIN_SERVICE, args);
         }
      }
      return middleware;
   }

   /**
   * Retrieves an instance of a <code>ContentManager</code> for the specified <code>User</code>.  If no
   * instance exists, a new one will be created.  An interface should not make any assumptions about
   * the way that the implementation maintains state; references to <code>Folder</code> and 
   * <code>Document</code> retrieved from this <code>ContentManager</code> are only valid for the 
   * <code>User</code> who acquired this reference.  Some implementations may maintain a connection
   * to a repository, and will instantiate and destroy a connection on a per-<code>ContentManager</code> basis.
   * If the requested connection is inaccessible for any reason, a {@link ContentCommunicationException}
   * should be thrown.
   * @param user A User object on which to base the content service instance.
   * @return an instance of a <code>ContentManager</code>
   */
   public static final ContentManager getContentManager(User user) throws ContentException {
      // Delegates creation or reuse of the manager to the middleware. A null result is turned into
      // an exception, so this method never returns null.
      ContentManager result = loadMiddleware().getContentManager(user);
      if (result == null) {
         throw new ContentCommunicationException(ContentException.CANT_OBTAIN_SERVICE);
      }
      return result;
   }

  /**
  * Retrieves an instance of a <code>ContentManager</code> for the specified <code>User</code>.  If no
  * instance exists, a new one will be created.  An interface should not make any assumptions about
  * the way that the implementation maintains state; references to <code>Folder</code> and 
  * <code>Document</code> retrieved from this <code>ContentManager</code> are only valid for the 
  * <code>User</code> who acquired this reference.  Some implementations may maintain a connection
  * to a repository, and will instantiate and destroy a connection on a per-<code>ContentManager</code> basis.
  * If the requested connection is inaccessible for any reason, a {@link ContentCommunicationException}
  * should be thrown.
  * @param user A User object on which to base the content service instance.
  * @return an instance of a <code>ContentManager</code>
  */
   public static final ContentManager getContentManager(com.ixrotia.user.User user) throws ContentException {
      // Overload for the com.ixrotia.user.User type, with the same null handling as the
      // com.ixrotia.users.User version.
      ContentManager result = loadMiddleware().getContentManager(user);
      if (result == null) {
         throw new ContentCommunicationException(ContentException.CANT_OBTAIN_SERVICE);
      }
      return result;
   }

  /**
  * Retrieves the <code>Folder</code> at the specified path, or null if no <code>Folder</code> should 
  * exist.  If the folder is inaccessible due to security or permission restrictions, a {@link 
  * ContentInaccessibleSecurityException}.  If a 
  * <code>Folder</code> should exist at the path yet fails to be returned, a {@link ContentNotFoundException}
  * should be thrown.  Other causes for failure may result in a more generic, non-specific 
  * {@link ContentException}.
  * @param path the full path to request
  * @return the folder, or null if no folder exists
  * @throws ContentException problem occurred prior to or during retrieval
  */
   public abstract Folder getFolder(String path) throws ContentException;

  /**
  * Retrieves the root <code>Folder</code>, generally the "/" path.  If the folder is inaccessible due to security 
  * or permission restrictions, a {@link ContentInaccessibleSecurityException}.  If a 
  * <code>Folder</code> should exist at the root yet fails to be returned, a {@link ContentNotFoundException}
  * should be thrown.  Other causes for failure may result in a more generic, non-specific 
  * {@link ContentException}.
  * @return the folder, or null if no folder exists
  * @throws ContentException problem occurred prior to or during retrieval
  */
   public abstract Folder getRootFolder() throws ContentException;

  /**
  * Retrieves the ability of a user to see this particular path of <code>ContentItem</code>, whether
  * it exists or not.
  * @param path content path to look for
  */
   public abstract boolean canSeeFolder(String path);

  /**
  * Retrieves the ability of a user to see this particular path or document
  * @param path content path to look for
  */
   public abstract boolean canSeeDocument(String path);

  /**
  * Retrieves the user instance associated with the content manager.
  * @return the associated user
  */
   public abstract User getUser();

  /**
  * Retrieves the <code>Document</code> at the specified path, or null if no <code>Document</code> should 
  * exist.  If the document is inaccessible due to security or permission restrictions, a {@link 
  * ContentInaccessibleSecurityException}.  If a 
  * <code>Document</code> should exist at the path yet fails to be returned, a {@link ContentNotFoundException}
  * should be thrown.  Other causes for failure may result in a more generic, non-specific 
  * {@link ContentException}.
  * @param path the full path to request
  * @return the document, or null if no document exists
  * @throws ContentException problem occurred prior to or during retrieval
  */
   public abstract Document getDocument(String path) throws ContentException;

  /**
   * This method may be called if the cached mount points have been deemed invalid, including if clearCache
   * has been called for that store.
   */
   public abstract void refreshMountPoints() throws ContentException;

   /**
    * Pairs with refreshMountPoints(). The contract of getAvailableMountPoints() warns against
    * relying on cached mount points known to be invalid.
    */
   public abstract boolean areMountPointsCached();
  /**
   * This method retrieves the sorted set of com.ixrotia.common.website.MountPoint objects, which should
   * be synchronized against the user's view of the content store.  This may only return zero elements if the
   * mount points are not initialized, but never should be null.  Use of the cached mount points should
   * be avoided if the implementation knows these may be invalid, as without further management, some
   * unknown invalid mount point paths may be used by the caller.
   */
   public abstract SortedSet getAvailableMountPoints() throws ContentException;

  /**
  * Retrieves the supported document property definitions which may exist on a {@link Document} in this store.
  * This is typically constant for a given store implementation.
  */
   public abstract Collection getSupportedDocumentPropertyDefinitions();

  /**
  * Retrieves the supported folder property definitions which may exist on a {@link Folder} in this store.
  * This is typically constant for a given store implementation.
  */
   public abstract Collection getSupportedFolderPropertyDefinitions();

  /**
   * Returns the name of the mount-point path where metadata is stored for the path in question.
   * @return path name for metadata store root mount point, or null if an error has occurred
   */
   static String getMetaStoreRootMountPathName() {
      // Package-private helper that never throws. A failure to load the middleware is logged and
      // reported as null.
      try {
         return loadMiddleware().getMetaStoreRootMountPathName();
      } catch (ContentException e) {
         LOG.error(e.getMessage());
      }
      return null;
   }

   /**
    * Loads the middleware on first use. Failures propagate as ContentCommunicationException.
    */
   public static final SearchEngine getIndexingEngine() throws ContentException {
      return loadMiddleware().getIndexingEngine();
   }

  /**
  * Cleans up the internal implementation by "disposing" it.  This is similar to the <code>close()</code>
  * method in a <code>java.sql.Connection</code> object.
  */
   public abstract void close();

   /**
    * Closes the manager if it is garbage-collected without an explicit close(), before the
    * superclass finalizer runs.
    */
   protected void finalize() throws Throwable {
      close();
      super.finalize();
   }

}
