/*
 * Runs a content indexing pass over a list of repository paths. It prints the chosen settings,
 * waits for system start-up, fetches the content-management middleware, and splits each requested
 * path into folders relative to the connectors that hold them. Those folders collect per connector
 * id in conIDPathMap, where addConPath keeps only the outermost folders. Each connector that
 * implements IndexableConnector then receives the run's options and crawls its folders under a
 * context built for an admin-group user that getSuperUser finds and caches.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ContextAwareConnector;
import com.ixrotia.contentmanagement.connectors.search.IndexableConnector;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CMMRunIndexer {

    static Class cmmRunIndexerClass;

	/**
	 * The class object is resolved by name once, kept in the static field, and handed to
	 * LogWrapper together with the package name as the log category.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			cmmRunIndexerClass == null ? (cmmRunIndexerClass = loadClass("com.ixrotia.contentmanagement.middleware.CMMRunIndexer"))
					: cmmRunIndexerClass, "com.ixrotia.contentmanagement.middleware");

	private boolean debug = false;
	private boolean asynch = false;
	private boolean verbose = false;
    private boolean delete = false;
    // 2 = remote (CAM) properties take precedence, 1 = local properties, 0 = no parsing
    private int parseBehavior = 2;
    /**
     * Rebuilt by every index call before any addConPath call, since addConPath reads its sets
     * directly.
     */
    private Map conIDPathMap;
    
    private User superUser = null;

	/**
	 * The five settings are only printed here and later passed unchanged to each indexable
	 * connector through setOptions.
	 */
	public CMMRunIndexer(boolean debug, boolean asynch, boolean verbose, boolean delete, int parseBehavior) {
		this.debug = debug;
		this.asynch = asynch;
		this.verbose = verbose;
        this.delete = delete;
        this.parseBehavior = parseBehavior;
	}

	/**
	 * Paths are absolute repository paths; the listing and mapping below run in the collection's
	 * iteration order, and the call returns only after a fixed 60-second pause.
	 */
	public void index(Collection pathList) {
            if (verbose) {
                System.out.println(" - Will print out verbose information");  
            }
            if (debug) {
                System.out.println(" - Debug mode, won't index documents");            
            }
            if (delete) {
                if (!asynch) {
                    System.out.println(" - Will delete indexes in synch mode");            
                } else if (asynch){
                    System.out.println(" - Will delete indexes in asynch mode");                                
                }                                    
            } else {
                if (!asynch) {
                    System.out.println(" - Will index in synch mode");            
                } else if (asynch){
                    System.out.println(" - Will index in asynch mode");                                
                }        
                if (parseBehavior == 2) {
                    System.out.println(" - Will use parse behavior INDEX_REMOTE_TAKES_PRECEDENCE: CAM properties will take precedence");               
                } else if (parseBehavior == 1) {
                    System.out.println(" - Will use parse behavior INDEX_LOCAL_TAKES_PRECEDENCE: properties local to the document will take precedence");                                                         
                } else if (parseBehavior == 0) {
                    System.out.println(" - Will use parse behavior INDEX_PARSE_NONE");                    
                }                       
            }
            System.out.println(" - Will process paths:");            
            Iterator iter = pathList.iterator();
            while (iter.hasNext()) {
                System.out.println("   - " + iter.next());
            }
            System.out.println("");


        // Initialization is started and then awaited before any service lookup; any exception from
        // the wait is ignored and the run goes on.
        SystemManager.startSystemInitialization();
        try {
            SystemManager.getSystemManager().waitForInitialization();
        } catch (Exception e) {

	    }

		ServiceManager manager = ServiceManager.getServiceManager("contentmanagement");

		if (manager == null) {
			System.out.println("ERROR: Unable to get Content Management service");
			LOG.error("CMMRunIndexer: Unable to get Content Management service");
			return;
		}

		// The default service of the contentmanagement service is taken to be the middleware; a
		// null result stops the run with an error.
		ContentManagementMiddleware cmm = (ContentManagementMiddleware)manager.getDefaultService();

		if (cmm == null) {
			System.out.println("ERROR: Unable to get Content Management Middleware");
			LOG.error("CMMRunIndexer: Unable to get Content Management Middleware");
			return;
		}

        conIDPathMap = new HashMap(); // keys are connector ids, values are TreeSets

        // Seeding an empty set for every known connector id lets addConPath add to a set without
        // creating one.
        Iterator conIDIter = cmm.idToConnectorMap.keySet().iterator();
        while (conIDIter.hasNext()) {
            conIDPathMap.put(conIDIter.next(), new TreeSet());
        }

        Iterator pathIter = pathList.iterator();
        while (pathIter.hasNext()) {
             // Each requested path is normalized the same way as the mount paths it is matched
             // against.
             String path = ContentUtils.normalizePath(((String)pathIter.next()), false);

             // find path to indexing collection
             TreeSet conMountPaths = new TreeSet(cmm.mountPathToIDMap.keySet());
             // For example, with a connector mounted at /docs and the path /docs/reports, if /docs
             // is the chosen mount, the connector-relative folder is /reports; a path equal to its
             // mount path gives an empty remainder, which becomes /.
             String bestMountPath = ContentUtils.findBestMapping(conMountPaths, path);
             String bestConID = null;
             if (!StringUtils.isEmpty(bestMountPath)) {
                 bestConID = (String)cmm.mountPathToIDMap.get(bestMountPath);
                 String conPath = path.substring(bestMountPath.length());
                 if ("".equals(conPath)) {
                     conPath = "/";
                 }
                 addConPath(bestConID, ContentUtils.normalizePath(conPath, false));
             }

             // check for sub mounts under path
             iter = cmm.idToMountPathMap.keySet().iterator();
             // Any other connector whose mount path starts with the requested path lies inside it,
             // so its whole tree (/) is queued; for path /docs, a connector mounted at
             // /docs/archive gets /.
             while (iter.hasNext()) {
                 String conID = (String)iter.next();
                 if (!conID.equals(bestConID)) {
                     String conMountPath = ContentUtils.normalizePath((String)cmm.idToMountPathMap.get(conID), false);
                     if (conMountPath.startsWith(path)) {
                         addConPath(conID, "/");
                     }
                 }             
             }
        }

		// index files
		iter = cmm.getConnectors();
		while (iter.hasNext()) {
			Connector con = (Connector)iter.next();
			System.out.println("");
            if (con instanceof IndexableConnector) {
				System.out.println("=== Working on connector: " + con.getID());
				IndexableConnector indexCon = (IndexableConnector)con;
				ConnectorContext context = null;
				try {
                    // Context-aware connectors take the User directly; others take the user
                    // derived from it through EntityUtils.
                    if (con instanceof ContextAwareConnector) {                     
                     context = ((ContextAwareConnector)con).createContext(getSuperUser());
                    } else {
                        context = con.createContext(EntityUtils.getUserFromUserEntity(getSuperUser()));
                    }
                                      
                    // Options go to the connector before crawling so that debug, delete, asynch
                    // and parse behavior apply to this crawl.
                    indexCon.setOptions(debug,verbose,delete,asynch,parseBehavior);
                    Set conPaths = (Set)conIDPathMap.get(con.getID());               
                    // Connectors that received no folders are not crawled, though their context is
                    // still created and options set; crawlFolders returns the number of documents
                    // processed.
                    if (conPaths != null && conPaths.size() > 0) {
                        int count = indexCon.crawlFolders(context, conPaths);
                        if (verbose) {
                            System.out.println("\n processed " + count+" documents");
                         }
                    }
                    
                    
				} catch (ContentException e) {
					// A ContentException for one connector is logged and the loop moves on to the
					// next connector.
					LOG.error("CMMRunIndexer: Unable to index connector: " + con.getID(), e);
					continue;
				}
            } else {
                System.out.println("=== Skipping connector: " + con.getID() + " (not searchable)");
            }
		}
        try {
        System.out.println("Sleeping for 60 seconds to allow processes to finish.");        
        // An interrupt ends the pause early and is ignored.
        Thread.sleep(60000);
        } catch (InterruptedException e){
        }
	}

    /**
     * Keeps the connector's set free of nested folders. A path already covered by an existing
     * prefix, or equal to one, is not added. Existing paths that start with the new path and are
     * longer get removed. For example, adding /a/b to {/a} changes nothing, and adding / to {/a,
     * /b} leaves {/}. The prefix test is a plain string startsWith.
     */
    private void addConPath(String conID, String conPath) {
        Set conPaths = (Set)conIDPathMap.get(conID);
        boolean exists = false;
        Iterator iter = conPaths.iterator();
        while (iter.hasNext()) {
            String existingPath = (String)iter.next();
            if (conPath.startsWith(existingPath)) {
                exists = true;
                break;
            } else if (existingPath.startsWith(conPath)) {
                if (existingPath.length() != conPath.length()) {
                    iter.remove();
                }
            }
        }
        if (!exists) {
            conPaths.add(conPath);
        }
    }

    /**
     * The first user found is cached and reused. Until one is found, null is returned and not
     * cached, so a later call searches again; this happens with no admin group, no users in it, or
     * a persistence error.
     */
    private User getSuperUser() {
        if (superUser == null) {
            try {
                com.ixrotia.user.SystemUserGroupManager groupMgr = com.ixrotia.user.SystemUserGroupManager.getInstance();
                com.ixrotia.user.SystemUserGroup adminGroup = groupMgr.getAdminSystemUserGroup();
                if (adminGroup == null) {
                    LOG.error("CMMRunIndexer.getSuperUser: No system admin group found.");
                    return null;
                }
                com.ixrotia.entity.EntityType userEntityType = com.ixrotia.user.UserManager.getInstance().getUserEntityType();
                // The user chosen is whichever member the returned set's iterator gives first.
                Set userSet = adminGroup.getChildren(userEntityType, true);
                if (userSet != null && userSet.size() > 0) {
                    superUser = (User) userSet.iterator().next();
                }
            } catch (com.ixrotia.entity.EntityPersistenceException epe) {
                LOG.error("CMMRunIndexer.getSuperUser: EntityPersistenceException", epe);
            }
         }
         return superUser;
    }
    
    /**
     * A missing class is rethrown as NoClassDefFoundError, so a failure in the static LOG
     * initializer surfaces as an Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    

}
