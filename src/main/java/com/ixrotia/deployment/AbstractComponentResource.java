package com.ixrotia.deployment;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.common.FileUtils;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.i18n.utils.PropertyResourceStreamImporter;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.naming.NamingException;

/**
 *  This class is the parent class of all resources within a component archive.
 */
public abstract class AbstractComponentResource {
	private static final LogWrapper LOG = new LogWrapper(com.ixrotia.deployment.AbstractComponentResource.class, "com.ixrotia.deployment");
	
	/**
	 * Resource actions (deploy or delete) and change operations (deleted, updated, added) are
	 * separate value sets. RESOURCE_DELETE and RESOURCE_CHANGE_DELETED both equal 1 but must not
	 * be mixed.
	 */
	public static final int RESOURCE_DEPLOY = 0;

	public static final int RESOURCE_DELETE = 1;

	public static final int RESOURCE_CHANGE_DELETED = 1;

	public static final int RESOURCE_CHANGE_UPDATED = 2;

	public static final int RESOURCE_CHANGE_ADDED   = 3;

	/**
	 * Type values index the archive's resource maps at type minus one, and TYPE_DEFAULT is also
	 * that array's length. Renumbering these changes the archive's slots.
	 */
	public static final int TYPE_CLASS = 1;

	public static final int TYPE_JAR = 2;

	public static final int TYPE_JSP = 3;

	public static final int TYPE_WEB = 4;

	public static final int TYPE_MISC = 5;

	public static final int TYPE_LOCALE_RESOURCE = 6;

	public static final int TYPE_DEFAULT = 7;

	/**
	 * Cached content. Null means it is not loaded yet and is fetched from the database on demand.
	 * It is cleared after save and after a successful file write.
	 */
	protected byte[] fileBytes;

	private String name;

	private AbstractComponentArchive archive = null;

	private int resourceType;

	private Date lastModified = new Date();

	private Date fileDate = new Date();

	private int size;

	private int action = RESOURCE_DEPLOY;

	private boolean deployedInCache = false; 
	
	private Broadcaster broadcaster;
    
    /*
     * Constructors
     */

	public AbstractComponentResource() {
		ServiceManager manager = ServiceManager.getServiceManager("broadcaster");
		broadcaster = (Broadcaster) manager.getDefaultService();
	}

	/**
	 * An access method to return the lastModified date.
	 *
	 * @return The last modified date.
	 */
	public Date getLastModified() {
		return this.lastModified;
	}

	/**
	 * An access method to set the lastModified Date for this compinent resource.
	 * 
	 * @param lastModified
	 */
	protected void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Get the date stamp from the deployment file
	 *
	 * @return file date.
	 */
	public Date getFileDate() {
		return this.fileDate;
	}

	/**
	 * Set the date stamp of the file.
	 *
	 * @param file date.
	 */
	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	/**
	 * Get the filename of the resource.
	 *
	 * @return The filename of a resource
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the filename of the resource.
	 *
	 * @param The filename of a resource
	 */
	protected void setName(String fileName) {
		this.name = fileName;
	}

	/**
	 * Get the Archive associated with the resource
	 *
	 * @return The Archive associated with the resource
	 */
	public AbstractComponentArchive getArchive() {
		return archive;
	}

	/**
	 * Set the parented archive object.
	 */
	protected void setArchive(AbstractComponentArchive archive) {
		this.archive = archive;
	}

	/**
	 * Get the resource type.
	 *
	 * @return The type.
	 */
	public int getType() {
		return resourceType;
	}

	/**
	 * Set the resource type.
	 *
	 * @param type
	 */
	protected void setType(int resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Get resource content as java.io.InputStream.
	 *
	 * @return java.io.InputStream.
	 *
	 * @throws exception if input stream cannot be created.
	 */
	public InputStream getContentAsStream()throws ArchiveException {
		// Loads lazily from the database. Unlike getContentAsByteArray, missing content throws
		// instead of returning null.
		if (null == fileBytes) {
			fileBytes = DeploymentDBAgent.getResourceContent(this);
		}
		if (null == fileBytes) throw new ArchiveException("resource content is empty");
		size = fileBytes.length;	
		return new ByteArrayInputStream(fileBytes);
	}

	/**
	 * Returns the Resource contents as a created byte array.  
	 *
	 * @return The file contents as a byte array, or null if the contents cannot be obtained.
	 */
	public byte[] getContentAsByteArray() {
		if (null == fileBytes){
			fileBytes = DeploymentDBAgent.getResourceContent(this);
			// Missing content leaves fileBytes null and size 0.
			size = (fileBytes==null)?0:fileBytes.length;
		}
		return fileBytes;
	}

	/**
	 * Sets the content of the resource into the resource object.
	 *
	 * @param java.io.InputStream
	 *
	 * @exception ArchiveException This exception will be thrown if there are issues with the supplied stream, 
	 * such as errors reading the stream
	 */
	public void setContentAsStream(InputStream stream)throws ArchiveException {
		try {
			fileBytes = DeploymentUtils.getByteArrayFromInputStream(stream);
			size = fileBytes.length;
	    } catch (IOException e) {
	    	throw new ArchiveException(e);
	    }
	}

	/**
	 * Utility method to persist the contents of this resource in a file.
	 * 
	 *@param destinationFile The existing file into which the resource contents
	 *will be stored.
	 */
	public void storeContentToFile(File destinationFile)throws ArchiveException {
		try {
			// The destination must already exist; it is not created here. Its previous contents
			// are overwritten.
			if(!destinationFile.exists()){
				throw new ArchiveException("storeContentsToFile problem: file does not exist");
			}
			byte[] content = getContentAsByteArray();
			if (content == null) {
				throw new ArchiveException("resource content is empty");
			}
			FileOutputStream fos = new FileOutputStream(destinationFile);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(fos); 
				DataOutputStream dos = new DataOutputStream(bos);
				dos.write(content,0,content.length);
				dos.flush();
				dos.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			throw new ArchiveException("storeContentsToFile problem "+destinationFile+" "+e.getMessage());
		}
	}
	
	/**
	 * method to load component contents from a file and set it into this component
	 * @param file
	 * @throws ArchiveException
	 */
	public void loadContentFromFile(File file) throws ArchiveException{
		try {
			if(!file.exists()){
				throw new ArchiveException("storeContentsToFile problem: file does not exist");
			}
			FileInputStream fis = new FileInputStream(file);
			try {
				fileBytes = DeploymentUtils.getByteArrayFromInputStream(fis);
				size = fileBytes.length;
			} finally {
				fis.close();
			}
		}
		catch (IOException e) {
			throw new ArchiveException("loadContentFromFile problem "+file+" "+e.getMessage());
		}
	}

	/**
	 * Sets the content of the resource into the resource object.
	 *
	 * @param theBytes
	 *
	 * */
	public void loadContentFromByteArray(byte[] theBytes) {
		// A null array is ignored, so any previous content and size are kept.
		if (theBytes != null){
			int howlong = theBytes.length;
			this.fileBytes = theBytes;
			this.setSize(howlong);
		}
	}

	/**
	 * Get the action associated with the resource.
	 *
	 * @return The action.
	 */
	public int getAction() {
		return action;
	}

	/**
	 * Set the action associated with the resource.
	 *
	 * @param resource action.
	 */
	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * Get the size of the resource content.
	 *
	 * @return int size.
	 */
	public int getSize() {
		return this.size;
	}

	/**
	 * Set the size of the resource content.
	 *
	 * @param size in bytes
	 */
	protected void setSize(int size) {
		this.size = size;
	}

	/**
	 * Saves the ComponentResource to the database.  Does nothing if the parent Archive
	 * does not exist in the database.
	 * @throws ArchiveException Thrown if database errors occur.
	 */
	public void save() throws ArchiveException {
		boolean updated;
		int operation = AbstractComponentResource.RESOURCE_CHANGE_DELETED;
		// Nothing is saved, notified or cleared if the parent archive has no database record.
		if (!DeploymentDBAgent.doesArchiveExist(this.getArchive().getArchiveID())) return;
 		if (this.action == AbstractComponentResource.RESOURCE_DELETE) {
			DeploymentDBAgent.markResourceAsDeleted(this);
		} else {
			if (fileBytes != null) {
				updated = DeploymentDBAgent.updateResource(this);
			} else
				updated = DeploymentDBAgent.reviveResource(this);		
			// A true result from updateResource is reported as an update, false as an addition.
			// For deletes, the operation stays RESOURCE_CHANGE_DELETED.
			if (updated) operation = AbstractComponentResource.RESOURCE_CHANGE_UPDATED;
			else operation = AbstractComponentResource.RESOURCE_CHANGE_ADDED;
		}		
		// A saved resource is no longer considered deployed until deploy runs again.
		this.deployedInCache = false;
		// Listeners are told only when the archive is deployed and not dirty.
		if (!this.getArchive().isDirty() && this.getArchive().isDeployed()) sendResourceChangeNotification(this,operation);
		// Content is dropped after saving, so the next read reloads it from the database.
		fileBytes = null;
		size = 0;
	}
  
  private void sendResourceChangeNotification(AbstractComponentResource res,int op) {
    try {
      ComponentDeploymentManager theManager = ComponentDeploymentManager.getInstance();
      AbstractComponentArchive archive = res.getArchive();
      ComponentManagementServiceProvider provider = theManager.getServiceProviderForType(archive.getType());
      // The provider is notified before the broadcast. A failed provider lookup skips both.
      provider.resourceChangeNotification(archive,res,op);
      Hashtable args = new Hashtable(); 
      args.put("archiveid",archive.getArchiveID());
      args.put("resourcename",res.getName());
      args.put("resourcetype",new Integer(res.getType()));
      BroadcastEvent event = new MultiArgEvent("com:epi:deployment:resourcechange",args);
      this.broadcaster.send(event);
    } catch (DeploymentException de) {      
      LOG.error("deployment error",de);
    } catch (BroadcasterException ex) {
      LOG.error("broadcaster error",ex);
    }
  }
  
  /**
   * Deploys or undeploys the resource, using the supplied stream as content
   * when given, otherwise the stored content.
   * @param deploymentContext
   * @param stream
   * @throws DeploymentException
   */ 		
	public void deploy(DeploymentContext deploymentContext, InputStream stream) throws DeploymentException {
		
		try {
			// The lookup result is unused; it only checks the environment is present. On failure,
			// nothing is deployed or undeployed.
			PortalInitialContext context = new PortalInitialContext();
			context.lookup("com.garderen.portal.config.WebAppEnvironment");
		}
		catch(NamingException ex){
			throw new DeploymentException ("Portal WebApp Environment was unavailable.",ex);
		}
	
		// An archive-level undeploy or delete overrides the resource's own action.
		if (this.getArchive().getAction() == AbstractComponentArchive.ACTION_UNDEPLOY ||
			this.getArchive().getAction() == AbstractComponentArchive.ACTION_DELETE ||
			this.getAction() == AbstractComponentResource.RESOURCE_DELETE)
		{
			doUndeploy(deploymentContext);
		}
		else {
			try {
				// A content load failure is swallowed. The stream stays null and the method
				// returns without marking the resource deployed or touching the record.
				if (stream == null) stream = this.getContentAsStream();
			} catch (ArchiveException ie) {
			} 
			if (stream == null) return;
			doDeploy(deploymentContext,stream);
		}
		// Set even if doDeploy logged a write failure, since doDeploy does not throw.
		this.deployedInCache = true;
		// The deployment record is refreshed only when the archive is deployed and has no newly
		// modified resources left.
		if (this.getArchive().isDeployed() && this.getArchive().getNewlyModifiedResources().isEmpty()) DeploymentDBAgent.updateDeploymentRecord(this.getArchive());
	}
	
  /**
   * is this resource deployed.
   * @return true|false
   */
  public boolean isDeployed() {
    return deployedInCache;
  }  
	/**
	 * Deploys the resource and performs any run-time resource update
	 * @param deploymentContext
	 * @throws DeploymentException if there was an error deploying the resource and the run-time environment cannot be impacted
	 */		
	public void deploy(DeploymentContext deploymentContext) throws DeploymentException {
	  // A null stream makes deploy use the stored content.
	  deploy(deploymentContext,null);
  }

  /**
   * Deploys the resource and performs any run-time resource update
   * @throws DeploymentException if there was an error deploying the resource and the run-time environment cannot be impacted
   */   
  public void deploy() throws DeploymentException {
    ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
    ComponentManagementServiceProvider provider = manager.getServiceProviderForType(getArchive().getType());
    // The deployment context comes from the provider for the archive's type.
    DeploymentContext context = provider.getDeploymentContext(getArchive());
    deploy(context,null);
  }

    // Private method which performs the deployment: imports I18N resources, writes other resources to their deployment file.
	private void doDeploy(DeploymentContext deploymentContext,InputStream inObject) {
		// nothing to do for deployment method 0
		if (DeploymentUtils.getDeploymentMethod() == 0){
			// With deployment method 0 nothing is written, yet the caller still marks the resource
			// deployed.
			return;
		}
		
		if (this.getType() == AbstractComponentResource.TYPE_LOCALE_RESOURCE) {
				// Import is skipped when the archive already counts as deployed for the cluster.
				if (DeploymentDBAgent.isArchiveDeployedForCluster(this.getArchive().getArchiveID())) return;
				DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION,this.getArchive(),new FormattableString("Deploying i18n resource " + this.getName(), Locale.US));
				PropertyResourceStreamImporter importer = new PropertyResourceStreamImporter();
				// Bundle UID and locale are parsed back from the resource name, so names must
				// follow the pattern built in synchronizeLocalizationResources.
				importer.importResource(DeploymentUtils.getUIDFromBundleName(this.getName()),DeploymentUtils.getLocaleFromBundleName(this.getName()),inObject);
				return;
		} 
		File file = null;
		if (DeploymentUtils.isDeploymentLoggerOn()) {
			DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION,this.getArchive(),new FormattableString("Deploying resource " + this.getName(), Locale.US));
		} 
		try {
			file = DeploymentUtils.getDeploymentFile(deploymentContext,this.resourceType,this.name);
			if (file != null){
				// Writes only to a missing or writable file. An existing read-only file is left
				// untouched and logged below.
				if (!file.exists() || (file.exists() && file.canWrite())){
					FileUtils.makeParentDir(file);
					FileOutputStream fos = new FileOutputStream(file);
					try {
					// Copies in 1 KB chunks. The input stream is not closed here.
					byte byteBuffer[] = new byte[1024];
					int read = 0;
			        
					while((read = inObject.read(byteBuffer))>-1) {
						fos.write(byteBuffer,0,read);
						fos.flush();
					}		   
					} finally {
						fos.close();
					}
					// Non-JSP files take the resource's file date as their modification time. JSP
					// files keep the time of this write.
					if (DeploymentUtils.getResourceType(this.name) != AbstractComponentResource.TYPE_JSP) file.setLastModified(fileDate.getTime());
					fileBytes = null; 
				}

				if (file.exists() && !file.canWrite()){
					DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING,this.getArchive(),new FormattableString(file.getAbsolutePath() + " is not writable. Resource deployment failed", Locale.US));
				}
				// Runs whenever a deployment file was resolved, even if the write was skipped.
				DeploymentUtils.supportApplicationServer(this);
			}
		} catch (IOException e){
			// Write errors are logged, not thrown, so the caller still marks the resource
			// deployed.
			DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING,this.getArchive(),new FormattableString("Resource " + this.getName() + " cannot be deployed", Locale.US));
			LOG.error("Resource " + this.getName() + " cannot be deployed", e);
		}
	}

    // Private method which performs the undeployment: deletes I18N bundles, removes other resources' deployment files.
	private void doUndeploy(DeploymentContext deploymentContext) {

		if (this.getType() == AbstractComponentResource.TYPE_LOCALE_RESOURCE) {
			String bundleId = DeploymentUtils.getUIDFromBundleName(this.getName());
			Locale locale = DeploymentUtils.getLocaleFromBundleName(this.getName());
			// Locale resources are removed by deleting the bundle, not a file.
			EditableLocalizedBundle bundle = EditableLocalizedBundle.getBundle(bundleId, locale);
			bundle.delete();
			return;
		} 

		File file = DeploymentUtils.getDeploymentFile(deploymentContext,this.resourceType,this.name);
		if (file != null){
			if (file.exists()){
				// Attempt to delete file in whatever state it's in.
				file.delete();
				
				File pathDir = file.getParentFile();
				// delete dir if it's empty
				if (pathDir.isDirectory()) {
					if (pathDir.canWrite()) {

						String[] list = pathDir.list();
						if (list == null || list.length == 0) {
							pathDir.delete();
						}	
					}
				}
				fileBytes = null;
			}
		}
	}
  /**
   * Resolves a class by name and converts ClassNotFoundException into NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
