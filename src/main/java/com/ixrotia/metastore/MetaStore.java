package com.ixrotia.metastore;

import com.ixrotia.common.WebData;
import com.ixrotia.common.WebUtils;
import com.ixrotia.serialnumber.SerialNumberLocalManager;
import com.ixrotia.services.AbstractControllable;
import com.ixrotia.services.Service;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.ixrotia.users.User;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

/**
 * The base class for all metastore implementations.
 */
public abstract class MetaStore extends AbstractControllable implements UniquelyIdentifiableManager, Service
{
	
	/**
	 * All application level documents will live under the "/system/" folder.
	 */
	public static final String SYSTEM_FOLDER_NAME = "/system/";
	
	/**
	 * All bean definitions will live under the "/bean/" folder.
	 */
	public static final String BEAN_FOLDER_NAME = "/bean/";
    
	/** Webdata folder name */
	public static final String WEBDATA_FOLDER_NAME = "/webdata/";
	
	/**
	 * The local system sub-folder.
	 */
	public static final String LOCAL_SYSTEM_SUB_FOLDER_NAME = "local";
	
	/**
	 * Every path helper below assumes this separator; getParentPath and getLastFolderName also
	 * search for '/' directly.
	 */
	public static final String PATH_SEPARATOR = "/";

	/**
	 * The root folder.
	 */
	public static final String ROOT_FOLDER = PATH_SEPARATOR;
	
    /** The metastore service code - <b>metastore</b> */
    public static final String SERVICE_CODE = "metastore";
    
    /** The metastore service manager */
    private static final ServiceManager serviceManager = ServiceManager.getServiceManager(SERVICE_CODE);
    
    /**
     * @return The default metastore instance
     */
    public static MetaStore getDefaultMetaStore() {
        // Null when the metastore service manager was not found.
        if ( serviceManager != null ) return getMetaStore(serviceManager.getDefaultServiceID());
        else return null;
    }        
    
    /**
     * @param id The metastore service ID
     * @return The metastore instance
     */
    public static MetaStore getMetaStore(String id) {
        // The lookup result is not used; the lookup only has to succeed before a store is handed
        // out.
        try{
        	PortalInitialContext namingContext = new PortalInitialContext();
        	namingContext.lookup(MetaStore.class.getName());
        } catch (NamingException ne) {
        	// A naming failure becomes an unchecked exception, keeping the NamingException as its
        	// cause.
        	IllegalStateException err =  new IllegalStateException("Failure loading metastore.");
        	err.initCause(ne);
        	throw err;
        }
       
        
        // The cast fails with ClassCastException if the service registered under this id is not a
        // MetaStore.
        return ( serviceManager != null  ) ? (MetaStore) serviceManager.getServiceByID(id) : null;
    }
 
    /**
     * Convenience method topping out the dependency hierarchy
     * by returning the root folder of the metastore.
     * 
     * @return The root folder of the default metastore or null if if could not be found.
     */
    public static MetaStoreFolder getDefaultMetaStoreRootFolder()
    {
        MetaStoreFolder result = null;
        MetaStore store = MetaStore.getDefaultMetaStore();
        
        if ( store != null )
        {
            result = store.getRootFolder();
        }
        
        return result;
    }
    
    
	
	/**
	 * Does nothing.
	 * 
	 * @param session
	 * @param path
	 */
	public final void registerCacheClearingTrigger(HttpSession session, String path)
	{
	}
	
	/**
	 * Does nothing.
	 */
	public final void open()
	{
	}
	
	/**
	 * Does nothing.
	 */
	public final void close()
	{
	}
	
	/**
	 * All implementations will have a root/system folder.
	 * 
	 * @return The root folder.
	 */
	public abstract MetaStoreFolder getRootFolder();

	/**
	 * This method will return the systems folder.  This method is a convenience
	 * method for:
	 * <pre>
	 * getFolder("/system/", true);
	 * </pre>
	 * 
	 * @return MetaStoreFolder - The system folder
	 */
	public MetaStoreFolder getSystemFolder()
	{
		// The system folder is created when absent.
		return getFolder(SYSTEM_FOLDER_NAME, true);
	}
	
	/**
	 * This method will return the local systems folder.  This method is a convenience
	 * method for:
	 * <pre>
	 * getSystemFolder().getFolder("local/" + SerialNumberLocalManager.getSerialNumber(), true);
	 * </pre>
	 * 
	 * @return MetaStoreFolder - The local system folder
	 */
	public MetaStoreFolder getLocalSystemFolder()
	{
		// The serial number gives each installation a separate sub-folder of "local"; create is
		// true, so it is made when absent.
		String serialNumber = SerialNumberLocalManager.getSerialNumber();
		MetaStoreFolder result = getSystemFolder().getFolder(LOCAL_SYSTEM_SUB_FOLDER_NAME + PATH_SEPARATOR + serialNumber, true);
		return result;
	}
	
	/**
	 * This method will return the bean folder.  This method is a convenience
	 * method for:
	 * <pre>
	 * getFolder("/bean/", true);
	 * </pre>
	 * 
	 * @return MetaStoreFolder - The bean folder
	 */
	public MetaStoreFolder getBeanFolder()
	{
		return getFolder(BEAN_FOLDER_NAME, true);
	}
	
	/**
	 * This method will return a <b>MetaStoreFolder</b> for the given path.
	 * null will be returned if the path is not found or cannot be created.
	 * 
	 * @param path The path to return as a <b>MetaStoreFolder</b>
	 * @param create True if the <b>MetaStoreFolder</b> should be created if it does not yet exist.
	 * 
	 * @return the <b>MetaStoreFolder</b> for the given path.
	 */
	public abstract MetaStoreFolder getFolder(String path, boolean create);
	
	/**
	 * This method will return a <b>MetaStoreFolder</b> for the given path.
	 * null will be returned if the path is not found or cannot be created.
	 * 
	 * @param path The path to return as a <b>MetaStoreFolder</b>
	 * 
	 * @return the <b>MetaStoreFolder</b> for the given path.
	 */
	public MetaStoreFolder getFolder(String path)
	{
		// Lookup only; a missing folder yields null instead of being created.
		return getFolder( path, false );
	}
	
	/**
	 * Return the <b>MetaStoreFolder</b> objects under the given path with a
	 * matching property value.
	 * 
	 * @param path The path to search within.
	 * @param propertyName The property to match.
	 * @param propertyValue The property value to match.
	 * 
	 * @return An array of matching <b>MetaStoreFolder</b> objects, or null if the path does not exist.
	 */
	public MetaStoreFolder[] findFolders(String path, String propertyName, String propertyValue)
	{
		MetaStoreFolder[] results = null;
		MetaStoreFolder parent = getFolder( path );
		// A missing parent gives null rather than an array, so callers must tell the two cases
		// apart.
		if ( parent != null )
		{
			results = parent.retrieveFoldersByStringProperty(propertyName, propertyValue);
		}
		
		return results;
	}

	/**
	 * Return true if the specified path exists.
	 * 
	 * @param path the fully qualified path of the specified folder
	 * 
	 * @return true if the path exists.
	 */
	public boolean pathExists(String path)
	{
		// Never creates the folder, unlike createPath.
		return ( getFolder(path) != null );	
	}
	
	/**
	 * Create the specified path if and only if the path does not yet exist.
	 * This is a convenience
	 * 
	 * @param path the fully qualified path of the specified folder
	 * 
	 * @return the <b>MetaStoreFolder</b> that matches the path 
	 */
	public MetaStoreFolder createPath(String path)
	{
		// Same call as getFolder with create set to true.
		return getFolder(path, true);
	}
	
	/**
	 * Remove the path if it exists.
	 * This is a convenience
	 * @param path the fully qualified path of the specified folder
	 */
	public void removePath (String path) {
		// Looks up without creating, so removing a missing path does nothing.
		MetaStoreFolder folder = getFolder(path);
		if (null != folder) {
			folder.delete();
		}
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param mountPoint The path at which to mount the remote MetaStore.
	 * @param remoteStore The remote <b>MetaStore</b> to mount.
	 * 
	 * @return null
	 */
	public final MetaStoreFolder mount(String mountPoint, MetaStore remoteStore)
	{
		return null;
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param mountPoint The path at which to mount the remote MetaStoreFolder.
	 * @param remoteFolder The remote <b>MetaStoreFolder</b> to mount.
	 * 
	 * @return null
	 */
	public final MetaStoreFolder mount(String mountPoint, MetaStoreFolder remoteFolder)
	{
		return null;
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param mountPoint The path at which to unmount.
	 */
	public final void unmount(String mountPoint)
	{
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param mountFolder The MetaStoreFolder to unmount.
	 */
	public final void unmount(MetaStoreFolder mountFolder)
	{
	}
	
	/**
	 * Get a new document, creating it if it does not exist.
	 * 
	 * @param path The path to the document.
	 * @param name The name of the document.
	 * 
	 * @return The new document.
	 */
	public MetaStoreDocument createDocument(String path, String name)
	{
		// Despite its name, returns the existing document when there is one.
		return getDocument(path, name, true);
	}
	
	/**
	 * This method will retrieve a <b>MetaStoreDocument</b> for the given name and path.  Null will be returned if
	 * the document is not found.
	 * 
	 * @param path The path to the document.
	 * @param name The name of the document.
     * @return The requested document, or null if it cannot be found.
	 */
	public MetaStoreDocument getDocument(String path, String name)
    {
        // Lookup only; null when the document is missing.
        return getDocument(path, name, false);
    }

    /**
	 * This method will retrieve a <b>MetaStoreDocument</b> for the given name and path.  Null will be returned if
	 * the document is not found.
	 * 
	 * @param path The path to the document.
	 * @param name The name of the document.
     * @param create True if the document should be created if it cannot be found.
     * @return The requested document, or null if it cannot be found.
	 */
    public abstract MetaStoreDocument getDocument(String path, String name, boolean create);
    
	/**
     * This method will store a DOM NODE in a specific document, within a specific folder.
	 * 
	 * @param path The path to the document.
	 * @param name The name of the document.
     * @param node The Node to store.
	 */
	public MetaStoreDocument storeDocument(String path, String name, Node node)
    {
        // Fetched with create set to true; if that still gives null, nothing is stored and null is
        // returned.
        MetaStoreDocument document = getDocument(path, name, true);

        if ( document != null )
        {
            document.setContents(node);
        }
        
        return document;
    }

	/**
     * This method will store a String in a specific document, within a specific folder.
	 * 
	 * @param path The path to the document.
	 * @param name The name of the document.
     * @param contents The String to store.
	 */
	public MetaStoreDocument storeDocument(String path, String name, String contents)
    {
        MetaStoreDocument document = getDocument(path, name, true);

        if ( document != null )
        {
            document.setContents(contents);
        }
        
        return document;
    }

    /**
     * This method will store an Object in a specific document, within a specific folder.
     * 
     * @param path The path to the document.
     * @param name The name of the document.
     * @param object
     */
    public MetaStoreDocument storeDocument(String path, String name, Object object)
    {
        MetaStoreDocument document = getDocument(path, name, true);

        if ( document != null )
        {
            document.setContents(object);
        }
        
        return document;
    }
    
    /**
     * This method will store binary data in a specific document, within a specific folder.
     * 
     * @param path The path to the document.
     * @param name The name of the document.
     * @param bytes
     */
    public MetaStoreDocument storeDocument(String path, String name, Byte[] bytes)
    {
        // Byte[] is the boxed array type, so a primitive byte[] does not match this overload and
        // goes to the Object one.
        MetaStoreDocument document = getDocument(path, name, true);

        if ( document != null )
        {
            document.setContents(bytes);
        }
        
        return document;
    }

    /**
     * This method will retrieve a URL and store it as a document, within a specific folder.
	 * 
	 * @param path The path to the document.
	 * @param name The name of the document.
     * @param url The URL to retrieve, read and store.
	 */
	public MetaStoreDocument storeDocument(String path, String name, URL url)
    {
        // Called by getWebDocument to fetch a page again when it is missing or expired.
        MetaStoreDocument document = getDocument(path, name, true);

        if ( document != null )
        {
            document.setContents(url, 10000L);
        }
        
        return document;
    }

    /**
     * Return the <b>MetaStoreDocument</b> objects under the given path with a
     * matching property value.
     * 
     * @param path The path to search within.
     * @param propertyName The property to match.
     * @param propertyValue The property value to match.
     * 
     * @return An array of matching <b>MetaStoreDocument</b> objects, or null if the path does not exist.
     */
    public MetaStoreDocument[] findDocuments(String path, String propertyName, String propertyValue)
    {
        MetaStoreDocument[] results = null;
        MetaStoreFolder parent = getFolder(path);
        
        // Null here means the folder is missing.
        if ( parent != null )
        {
            results = parent.retrieveDocumentsByStringProperty(propertyName, propertyValue);
        }
        
        return results;
    }

    /**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the webpage.
	 * @return The <b>WebData</b> for the given URL.
	 */
	public WebData getWebData(URL url)
	{
		WebData result = null;
		MetaStoreDocument document = getWebDocument(url);
		// An empty URL string yields no document and so null data.
		if ( document != null )
		{
			result = document.getWebData();
		}
		
		return result;   
	}
	
    /**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the webpage.
     * @param durationSeconds The duration until the document expires (seconds).
	 * @return The <b>WebData</b> for the given URL.
	 */
	public WebData getWebData(URL url, int durationSeconds)
	{
		WebData result = null;
		MetaStoreDocument document = getWebDocument(url, durationSeconds);
		if ( document != null )
		{
			result = document.getWebData();
		}
		
		return result;  
    }
	
    /**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the webpage.
     * @param durationSeconds The duration until the document expires (seconds).
     * @param bRetrieve Ignored.
	 * @return The <b>WebData</b> for the given URL.
	 */
	public WebData getWebData(URL url, int durationSeconds, boolean bRetrieve)
	{
		// bRetrieve is ignored; the document is always retrieved right away.
		return getWebData(url, durationSeconds);
    }

	/**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the document.
	 * @return The <b>MetaStoreDocument</b> for the given URL.
	 */
	public MetaStoreDocument getWebDocument(URL url)
	{
		MetaStoreDocument document = null;

		// An empty URL string skips the cache entirely and returns null.
		if ( !StringUtils.isEmpty(url.toString()) )
		{
			// The cache key is the MD5 of the full URL string, so URLs differing in any character,
			// such as case or a trailing slash, get separate entries.
			String md5 = DigestUtils.getMD5(url.toString());
			document = getDocument(WEBDATA_FOLDER_NAME, md5);
			// A cached copy is reused until it expires, and only then is the page fetched again.
			if ( (document == null) || document.expired() )
			{
				document = storeDocument(WEBDATA_FOLDER_NAME, md5, url);
			}
		}
		
		return document;
	}
	
	/**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the document.
     * @param durationSeconds The duration until the document expires (seconds).
	 * @return The <b>MetaStoreDocument</b> for the given URL.
	 */
	public MetaStoreDocument getWebDocument(URL url, int durationSeconds)
	{
		// The expiry check inside this call uses the expiration already stored; the new duration
		// only governs later calls.
		MetaStoreDocument document = getWebDocument(url);
		// Sets the duration on every call, including cache hits.
		if(document!=null) document.setExpiration(durationSeconds);
		return document;
	}
	
	/**
	 * Same as <code>getWebDocument(url, durationSeconds)</code>; bRetrieve is ignored.
	 * 
	 * @param url The URL of the document.
     * @param durationSeconds The duration until the document expires (seconds).
	 * @return The <b>MetaStoreDocument</b> for the given URL.
	 */
	public MetaStoreDocument getWebDocument(URL url, int durationSeconds, boolean bRetrieve)
	{
		return getWebDocument(url, durationSeconds);
	}

	/**
	 * Does nothing.
	 */
    public final void clearCache()
    {
    }
    
	/**
	 * Does nothing.
	 */
    public final void clearCacheRecursive(String path)
    {
    }
    
    /**
     * Clear the metadata cache and deallocate underlying datastore.
     */
    public abstract void clean();

	/**
	 * This method will store a DOM NODE in a specific document, within a specific folder.
	 * 
	 * @param path The folder to save the document to.
	 * @param name The name of the document.
     * @param node The Node to store.
	 */
	public MetaStoreDocument storeNode(String path, String name, Node node)
	{
		return storeDocument(path, name, node);
	}

	/**
	 * This method will store a String in a specific document, within a specific folder.
	 * 
	 * @param path The folder to save the document to.
	 * @param name The name of the document.
     * @param contents The String to store.
	 */
	public MetaStoreDocument storeString(String path, String name, String contents)
	{
		return storeDocument(path, name, contents);
	}
	
	/**
	 * This method will store an Object in a specific document, within a specific folder.
	 * 
	 * @param path The folder to save the document to.
	 * @param name The name of the document.
	 * @param object
	 */
	public MetaStoreDocument storeObject(String path, String name, Object object)
	{
		return storeDocument(path, name, object);
	}
	
	/**
	 * This method will bytes in a specific document, within a specific folder.
	 * 
	 * @param path The folder to save the document to.
	 * @param name The name of the document.
	 * @param bytes
	 */
	public MetaStoreDocument storeBytes(String path, String name, Byte[] bytes)
	{
		return storeDocument(path, name, bytes);
	}

    /**
	 * This method will retrieve a URL and store it as a document, within a specific folder.
	 * 
	 * @param path The folder to save the document to.
	 * @param name The name of the document.
     * @param url The URL to retrieve, read and store.
	 */
	public MetaStoreDocument storeURL(String path, String name, URL url)
	{
		return storeDocument(path, name, url);
	}

	/**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the webpage.
	 * @return The <b>WebData</b> for the given URL.
	 */
	public WebData getWebData(String url)
	{
		return getWebData(WebUtils.getURL(url));   
	}
	
    /**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the webpage.
     * @param durationSeconds The duration until the document expires (seconds).
	 * @return The <b>WebData</b> for the given URL.
	 */
	public WebData getWebData(String url, int durationSeconds)
	{
		return getWebData(WebUtils.getURL(url), durationSeconds);
    }
	
    /**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the webpage.
     * @param durationSeconds The duration until the document expires (seconds).
     * @param bRetrieve Ignored.
	 * @return The <b>WebData</b> for the given URL.
	 */
	public WebData getWebData(String url, int durationSeconds, boolean bRetrieve)
	{
		return getWebData(url, durationSeconds);
    }

	/**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the document.
	 * @return The <b>MetaStoreDocument</b> for the given URL.
	 */
	public MetaStoreDocument getWebDocument(String url)
	{
		return getWebDocument(WebUtils.getURL(url));
	}
	
	/**
	 * This method WILL automatically cache the document.  It will only be re-cached
	 * if it has expired.
	 * 
	 * @param url The URL of the document.
     * @param durationSeconds The duration until the document expires (seconds).
	 * @return The <b>MetaStoreDocument</b> for the given URL.
	 */
	public MetaStoreDocument getWebDocument(String url, int durationSeconds)
	{
		return getWebDocument(WebUtils.getURL(url), durationSeconds);
	}
	
	/**
	 * Same as <code>getWebDocument(url, durationSeconds)</code>; bRetrieve is ignored.
	 * 
	 * @param url The URL of the document.
     * @param durationSeconds The duration until the document expires (seconds).
	 * @return The <b>MetaStoreDocument</b> for the given URL.
	 */
	public MetaStoreDocument getWebDocument(String url, int durationSeconds, boolean bRetrieve)
	{
		return getWebDocument(url, durationSeconds);
	}
	
	/**
	 * Return a normalized path.  A normalized path will have a trailing slash character,
	 * a leading one if the given path had one or was empty, and have neither leading nor
	 * trailing spaces in any folder names.
	 * 
	 * @param path
	 * 
	 * @return a normalized path.
	 */
	public String normalizePath(String path) {
		StringBuffer result = new StringBuffer();
		
		// An empty or blank path, or one starting with the separator, gets a leading "/". For
		// example "" gives "/", while "a/b" gives "a/b/".
		if( StringUtils.isEmptyIgnoreWhitespace(path) || path.startsWith(PATH_SEPARATOR) ) {
			result.append(PATH_SEPARATOR);
		}
		
		if (path != null) {
			// StringTokenizer skips empty tokens, so "//a///b" yields only "a" and "b" and gives
			// "/a/b/".
			StringTokenizer st = new StringTokenizer(path, PATH_SEPARATOR);
			while( st.hasMoreTokens() ) {
				String token = st.nextToken().trim();
				// Names that are blank after trimming are dropped, so "/ a / /b" gives "/a/b/".
				if(token.length() > 0) {
					result.append(token).append(PATH_SEPARATOR);
				}
			}
		}
		
		return result.toString();
	}

	/**
	 * Append one path to another.
	 * @param path
	 * @param append
	 * @return the combination of path and append
	 */
	public String appendPath(String path, String append)
	{
		// Joined with an extra separator, then normalized: "/a/" and "b" give "/a/b/", and a
		// relative path stays relative. A null argument is appended as the text "null".
		return normalizePath(new StringBuffer().append(path).append(PATH_SEPARATOR).append(append).toString());
	}

	/**
	 * Return true if the given path is absolute.
	 * A path is absolute if it starts with the PATH_SEPARATOR character.
	 * @param path
	 * @return true if the given path is absolute
	 */
	public boolean absolutePath(String path) {
		// Tested on the raw path, not a normalized one, so " /a" counts as relative.
		return ( (path != null) && path.startsWith(PATH_SEPARATOR) );
	}

    /**
     * Return the parent path of any given path.
     * The default implementation assumes path separators like: /path/to/something/
     * 
     * @param path The path for which to return the parent path.
     * @return The parent path for the given path or null if the given path is the root path.
     */
    public String getParentPath(String path)
    {
        // Normalizing first means "/a/b", "/a/b/" and "/a//b" all give the parent "/a/".
        path = normalizePath(path);
        if( path.equals(PATH_SEPARATOR) ) {
            return null;
        }

        int last_separator = path.lastIndexOf('/');
        if( last_separator < 1 ) return null;
        
        // Second-to-last separator: "/a/b/" has its last at index 4 and the previous one at 2,
        // giving "/a/".
        last_separator = path.lastIndexOf('/', last_separator - 1);
        // For a relative one-name path such as "a", there is no earlier separator and the result
        // is the empty string, not null.
        return path.substring(0, last_separator + 1);
    }

    /**
     * Returns the last folder name for the provided path.
     * 
     * @param path The path.
     * @return The last folder name in the provided path.
     */
    public String getLastFolderName(String path)
    {
        path = normalizePath(path);
        String parent_path = this.getParentPath(path);
        // The root "/" has no parent and so no folder name.
        if( parent_path == null ) return null;
        
        // "/a/b/" minus its parent "/a/" leaves "b/", and the trailing separator is then cut to
        // give "b".
        String name = path.substring(parent_path.length());
        int last_separator = name.lastIndexOf('/');
        if( last_separator > 0 ) {
            return name.substring(0, last_separator);
        }
        
        return name;
    }
    
    /**
     * Return the folder names in order for the given path.
     * 
     * @param path
     * @return The folder names, or null if the path is empty.
     */
    public String[] getPathFolderNames(String path) {
        // The path is split as given, without normalizing; an empty path gives null.
        if( !StringUtils.isEmpty(path) ) return StringUtils.split(path, "/");
        return null;
    }
    
	/**
	 * Get a user specific MetaStore session folder.
	 * 
	 * @param user to get the session for
	 * 
	 * @return The session folder.
	 */
	public MetaStoreFolder getSessionFolder(User user)
	{
        // The user must not be null; the "session" sub-folder is created when absent.
        MetaStoreFolder user_folder = user.getFolder();
        MetaStoreFolder session_folder = user_folder.getFolder("session", true);
        
		return session_folder;
	}
	
	/**
	 * Get a user specific MetaStore session document.
	 * 
	 * @param user to get the session for
	 * 
	 * @return The session document.
	 */
	public MetaStoreDocument getSessionDocument(User user, String id)
	{
		MetaStoreFolder session_folder = getSessionFolder(user);
		// Created when absent, keyed by id within the user's session folder.
		MetaStoreDocument session_doc = session_folder.getDocument(id, true);

		if ( session_doc != null )
		{
			// The expiration is reset to 20 on every call, in the units setExpiration takes as
			// durationSeconds above.
			session_doc.setExpiration(20);
		}
		
		return session_doc;
	}
	
	/**
	 * Get a user specific MetaStore session document.
	 * 
	 * @param user to get the session for
	 * 
	 * @return The session document.
	 */
	public MetaStoreDocument getSessionDocument(User user)
	{
		return getSessionDocument(user, "session");
	}
	
	/**
	 * This method will return a user specific session id.
	 * It will look in the user's session MetaStoreDocument.
	 * If no session id exists it will create one from the
	 * current time.
	 * 
	 * @param user
	 * 
	 * @return The user session id.
	 */
	public long getSessionID(User user)
	{
		MetaStoreDocument session = getSessionDocument(user);
		// A stored "id" of 0, or one read as the fallback 0, counts as no id.
		long id = StringUtils.parseLong(session.getProperty("id"), 0);

		if ( id == 0 )
		{
			// The new id is the current time in milliseconds and is stored, so later calls return
			// the same value while the session document lasts.
			id = System.currentTimeMillis();
			session.setProperty("id", id + "");
		}
		
		return id;
	}

	/**
	 * The UniquelyIdentifiableManager interface.
	 */
    public Collection getSupportedUIDTypes()
    {
        // Lists both UID types this manager serves; the returned collection cannot be modified.
        Collection result = new ArrayList();
        result.add(getFolderUIDType());
        result.add(getDocumentUIDType());
        return Collections.unmodifiableCollection(result);
    }
    
    /**
     * @return The Folder UID Type.
     */
    protected String getFolderUIDType() { return "MetaStoreFolder"; }
    
    /**
     * @return The Document UID Type.
     */
    protected String getDocumentUIDType() { return "MetaStoreDocument"; }
    
    /**
     * The Service methods.
     */
    public void init(ServiceConfig config) { }
    public void stop() { }
    public void restart() throws ServiceException {}
    public String getServiceInfo() { return getServiceController().getServiceInfo(); }
    public String getID() { return getServiceController().getServiceConfiguration().getID(); }
    /** Returns null. */
    public String getName() { return null; }
    /** Returns null. */
    public String getDescription() { return null; }
}
