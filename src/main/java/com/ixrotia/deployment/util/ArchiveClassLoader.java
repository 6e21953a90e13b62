package com.ixrotia.deployment.util;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.naming.NamingException;

/**
 * This classloader will merge all of an archive's dependencies and make them available at the same time.
 *
 */
public class ArchiveClassLoader extends ClassLoader{

	/** The cache name */
	private static final String CACHE_NAME = ArchiveClassLoader.class.getName();
	
	/** The logger */
	private static final LogWrapper LOG = new LogWrapper(ArchiveClassLoader.class, "com.ixrotia.deployment.util");

	/** This class-loader */
	private static final ClassLoader THIS_CLASSLOADER = ArchiveClassLoader.class.getClassLoader();
	
	/** The cache */
	private static Cache cache = null;

	/** The archive */
	private AbstractComponentArchive archive;

	/** The known class/jar resources */
	private Map knownClasses = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Creates a new class loader based on parent and for the archive.
	 * The class loader will be created with the class and jar resources of the archive that are marked for deploy.
	 * @param parent
	 * @param archive
	 * @throws ArchiveException
	 */
	private ArchiveClassLoader(ClassLoader parent, AbstractComponentArchive archive) throws ArchiveException {
		// Only resources with action 0 are included. Class files (type 1) are registered by name
		// with null bytes and read later in findClass. Jars (type 2) are read now.
		super(parent);
		this.archive = archive;
		Collection sources = archive.getAllComponentResources();
		Iterator iter = sources.iterator();
		while(iter.hasNext()){
			AbstractComponentResource resource = (AbstractComponentResource) iter.next();
			if(resource.getAction() == AbstractComponentResource.RESOURCE_DEPLOY){
				if(resource.getType() == AbstractComponentResource.TYPE_CLASS){
					knownClasses.put(resource.getName(), null);
				}else if(resource.getType() == AbstractComponentResource.TYPE_JAR){
					loadJarFile(resource);
				}
			}
		}
	}
	
	/**
	 * Creates a new archive class loader for the specified component archive.
	 * @param archive
	 * @return
	 * @throws ArchiveException
	 * @throws DeploymentException
	 */
	public static ClassLoader getArchiveClassLoader(AbstractComponentArchive archive) throws ArchiveException, DeploymentException {
		// One loader is cached per archive ID. The archive is passed along so the data source does
		// not have to look it up again.
		init0();
		try {
			return (ClassLoader) cache.get(archive.getArchiveID(), Collections.singletonMap(SpecialistCacheDataSource.PASSTHROUGH, archive));
		}catch(CacheException ce){
			// load wraps its ArchiveException and DeploymentException in CacheException; they are
			// unwrapped here and rethrown as their own types.
			Throwable cause = ce.getCause();
			if(cause instanceof ArchiveException){
				throw (ArchiveException) cause;
			} else if (cause instanceof DeploymentException){
				throw (DeploymentException) cause;
			}else {
				throw new ArchiveException(ce);
			}
		}
	}
	
	/**
	 * Synchronized so concurrent first calls create only one cache.
	 */
	private static synchronized void init0() throws ArchiveException {
		if(cache == null){
			try{
				CacheFactory cacheFactory = (CacheFactory) (new PortalInitialContext()).lookup(CacheFactory.CONTEXT_URI);
				List strategies = new ArrayList(1);
				strategies.add(new LiveUntilUnusedStrategy(30000L));
				cache = cacheFactory.createCache(CACHE_NAME, strategies, new SpecialistCacheDataSource());
			}catch(NamingException ne){
				throw new ArchiveException("Exception during cache factory lookup.", ne);
			} catch (CacheException e) {
				throw new ArchiveException("Exception during cache creation.", e);
			}
		}
	}
	
	/**
	 * Among archives with the same type and component ID, a same-major candidate needs minor >=
	 * requested and replaces the match only with a smaller minor distance. A higher-major
	 * candidate needs a smaller major distance, or an equal one with a smaller minor distance.
	 * Lower majors are never chosen, and ties keep the earlier candidate. Example: request 2.3
	 * with 2.5 then 2.4 gives 2.4. Request 2.3 with only 3.1 and 4.0 gives 3.1.
	 */
	private static AbstractComponentArchive getClosestMatch(ComponentDeploymentManager cdm, DescriptorID req){
		AbstractComponentArchive match = null;
		int mjd = Integer.MAX_VALUE;
		int mnd = Integer.MAX_VALUE;
		List deps = cdm.getMatchingComponentArchives(new DescriptorID(req.getComponentType(), req.getComponentID()));
		Iterator iter = deps.iterator();
		while(iter.hasNext()){
			AbstractComponentArchive arc = (AbstractComponentArchive) iter.next();
			DescriptorID candidate  = arc.getDescriptor().getDescriptorID();
			if(candidate.getMajorVersion() == req.getMajorVersion()){
				if(candidate.getMinorVersion() >= req.getMinorVersion() ){
					
					//if we already have a match of better or equal major version and we have equal major version then compare using minor version distance
					int dmnd = candidate.getMinorVersion() - req.getMinorVersion(); 
					if((mjd == 0) && (mnd <= dmnd )){
						continue;
					}
					match = arc;
					mjd = 0;
					mnd = dmnd;
				}
			}else if(candidate.getMajorVersion() > req.getMajorVersion()){
				//better major version - perform major version distance and minor vesrion distance check
				int dmjd = candidate.getMajorVersion() - req.getMajorVersion();
				int dmnd = candidate.getMinorVersion() - req.getMinorVersion(); 
				if( mjd < dmjd  ){
					continue;
				}
				if( (mjd == dmjd) && ( mnd <= dmnd )){
					continue;
				}
				match = arc;
				mjd = dmjd;
				mnd = dmnd;
			}
		}
		return match;
	}
	
	private static String getFormattedComponentTitle(DescriptorID did){
		return did.getComponentType() +" "+did.getComponentID()+" ("+did.getMajorVersion()+"."+did.getMinorVersion()+")";
	}
	
	/**
	 * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
	 */
	protected Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
		// Looks in this archive first and asks the parent only on ClassNotFoundException, the
		// reverse of the default parent-first order. The resolve flag is not passed to the parent.
		Class res = null;
		try {
			res = loadClassFromCurrentClassLoader(className, resolve);
		} catch (ClassNotFoundException ex) {
			//if it is not found here, then try to use the parent classloader.
			//only if that fails, then we failed.
			ClassLoader parent = getParent();
			if(parent == null){
				parent = ClassLoader.getSystemClassLoader();
			}
			res = parent.loadClass(className);
		}
		return res;
	}

	/**
	 * Attempts to load class using this classloader.
	 * @param name
	 * @param resolve
	 * @return
	 * @throws ClassNotFoundException
	 */
	protected synchronized Class loadClassFromCurrentClassLoader(String name, boolean resolve) throws ClassNotFoundException {
		// findLoadedClass is checked first because defining the same class twice in one loader
		// throws LinkageError.
		Class res = null;
		//always check if a class is already loaded first
		
		res = findLoadedClass(name);
		if(res == null){
			//maybe this classloader loaded it
			res = findClass(name);
			if(resolve){
				resolveClass(res);
			}
		}
		return res;
	}

	/**
	 * First tries to find the class data in already loaded jar resources.
	 * If not found it tries to find the class as a resource and load its content directly.
	 * @see java.lang.ClassLoader#findClass(java.lang.String)
	 */
	protected Class findClass(String name) throws ClassNotFoundException {
		// Names not registered at construction fail at once, which sends loadClass to the parent.
		String resourceName = getResourceNameFromClass(name);
		if(!knownClasses.containsKey(resourceName)){
			throw new ClassNotFoundException(name);
		}
		byte[] bytes = (byte[]) knownClasses.get(resourceName);
		// Null bytes mean a loose class file whose content has not been read yet. It is read in
		// 512-byte chunks into a buffer sized to the resource.
		if(bytes == null){
			//we have never loaded the content of this resource - find it and load it.	
			AbstractComponentResource resource = archive.getComponentResource(resourceName, AbstractComponentResource.TYPE_CLASS);
			if(resource == null){
				throw new ClassNotFoundException(name);
			}
			InputStream contentStream = null;
			try {
		    	ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(resource.getSize());
		    	contentStream = resource.getContentAsStream();
		    	byte[] readBuffer = new byte[512];
		    	int read = contentStream.read(readBuffer);
		    	while(read != -1){
		    		bytesOut.write(readBuffer, 0, read);
		            read = contentStream.read(readBuffer);
		    	}
		    	bytes = bytesOut.toByteArray();
		    	//preferrably we will not get here again
			}
			catch(IOException ioe){
				LOG.error("[ArchiveClassLoader] Unexpected error during class content read.", ioe);
				throw new ClassNotFoundException(name);
			} catch (ArchiveException e) {
				LOG.error("[ArchiveClassLoader] Unexpected error during class content read.", e);
				throw new ClassNotFoundException(name);
			} finally {
				if(contentStream != null){
					try {
						contentStream.close();
					} catch (IOException ce) {
						LOG.warning("[ArchiveClassLoader] Fault during class content stream close " + ce.toString() + ".");
					}
				}
			}
		}else{
			//no need to cache the bytes - will not load again probably.
			knownClasses.put(resourceName, null);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}	
	
	/**
	 * Reads the whole jar into memory. Each non-directory entry's bytes are stored under its entry
	 * path, and any entry with the same name is replaced. The output buffer is reset and reused
	 * for each entry.
	 */
	private void loadJarFile(AbstractComponentResource resource) throws ArchiveException {
		byte[] buffer = new byte[512];
		JarInputStream jarInStream = null;
		try{
			jarInStream = new JarInputStream(resource.getContentAsStream());
			JarEntry entry = jarInStream.getNextJarEntry();
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(buffer.length);
			while(entry != null){
				if(!entry.isDirectory()){
					String name = entry.getName();
					int read = jarInStream.read(buffer);
					while(read != -1){
						bytesOut.write(buffer, 0, read);
						read = jarInStream.read(buffer);
					}
					knownClasses.put(name, bytesOut.toByteArray());
					bytesOut.reset();
				}
				entry = jarInStream.getNextJarEntry();
			}
		}catch(IOException ioe){
			LOG.warning("[ArchiveClassLoader] Fault during class data load " + ioe.toString() + ".");
			throw new ArchiveException("Fault during class data load " + ioe.toString() + ".");
		}finally{
			if(jarInStream != null){
				try{
					jarInStream.close();
				}catch(IOException ce){
					LOG.warning("[ArchiveClassLoader] Fault during jar stream close " + ce.toString() + ".");
				}
			}
		}
	}
	
	private static String getResourceNameFromClass(String className){
		// Example: "a.b.C" gives "a/b/C.class" and "a.b.C$D" gives "a/b/C$D.class", which match
		// jar entry paths.
		return className.replace('.','/')+".class";
	}
	
	/**
	 * Builds an archive's class loader when the cache has none for its ID.
	 */
	private static class SpecialistCacheDataSource extends CacheDataSource{

		public static final String PASSTHROUGH = "archive pass through";

		/**
		 * Load an archive class loader from the information in the db.
		 * @see com.garderen.portal.cache.CacheDataSource#load(java.lang.Object, java.util.Map)
		 */
		public Object load(Object id, Map params) throws CacheException {
			try
			{
				ComponentDeploymentManager cdm = ComponentDeploymentManager.getInstance();
				AbstractComponentArchive archive = (AbstractComponentArchive) params.get(PASSTHROUGH);
				if(archive == null){
					archive = cdm.getComponentArchive((String)id);
				}
				LOG.info("Loading archive class loader for "+getFormattedComponentTitle(archive.getDescriptor().getDescriptorID()));
				DescriptorID[] requiredComponents = archive.getDescriptor().getRequiredComponents();
				// With no dependencies, the parent is the loader that loaded this class.
				if((requiredComponents == null) || (requiredComponents.length == 0) ){
					return new ArchiveClassLoader(THIS_CLASSLOADER, archive);
				}
				List deps = new ArrayList(requiredComponents.length);
				for(int i = 0; i < requiredComponents.length; i++){
					AbstractComponentArchive arc = getClosestMatch(cdm, requiredComponents[i]);
					if(arc == null){
						DescriptorID archDID = archive.getDescriptor().getDescriptorID();
						throw new DeploymentException("Archive for component "+getFormattedComponentTitle(requiredComponents[i])+" required for component "+getFormattedComponentTitle(archDID)+" was unavailable.");
					}
					// Dependency loaders come through the same cache, so each one is built once
					// and shared.
					ClassLoader cl = (ClassLoader) cache.get(arc.getArchiveID(), Collections.singletonMap(PASSTHROUGH, arc));
					if(cl == null){
						LOG.warning("Archive class loader for "+getFormattedComponentTitle(archive.getDescriptor().getDescriptorID()) +" was not loaded.");
					}else{
						deps.add(cl);
					}
				}
				if(deps.isEmpty()){
					return new ArchiveClassLoader(THIS_CLASSLOADER, archive);
				}else if(deps.size() == 1){
					// The cast holds because load only ever returns ArchiveClassLoader instances.
					ArchiveClassLoader acl = (ArchiveClassLoader) deps.get(0);
					return new ArchiveClassLoader(acl, archive);
				}else{
					// With several dependencies, their loaders are passed to MultiClassLoader
					// together with this class's loader.
					return new ArchiveClassLoader(new MultiClassLoader(THIS_CLASSLOADER, deps), archive);
				}
			}
			catch(DeploymentException de)
			{
				// Wrapped so getArchiveClassLoader can unwrap the cause and rethrow it.
				throw new CacheException(de);
			}
			catch(ArchiveException ldae)
			{
				throw new CacheException(ldae);
			}
		}
		
	}
	
}
