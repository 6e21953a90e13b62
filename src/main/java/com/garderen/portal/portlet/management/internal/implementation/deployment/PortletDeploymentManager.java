/*
 * Exports portlets into deployment archives and imports or removes them when those archives are
 * deployed across a cluster. On export, getComponentArchive and addConfigurationToNode both go
 * through appendPortletMetaData, which writes one portlet-instance element holding IDs, provider,
 * species, display flags, kind, properties and the server category UID; providers that support
 * import/export also add an opaque state resource. On import, clusterDeploymentRequest parses that
 * element back from the descriptor's specialist configuration, checks it against any portlet
 * already holding the same UID, and then creates or updates the portlet through the internal
 * portlet manager. The attribute-name constants are shared by writer and reader, so both sides
 * must stay in step.
 */
package com.garderen.portal.portlet.management.internal.implementation.deployment;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.GenericComponentManagementServiceProvider;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletPropertyManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortlet;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final public class PortletDeploymentManager extends GenericComponentManagementServiceProvider
{
   /**
    * Logger used only for swallowed export errors and for undeploying a portlet that is already
    * gone.
    */
   private static final LogWrapper LOG = new LogWrapper(PortletDeploymentManager.class, "com.garderen.portal.portlet.management.internal.implementation.deployment");

   /**
    * Element and attribute names are written by appendPortletMetaData and read back by
    * clusterDeploymentRequest; renaming one of them stops archives written under the old name from
    * importing.
    */
   private static final String EPIDEPLOY_DETAIL_ELEMENT               = "epideploy:detail";
   private static final String PORTLET_INSTANCE_ELEMENT               = "portlet-instance";
   private static final String PORTLET_PROPERTIES_ELEMENT             = "properties";
   private static final String SERVER_PORTLET_CATEGORY_ATTR           = "server-portlet-category";
   private static final String KIND_ATTR                              = "kind";
   private static final String SELECTABLE_ATTR                        = "selectable";
   private static final String PUBLISHED_ATTR                         = "published";
   private static final String CHROME_DISPLAYED_ATTR                  = "chrome-displayed";
   private static final String TIMEOUT_ATTR                           = "timeout";
   private static final String WIDTH_ATTR                             = "width";
   private static final String PORTLET_SPECIES_ATTR                   = "portlet-species-name";
   private static final String PORTLET_SERVICE_PROVIDER_NAME_ATTR     = "service-provider-name";
   private static final String PORTLET_FRIENDLY_ID_ATTR               = "friendly-id";
   private static final String PORTLET_SERVICE_PROVIDER_ID_ATTR       = "service-provider-id";


   /**
    * Lazily created singleton, assigned only inside the synchronized getInstance.
    */
   private static PortletDeploymentManager instance;

   /**
    * A single context object is created per manager and handed out for every archive by
    * getDeploymentContext.
    */
   private final PortletDeploymentContext PortletDeploymentContext = new PortletDeploymentContext();

   /**
    * The one type listed here matches the "Portlet" literal that clusterDeploymentRequest checks
    * before importing.
    */
   private final String[] SUPPORTED_TYPES = {"Portlet"};


   /**
    * Synchronization makes the null check and the assignment one step, so concurrent first calls
    * still share a single instance.
    */
   public static synchronized PortletDeploymentManager getInstance ()
   {
      return instance == null ? (instance = new PortletDeploymentManager()) : instance;
   }

   public String[] getSupportedComponentTypes()
   {
      return SUPPORTED_TYPES;
   }

   /**
    * Export hook that appends the portlet-instance element to the framework's node; persistence
    * failures are logged rather than thrown, so the node may be left without the element.
    */
   public void addConfigurationToNode(AbstractComponentArchive archive, Node node)
   {
      try
      {
         appendPortletMetaData(archive, node);
      }
      catch (PortletPersistenceException ppex)
      {
         LOG.error(ppex);
      }
   }

   /**
    * Public entry always demands the epideploy:detail wrapper; only getComponentArchive skips that
    * check, through the private overload.
    */
   public Serializable constructConfigurationFromNode(Node node) throws UnrecognizedNodeException
   {
      return constructConfigurationFromNode(node, true);
   }

   /**
    * Returns a String, not a DOM node: either the given element serialized whole (checkRoot false)
    * or the first portlet-instance found beneath the wrapper. A null or non-element node throws
    * UnrecognizedNodeException.
    */
   private Serializable constructConfigurationFromNode(Node node, boolean checkRoot) throws UnrecognizedNodeException
   {
      if (node != null && node.getNodeType()==Node.ELEMENT_NODE)
      {
         // checkRoot is false when the caller already holds the portlet-instance element rather
         // than the epideploy:detail wrapper: that element itself is serialized.
         if ( checkRoot )
         {
            if (!((Element)node).getTagName().equals(EPIDEPLOY_DETAIL_ELEMENT))
               throw new UnrecognizedNodeException("must find top level element node called epideploy:detail.");
         }
         else
            return DOMUtils.saveToString(node);

         // getElementsByTagName searches every descendant, so a portlet-instance nested at any
         // depth is found, and item(0) takes the first one in document order.
         NodeList elements = ((Element) node).getElementsByTagName(PORTLET_INSTANCE_ELEMENT);
         if (elements.getLength() == 0)
            throw new UnrecognizedNodeException("must find element node called portlet-instance.");

         //Here, we return string representation of the dom not the first element renamed
         return DOMUtils.saveToString(elements.item(0));
      }
      else
         throw new UnrecognizedNodeException("must find top level element node.");
   }
   

   /**
    * Builds a full export archive for a portlet; the UID object must also be a Portlet and a
    * PortletInternal, since it is cast to both. Checked failures along the way are wrapped in
    * DeploymentException.
    */
   public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable portlet, int majorVersion, int minorVersion, String build) throws DeploymentException
   {
      if( portlet == null)
      {
         throw new NullPointerException( "PortletDeploymentManager.getComponentArchive(portlet==NULL,int,int,String){}" );
      }

      // The archive's component ID is the portlet UID; appendPortletMetaData later reads it back
      // through the descriptor to look the portlet up again.
      AbstractComponentArchive archive = ComponentDeploymentManager.getInstance().createComponentArchive(portlet.getUIDType(), portlet.getUID(), majorVersion, minorVersion, build);

      ComponentDescriptor descriptor = archive.getDescriptor();
      DescriptorID descriptorID = descriptor.getDescriptorID();
      Element element = null;
      try
      {
         // Passing a null node makes appendPortletMetaData build the element in a new document and
         // return the bare element. If the UID lookup fails it returns null instead, and the
         // following call then throws UnrecognizedNodeException, which surfaces as a
         // DeploymentException.
         element = (Element) appendPortletMetaData(archive, element);


         // checkRoot is false, so the portlet-instance element itself becomes the specialist
         // configuration string that getRootSpecialistElement parses on import.
         descriptor.setSpecialistConfiguration( constructConfigurationFromNode(element, false) );

         
         // Title and description travel in the descriptor ID rather than the XML;
         // clusterDeploymentRequest reads them from there.
         descriptorID.setTitle(((Portlet)portlet).getTitle());
         descriptorID.setDescription(((Portlet) portlet).getDescription());

         PortletServiceProvider provider = ((Portlet)portlet).getPortletServiceProvider();
         PortletManagerSpi portletManagerSpi = PortletServiceProviderRegistry.getInstance().getPortletManager(provider);
         // Opaque provider state is exported only when the provider supports import/export. The
         // import side checks the same flag and opens the resource under the same name and number,
         // so the three must match.
         if ( provider.supportsImportExport() )
         {
            InputStream inputStream = portletManagerSpi.exportPortlet(((PortletInternal)portlet).getPortletSpi());
            archive.createComponentResource("portlet_state.ser", 5).setContentAsStream(inputStream);
         }


         // Adds the localized resources tied to the portlet UID alongside the portlet data.
         DeploymentUtils.addI18NResourcesForObject(archive, portlet.getUID());
      }
      catch (ArchiveException aex)
      {
         throw new DeploymentException (aex);
      }
      catch (PortletPersistenceException ppex)
      {
         throw new DeploymentException (ppex);
      }
      catch (PortletResourceNotFoundException prnfex)
      {
         throw new DeploymentException (prnfex);
      }
      catch (UnrecognizedNodeException unex)
      {
         throw new DeploymentException (unex);
      }

      return archive;
   }

   /**
    * Builds the portlet-instance element for the archive's portlet, including its
    * server portlet category, and appends it to the given node. When the node is
    * null, the element itself is returned.
    */
   private Node appendPortletMetaData(AbstractComponentArchive archive, Node node) throws PortletPersistenceException
   {
      // A null archive fails immediately, before any lookup is made.
      if( archive == null)
      {
         throw new NullPointerException( "PortletDeploymentManager.addConfigurationToNode(archive==NULL,node){}" );
      }

      //1. Retrieve Portlet
      Portlet portlet = null;
      try
      {
         // When the UID no longer resolves to a portlet, a failure is logged against the archive
         // and the caller's node is returned untouched, with no element added.
         String portletUID = archive.getDescriptor().getDescriptorID().getComponentID();
         portlet = (Portlet) PortletManager.getInstance().getObjectFromUID(portletUID);
      }
      catch ( UIDException uidex)
      {
         DeploymentLogger.getDefaultLogger().log(DeploymentLogger.FAILURE, archive, new FormattableString("Portlet cannot be retrieved from Portlet Manager. Cannot export.", Locale.US));
         return node;
      }

      //3. Create Output Element
      Document document = null;
      // The element must come from the same document as the node it is appended to, since DOM
      // rejects children owned by another document; with no node, a new document is created.
      if ( node != null )
         document = DOMUtils.getOwnerDocument(node);
      else
         document = DOMUtils.createDocument();

      Element element = DOMUtils.createElement(document, PORTLET_INSTANCE_ELEMENT, null);

      //4. Set Element Attributes
      element.setAttribute(PORTLET_SERVICE_PROVIDER_ID_ATTR, ((PortletInternal) portlet).getPortletSpi().getID() );
      element.setAttribute(PORTLET_FRIENDLY_ID_ATTR, portlet.getFriendlyID() );
      element.setAttribute(PORTLET_SERVICE_PROVIDER_NAME_ATTR, portlet.getPortletServiceProvider().getName() );
      element.setAttribute(PORTLET_SPECIES_ATTR, portlet.getPortletSpecies().getName() );
      element.setAttribute(WIDTH_ATTR, String.valueOf( portlet.getWidth() ) );
      element.setAttribute(TIMEOUT_ATTR, String.valueOf( portlet.getTimeoutInSeconds() ) );
      element.setAttribute(CHROME_DISPLAYED_ATTR, String.valueOf( portlet.isChromeDisplayed() ) );
      element.setAttribute(PUBLISHED_ATTR, String.valueOf( portlet.isPublished() ) );
      element.setAttribute(SELECTABLE_ATTR, String.valueOf( portlet.isSelectable() ) );
      // The kind string is parsed back with new PortletKind(kind) on import and compared against
      // the existing portlet's local or remote state.
      element.setAttribute(KIND_ATTR, ((PortletInternal)portlet).getPortletKind().toString() );

      //5. Append Properties
      if ( !portlet.getPortletServiceProvider().isLegacyProvider() )
      {
         element.appendChild(portlet.getProperties().toXML(document));
      }

      //SET PORTLET CATEGORY
      Site server = null;
      PortletCategory serverPortletCategory;

      try
      {
         // The category recorded is the portlet's category on the system admin site. Both lookups
         // turn failures into IllegalStateException, which is unchecked and so escapes callers
         // that only catch checked exceptions.
         server =  SiteManager.getInstance().getSystemAdminSite();
         serverPortletCategory = null;
      }
      catch ( SiteException siteex)
      {
         throw new IllegalStateException("Could not retrieve the System Admim Site (Server Console). Nested Exception: " + siteex);
      }
      try
      {
         serverPortletCategory = portlet.getPortletCategory(server);
      }
      catch ( PortletResourceNotFoundException prnfex)
      {
         throw new IllegalStateException("The Portlet system is in an illegal state. Could not retrieve the Server Portlet Category for Portlet with UID= " + portlet.getUID() + "Nested Exception: " + prnfex);
      }

      // This UID is resolved back to a category on import; if it is no longer known there, the
      // category titled "Other" on the admin site is used instead.
      element.setAttribute(SERVER_PORTLET_CATEGORY_ATTR, serverPortletCategory.getUID());

      // With a node, the element is appended and the node returned; otherwise the element itself
      // is returned, which is the form getComponentArchive needs.
      Node nodeToReturn = null;
      if ( node != null )
      {
         node.appendChild(element);
         nodeToReturn = node;
      }
      else
      {
         nodeToReturn = (Node) element;
      }

      return nodeToReturn;
   }

   /**
    * Imports one portlet from an archive. It validates the type and the XML, runs consistency
    * checks against any existing portlet with the same UID, resolves the category, properties and
    * opaque state, imports, saves and then marks the archive deployed.
    */
   public void clusterDeploymentRequest (AbstractComponentArchive archive, int stage) throws DeploymentException
   {
      if( archive == null)
      {
         throw new NullPointerException( "PortletDeploymentManager.clusterDeploymentRequest(archive==NULL){}" );
      }

      // Stage 1 only logs a warning and returns without importing anything or calling
      // archive.deploy.
      if ( stage == 1)
      {
         DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING,archive,new FormattableString("PortletDeploymentManager.clusterDeploymentRequest: Cannot deploy during startup", Locale.US));
         return;
      }

      PortletManager portletManager = PortletManager.getInstance();
      ComponentDescriptor descriptor = archive.getDescriptor();
      // The UID, title and description come from the descriptor ID, not from the portlet-instance
      // XML.
      DescriptorID descriptorID = descriptor.getDescriptorID();

      //make sure that the component types is Portlet
      if ( ! "Portlet".equals(descriptorID.getComponentType()) )
         throw new ComponentTypeNotSupportedException("Portlet Deployment Manager cannot deploy type: " + descriptorID.getComponentType());

      //2. Get UID, Title, Portlet Description - PDM will manage these 3 pieces of information
      String UID = descriptorID.getComponentID();
      // Title and description are passed straight to importPortlet with no checks.
      String title = descriptorID.getTitle();
      String description = descriptorID.getDescription();

      //null check
      Element rootSpecilaistElement = getRootSpecialistElement(archive);
      // A null result means the specialist configuration text could not be parsed into a document.
      if ( rootSpecilaistElement == null )
           throw new DeploymentException ("AdminComponentDeploymentManager.clusterDeploymentRequest: cannot get component xml from the archive.");


      //null check for portlet create/update
      if ( rootSpecilaistElement != null && PORTLET_INSTANCE_ELEMENT.equals(rootSpecilaistElement.getTagName()) )
      {
         //we now have the portlet - get all the fields required
         String spID = rootSpecilaistElement.getAttribute(PORTLET_SERVICE_PROVIDER_ID_ATTR);
         // DOM getAttribute returns an empty string for a missing attribute, so absent values flow
         // on as "" rather than null.
         String friendlyID = rootSpecilaistElement.getAttribute(PORTLET_FRIENDLY_ID_ATTR);
         String portletServiceProviderName = rootSpecilaistElement.getAttribute(PORTLET_SERVICE_PROVIDER_NAME_ATTR);
         String portletSpeciesName = rootSpecilaistElement.getAttribute(PORTLET_SPECIES_ATTR);
         String kind = rootSpecilaistElement.getAttribute(KIND_ATTR);

         //Check if Portlet Exists in System and if not, load this portlet
         Portlet existingPortlet = portletExists(UID);
         // An existing portlet means an update. It must match the archive in this order: UID and
         // service provider ID, provider name, species, then local or remote kind; the first
         // mismatch throws and stops the import.
         if ( existingPortlet != null )
         {
            //now, check all the information in the archive against the information in the system
            //if anything is different, throw an exception
            boolean areIDsConsistent = existingPortlet.getUID().equals(UID) && (((PortletInternal)existingPortlet).getPortletSpi().getID().equals(spID) );
            if ( ! areIDsConsistent )
            {
              throw new DeploymentException("Found portlet in system with matching UID but not matching spID. This state is invalid. Cannot import.");
            }

            boolean areServiceProvidersConsistent = existingPortlet.getPortletServiceProvider().getName().equals(portletServiceProviderName);
            if ( ! areServiceProvidersConsistent )
            {
               throw new DeploymentException("Found portlet in system with same UID,spID but with service provider that does not match portlet being imported. This state is invalid. Cannot import.");
            }

            boolean arePortletSpeciesConsistent = existingPortlet.getPortletSpecies().getName().equals(portletSpeciesName) ;
            if ( ! arePortletSpeciesConsistent )
            {
               throw new DeploymentException("Found portlet in system with same UID,spID and Service Provider but with portlet species that does not match portlet being imported. This state is invalid. Cannot import.");
            }

            StandardPortlet.PortletKind portletToImportKind = new StandardPortlet.PortletKind(kind);
            // A remote existing portlet accepts only the REMOTE kind and a local one only LOCAL,
            // for example an archive kind parsed as LOCAL against an existing remote portlet is
            // rejected.
            boolean arePortletKindsConsistent = existingPortlet.isRemote() ? StandardPortlet.PortletKind.REMOTE.equals(portletToImportKind) : StandardPortlet.PortletKind.LOCAL.equals(portletToImportKind);
            if ( ! arePortletKindsConsistent )
            {
               throw new DeploymentException("Found portlet in system with same UID,spID, Service Provider and PortletSpecies but with Portlet Kind (local,remote)that does not match portlet being imported. This state is invalid. Cannot import.");
            }
            else
            {
               try
               {
                  // A friendly ID that is already in use is allowed only when it belongs to this
                  // same existing portlet; on the create path this check is not made here.
                  boolean isFriendlyIDUsed = portletManager.usesFriendlyID(friendlyID);
                  if ( isFriendlyIDUsed)
                  {
                     Portlet portlet = portletManager.getPortletByFriendlyID(friendlyID);
                     if ( ! existingPortlet.equals(portlet) )
                     {
                        throw new DeploymentException(" Found an existing portlet (that is different from the portlet being imported into the system) that uses the friendlyID that is being imported. This state is invalid. Cannot import.");
                     }
                  }
               }
               catch (PortletException pex)
               {
                  throw new DeploymentException(pex);
               }
            }
         }

         //Retrieve Remaining Attributes
         int width                  = new Integer(rootSpecilaistElement.getAttribute(WIDTH_ATTR)).intValue();
         // Width above and timeout here are parsed as integers; an empty or non-numeric attribute
         // throws NumberFormatException, which nothing in this method catches.
         int timeout                = new Integer(rootSpecilaistElement.getAttribute(TIMEOUT_ATTR)).intValue();
         // Boolean.valueOf yields true only for "true" in any case, so a missing or misspelled
         // flag becomes false.
         boolean chromeDisplayed     = Boolean.valueOf(rootSpecilaistElement.getAttribute(CHROME_DISPLAYED_ATTR)).booleanValue();
         boolean published           = Boolean.valueOf(rootSpecilaistElement.getAttribute(PUBLISHED_ATTR)).booleanValue();
         boolean selectable          = Boolean.valueOf(rootSpecilaistElement.getAttribute(SELECTABLE_ATTR)).booleanValue();




         PortletCategoryManager portletCategoryManager  = PortletCategoryManager.getInstance();
         PortletCategory portletCategory = null;
         try
         {
             // The category is looked up by the UID recorded at export; an unknown UID falls
             // through to the "Other" category on the system admin site.
             portletCategory = (PortletCategory) portletCategoryManager.getObjectFromUID(rootSpecilaistElement.getAttribute(SERVER_PORTLET_CATEGORY_ATTR));
         }
         catch (UIDException uidex )
         {
            Exception e = null;
            try
            {
               Site server = SiteManager.getInstance().getSystemAdminSite();
               portletCategory = portletCategoryManager.getPortletCategoryByTitle("Other", server);
            }
            catch ( PortletResourceNotFoundException prnfex)
            {
               throw new IllegalStateException("The Portlet Category System is in an illegal state. The Server Console does not have a Other Portlet Category. Exception: " + prnfex);
            }
            catch ( PortletPersistenceException ppex)
            {
               e = ppex;
            }
            catch (  SiteException siteex)
            {
               e = siteex;
            }
            finally
            {
               // Persistence or site failures from the fallback are rethrown from finally as a
               // DeploymentException; a missing "Other" category is an IllegalStateException
               // instead.
               if ( e != null )
                 throw new DeploymentException(e);

            }
         }


         Exception e = null;
         try
         {
            //Retrieve Serialized Portlet Properties
            PortletServiceProviderRegistry registry = PortletServiceProviderRegistry.getInstance();
            // The provider is looked up by the name written at export, and its legacy and
            // import/export flags decide which data is read next.
            PortletServiceProvider provider = registry.getPortletServiceProviderByName(portletServiceProviderName);

            // item(0) gives null when the element has no properties child, which is the case for
            // archives from legacy providers.
            Element propertiesElement = (Element) rootSpecilaistElement.getElementsByTagName(PORTLET_PROPERTIES_ELEMENT).item(0);

            PortletProperties portletProperties = null;
            if ( ! provider.isLegacyProvider() )
            {
               PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
               PortletPropertyManagerInternal portletPropertyManagerInternal = portletManagementAPI.getPortletPropertyImplementation();
               portletProperties = portletPropertyManagerInternal.createPortletProperties(propertiesElement);
            }

            //4. Get OpaqueState as InputStream
            InputStream providerOpaqueState = null;
            if ( provider.supportsImportExport() )
            {
               // Same resource name and number that getComponentArchive wrote the exported state
               // under.
               AbstractComponentResource resource = archive.getComponentResource("portlet_state.ser", 5);
               providerOpaqueState = resource.getContentAsStream();
            }

            // True when no portlet held the UID, so importPortlet creates; otherwise it updates
            // the existing one.
            boolean toCreate = (existingPortlet == null);
            Exception eInner = null;
            try
            {
               PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
               PortletManagerInternal portletManagerInternal = portletManagementAPI.getPortletImplementation();
               // The arguments mirror the exported attributes plus the descriptor's UID, title and
               // description; properties are null for legacy providers and opaque state is null
               // when import/export is unsupported.
               Portlet importedPortlet = portletManagerInternal.importPortlet(UID, spID, friendlyID, title, description, portletSpeciesName, width, timeout, chromeDisplayed, published, selectable, kind, portletProperties, providerOpaqueState, portletServiceProviderName,  toCreate);
               // The category is set before save so it is persisted with the rest of the import;
               // archive.deploy runs only after save returns without throwing.
               importedPortlet.setPortletCategory(portletCategory);
               importedPortlet.save();
               archive.deploy();
            }
            catch (PortletResourceNotFoundException prnfex)
            {
               eInner = prnfex;
            }
            finally
            {
               //a provider failure aborts the deployment
               if ( eInner != null )
               {
                  // Only the provider exception's message is kept in the new DeploymentException,
                  // not the exception itself as a cause.
                  String message = "Cannot deploy portlet with UID: " + descriptorID.getComponentID() + " across the cluster because " + "of an error by a Portlet Service Provider. " + eInner.getMessage();
                  throw new DeploymentException(message);
               }
            }
         }
         catch ( PortletPersistenceException ppex)
         {
            e = ppex;
         }
         catch ( ArchiveException arex)
         {
            e = arex;
         }
         catch ( PortletResourceNotFoundException prnfex)
         {
            e = prnfex;
         }
         finally
         {
            // Persistence, archive and missing-resource failures from the import are each wrapped
            // in a single DeploymentException here.
            if ( e != null )
            {
               throw new DeploymentException(e);
            }
         }
      }
      else
      {
         throw new DeploymentException("portlet-instance element doesn't exist in the xml.");
      }
   }


   /**
    * Parses the specialist configuration back into its root element, which for portlet archives is
    * the portlet-instance element stored by getComponentArchive.
    */
   private Element getRootSpecialistElement(AbstractComponentArchive archive)
   {
     ComponentDescriptor cd = archive.getDescriptor();

     // The configuration is cast to String because constructConfigurationFromNode stores
     // serialized XML text.
     String xml = (String)cd.getSpecialistConfiguration();

     // Unparseable text gives a null document, and this method then returns null.
     Document xmlDocument = DOMUtils.getXMLDocumentFromText(xml);
     if ( xmlDocument == null )
        return null;

     return xmlDocument.getDocumentElement();
   }

   /**
    * Returns null both for a null UID and for a UID the manager does not know; either way the
    * import takes the create path.
    */
   private Portlet portletExists(String UID)
   {
      Portlet portlet = null;

      if ( UID != null )
      {
         try
         {
            PortletManager portletManager = PortletManager.getInstance();
            portlet = (Portlet) portletManager.getObjectFromUID(UID);
         }
         catch ( UIDException uidex)
         {
            //Portlet does not exist; and will therefore attempt fresh install
            portlet = null;
         }
      }

      return portlet;
   }

   /**
    * Deletes the portlet named by the archive; a null archive makes this a no-op.
    */
   public void clusterUndeploymentRequest(AbstractComponentArchive archive, int stage) throws DeploymentException
   {
      // Missing descriptor or descriptor ID leaves portletUID null, which is still passed to the
      // lookup.
      if( archive != null )
      {
         ComponentDescriptor descriptor = archive.getDescriptor();

         DescriptorID descriptorID = null;
         if( descriptor != null )
         {
            descriptorID = descriptor.getDescriptorID();
         }

         String portletUID = null;
         if( descriptorID != null )
         {
            portletUID = descriptorID.getComponentID();
         }

         PortletManager portletManager = PortletManager.getInstance();
         try
         {
            Portlet portlet = (Portlet) portletManager.getObjectFromUID(portletUID);
            // An unknown UID is treated as already deleted and only logged, so undeploying the
            // same archive twice does not fail.
            portlet.delete();
         }
         catch( UIDException uidex )
         {
            //Portlet is non-existent. (Already Removed.)
            LOG.info("This portlet with UID " + portletUID + " has already been deleted.");
         }
         catch( PortletPersistenceException ppex )
         {
            throw new DeploymentException(ppex);
         }
         finally
         {
            // Runs in finally, so the archive is marked deployed after a delete, after a UID miss,
            // and even when a persistence failure is being rethrown.
            archive.deploy();
         }
      }
   }

   public DeploymentContext getDeploymentContext(AbstractComponentArchive archive)
   {
      // The same context instance is returned whatever archive is passed.
      return PortletDeploymentContext;
   }

   /**
    * Always false, for every archive.
    */
   public boolean restartRequiredForDeployment(AbstractComponentArchive archive)
   {
      return false;
   }

   /**
    * Fixed value returned regardless of the archive.
    */
   public int getDeploymentScope(AbstractComponentArchive archive)
   {
      return 1;
   }

   /**
    * Fixed value returned regardless of the archive.
    */
   public int getSupportedDeploymentPhases(AbstractComponentArchive archive)
   {
      return 2;
   }

   /**
    * Every deployment path here is null, since portlet archives carry no web, class, JAR, JSP or
    * other files to place on disk.
    */
   public class PortletDeploymentContext extends AbstractDeploymentContext
   {
      public String getWebRootDeploymentPath()
      {
         return null;
      }

      public String getMiscDeploymentPath(String path)
      {
         return null;
      }

      public String getClassRootDeploymentPath()
      {
         return null;
      }

      public String getJARRootDeploymentPath()
      {
         return null;
      }

      public String getJSPRootDeploymentPath()
      {
         return null;
      }

      public String getDefaultDeploymentPath()
      {
         return null;
      }
   }
}
