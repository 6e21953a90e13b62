/*
 * Connects to an Ultraseek server and plugs it into the generic engine service. init reads host,
 * port and optional settings from the service configuration, creates the server client and then
 * calls initSearchEngine, which applies the settings and opens an admin view; configuration errors
 * are logged rather than thrown. refreshCollectionsInternal wraps each server collection for the
 * inherited collection lists, and createQuery hands out queries tied to this engine. skipDocument
 * lets indexing pass over URLs where a configured extension appears before a query string.
 */
package com.ixrotia.indexing.ultraseek;

import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.generic.GenericEngineService;
import com.ixrotia.services.ServiceConfig;
import com.ultraseek.xpa.search.SearchCollection;
import com.ultraseek.xpa.server.IndexerAdmin;
import com.ultraseek.xpa.server.IndexerCollection;
import com.ultraseek.xpa.server.ServerAdmin;
import com.ultraseek.xpa.server.UltraseekServer;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class UltraseekCMEngine extends GenericEngineService
{
	static Class engineClassCache;
	/**
	 * The class is loaded once through loadClass and cached for the logger.
	 */
	private static final LogWrapper LOG = new LogWrapper(engineClassCache == null ? (engineClassCache = loadClass("com.ixrotia.indexing.ultraseek.UltraseekCMEngine"))
			: engineClassCache, "com.ixrotia.indexing.ultraseek");
	private UltraseekServer searchEngine;
	/**
	 * Admin handle built in initSearchEngine from the configured credentials, which
	 * getIndexerAdminView needs, so init must have succeeded first.
	 */
	private ServerAdmin serverAdmin;
	private String adminName = null;
	private String adminPassword = null;
	private boolean debug = false; 
	private boolean mergeAfterDelete = false;
	/**
	 * Extensions from the skip setting; while it is empty, skipDocument returns false for every
	 * URL.
	 */
	private LinkedList skipDocuments = new LinkedList ();
	/**
	 * These settings are kept as strings from configuration and parsed in initSearchEngine.
	 */
	private String timeout;
	private String cacheCapacity;
	private String cacheLifetime;
	private String initialResultsSize;
	private String readAhead;
	private String maxThread;	

    public void init(ServiceConfig config)
    {
    	super.init(config);
			LOG.info("Initializing Verity Ultraseek Search Engine ...");
      String hostId = config.getInitParameter("hostname");
      String portId = config.getInitParameter("port");
      // Host and port are both required; without them nothing else is read and searchEngine stays
      // null.
      if(!StringUtils.isEmpty(hostId) && !StringUtils.isEmpty(portId))
      {

				String merge = config.getInitParameter("merge");
				// Only the exact text "true" turns this flag on, so "TRUE" or "yes" leave it off.
				if ( !StringUtils.isEmpty(merge) && merge.equals("true") ) {
					mergeAfterDelete = true;
					LOG.debug("UltraseekCMEngine.init(): will call merge after deleting an index"); 
				}

				//get skip document string
				String skipString = config.getInitParameter("skip");
				if ( !StringUtils.isEmpty(skipString) ) {
					// A skip value of "pdf, doc" yields the entries "pdf" and "doc", each trimmed.
					StringTokenizer token = new StringTokenizer(skipString, ","); 
					skipDocuments = new LinkedList (); 
					while ( token.hasMoreTokens() ) {
						String skip = token.nextToken().trim();
						skipDocuments.add(skip);
						LOG.debug("UltraseekCMEngine.init(): will skip indexing documents with extension(" + skip + ")");
					}
				}
				
				//get debug flag 
				String debugString = config.getInitParameter("debug");
				if ( !StringUtils.isEmpty(debugString) && (debugString.equals("true")) ) {
					debug = true;
					LOG.debug("UltraseekCMEngine.init(): debug is on");
				}

				// Timeout is in seconds and defaults to 60.
				timeout = config.getInitParameter("timeout", "60");
				LOG.debug("UltraseekCMEngine.init(): timeout(" +  timeout + ")");
        
				cacheCapacity = config.getInitParameter("cacheCapacity");
				if ( cacheCapacity != null ) {
						LOG.debug("UltraseekCMEngine.init(): cacheCapacity(" + cacheCapacity + ")");
				}

				cacheLifetime = config.getInitParameter("cacheLifetime");
				if ( cacheLifetime != null ) {
						LOG.debug("UltraseekCMEngine.init(): cacheLifetime(" + cacheLifetime + ")");
				}
	
				initialResultsSize = config.getInitParameter("initialResultsSize");
				if ( initialResultsSize != null ) {
						LOG.debug("UltraseekCMEngine.init(): initialResultsSize(" + initialResultsSize + ")");
					}
	
				readAhead = config.getInitParameter("readAhead");
				if ( readAhead != null ) {
						LOG.debug("UltraseekCMEngine.init(): readAhead(" + readAhead + ")");
					}
			
				maxThread = config.getInitParameter("maxThread");
				if ( maxThread != null ) {
						LOG.debug("UltraseekCMEngine.init(): maxThread(" + maxThread + ")");
					}
	
        try
        {
	    		// A non-numeric port, timeout or other numeric setting raises
	    		// NumberFormatException here or in initSearchEngine and reaches the first catch;
	    		// any other failure is logged by the second, leaving the engine partly set up.
	    		searchEngine = new UltraseekServer(hostId, Integer.parseInt(portId));

					adminName = config.getInitParameter("adminuser");
					adminPassword = config.getInitParameter("adminpassword");
					// Missing credentials only produce a warning, and the admin view is still
					// created with them.
					if(StringUtils.isEmpty(adminName) || StringUtils.isEmpty(adminPassword))
					{
						LOG.warning("UltraseekCMEngine.init(): You may not be authorized to perform modification operations to your Ultraseek Search Engine, check your service configuration settings.");
					}

	    		initSearchEngine();
        }
        catch(NumberFormatException nfe)
        {
          LOG.error("UltraseekCMEngine.init(): Unable to initialize search engine(" + getID() + "), port not set correctly: check properties file.");
        }
        catch(Exception e)
        {
          LOG.error("UltraseekCMEngine.init(): Unable to initialize search engine(" + getID() + "): " + e);
        }
			} else {
        LOG.error("UltraseekCMEngine.init(): Unable to initialize search engine(" + getID() + "), incomplete configuration data.");
			}
    }

		protected void initSearchEngine() {
			serverAdmin = searchEngine.admin(adminName, adminPassword);

      // Seconds become milliseconds, so the default 60 gives 60000.
      searchEngine.setTimeout(new Integer(timeout).intValue() * 1000);

			if ( cacheCapacity != null ) {
				searchEngine.setCacheCapacity(new Integer (cacheCapacity));
			}

			if ( cacheLifetime != null ) { 
				// Lifetime is also configured in seconds, so 300 becomes 300000.
				searchEngine.setCacheLifetime(new Integer(cacheLifetime).intValue() * 1000);
			}

			if ( initialResultsSize != null ) {
				searchEngine.setInitialResultsSize(new Integer (initialResultsSize));
			}
			
			if ( readAhead != null ) {
				searchEngine.setReadAhead(new Integer (readAhead));
			}

			if ( maxThread != null ) {
				searchEngine.setMaxThreads(new Integer (maxThread));
			}

			// Engine-specific settings are applied before the shared initialization runs.
			super.initSearchEngine();
    }
				
    protected boolean getMergeAfterDelete() { return mergeAfterDelete;}
			
		protected boolean getDebug() { return debug;}

    protected boolean skipDocument(String url) {
	    Iterator iter = skipDocuments.iterator();
	    while ( iter.hasNext() ) {
		    String ext = (String) iter.next();
		    if ( url.indexOf(ext + "?") != -1 ) {
					return true;
				}
			}
				
			return false;
		}

    /**
     * Appends one UltraseekCMCollection per server search collection to the inherited
     * collectionList and collectionIDs; any failure, including a null searchEngine, becomes an
     * IndexingException.
     */
    protected void refreshCollectionsInternal()
        throws SearchException
    {
        
        try
        {
            Collection allCollections = searchEngine.getSearchCollections();
            String collID = null;
            String collName = null;
            for(Iterator iter = allCollections.iterator(); iter.hasNext(); )
            {
                SearchCollection nativeColl = (SearchCollection)iter.next();
                collID = nativeColl.getID();
                collName = nativeColl.getName();
                
                UltraseekCMCollection collection = new UltraseekCMCollection(collID, collName, this);
                collectionList.add(collection);
                collectionIDs.add(collID);
                if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                {
                    LOG.debug("Added collection '" + collID + "'");
                }
            }
  
        }
        catch(Exception e)
        {
            if(LOG.willLogAtLevel(LogWrapper.INFO))
            {
                LOG.info("Error getting Ultraseek collections: ", e);
            }
            throw new IndexingException("Error getting Ultraseek collections:", e);
        }
  
    }
    
      public UltraseekServer getNativeSearchEngine()
      {
        return searchEngine;
      }

			IndexerAdmin getIndexerAdminView(IndexerCollection collection) {
					// A collection's admin view uses the server admin credentials, so it depends
					// on initSearchEngine having run.
					return (IndexerAdmin)collection.admin(serverAdmin);
			}
    
      public SearchQuery createQuery()
        throws IndexingException
      {
        // Each call returns a new query bound to this engine.
        return new UltraseekCMQuery(this);
      }
    
      public boolean supportsFiltering()
      {
        // Returns the inherited setting unchanged.
        return supportsFiltering;
      }
    
      static Class loadClass(String className)
      {
        try
        {
          return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }
    }
