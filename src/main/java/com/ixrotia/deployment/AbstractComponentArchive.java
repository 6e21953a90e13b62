package com.ixrotia.deployment;

import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.i18n.I18NSettingsSource;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.i18n.utils.PropertyResourceExporter;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * This class is the abstract parent class that provides functionality required
 * to access archive data from any supplier of archived content.
 */

public abstract class AbstractComponentArchive {

  /**
   * Logger instances are keyed to AbstractComponentResource, so messages from this class appear
   * under that class's name.
   */
  private static final LogWrapper LOG = new LogWrapper(com.ixrotia.deployment.AbstractComponentResource.class, "com.ixrotia.deployment");

  public static final int ACTION_DEPLOY = 1;
  public static final int ACTION_UNDEPLOY = 2;
  public static final int ACTION_DELETE = 3;

  private String archiveID;
 
  private String type;
 
  private Date lastModified = new Date();
 
  private ActivityCue activityCue;
 
  private ComponentDescriptor descriptor;
  private Version version;
 
  private int action = ACTION_DEPLOY;
  private boolean everBeenDeployed;

  /**
   * One map per resource type, indexed by type minus one. TYPE_DEFAULT (7) sets the length, so
   * only types 1 to 7 are valid. For example, TYPE_LOCALE_RESOURCE (6) lives in slot 5, and a type
   * of 0 or above 7 throws ArrayIndexOutOfBoundsException.
   */
  private Map[] resources = new Map[AbstractComponentResource.TYPE_DEFAULT];

 private boolean dirty = false;
 
  private boolean deploymentAttempted = false;
  
  public final static String COMPONENT_XML = "component.xml";
  public final static String MANIFEST = "manifest.mf";
  public final static String DOC_ROOT = "epideploy:component";
  public final static String COMPONENT_TYPE = "component-type";
  public final static String COMPONENT_ID = "component-id";
  public final static String MAJOR_VERSION = "major-version";
  public final static String MINOR_VERSION = "minor-version";
  public final static String BUILD_VERSION = "build-version";
  public final static String TITLE = "title";
  public final static String DESCRIPTION = "description";
  public final static String EPI_VERSION = "epi-version";
  public final static String EPI_BUILD = "epi-build";
  public final static String REQUIRED_COMPONENT_TAG = "epideploy:required-component";
  public final static String PREV_COMPONENT_TAG = "epideploy:previous-component";
  public final static String DETAIL_TAG = "epideploy:detail";

  private Broadcaster broadcaster;

  /**
   * Basic constructor.
   */
  protected AbstractComponentArchive() {
    ServiceManager manager = ServiceManager.getServiceManager("broadcaster");
    broadcaster = (Broadcaster)manager.getDefaultService();
    // Every slot gets a map up front, so the lookups below never find a null slot.
    for (int i=0;i<resources.length;i++) {
      resources[i] = new HashMap();
    }
  }

  /**
   * Add a resource to the list.
   * 
   * @param resource
   */
  public void add(AbstractComponentResource resource) {
    // Names are unique only within a type. Adding a second resource with the same name and type
    // replaces the first. The resource is then linked back to this archive.
    resources[resource.getType()-1].put(resource.getName(),resource);
    resource.setArchive(this);
  }

  /**
   * Returns a list of all resources in the archive younger than the supplied
   * date.
   * 
   * @param date
   * @return list of changed contained resources.
   */
  public Collection getComponentResourcesYoungerThan(Date date) {
    LinkedList list = new LinkedList();
    AbstractComponentResource currentResource;
    Iterator i;
    for (int j=0;j<resources.length;j++) {
      i = resources[j].values().iterator();
      while (i.hasNext()) {
        currentResource = (AbstractComponentResource)i.next();
        // The comparison is strict, so a resource stamped exactly at the given date is not
        // returned.
        if (currentResource.getLastModified().after(date)) {
          list.add(currentResource);
        }
      }
    }
    return list;
  }

  /**
   * Returns a list of all resources in the archive younger than the supplied
   * date with the resource type.
   * 
   * @param date
   * @param type
   * @return list of changed contained resources.
   */
  public Collection getComponentResourcesYoungerThan(Date date, int type) {
    LinkedList list = new LinkedList();
    AbstractComponentResource currentResource;
    // Only the one type's map is scanned; type follows the same 1 to 7 range as add.
    Iterator i = resources[type-1].values().iterator();
    while (i.hasNext()) {
      currentResource = (AbstractComponentResource)i.next();
      if (currentResource.getLastModified().after(date)) {
        list.add(currentResource);
      }
    }
    return list;
  }

  /**
   * Returns a list of all resources in the archive with lastModified dates
   * newer than the deployment record.
   * 
   * @return list of contained resources newer than deployment record.
   */
  public abstract Collection getNewlyModifiedResources();

  /**
   * Returns a list of all resources in the archive with lastModified dates
   * newer than the deployment record.
   * 
   * @param int type
   * @return list of contained resources newer than deployment record.
   */
  public abstract Collection getNewlyModifiedResources(int type);

  /**
   * Returns the deployment date
   * 
   * @return deployment date.
   */
  public Date getDeployedDate() {
    return DeploymentDBAgent.getDeploymentRecordDate(this);
  }

  /**
   * Get a collection of all contained resources of any type.
   * 
   * @return a collection.
   */
  public Collection getAllComponentResources() {
    LinkedList list = new LinkedList();
    for (int i=0;i<resources.length;i++) {
      // Returns a new list, so changing it does not alter the archive's maps.
      list.addAll(resources[i].values());
    }
    return list;
  }

  /**
   * Get a contained resource by type and name.
   * 
   * @param name
   * @param type
   * @return the resource.
   */
  public AbstractComponentResource getComponentResource(String name, int type) {
    return (AbstractComponentResource)resources[type-1].get(name);
  }

  /**
   * Returns a collection of all contained resources of the supplied type.
   * 
   * @param type
   * @return a collection.
   */
  public Collection getComponentResources(int type) {
    // Returns the map's live values view, not a copy. Removing through it removes the resource
    // from this archive.
    return resources[type-1].values();
  }

  /**
   * Returns the internal ID of a component.
   * 
   * @return The given component's ID
   */
  public String getArchiveID() {
    return archiveID;
  }

  /**
   * Sets the internal ID for this component.
   * 
   * @param archiveID
   */
  protected void setArchiveID(String archiveID) {
    this.archiveID = archiveID;
  }

  /**
   * Get the stringified archive type.
   * 
   * @return The type.
   */
  public String getType() {
    return type;
  }

  /**
   * Set the stringified archive type.
   * 
   * @param type
   */
  protected void setType(String type) {
    this.type = type;
  }

  /**
   * Returns the activity cue of this archive.
   * 
   */
  public ActivityCue getActivityCue() {
    return activityCue;
  }

  /**
   * Sets whatever the client wants the ActivityCue to represent. It could be a
   * directory, an ID, a pathname or whatever to allow the client to identify what
   * the archived component represents in relation to whatever archive supplier
   * source it comes from. (E.g. an error message, an archive file name, a pathname, etc.) 
   * 
   * @param activityCue
   */
  public void setActivityCue(ActivityCue activityCue) {
    this.activityCue = activityCue;
  }

  /**
   * An access method to retrieve the lastModified date.
   * 
   * @return The last modified date.
   */
  public Date getLastModified() {
    return lastModified;
  }

  /**
   * An access method to set the lastModified Date for this component archive.
   * 
   * @param date
   */
  protected void setLastModified(Date date) {
    this.lastModified = date;
  }

  public ComponentDescriptor getDescriptor() {
    return this.descriptor;
  }

  public Version getVersion() {
    return this.version;
  }
  /**
   * Set the descriptor for this component and derive its version from it.
   * 
   * @param descriptor
   */
  protected void setDescriptor(ComponentDescriptor descriptor) {
    // Descriptor must not be null. The version is built once from the descriptor ID here, and
    // setBuild does not rebuild it.
    this.descriptor = descriptor;
    DescriptorID did = descriptor.getDescriptorID();
    this.version = new Version(did.getMajorVersion(), did.getMinorVersion(), did
        .getBuild(), did.getEpiVersion(), did.getEpiBuild());
  }

  /**
   * Action accessor.  This specifies the action to be taken of the archive.
   * 
   * @return The action variable
   */
  public int getAction() {
    return action;
  }

  /**
   * Updates the action to be taken of the archive.
   * 
   * @param newAction The new action value
   */
  public void setAction(int newAction) {
    // Only the three ACTION_ constants are accepted. Any other value leaves the current action
    // unchanged.
    if (newAction != ACTION_DEPLOY && newAction != ACTION_UNDEPLOY
        && newAction != ACTION_DELETE) {
      throw new IllegalArgumentException("Archive Action not recognized");
    }
    this.action = newAction;
  }

  /**
   * Package-internal setter for the action to be taken of the archive.
   */
  void setActionReadOnly(int act) {
    // Same check as setAction, but callable only from within this package.
    if (act != ACTION_DEPLOY && act != ACTION_UNDEPLOY
        && act != ACTION_DELETE) {
      throw new IllegalArgumentException("Archive Action not recognized");
    }
    action = act;
  }

  /**
   * has this component ever been deployed.
   * 
   * @return boolean
   */
  public boolean hasEverBeenDeployed() {
    return everBeenDeployed;
  }

  /**
   * sets a boolean indicating whether a component has ever even attempted deployment.
   * 
   * @param hasBeen
   */
  public void setEverBeenDeployed(boolean hasBeen) {
    this.everBeenDeployed = hasBeen;
  }

  /**
   * method to utilize and maintain the dirty flag for updates in the db.
   * 
   * @return boolean
   */
  public boolean isDirty() {
    return dirty;
  }

  /**
   * method to utilize and maintain the dirty flag for updates in the db.
   * 
   */
  protected void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * build accessor.
   * 
   * @return String build.
   */
  public String getBuild() {
    return getDescriptor().getDescriptorID().getBuild();
  }

  /**
   * build mutator.
   * 
   * @param String build.
   */
  public void setBuild(String build) {
    getDescriptor().getDescriptorID().setBuild(build);
  }

  /**
   * is this component after another in terms of version.
   * 
   * @param another.
   * @return boolean
   */
  public boolean after(AbstractComponentArchive another) {
    // A null comparison archive counts as older. Only major and minor versions are compared, and
    // build is ignored. For example, 2.1 after 2.0 is true, 2.1.5 after 2.1.3 is false, and equal
    // versions give false.
    if (another == null) return true;
    DescriptorID bdid = another.getDescriptor().getDescriptorID();
    DescriptorID adid = getDescriptor().getDescriptorID();
    // bigger major version number?
    if (adid.getMajorVersion() > bdid.getMajorVersion()) return true;
    // smaller major version number?
    else if (adid.getMajorVersion() < bdid.getMajorVersion()) return false;
    // bigger minor version number?
    else if (adid.getMinorVersion() > bdid.getMinorVersion()) return true;
    // smaller minor version number?
    else if (adid.getMinorVersion() < bdid.getMinorVersion()) return false;
    // else equal
    else return false;
  }

  /**
   * is this component in this database in the deployed state.
   * 
   * @return boolean
   */
  public boolean isDeployed() {
    return DeploymentDBAgent.isArchiveDeployed(this);
  }

  /**
   * is this component in this database in the undeployed state.
   * 
   * @return boolean
   */
  public boolean isUndeployed() {
    return DeploymentDBAgent.isArchiveUndeployed(this);
  }

  /**
   * has another member of the cluster deployed this component.
   * 
   * @return boolean
   */
  public boolean isDeployedForCluster() {
    return DeploymentDBAgent.isArchiveDeployedForCluster(getArchiveID());
  }

  /**
   * called explicitly by client to indicate attempt to deploy could not
   * be avoided.
   */
  public void attemptDeployment() {
    deploymentAttempted = true;
  }

  /**
   * has attemptDeployment been called
   * on this archive yet.
   * 
   * @return boolean
   */
  public boolean isDeploymentAttempted() { 
    return deploymentAttempted;
  }
  
  /**
   * Determines whether this archive, all variables considered, should be
   * deployed based solely on its deployment rule as provided by the
   * ComponentManagementServiceProvider
   * 
   * @return boolean
   */ 
  public boolean isDeployableByRule() {

    // Archives set to undeploy or delete are rejected before any provider lookup.
    if (getAction() != ACTION_DEPLOY) {
      return false;
    }

    ComponentManagementServiceProvider provider;

    boolean bIsDeployable = false;  
    
    provider = null;
    // A failed provider lookup is swallowed. The provider stays null and the archive is reported
    // as not deployable.
    try {
     provider = ComponentDeploymentManager.getInstance().getServiceProviderForType(getType());
    } catch (DeploymentException de) {    
    }

    if (provider != null) {
      // Rule 2 allows deployment only when this is the highest version in the database. Rule 1
      // allows it only when the archive is not yet deployed. Any other rule value gives false.
      if (provider.getDeploymentRuleForType(getType()) == ComponentManagementServiceProvider.RULE_HIGHEST_VERSION) { 
        bIsDeployable = DeploymentDBAgent.isArchiveHighestVersion(this);
      }    
      else if (provider.getDeploymentRuleForType(getType()) == ComponentManagementServiceProvider.RULE_NEWEST) {
        bIsDeployable = !DeploymentDBAgent.isArchiveDeployed(this);
      }    
    }
    
    return bIsDeployable;
  }
  
  /**
   * save method saves the db representation of the parent and save() of
   * the child resources.
   *
   * @exception ArchiveException
   */
  public abstract void save() throws ArchiveException;

  /**
   * Deploys this archive.
   *
   * @exception DeploymentException
   */
  public abstract void deploy() throws DeploymentException;

  /**
   * This method calls deploy for contained resources.
   *
   * @param context
   * @exception DeploymentException
   */
  public abstract void deploy(DeploymentContext context) throws DeploymentException;

  /**
   * Synchronizes the localized resources contained in this archive with current delivery cartridges.
   * This method will make sure the archive contains all new localized bundles (added action) and remove
   * deleted ones (delete action)
   * 
   * @param cartridgeID the resource bundle UID used by the cartridge, and which is used by this archive.
   * @throws ArchiveException In case something goes wrong while export currently available locales.
   */
  public void synchronizeLocalizationResources(String cartridgeID) throws ArchiveException {
   
    // Mark all current i18n resources as to be deleted
    Iterator i = getComponentResources(AbstractComponentResource.TYPE_LOCALE_RESOURCE).iterator();
    while (i.hasNext()) {
      ((AbstractComponentResource)i.next()).setAction(AbstractComponentResource.RESOURCE_DELETE);
    }
    
    // Get all locales known by the database
    Collection locales = I18NSettingsSource.getAllKnownLocalesForUID(cartridgeID);
    
    // One buffer is reused for every locale. It is reset after each export so bundles do not
    // accumulate. Closing a ByteArrayOutputStream has no effect, so reuse after close works.
    PropertyResourceExporter exporter = new PropertyResourceExporter();
    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
    
    // Export all available locales
    i = locales.iterator();
    // Locale resources built in this loop are set to RESOURCE_DEPLOY. Existing ones whose locale
    // is no longer known keep the RESOURCE_DELETE mark set above.
    while (i.hasNext()) {
      try {
        Locale locale = (Locale)i.next();
        out.reset();
        exporter.exportResource(out, cartridgeID, locale);
        
        // Compute the right bundle name from bundleID & locale
        StringBuffer resourceName = new StringBuffer(cartridgeID);
        // The name is the cartridge ID plus an optional locale suffix. For example, "labels" with
        // fr_FR gives "labels_fr_FR.properties". A locale with an empty string form gives
        // "labels.properties".
        if (locale != null && !"".equals(locale.toString())) {
          resourceName.append("_").append(locale.toString());
        }
        resourceName.append(".properties");
        
        // And set them in the archive.
        AbstractComponentResource resource = createComponentResource(resourceName.toString(), AbstractComponentResource.TYPE_LOCALE_RESOURCE);
        resource.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
        resource.setContentAsStream(new ByteArrayInputStream(out.toByteArray()));
        out.reset();
        out.close();
      } catch (IOException ex) {
        // A failure is logged per locale and the loop continues with the next one, so one bad
        // locale does not stop the rest.
        DeploymentLogger.getDefaultLogger().log(DeploymentLogger.ERROR, ex, this, new FormattableString("Error while exporting I18N resource :" + cartridgeID, Locale.US));
      } catch (ArchiveException ex) {
        DeploymentLogger.getDefaultLogger().log(DeploymentLogger.ERROR, ex, this, new FormattableString("Error while exporting I18N resource :" + cartridgeID, Locale.US));
      }
    }
  }
  
  /**
   * Writes the entire contents of this archive to an output stream.  
   * 
   * @param out An output stream to dump all the archive content to.
   * @exception ArchiveException
   */
  public abstract void export(OutputStream out) throws ArchiveException, IOException;

  /**
   * Export the contents of this archive into a File.
   * 
   * @param file to store the contents to.
   * @throws ArchiveException If there was a problem storing the contents
   */
  public void export(File file) throws ArchiveException, IOException {
    // Exceptions from export propagate to the caller. A failure while closing the file is ignored.
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      export(out);
    }
    finally {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException ioe) {
        }
      }
    }
  }
  
  /**
   * Creates a new empty ComponentResource contained by this Archive  
   * 
   * @return An new empty ComponenrResource
   */
  public abstract AbstractComponentResource createComponentResource(String name,int type);

  
  /**
   * Determines the deployment scope of the archived data.
   * @return the scope reported by the service provider for this archive's type, or 2 if
   * no provider is available.
   */  
  public int getDeploymentScope() {
  
    // Scope defaults to 2 when the provider lookup throws DeploymentException.
    int scope = ComponentManagementServiceProvider.SCOPE_SERVER;
    try {
      ComponentManagementServiceProvider provider;
      provider = ComponentDeploymentManager.getInstance().getServiceProviderForType(getType());
      scope = provider.getDeploymentScope(this);
    } catch (DeploymentException de) {    
    }
    return scope;
  }
  
  /**
   * Explicitly indicates whether archive data can be updated in the database.
   * @return false if this is not an admin deployment and the deployment scope is 2,
   * or if the deployment identifier is unavailable; true otherwise
   */  
  public boolean isRecordUpdateable() {
    // Admin deployments can always update records. Other deployments are blocked when scope is 2.
    // If the deployment identifier cannot be obtained, updates are refused.
    boolean bIsUpdateable = true;
      
    try {
      if (!ComponentDeploymentManager.getInstance().getDeploymentIdentifier().isAdmin()) {
        if (getDeploymentScope() == ComponentManagementServiceProvider.SCOPE_SERVER) bIsUpdateable = false;
      } 
    } catch (DeploymentException de) {
      bIsUpdateable = false;    
    }
    return bIsUpdateable;
  }
  
  protected void broadcastServerDeploymentRequest(AbstractComponentArchive archive) {
    try {
      ComponentDeploymentManager theManager = ComponentDeploymentManager.getInstance();
      ComponentManagementServiceProvider provider = theManager.getServiceProviderForType(archive.getType());
      // The change event carries only the archive ID and is sent only for scope 2. Errors are
      // logged, not thrown, so callers continue.
      if (provider.getDeploymentScope(archive) == ComponentManagementServiceProvider.SCOPE_SERVER) {
        this.broadcaster.send(new StringEvent("com:epi:deployment:archivechange", archive.getArchiveID()));
      }
    } catch (DeploymentException de) {      
      LOG.error("deployment error",de);
    } catch (BroadcasterException ex) {
      LOG.error("broadcaster error",ex);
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
