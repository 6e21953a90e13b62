package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.contentmanagement.Folder;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ContextAwareConnector;
import com.ixrotia.users.User;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Content manager that delegates to the content management middleware on
 * behalf of a single user.
 */
class CMMContentManager extends ContentManager {

    // Connector contexts, keyed by connector ID
    private TreeMap contexts = new TreeMap();
    /**
     * Null means not yet computed. Once filled, it is reused until refreshMountPoints replaces it.
     */
    private SortedSet mountPoints;

    // Transient users, available for use with all of our framework code...
    private User legacyUser;
    /**
     * Each constructor sets only one of the two users. getLegacyUser later derives the legacy one
     * from this one when needed.
     */
    private com.ixrotia.user.User user;

    /**
     * Constructor to support legacy user-based code...
     * 
     * @param user The legacy (no roles/perms) user...
     */
    CMMContentManager(User user) {
        this.legacyUser = user;
    }

    /**
     * Used to create a new content manager.
     * 
     * @param user The real user, with groups and fun stuff
     */
    CMMContentManager(com.ixrotia.user.User user) {
        this.user = user;
    }

    /**
     * @see com.ixrotia.contentmanagement.ContentManager#getFolder(String)
     */
    public Folder getFolder(String path) throws ContentException {
        return getMiddleware().getFolder(this, ContentUtils.normalizePath(path, true));
    }

    /**
     * Gets a folder provided a connector ID and a path from within that
     * connector...
     */
    Folder getFolder(String connectorID, String relativePath) throws ContentException {
        return getMiddleware().getFolder(this, connectorID, relativePath);
    }

    /**
     * @see com.ixrotia.contentmanagement.ContentManager#getRootFolder()
     */
    public Folder getRootFolder() throws ContentException {
        return getMiddleware().getFolder(this, "/");
    }

    /**
     * Takes a path and determines if it is going to be a "virtual folder"
     * 
     * @param middlewarePath Path that may not point to a real repository
     * @return True in the case of it being a fake folder, false otherwise
     */
    protected boolean isVirtualPath(String middlewarePath) {
        return getMiddleware().isVirtualPath(middlewarePath);
    }

    /**
     * Determines whether this user may see the folder at the given path.
     * 
     * @param middlewarePath Path to the folder in the middleware
     * @return True if the folder may be viewed, false otherwise
     */
    public boolean canSeeFolder(String middlewarePath) {
        return getMiddleware().canSeeFolder(this, middlewarePath);
    }

    /**
     * @see com.ixrotia.contentmanagement.ContentManager#getDocument(String)
     */
    public Document getDocument(String middlewarePath) throws ContentException {
        return getMiddleware().getDocument(this, middlewarePath);
    }

    /**
     * Does the user have permission to view that document?
     * 
     * @param middlewarePath Path to document in our virtual interpretation
     * @return True if the document may be seen, false otherwise
     */
    public boolean canSeeDocument(String middlewarePath) {
        return getMiddleware().canSeeDocument(this, middlewarePath);
    }

    /**
     * @see com.ixrotia.contentmanagement.ContentManager#getUser()
     */
    public User getUser() {
        // When only the full user was given, the legacy user is derived on the first call and
        // kept.
        return getLegacyUser();
    }

    /**
     * Force the mount points for this user to be refreshed...
     */
    public void refreshMountPoints() throws ContentException {
        mountPoints = findAvailableMountPoints();
    }

    /**
     * Return whether or not the mount points have been cached...
     */
    public boolean areMountPointsCached() {
        return (mountPoints != null);
    }

    /**
     * Get a sorted set of mount points available to this user. This method
     * will cache the list until refresh is called...
     * 
     * @see com.ixrotia.contentmanagement.ContentManager#getAvailableMountPoints()
     */
    public SortedSet getAvailableMountPoints() throws ContentException {
        if (mountPoints == null) {
            mountPoints = findAvailableMountPoints();
        }
        return mountPoints;
    }

    /**
     * Find all mount points visible to the current user.
     */
    private SortedSet findAvailableMountPoints() throws ContentException {
        // Available mount points synched to start...
        SortedSet set = Collections.synchronizedSortedSet(new TreeSet());

        // Start one finder thread per connector
        List list = new LinkedList();
        // Each MountPointFinder starts its own thread in its constructor, so all connectors are
        // queried at once. The set is synchronized because those threads add to it concurrently.
        Iterator iter = getMiddleware().getConnectors();
        while (iter.hasNext()) {
            list.add(new MountPointFinder((Connector) iter.next(), set));
        }

        // Join threads
        iter = list.iterator();
        while (iter.hasNext()) {
            MountPointFinder folder = (MountPointFinder) iter.next();
            try {
                // A ContentException stored by a finder is rethrown here and ends the method. The
                // finders' threads are daemons.
                folder.join();
            } catch (InterruptedException ir) {
                // An interrupted wait keeps the interrupt and ends the method, so an incomplete
                // set is never cached.
                Thread.currentThread().interrupt();
                throw new ContentException(ir);
            }
        }

        // For each mount name in the middleware...
        Iterator iterMountNames = getMiddleware().getMountPointNames();
        while (iterMountNames.hasNext()) {
            String path = (String) iterMountNames.next();

            // Drop mount points whose parent folder is already visible
            if (!"/".equals(path) && canSeeFolder(ContentUtils.getParentPath(path))) {
                set.remove(path);
            }
        }
        return set;
    }

    /**
     * This class does the work to find the mount points of a connector... it is
     * multithreaded so we don't do that in serial fashion for all connectors
     * every time.
     */
    private class MountPointFinder implements Runnable {

        // Paths in CMM space
        private Set paths;

        // Driving thread
        private Thread driver;

        // Connector
        private Connector connector;

        // Exception
        private ContentException cex;

        /**
         * Constructor - starts the daemon thread that finds the mount points.
         */
        public MountPointFinder(Connector connector, Set paths) {
            // The thread is created first but started only after the fields are set, so run never
            // sees them unassigned.
            this.driver = new Thread(this);
            this.connector = connector;
            this.paths = paths;
            // Daemon, so a connector still searching cannot keep the JVM from exiting.
            driver.setDaemon(true);
            driver.start();
        }

        /**
         * Collects the connector's mount points as middleware paths
         */
        public void run() {
            try {
                // getContext is synchronized because every finder thread calls it on the same
                // unsynchronized contexts map.
                ConnectorContext context = getContext(connector);

                // Loop and add to set
                Set results = connector.getAvailableMountPoints(context);
                Iterator iter = results.iterator();
                while (iter.hasNext()) {
                    // Connector-relative mount points are turned into middleware paths before they
                    // join the shared set.
                    paths.add(
                        getMiddleware().getResolvedPath(connector.getID(), (String) iter.next()));
                }
            } catch (ContentException cex) {
                // run cannot throw a checked exception, so the failure is kept for join to rethrow
                // on the caller's thread.
                this.cex = cex;
            }
        }

        /**
         * Waits for the thread and rethrows any exception it caught.
         */
        public void join() throws InterruptedException, ContentException {
            driver.join();
            // Reading cex after driver.join() sees any value run stored, because Thread.join
            // orders the two.
            if (cex != null) {
                throw cex;
            }
        }
    }

    /**
     * @see com.ixrotia.contentmanagement.ContentManager#getMiddleware()
     */
    protected ContentManagementMiddleware getMiddleware() {
        return super.getMiddleware();
    }

    /**
     * Gets the context for a certain connector by ID...
     */
    ConnectorContext getContext(String connectorID) throws ContentException {
        Connector connector = getMiddleware().getConnector(connectorID);
        return getContext(connector);
    }

    /**
     * Gets the cached context for a connector, creating it if needed.
     */
    synchronized ConnectorContext getContext(Connector connector) throws ContentException {
        // There is one context per connector ID. It is created on first use and reused by every
        // later call until close.
        ConnectorContext c = (ConnectorContext) contexts.get(connector.getID());
        if (c == null) {
            // A context-aware connector gets the full user when one was supplied. Every other case
            // receives the legacy user.
            if (connector instanceof ContextAwareConnector) {
                if (user != null) {
                    c = ((ContextAwareConnector) connector).createContext(user);
                } else {
                    c = connector.createContext(legacyUser);
                }
            } else {
                c = connector.createContext(getLegacyUser());
            }
            contexts.put(connector.getID(), c);
        }
        return c;
    }

    /**
     * Close out contexts...
     */
    public void close() {
        Iterator iter = contexts.values().iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            // Null contexts are skipped. Every entry is removed, so a later getContext builds
            // fresh contexts.
            if (o != null) {
                ((ConnectorContext) o).close();
            }
            iter.remove();
        }
    }

    /**
     * Get the middleware's properties manager.
     */
    public CMMPropertiesManager getPropertiesManager() {
        return getMiddleware().getPropertiesManager();
    }

    /**
     * @see com.ixrotia.contentmanagement.ContentManager#getSupportedDocumentPropertyDefinitions()
     */
    public Collection getSupportedDocumentPropertyDefinitions() {
        return getPropertiesManager().getGlobalDocumentPropertyDefinitions(this);
    }

    /**
     * @see com.ixrotia.contentmanagement.ContentManager#getSupportedFolderPropertyDefinitions()
     */
    public Collection getSupportedFolderPropertyDefinitions() {
        return getPropertiesManager().getGlobalFolderPropertyDefinitions(this);
    }

    // Lazily derive the legacy user from the user entity
    private User getLegacyUser() {
        // Derived at most once and then stored. The result is null when neither user was supplied.
        if (legacyUser == null && user != null) {
            legacyUser = EntityUtils.getUserFromUserEntity(user);
        }
        return legacyUser;
    }
}
