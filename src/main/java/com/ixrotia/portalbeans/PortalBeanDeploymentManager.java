/*
 * Acts as the deployment service provider for two component types: module types ("ModuleTypes")
 * and module instances ("Modules"). It turns deployment framework callbacks into archive
 * deployment, bean serialization and settings updates. An instance is exported by serializing its
 * PortalBean and exporting the bean's admin metastore folder into archive resources. On cluster
 * deployment it is rebuilt by reading the bean id from the serialized bytes, importing the
 * metastore, deserializing the bean and upgrading it. Module type arrivals are deployed or refused
 * by comparing versions recorded in a module settings object that maps component ID to archive ID
 * and "major.minor". A lazily built cache maps portal bean types to descriptor and archive IDs and
 * is cleared whenever deployment state changes.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.common.Installation;
import com.ixrotia.common.internal.ObjectStreamInspector;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ActivityCue;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.util.FormattableArchiveBundle;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.tools.ImportExportTool;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * State held in instance fields, such as the type cache and the in-flux sets, is shared only among
 * callers that reach the object through getInstance. Path state is static and shared by every
 * object of this class.
 */
public class PortalBeanDeploymentManager implements ComponentManagementServiceProvider {

  private static final LogWrapper LOG = new LogWrapper(PortalBeanDeploymentManager.class, "com.ixrotia.portalbeans");

  // The array of component types which this manager is able to handle.
  private static final String []    SUPPORTED_TYPES = new String[]{"ModuleTypes", "Modules"};

  /**
   * Key in the system settings whose value is the UID of the module settings object.
   * getModuleSettings creates that object and stores its UID under this key the first time the key
   * is missing.
   */
  private static final String      MODULE_SETTINGS_ID = "modules.config.settingsUID";

  /**
   * Name of the empty element that addConfigurationToNode writes for module instance archives.
   * constructConfigurationFromNode maps it back to a null configuration, because instances carry
   * no specialist configuration.
   */
  private static final String      E_INSTANCE_MARKER  = "module-instance";

  //--------------------------------------------------------------------------------------------------------------------------
  // The states and state variable for determinging the portal root paths

  private static final byte PATH_UNCHECKED = 1;
  /**
   * pathState only ever moves from PATH_UNCHECKED to PATH_AVAILABLE. If the environment lookup
   * throws, the state stays unchecked and the next calculatePaths call retries.
   */
  private static final byte PATH_AVAILABLE = 2;
  private static          byte pathState = PATH_UNCHECKED;

  /**
   * Filled by calculatePaths: rootPath is the installation directory, jspRootPath and webRootPath
   * both hold the web application root, and webinfRootPath is that root's WEB-INF subdirectory.
   * All are read directly by ModuleDeploymentContext.
   */
  private static File           rootPath;
  private static String         jspRootPath;
  private static String         webRootPath;
  private static String         webinfRootPath;

  //--------------------------------------------------------------------------------------------------------------------------
  // The shared instance of this manager.

  private static PortalBeanDeploymentManager instance = new PortalBeanDeploymentManager();

  /**
   * Returns the eagerly created shared object. getComponentArchive also uses this same object for
   * its type lookups.
   */
  public static PortalBeanDeploymentManager getInstance()
    {
      return instance;
    }

  /**
   * Calculate the component paths withint the web application envirnoment.  If this
   * is successful, the pathState will be set to PATH_AVAILABLE, and the various
   * path fields will hold absolute paths.
   * @return true if the paths were calculated, false otherwise
   */
  private static boolean calculatePaths()
    {
      // The lookup and assignments run only on the first successful call. Later calls skip
      // straight to the state test.
      if (pathState == PATH_UNCHECKED)
        {
          File webAppRoot;

          try
            {
              PortalInitialContext ctx = new PortalInitialContext();
              // Looks the environment up by name through PortalInitialContext. A NamingException
              // is rethrown as IllegalStateException carrying the original text. A bound object of
              // another type would fail the cast with ClassCastException.
              ExternalWebAppEnvironment env = (ExternalWebAppEnvironment)ctx.lookup("com.garderen.portal.config.WebAppEnvironment");

              webAppRoot = env.getRootDirectory();
            }
          catch (NamingException e)
            {
              throw new IllegalStateException("WebApp Environment is not available: " + e.toString());
            }

          rootPath       = Installation.getInstallDir();
          jspRootPath    = webAppRoot.getAbsolutePath();
          webRootPath    = jspRootPath;
          // For example, a web app root of /srv/app gives /srv/app for both the JSP and web roots
          // and /srv/app/WEB-INF here.
          webinfRootPath = new File(webAppRoot, "WEB-INF").getAbsolutePath();
          // The state is set after all four path fields are assigned, so PATH_AVAILABLE is only
          // reached once every field holds a value.
          pathState      = PATH_AVAILABLE;
        }

      return pathState == PATH_AVAILABLE;
    }

  //--------------------------------------------------------------------------------------------------------------------------
  // Bootstrapping static utilities for the portal bean deployment system

  public static PortalBeanDeploymentConfiguration getSpecialistConfig(
                                      AbstractComponentArchive archive)
      {
        // Returns the descriptor's specialist configuration cast to
        // PortalBeanDeploymentConfiguration, so any other configuration type raises
        // ClassCastException. A null archive is rejected up front. A null configuration is logged
        // and returned, so every caller has to handle null.
        if(archive == null)
          {
            throw new IllegalArgumentException("Archive provided is null");
          }

        ComponentDescriptor descriptor = archive.getDescriptor();
        PortalBeanDeploymentConfiguration config = (PortalBeanDeploymentConfiguration)descriptor.getSpecialistConfiguration();

        if (config != null)
          {
            // The configuration is stamped with the archive and descriptor IDs on every call. This
            // keeps it tied to the archive it was most recently read from.
            config.setDetails(archive.getArchiveID(), descriptor.getDescriptorID());
          }
        else
          {
            LOG.warning("[PortalBeanDeploymentManager].[getSpecialistConfig]"
                         + " PortalBeanDeploymentConfiguration unavilable from module component " 
                         + strigifiedArchive(archive));
          }
        return config;
      }

  //--------------------------------------------------------------------------------------------------------------------------
  // Callback methods required to handle ComponentArchive operations

  public DeploymentContext getDeploymentContext(
    AbstractComponentArchive      archive)
      {

        // Module types get a context that loads their configuration and can resolve deployment
        // paths. Every other type, including module instances, gets a context with ignoreCustom
        // set, whose path getters all return null.
        ComponentDescriptor descriptor = archive.getDescriptor();
        String componentType = descriptor.getDescriptorID().getComponentType();

        if("ModuleTypes".equals(componentType))
          {
            return new ModuleDeploymentContext(archive, false);
          }
        else
          {
            return new ModuleDeploymentContext(archive, true);
          }

      }

  /**
   * Deploys a locale resource as soon as it changes, but only when the archive is marked for
   * deployment. Changes to component IDs currently being synchronized are skipped, because those
   * resources are being written by synchronizeResourcesFromEnvironment itself. A deployment
   * failure is only logged.
   */
  public void resourceChangeNotification(
            AbstractComponentArchive      archive,
            AbstractComponentResource     resource,
            int                           action )
      {

        ComponentDescriptor descriptor = archive.getDescriptor();
        String componentType = descriptor.getDescriptorID().getComponentType();
        String componentID = descriptor.getDescriptorID().getComponentID();

        boolean inFlux = false;

        if ("ModuleTypes".equals(componentType))
          {
            // Type and instance IDs are tracked in separate sets. A component ID in flux under one
            // type does not suppress notifications for the same ID under the other type.
            if (typeArchiveIDsInFlux.contains(componentID))
              {
                inFlux = true;
              }
          }
        else if (instanceArchiveIDsInFlux.contains(componentID))
          {
            inFlux = true;
          }

        if (   !inFlux
            && archive.getAction() == AbstractComponentArchive.ACTION_DEPLOY
            && resource.getType() == AbstractComponentResource.TYPE_LOCALE_RESOURCE)
          {
            // perform the locale resource deployment
            try
              {
                // A fresh deployment context is built for each notification. For module types this
                // re-reads the specialist configuration.
                resource.deploy(getDeploymentContext(archive));
              }
            catch (DeploymentException e)
              {
                LOG.error("Failure to partially deploy locale resource.", e);
              }
          }
      }

  //--------------------------------------------------------------------------------------------------------------------------
  // Addtional callback methods required to handle ClusterFileSystem operations

  public void synchronizeResourcesFromEnvironment(
                AbstractComponentArchive      archive)
      throws ArchiveException, IOException
      {
        // Refreshes an archive's content from the live system. For module types only localization
        // resources are synchronized, keyed by the configuration's locale resource key. For
        // instances it rewrites bean.ser and admin_metastore.xml, synchronizes localization keyed
        // by the bean UID, and records a dependency on the bean's module type. In both branches
        // the component ID is held in an in-flux set for the duration, and a finally block removes
        // it.
        ComponentDescriptor descriptor = archive.getDescriptor();
        String componentType = descriptor.getDescriptorID().getComponentType();

        if("ModuleTypes".equals(componentType))
          {
              try
                  {
                    // The ID is added before any archive writes, so resource change callbacks
                    // raised during synchronization already see it as in flux.
                    typeArchiveIDsInFlux.add(descriptor.getDescriptorID().getComponentID());
                    PortalBeanDeploymentConfiguration config = PortalBeanDeploymentManager.getSpecialistConfig(archive);
                    if(config!=null)
                      {
                        archive.synchronizeLocalizationResources(config.getLocaleResourceKey());
                      }
                    else
                      {
                        LOG.warning("[PortalBeanDeploymentManager].[synchronizeResourcesFromEnvironment]"
                                     + " L10n synchronization not executed due to unavilable PortalBeanDeploymentConfiguration"
                                     + " from module component "
                                     + strigifiedArchive(archive));
                      }
                  }
              finally
                  {
                    typeArchiveIDsInFlux.remove(descriptor.getDescriptorID().getComponentID());
                  }
          }
        else
          {
            // The ID is added before the try, so the finally block below always removes exactly
            // what was added, even when the bean lookup fails.
            instanceArchiveIDsInFlux.add(descriptor.getDescriptorID().getComponentID());
            try
              {
                // An instance archive's component ID is the bean UID, matching
                // exportModuleInstance, which creates the archive under portalBean.getUID().
                String beanUID = descriptor.getDescriptorID().getComponentID();
                UniquelyIdentifiableManager uidManager = PortalBeanManager.getUniquelyIdentifiableManager();

                try
                  {
                    // An unknown UID raises UIDException, which the last handler turns into an
                    // ArchiveException naming the UID.
                    PortalBean portalBean = (PortalBean)uidManager.getObjectFromUID(beanUID);

                    // set the name and description of the bean.
                    descriptor.getDescriptorID().setTitle(portalBean.getTitle());
                    descriptor.getDescriptorID().setDescription(portalBean.getDescription());
                    
                    // create the freeze-dried version of the bean
                    AbstractComponentResource res = null;

                    InputStream freezeDriedBean = null;
                    try
                      {
                        // NotSerializableException is caught before IOException because it is a
                        // subclass. Both are logged and rethrown as ArchiveException with the bean
                        // title and ID.
                        freezeDriedBean = PortalBeanManager.serializeBean(portalBean);
                      }
                    catch (NotSerializableException nse)
                      {
                        String msg = 
                          "[PortalBeanDeploymentManager].[synchronizeResourcesFromEnvironment]"
                          +" Failure serializing non-serializing bean "
                          +"[" + portalBean.getTitle() + ":" + portalBean.getID() + "]";

                        LOG.error(msg, nse);
                        throw new ArchiveException(msg, nse);
                      }
                    catch (IOException ioe)
                      {
                        String msg =
                          "[PortalBeanDeploymentManager].[synchronizeResourcesFromEnvironment]"
                          + " Failure serializing bean "
                          + "[" + portalBean.getTitle() + ":" + portalBean.getID() + "]";

                        LOG.error(msg, ioe);
                        throw new ArchiveException(msg, ioe);
                      }

                    // add the resource to the archive
                    res = archive.createComponentResource("bean.ser", 5);
                    // The stream is handed to the resource and persisted by save before it is
                    // closed. Errors from close are ignored.
                    res.setContentAsStream(freezeDriedBean);
                    res.save();
                    try
                      {
                        freezeDriedBean.close();
                      }
                    catch (IOException ignored) { }

                    // create the export of the admin metastore
                    MetaStoreFolder folder = portalBean.getAdminFolder();

                    // add the resource to the archive
                    res = archive.createComponentResource("admin_metastore.xml", 5);
                    try
                      {
                        // The admin folder is exported as a stream into a second resource. An
                        // export failure becomes an ArchiveException with the bean title and ID.
                        res.setContentAsStream(ImportExportTool.exportFolder(folder));
                      }
                    catch (IOException ioe)
                      {
                        String msg = "[PortalBeanDeploymentManager].[synchronizeResourcesFromEnvironment]"
                                     +" Failure exporting metastore content "
                                     +"[" + portalBean.getTitle() + ":" + portalBean.getID() + "]";

                        LOG.error(msg, ioe);
                        throw new ArchiveException(msg, ioe);
                      }

                    // Saved only after content is set, so a failed export leaves this resource
                    // unsaved.
                    res.save();

                    // synchronize the localization resources
                    archive.synchronizeLocalizationResources(beanUID);

                    // set the dependencies for this modules archive
                    DescriptorID requiredDescriptor = getDescriptorIDForType( portalBean.getDescriptorID());
                    // The bean's descriptor ID is used as a type key into the cached maps. If no
                    // deployed module type declares that type, no required component is added.
                    if( requiredDescriptor != null )
                      {
                        archive.getDescriptor().addRequiredComponent( requiredDescriptor );
                      }
                  }
                catch (SettingsException se)
                  {
                    // Settings and deployment failures are converted to ArchiveException carrying
                    // only the original exception's text. The UIDException handler below also
                    // passes the exception as the cause.
                    LOG.error("Module deployment settings access exception.", se);

                    throw new ArchiveException(
                        "Module deployment settings access exception. ("
                        + se.toString() + ")");
                  }
                catch (DeploymentException de)
                  {
                    LOG.error("Deployment framework access exception.", de);
                    
                    throw new ArchiveException(
                        "Deployment framework access exception. ("
                        + de.toString() + ")");
                  }
                catch(UIDException e)
                  {
                    throw new ArchiveException( "PortalBean of UID ["
                          + beanUID + "] not found during synchronization."
                          + " (" + e.toString() + ")", e );
                  }
              }
            finally
              {
                // Removes the instance ID whether synchronization succeeded or threw, so later
                // locale resource changes are handled again.
                instanceArchiveIDsInFlux.remove(descriptor.getDescriptorID().getComponentID());
              }
          }
      }

  /**
   * Builds an instance archive with the default version from the single-argument overload and
   * writes it to the stream.
   */
  public void exportModuleInstance(PortalBean portalBean, OutputStream  out)
    throws DeploymentException, ArchiveException, IOException
    {
      // exportModuleInstance only creates the archive. Writing it out is left to
      // AbstractComponentArchive.export.
      AbstractComponentArchive archive = exportModuleInstance(portalBean);
      archive.export(out);
    }

  public void exportModuleInstance(PortalBean portalBean,
                                   int majorVersion, int minorVersion, String build,
                                   OutputStream out)
    throws DeploymentException, ArchiveException, IOException
    {
      // Same as the overload above, but with the caller's major and minor version and build
      // string.
      AbstractComponentArchive archive = exportModuleInstance(portalBean, majorVersion, minorVersion, build);
      archive.export(out);
    }

  /**
   * The build string is produced by the deprecated Date.toGMTString, so each export carries the
   * current time in GMT form.
   */
  public AbstractComponentArchive exportModuleInstance(PortalBean portalBean)
    throws DeploymentException, ArchiveException
    {
      // version is 1.0.(current date)
      return exportModuleInstance( portalBean, 1, 0, new Date().toGMTString() );
    }

  /**
   * Asks the component deployment manager for a new "Modules" archive keyed by the bean's UID and
   * the given version. No resources are written by this method itself.
   */
  public AbstractComponentArchive exportModuleInstance(PortalBean portalBean,
                                                       int majorVersion,
                                                       int minorVersion,
                                                       String build )
    throws DeploymentException
    {
      ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();

      AbstractComponentArchive archive = manager.createComponentArchive(
                                              "Modules",
                                              portalBean.getUID(),
                                              majorVersion, minorVersion,
                                              build);

      return archive;
    }

  //--------------------------------------------------------------------------------------------------------------------------
  // Cached mappings of descriptor information to component archives

  private Map descriptorIDsByType = null;
  /**
   * descriptorIDsByType maps a portal bean type to the DescriptorID of the module type archive
   * declaring it, and archiveIDsByType maps it to that archive's ID. A null descriptorIDsByType
   * means the cache must be rebuilt.
   */
  private Map archiveIDsByType = null;

  /**
   * Wrapped with Collections.synchronizedSet so single add, remove and contains calls are
   * synchronized without taking the manager's own monitor.
   */
  private Set instanceArchiveIDsInFlux = Collections.synchronizedSet(new HashSet());
  private Set typeArchiveIDsInFlux     = Collections.synchronizedSet(new HashSet());

  /**
   * Synchronized like the rebuild and reset methods, so a lookup never sees a map that is halfway
   * rebuilt or cleared. Returns null when no module type declares the type.
   */
  synchronized DescriptorID getDescriptorIDForType(String descriptorId)
    throws DeploymentException, SettingsException
    {
      updateCachedDeploymentMaps();
      return (DescriptorID)descriptorIDsByType.get(descriptorId);
    }

  /**
   * Returns null when the type is unknown. It can also return whatever getComponentArchive yields
   * for a stale archive ID.
   */
  synchronized AbstractComponentArchive getArchiveForDescriptorType(
      String descriptorId) throws DeploymentException, SettingsException
  {
    updateCachedDeploymentMaps();
    String archiveID = (String)archiveIDsByType.get(descriptorId);
    if (archiveID != null)
      {
        ComponentDeploymentManager manager = ComponentDeploymentManager
            .getInstance();
        return manager.getComponentArchive(archiveID);
      }
    return null;
  }

  /**
   * Rebuilds both maps only while descriptorIDsByType is null. Each module settings entry is
   * resolved to its archive, and that archive's configured portal bean type is recorded. Entries
   * without a configuration or type are skipped, and unknown archive IDs are logged. When two
   * archives declare the same type, the one iterated later overwrites the earlier. Descriptor IDs
   * go into a local map that is assigned last, so if an exception escapes midway the cache stays
   * marked unbuilt and is rebuilt on the next call.
   */
  private synchronized void updateCachedDeploymentMaps()
    throws DeploymentException, SettingsException
    {
      if (descriptorIDsByType == null)
        {
          archiveIDsByType = new HashMap();
          Map descriptorIDs = new HashMap();

          ComponentDeploymentManager manager =
            ComponentDeploymentManager.getInstance();

          Settings moduleSettings = getModuleSettings();
          Iterator allModuleEntries = moduleSettings.entrySet().iterator();

          // for every entry in the module settings, grab the ID.  If it has
          // no module type configuration, skip it.

          while (allModuleEntries.hasNext())
            {
              Map.Entry entry = (Map.Entry)allModuleEntries.next();
              // The entry value is read as a String array whose first element is the primary
              // setting. setArchiveForDeployment stores the archive ID there.
              String archiveID = ((String [])entry.getValue())[0];
              AbstractComponentArchive archive =
                manager.getComponentArchive(archiveID);
              if (archive != null)
                {
                  PortalBeanDeploymentConfiguration config =
                      PortalBeanDeploymentManager.getSpecialistConfig(archive);
                  if (config != null)
                    {
                      String type = config.getPortalBeanType();
                      if (type != null)
                        {
                          archiveIDsByType.put(type, archive.getArchiveID());
                          descriptorIDs.put(type, archive
                              .getDescriptor().getDescriptorID());
                        }
                    }
                }
              else
                {
                  // FIXME : What should we really do in this case?
                  LOG
                      .warning("[PortalBeanDeploymentManager] Invalid archive ID for module component ID "
                               + entry.getKey());
                }
            }
          // Assigning the completed map is what marks the cache as built.
          descriptorIDsByType = descriptorIDs;
      }
  }


  /**
   * Clears both maps so the next lookup rebuilds them from the module settings. Callers invoke
   * this after server deployment or undeployment requests and after module type arrivals, since
   * those change which archives are registered.
   */
  private synchronized void resetCachedDeploymentMaps()
    {
      archiveIDsByType = null;
      descriptorIDsByType = null;
    }

  //--------------------------------------------------------------------------------------------------------------------------
  // Callback methods required to handle ComponentManagementServiceProvider
  // operations.

  public void addConfigurationToNode( AbstractComponentArchive  archive,
                                      Node                      node )
  {
    // Module types write their full configuration under the node. Instances get only the marker
    // element, so both kinds round-trip through constructConfigurationFromNode.
    String componentType = archive.getDescriptor().getDescriptorID().getComponentType();
    if("ModuleTypes".equals(componentType))
    {
        PortalBeanDeploymentConfiguration config = getSpecialistConfig(archive);
        config.addAsElement(node);
    }
    else
    {
        // The owner document is fetched through DOMUtils because new elements must be created by
        // the document that will hold them.
        Document doc = DOMUtils.getOwnerDocument(node);
        node.appendChild(doc.createElement(E_INSTANCE_MARKER));
    }
  }

  /**
   * Recognizes a configuration either on the node itself or on its first matching direct child
   * element. "module-config" yields a new configuration and the instance marker yields null. Text,
   * comment and other non-element children are skipped during the child scan.
   */
  public Serializable constructConfigurationFromNode(Node node)
    throws UnrecognizedNodeException
    {
      String name = node.getNodeName();

      if(name.equals("module-config"))
        {
          return new PortalBeanDeploymentConfiguration(node);
        }
      else
        if(name.equals(E_INSTANCE_MARKER))
          {
            return null;
          }
        else
          {
            for (node = node.getFirstChild(); node != null; node = node.getNextSibling())
              {
                // Skipping non-elements also keeps their names out of the error message below.
                if(node.getNodeType()!=Node.ELEMENT_NODE) continue;
                name = node.getNodeName();
                if( name.equals("module-config"))
                  {
                    return new PortalBeanDeploymentConfiguration(node);
                  }
                else
                  if( name.equals(E_INSTANCE_MARKER))
                    {
                      return null;
                    }
              }
            // The message names the last child element examined, or the node's own name when it
            // has no element children. For example, a node "a" with one child element "b" reports
            // "b".
            throw new UnrecognizedNodeException("Node of name \"" + name
                + "\" is not supported by this ComponentManagementServiceProvider");
          }
    }

  public String[] getSupportedComponentTypes()
    {
      return SUPPORTED_TYPES;
    }

  /**
   * Exact, case-sensitive match against the two supported names. A null type matches nothing,
   * because equals(null) is false.
   */
  public static boolean supportsType(String type) {
    for (int i = 0; i < SUPPORTED_TYPES.length; ++i) {
      if (SUPPORTED_TYPES[i].equals(type)) {
        return true;
      }
    }
    return false;
  }
  

  /**
   * Uses the first archive returned for the descriptor ID, in whatever order the manager returns
   * them. An empty result list raises IndexOutOfBoundsException from get(0).
   */
  public void setArchiveForDeployment(DescriptorID thisArchiveID)
    throws DeploymentException, ArchiveException, SettingsException
  {
      ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
      List list = manager.getMatchingComponentArchives(thisArchiveID);
      AbstractComponentArchive archive = (AbstractComponentArchive)list.get(0);
      setArchiveForDeployment( archive );
  }

  /**
   * Marks the archive for deployment at startup and records it in the module settings. If the
   * archive has a portal bean type, that type is queued for instance upgrade checks. Archive and
   * settings are saved before the configuration is checked, so a missing configuration still
   * leaves them changed when the ArchiveException is thrown.
   */
  private void setArchiveForDeployment( AbstractComponentArchive archive)
    throws ArchiveException, SettingsException
  {
      DescriptorID thisArchiveID = archive.getDescriptor().getDescriptorID();

      archive.setAction(AbstractComponentArchive.ACTION_DEPLOY);
      archive.setActivityCue( new ActivityCue(ActivityCue.TYPE_STARTUP) );
      // Saves the action and activity cue before the settings change, so the archive is marked
      // even if the settings save fails.
      archive.save();

      Settings moduleSettings = getModuleSettings();
      moduleSettings.setSetting( thisArchiveID.getComponentID(),
                                 archive.getArchiveID());
      // The secondary setting is the version as "major.minor"; for example, 2 and 5 give "2.5",
      // which ComponentConfiguration later parses back into 2 and 5.
      moduleSettings.setSecondarySetting(
                                 thisArchiveID.getComponentID(),
                                 thisArchiveID.getMajorVersion() + "."
                                 + thisArchiveID.getMinorVersion());
      // Makes the component-to-archive mapping persistent. updateCachedDeploymentMaps and the
      // version check in archiveArrivalNotification both read it.
      moduleSettings.save();

      PortalBeanDeploymentConfiguration config = getSpecialistConfig(archive);

      if (config != null)
        {
          // A configuration without a portal bean type registers the archive but queues nothing
          // for upgrade.
          String typeID = config.getPortalBeanType();
          if (typeID != null)
            {
              // queue up instances of this type for upgrade checking
              PortalBeanDBManager.addDescriptorIDToUpgrade(typeID);
            }
          return;
        }
      else
        {
          throw new ArchiveException(
              "PortalBeanDeploymentConfiguration unavailabe for archive "
                                     + archive.getArchiveID());
        }
  }

  /**
   * Builds a mask of type "ModuleTypes" and the given ID, and returns the descriptor IDs of every
   * matching archive in the manager's order. The list is unmodifiable and is empty when nothing
   * matches.
   */
  public List getModuleTypeVersions( String moduleID )
    throws DeploymentException
  {
    ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();

    DescriptorID descriptorIDMask = new DescriptorID( "ModuleTypes", moduleID );

    List list = manager.getMatchingComponentArchives( descriptorIDMask );
    List versionList = new LinkedList();
    Iterator iter = list.iterator();
    AbstractComponentArchive archive = null;
    while(iter.hasNext()) {
        archive = (AbstractComponentArchive)iter.next();
        versionList.add( archive.getDescriptor().getDescriptorID() );
    }
    return Collections.unmodifiableList( versionList );
  }

  //--------------------------------------------------------------------------------------------------------------------------
  // Manager related methods and attributes

  // the settings manager available for storing deployment data
  private SettingsManager settingsManager = SettingsManager.getInstance();

  /**
   * Returns the module settings object and creates it on first use. The first read happens without
   * a lock, and only a missing UID enters the synchronized block.
   */
  private Settings getModuleSettings()
    throws SettingsException
  {
      Settings systemSettings = settingsManager.getSystemSettings();
      String uid = systemSettings.getSetting(MODULE_SETTINGS_ID);

      Settings moduleSettings = null;

      if(uid==null)
        {
          // Locks on the interned string constant, so every call to this method in the process
          // shares one lock.
          synchronized(MODULE_SETTINGS_ID)
            {
              // System settings are re-read inside the lock. A thread that waited then sees the
              // UID saved by the thread before it and does not create a second settings object.
              systemSettings = settingsManager.getSystemSettings();
              uid = systemSettings.getSetting(MODULE_SETTINGS_ID);
              if(uid==null)
                {
                  moduleSettings = settingsManager.createSettings();
                  moduleSettings.setTitle("PortalBeanDeploymentSettings");
                  moduleSettings.setDescription("Settings used to bootstrap the PortalBean Deployment System");
                  // The new settings are saved before their UID is recorded, so the stored UID
                  // never refers to unsaved settings.
                  moduleSettings.save();
                  uid = moduleSettings.getUID();
                  systemSettings.setSetting(MODULE_SETTINGS_ID,uid);
                  systemSettings.save();
                }
            }
        }

      if(moduleSettings==null)
        {
          // Reached when the UID already existed, or when another thread created the settings
          // while this one waited.
          moduleSettings = settingsManager.getSettings(uid);
        }

      return moduleSettings;
  }

  /**
   * Resolves a registered component ID to its archive through the module settings. Returns null
   * when the ID has never been registered.
   */
  public AbstractComponentArchive getArchiveForComponentType(String  componentID)
    throws SettingsException, DeploymentException
    {

      ComponentConfiguration cc = getComponentConfiguration(getModuleSettings(),componentID);
      if(cc!=null)
        {
          ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
          return manager.getComponentArchive(cc.getArchiveID());
        }
      else
        {
          return null;
        }
    }

  /**
   * Returns null for an unregistered ID. A malformed stored version propagates as a runtime
   * exception from ComponentConfiguration.
   */
  public ComponentConfiguration getComponentConfiguration(String componentID) throws SettingsException
    {
      return getComponentConfiguration(getModuleSettings(), componentID);
    }

  /**
   * Produces one ComponentConfiguration per module settings key. Empty settings give an empty
   * list.
   */
  public List getAllComponentConfigurations() throws SettingsException
    {
      Settings moduleSettings = getModuleSettings();
      Iterator componentIDs = moduleSettings.keySet().iterator();

      List list = new LinkedList();
      while(componentIDs.hasNext())
        {
          list.add(getComponentConfiguration(moduleSettings,(String)componentIDs.next()));
        }

      return list;
    }

  /**
   * Combines the primary setting (the archive ID) with the secondary setting (the version string).
   * Returns null when the key is absent.
   */
  private ComponentConfiguration getComponentConfiguration(Settings moduleSettings, String componentID)
    {
      if(moduleSettings.containsKey(componentID))
        {
          return new ComponentConfiguration( moduleSettings.getSetting(componentID),
                                             moduleSettings.getSecondarySetting(componentID));
        }
      else
        {
          return null;
        }
    }

  /**
   * Immutable view of one registered module type: its archive ID and parsed version. It is a
   * non-static inner class, so each value holds a reference to the manager that built it.
   */
  public class ComponentConfiguration
    {
      private String archiveID;
      private int majorVersion;
      private int minorVersion;

      ComponentConfiguration(String archiveID, String version)
            throws NumberFormatException
      {
        this.archiveID = archiveID;
        // Splits at the first dot. For "3.12", indexOf gives 1, the major version is "3" and the
        // minor is "12". A version without a dot gives substring(0, -1) and a
        // StringIndexOutOfBoundsException. Non-numeric parts raise NumberFormatException, and a
        // null version raises NullPointerException.
        majorVersion = Integer.parseInt(
                version.substring(0, version.indexOf('.')));
        minorVersion = Integer.parseInt(
                version.substring(version.indexOf('.') + 1));
      }

      public String getArchiveID()
      {
        return archiveID;
      }

      public int getMajorVersion()
      {
        return majorVersion;
      }

      public int getMinorVersion()
      {
        return minorVersion;
      }
    }

  // ------------------------------------------------------------------------
  // ComponentManagementServiceProvider methods that vary based upon
  // component type
  //

  public void clusterDeploymentRequest(AbstractComponentArchive archive, int stage)
    throws DeploymentException
    {
      // Only stage 2 of a "Modules" archive does any work. It rebuilds the bean and its admin
      // metastore on this node and then upgrades the bean. Every other stage or type returns
      // without action.
      if (stage == 2)
        {
          DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
          String componentType = descriptorID.getComponentType();

          if ("Modules".equals(componentType))
            {
              String exceptionMessage = null;
              Exception exception = null;

              try
                {
                  // handle module instances
                  DeploymentLogger.getDefaultLogger().log(
                          1,
                          archive,
                          new FormattableString(
                            "ClusterDeploymentRequest for module instance being processed",
                            Locale.US)
                          );

                  // extract the bean resource
                  AbstractComponentResource resource =
                      archive.getComponentResource( "bean.ser", 5);
                  // The bytes are read once and wrapped twice, first for the id inspection and
                  // later for deserialization, because a stream can be consumed only once.
                  byte[] beanData = resource.getContentAsByteArray();
                  InputStream in = new ByteArrayInputStream(beanData);

                  // Use ObjectStreamInspector to extract the Integer ID from the stream.

                  // We could probably optimize this stream logic to avoid
                  // all the recopying of bytes.
                  ObjectStreamInspector inspector = new ObjectStreamInspector(in, "id");
                  // ObjectStreamInspector is asked for the field named "id". The result must be an
                  // Integer, because its string form names the metastore folder below.
                  Object beanId = inspector.getSpecialValue();
                  try {
                      in.close();
                  } catch (IOException e) {}

                  // The instanceof test alone already rejects null. This DeploymentException is
                  // not one of the exceptions caught below, so it propagates directly.
                  if (beanId == null || !(beanId instanceof Integer)) {
                      throw new DeploymentException("Exception occurred during module instance deployment (bean id unavailable).");
                  }

                  // if the metastore folder is not present, create it
                  MetaStore metastore = MetaStore.getDefaultMetaStore();
                  // The folder is named by the id's decimal string; for example, id 42 gives
                  // folder "42". The true argument asks for it to be created when missing, per the
                  // comment above.
                  MetaStoreFolder adminFolder = metastore.getBeanFolder().getFolder(beanId.toString(), true);

                  // extract the admin metastore, import
                  resource = archive.getComponentResource( "admin_metastore.xml", 5);
                  in = resource.getContentAsStream();
                  try {
                      // Imports the exported admin content into that folder. The finally block
                      // closes the stream even when the XML is malformed, ignoring close errors.
                      ImportExportTool.importFolder(adminFolder, in);
                  } finally {
                      try {
                          in.close();
                      } catch (IOException e) {}
                  }

                  // extract the portal bean
                  in = new ByteArrayInputStream(beanData);
                  // Deserializes the bean from the same bytes the id was read from.
                  PortalBean bean = PortalBeanManager.importExportedBean(in);
                  try {
                      in.close();
                  } catch (IOException e) {}

                  // deploy content from archive
                  archive.deploy();

                  // The bean is re-fetched by UID after archive.deploy(). If no bean is found
                  // under that UID, the upgrade is skipped.
                  bean = PortalBeanManager.getBeanByUID(bean.getUID());
                  if (bean != null) {
                      try {
                          // Upgrades and saves the bean. An obsolete bean is logged and removed,
                          // and a failure to remove it only produces a warning, so an obsolete
                          // bean never fails the request.
                          PortalBeanManager.upgradeBean(bean);
                          bean.save();
                      } catch (PortalBeanObsoleteException e) {
                          // clean up remnants if necessary
                          DeploymentLogger.getDefaultLogger().log(
                                  2,
                                  archive,
                                  new FormattableString(
                                    "Module instance being processed was obsolete.  Will not be deployed.",
                                    Locale.US)
                                  );
                          try {
                              PortalBeanManager.removeBean(bean);
                          } catch (PortalBeanPersistificationException pbpe) {
                              LOG.warning(
                                  "[PortalBeanDeploymentManager] Module '" +
                                  bean.toString() +
                                  "' was obsolete on import, but failed during " +
                                  "removal."
                              );
                          }
                      }
                  }
                }
              catch (PortalBeanPersistificationException pbpe)
                {
                  // Each handler logs a fixed message with the exception and then appends the
                  // exception's text. Throwing is deferred until after the handlers, so every case
                  // shares one DeploymentException that chains the original cause.
                  exception = pbpe;
                  exceptionMessage = "Exception occurred during module instance deployment (portal bean import failed on save).";
                  LOG.error(exceptionMessage, pbpe);
                  exceptionMessage = exceptionMessage + ": " + pbpe.toString();
                }
              catch (PortalBeanException pbe)
                {
                  exception = pbe;
                  exceptionMessage = "Exception occurred during module instance deployment (portal bean import failed).";
                  LOG.error(exceptionMessage, pbe);
                  exceptionMessage = exceptionMessage + ": " + pbe.toString();
                }
              catch (SAXException saxe)
                {
                  exception = saxe;
                  exceptionMessage = "Exception occurred during module instance deployment (metastore XML malformed).";
                  LOG.error(exceptionMessage, saxe);
                  exceptionMessage = exceptionMessage + ": " + saxe.toString();
                }
              catch (IOException ioe)
                {
                  exception = ioe;
                  exceptionMessage = "Exception occurred during module instance deployment.";
                  LOG.error(exceptionMessage, ioe);
                  exceptionMessage = exceptionMessage + ": " + ioe.toString();
                }
              catch (ArchiveException ae)
                {
                  exception = ae;
                  exceptionMessage = "Exception occurred during module instance deployment.";
                  LOG.error(exceptionMessage, ae);
                  exceptionMessage = exceptionMessage + ": " + ae.toString();
                }

              // The variable is non-null only when one of the handlers ran.
              if (exception != null)
                {
                  throw new DeploymentException(exceptionMessage, exception);
                }
            }
        }
    }

  /**
   * Module types are deployed at stage 1 and module instances at stage 2. Each is logged and then
   * unpacked with archive.deploy(). The cache reset at the end runs for every call that does not
   * throw, whatever the type or stage.
   */
  public void serverDeploymentRequest(AbstractComponentArchive archive, int stage)
    throws DeploymentException
    {
      DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
      String componentType = descriptorID.getComponentType();

      if( "ModuleTypes".equals(componentType) )
        {
          if (stage == 1)
            {
              PortalBeanDeploymentConfiguration config =
                  getSpecialistConfig(archive);

              // The title is taken from the archive's localized bundle under the "title" key when
              // a configuration exists. Otherwise the descriptor's plain title is used, formatted
              // for Locale.US.
              Formattable titleFormattable;
              if (config == null)
                titleFormattable =
                  new FormattableString(
                    archive.getDescriptor().getDescriptorID().getTitle(),
                    Locale.US);
              else
                titleFormattable =
                    new FormattableArchiveBundle(
                            archive.getArchiveID(),
                            config.getLocaleResourceKey(),
                            "title" );

              DeploymentLogger.getDefaultLogger().log(
                      1,
                      "ModuleTypes",
                      descriptorID.getComponentID(),
                      titleFormattable,
                      new FormattableString(
                        "ServerDeploymentRequest for module type being processed",
                        Locale.US)
                      );

              // unpack the modules type
              archive.deploy();
            }
        }
      else if ("Modules".equals(componentType))
        {
          // handle module instances
          if (stage == 2)
            {
              DeploymentLogger.getDefaultLogger().log(
                      1,
                      archive,
                      new FormattableString(
                        "ServerDeploymentRequest for module instance being processed",
                        Locale.US)
                      );

              // unpack the modules instance
              archive.deploy();
            }
        }
      // Deployment changes which archives declare which bean types, so the cache is cleared for
      // the next lookup.
      resetCachedDeploymentMaps();
    }

  /**
   * Acts only at stage 2 on "Modules" archives: it logs and calls archive.deploy(). Unlike the
   * server-side requests, it does not reset the type cache.
   */
  public void clusterUndeploymentRequest(AbstractComponentArchive archive, int stage)
    throws DeploymentException
    {
      if (stage == 2)
        {
          DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
          String componentType = descriptorID.getComponentType();

          if ("Modules".equals(componentType))
            {
              // handle module instances
              DeploymentLogger.getDefaultLogger().log(
                      1,
                      archive,
                      new FormattableString(
                        "ClusterUndeploymentRequest for module instance being processed",
                        Locale.US)
                      );

              // unpack archive removal info
              archive.deploy();
            }
        }
    }

  /**
   * Resolves where a module archive's files go on disk. The constructor runs calculatePaths, so
   * the static path fields are filled before any getter reads them. If the web application
   * environment is unavailable, construction fails with IllegalStateException.
   */
  private class ModuleDeploymentContext extends AbstractDeploymentContext
    {
      private PortalBeanDeploymentConfiguration config;
      private boolean ignoreCustom;

      public ModuleDeploymentContext( AbstractComponentArchive archive, boolean ignoreCustom )
        {
          PortalBeanDeploymentManager.calculatePaths();
          this.ignoreCustom = ignoreCustom;

          if (!ignoreCustom)
            {
              // The configuration is loaded only for module types and can still be null, so the
              // getters check both conditions.
              this.config = PortalBeanDeploymentManager.getSpecialistConfig(archive);
            }
        }

      // implementation :: DeploymentContext
      public String getJSPRootDeploymentPath()
        {
          // The web deployment offset is resolved under the JSP root; for example, root /srv/app
          // and offset "modules/news" give /srv/app/modules/news.
          if (ignoreCustom || config == null)
            return null;

          String path =
              new File(
                  PortalBeanDeploymentManager.jspRootPath,
                  config.getWebDeploymentOffset()).getAbsolutePath();

          // This is the root location for the JSPs and static content of the module
          return path;
        }

      /**
       * Needs no configuration, so only ignoreCustom is checked. Names ending in ".pbd" go under
       * WEB-INF, for example "x.pbd" becomes WEB-INF/x.pbd. All other names resolve against the
       * installation directory. A null name raises NullPointerException.
       */
      public String getMiscDeploymentPath( String name )
        {
          if (ignoreCustom)
            return null;

          String path;

          if (name.endsWith(".pbd"))
            path = new File(PortalBeanDeploymentManager.webinfRootPath, name).getAbsolutePath();
          else
            path = new File(PortalBeanDeploymentManager.rootPath, name).getAbsolutePath();

          return path;
        }

      /**
       * webRootPath is assigned the same value as jspRootPath, so for the same configuration this
       * returns the same path as getJSPRootDeploymentPath.
       */
      public String getWebRootDeploymentPath()
        {
          if (ignoreCustom || config == null)
            return null;

          String path =
              new File(
                  PortalBeanDeploymentManager.webRootPath,
                  config.getWebDeploymentOffset()).getAbsolutePath();

          return path;
        }
    }

  /**
   * Mirrors serverDeploymentRequest: module types at stage 1, instances at stage 2, each logged
   * and handed to archive.deploy(). The cache is reset afterwards.
   */
  public void serverUndeploymentRequest(AbstractComponentArchive archive, int stage)
    throws DeploymentException
    {
      DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
      String componentType = descriptorID.getComponentType();

      if ("ModuleTypes".equals(componentType))
        {
          if (stage == 1)
            {
              // A null configuration falls back to the descriptor's plain title, as in
              // serverDeploymentRequest.
              PortalBeanDeploymentConfiguration config =
                  getSpecialistConfig(archive);

              Formattable titleFormattable;
              if (config == null)
                titleFormattable =
                  new FormattableString(
                    archive.getDescriptor().getDescriptorID().getTitle(),
                    Locale.US);
              else
                titleFormattable =
                    new FormattableArchiveBundle(
                            archive.getArchiveID(),
                            config.getLocaleResourceKey(),
                            "title" );

              DeploymentLogger.getDefaultLogger().log(
                      1,
                      "ModuleTypes",
                      descriptorID.getComponentID(),
                      titleFormattable,
                      new FormattableString(
                        "ServerUndeploymentRequest for module type being processed",
                        Locale.US)
                      );

              // remove module type content
              archive.deploy();
            }
        }
      else if ("Modules".equals(componentType))
        {
          // handle module instances
          if (stage == 2)
            {
              DeploymentLogger.getDefaultLogger().log(
                      1,
                      archive,
                      new FormattableString(
                        "ServerUndeploymentRequest for module instance being processed",
                        Locale.US)
                      );

              // unpack the modules instance
              archive.deploy();
            }

        }
      resetCachedDeploymentMaps();
    }

  /**
   * Decides, for module types only, whether a newly arrived archive is deployed or marked for
   * undeployment at startup. With no peers it is always deployed. Without auto-deploy, it is
   * deployed only if its component ID is not yet registered. With auto-deploy, it is deployed
   * unless a registered version is newer. Failures are logged rather than thrown.
   */
  public void archiveArrivalNotification(AbstractComponentArchive archive,
                                         List peers)
    {
      DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
      String componentType = descriptorID.getComponentType();

      // don't worry about the module instance arrival
      if( "ModuleTypes".equals(componentType) )
        {
          boolean deployThis = false;

          // An empty peers list means no other archive exists for this module type, so the
          // arriving archive is deployed.
          if(peers.isEmpty())
          {
              deployThis = true;
          }
          else
          {
              PortalBeanDeploymentConfiguration config = getSpecialistConfig(archive);
              if (config != null) {
                  // A missing configuration leaves deployThis false and falls into the
                  // registration check.
                  deployThis = config.isAutoDeploy();
              }
              if(!deployThis)
              {
                  try
                  {
                      // If reading the settings fails, deployThis stays false and the archive is
                      // marked for undeployment.
                      deployThis = !getModuleSettings().containsKey(
                                     descriptorID.getComponentID() );
                  }
                  catch(SettingsException se)
                  {
                      LOG.error("Exception occurred during " +
                                "module type deployment reading.",
                                se);
                  }
              }
              else
              {
                // only allow the module to be replaced if it's not older than what we 
                // currently have
                  try
                  {
                    // With nothing registered, deployThis stays true from auto-deploy. Example
                    // with current version 2.3: new 3.0 deploys, 2.5 deploys, 2.3 deploys because
                    // equal versions may replace each other, 2.1 does not, and 1.9 does not.
                    ComponentConfiguration currentConfig = getComponentConfiguration(descriptorID.getComponentID());
                    if (currentConfig != null) {
                    int newMajorVersion = descriptorID.getMajorVersion();
                    int newMinorVersion = descriptorID.getMinorVersion();
                    // is the current major version a lower or higher than this one?
                    //   less: new is an newer bean so deploy it
                    //   higher: old bean more recent so we won't deploy
                    if (currentConfig.getMajorVersion() <= newMajorVersion) {
                      if (currentConfig.getMajorVersion() != newMajorVersion) {
                        deployThis = true;
                      } else {
                        // current and new major versions are the same
                        if (currentConfig.getMinorVersion() == newMinorVersion) {
                          // current and new have the same version, so deploy it
                          deployThis = true;
                        } else if (currentConfig.getMinorVersion() < newMinorVersion) {
                          // major versions are identical and next archive is a newer version
                          // so let it replace the current archive
                          deployThis = true;
                        } else {
                          // current minor version is more recent, so we won't deploy
                          deployThis = false;
                        }
                      }
                    } else {
                      deployThis = false;
                    }
                  }
                  } catch(SettingsException se) {
                    // A settings failure here leaves deployThis true. Parse errors from a
                    // malformed stored version are not caught and propagate out of this method.
                    LOG.error("Exception occurred during " +
                              "module type deployment reading.",
                              se);
                  }
              }
          }

          try
            {
              if (deployThis) {
              // Registers the archive in the module settings and queues its bean type for upgrade
              // checks.
              setArchiveForDeployment(archive);
              } else {
              // A refused archive is still saved with an undeploy action and a startup cue.
              archive.setAction(AbstractComponentArchive.ACTION_UNDEPLOY);
              archive.setActivityCue( new ActivityCue(ActivityCue.TYPE_STARTUP) );
              archive.save();
              }
            }
          catch(SettingsException se)
            {
              LOG.error("Exception occurred during " +
                        "module type deployment configuration.",
                        se);
            }
          catch(ArchiveException ae)
            {
              LOG.error("Exception occurred during " +
                        "module type deployment configuration.",
                        ae);
            }
          // Runs whichever branch was taken, because registration may have changed.
          resetCachedDeploymentMaps();
        }
    }

  /**
   * "Modules" maps to 1 and "ModuleTypes" maps to 3. Any other type, including null, raises
   * IllegalArgumentException.
   */
  public int getDeploymentRuleForType(String type)
    {
      if("Modules".equals(type))
        {
          return 1;
        }
      else if("ModuleTypes".equals(type))
        {
          return 3;
        }
      else
        {
          throw new IllegalArgumentException("type[ " + type + " ] is supported by the service provider");
        }
    }

  /**
   * Finds or creates the archive for a component. Module types are looked up through the type
   * cache and an existing archive is returned. Module instances get a newly created archive with
   * the given version. A null component, an unsupported UID type or an unresolvable module type
   * raise exceptions.
   */
  public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable component, int majorVersion, int minorVersion, String build )
    throws DeploymentException
    {
      AbstractComponentArchive result = null;

      if( component == null)
        {
          throw new IllegalArgumentException("Cannot pass null object for PortalBeanDeploymentManager to export");
        }

      if( ("Modules".equals(component.getUIDType()) )
           || ("ModuleTypes".equals(component.getUIDType()) )
        )
        {
          if( "ModuleTypes".equals(component.getUIDType()))
            {
              PortalBeanDescriptor pbd = (PortalBeanDescriptor)component;

              try
                {
                    // Uses the shared instance's cache, not this object's. A descriptor type with
                    // no registered module type fails here.
                    DescriptorID did = instance.getDescriptorIDForType(pbd.getDescriptorID());
                    if( did == null )
                      {
                        throw new DeploymentException(component.getUIDType()
                                                      + " " + pbd.getDescriptorID()
                                                      + " can not be exported"
                                                     );
                      }
                    // The first matching archive is returned. An empty match list is reported as
                    // not exportable.
                    List list = ComponentDeploymentManager.getInstance().getMatchingComponentArchives(did);

                    if( list.isEmpty() )
                      {
                        throw new DeploymentException(component.getUIDType()
                                                      + " " + did.getComponentID()
                                                      + " can not be exported"
                                                     );
                      }
                    result = (AbstractComponentArchive)list.get(0);
                }
              catch(SettingsException ex)
                 {
                   // Settings failures from rebuilding the cache are wrapped so the method only
                   // declares DeploymentException.
                   throw new DeploymentException(ex);
                 }
            }
          else
            {
              // The cast assumes every component with UID type "Modules" is a PortalBean.
              result = exportModuleInstance( (PortalBean)component, majorVersion, minorVersion, build);
            }
        }
      else
        {
          throw new ComponentTypeNotSupportedException( "PortalBeanDeploymentManager cannot export "
                  + component.getUIDType());
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // private utility methods

  private static String strigifiedArchive(AbstractComponentArchive archive)
  {
    // Builds a label for log messages. For example, component ID "news", version 1.2, build "b7"
    // and archive ID "A1" give "news 1.2 build b7" in quotes followed by [archive id A1].
    DescriptorID id = archive.getDescriptor().getDescriptorID();

    // The initial capacity of 50 is only a hint; the buffer grows for longer labels.
    StringBuffer buf = new StringBuffer(50);

    buf.append("\"");
    buf.append(id.getComponentID()).append(" ");
    buf.append(id.getMajorVersion()).append(".").append(id.getMinorVersion());
    buf.append(" build ").append(id.getBuild());
    buf.append("\" [archive id ")
       .append(archive.getArchiveID()).append("]");

    return buf.toString();
  }

    public int getSupportedDeploymentPhases(AbstractComponentArchive archive) {
        // Returns 1 for module type archives and 2 for every other component type.
        if ("ModuleTypes".equals(archive.getDescriptor().getDescriptorID().getComponentType())) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getDeploymentScope(AbstractComponentArchive archive) {
        int result;
        // Module type archives get scope 2, and every other component type gets 1.
        if ("ModuleTypes".equals(archive.getDescriptor().getDescriptorID().getComponentType())) {
            result = 2;
        } else {
            result = 1;
        }

        return result;
    }
}
