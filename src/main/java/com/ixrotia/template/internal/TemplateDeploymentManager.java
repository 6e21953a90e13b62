package com.ixrotia.template.internal;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.ComponentTypes;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.GenericComponentManagementServiceProvider;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.file.FileComponentResource;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.system.SystemManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.TemplateUtils;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.naming.NamingException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A TemplateDeploymentManager is deployment manager which is in charge of
 * component deployment for template and style component archive. It defines the
 * XML configuration node format which describes the TemplateConfiguration or
 * StyleConfiguration which can be found in the SpecialistConfiguration of the
 * ComponentDescriptor. It migrates legacy 4.x template/style archives.
 */
public class TemplateDeploymentManager extends
        GenericComponentManagementServiceProvider {
    // for log
    private static final LogWrapper LOG = new LogWrapper(
            TemplateDeploymentManager.class,
            "com.ixrotia.template.internal"); // for log

    /**
     * This is read once when the class loads; later changes to the log level do not switch the
     * extra configuration logging.
     */
    private static boolean willLog = LOG.willLogAtLevel(LogWrapper.DEBUG);

    private String[] SUPPORTED_TYPES = null;

    public static final String LEGACY_EPI_VERSION = "4.";

    // component (archive) type code, eg. TYPE_TEMPLATE, TYPE_STYLE
    private static final byte TYPE_TEMPLATE = 0;

    private static final byte TYPE_STYLE = 1;

    // validation.xml file for headers
    private static final String VALIDATION_FILENAME = "validation.xml";

    // portal root directory
    private File portalRoot;

    /**
     * Construct an empty TemplateDeploymentManager.
     */
    public TemplateDeploymentManager() {
        try {
            // A failed lookup ends construction with IllegalStateException, so an instance never
            // exists without a portal root.
            ExternalWebAppEnvironment webAppEnv = (ExternalWebAppEnvironment) new PortalInitialContext().lookup("com.garderen.portal.config.WebAppEnvironment");
            portalRoot = webAppEnv.getRootDirectory();
        } catch (NamingException e) {
            throw new IllegalStateException(
                    "WebApp Environment was unavailable: " + e.toString());
        }
    } // TemplateDeploymentManager()

    /**
     * Returns all template and style component types.
     */
    public String[] getSupportedComponentTypes() {
        // The array is built on the first call and the same array is returned on every later call.
        if (SUPPORTED_TYPES == null) {
            Collection types = new ArrayList();
            types.addAll(ComponentTypes.ALL_TEMPLATES);
            types.addAll(ComponentTypes.ALL_STYLES);

            SUPPORTED_TYPES = (String[]) types.toArray(new String[] {});
        }

        return SUPPORTED_TYPES;
    } // getSupportedComponentTypes()

    /**
     * Constructs the SpecialistConfiguration String, which is a fragment for
     * the XML document according to the
     * {http://www.ixrotia.com/deploy/component}detail element structure.
     * The node must be a <template-info> or <style-info> element.
     *
     * @param node
     *            the <template-info> or <style-info> element node. If null, the
     *            SpecialistConfiguration String constructed will be an empty
     *            node.
     * @throws UnrecognizedNodeException
     */
    public Serializable constructConfigurationFromNode(Node node)
            throws UnrecognizedNodeException {
        Node typeInfoNode = null;
        // template-info is taken over style-info when both are present. If neither exists, the
        // result holds only the XML declaration.
        if ((typeInfoNode = DOMUtils.getChild(node, "template-info")) == null) // find
                                                                               // template-info
                                                                               // node
        {
            typeInfoNode = DOMUtils.getChild(node, "style-info"); // find
                                                                  // style-info
                                                                  // node
        }

        return convertXMLNodeToString(typeInfoNode);
    }

    /*
     * create a String that represent a Node as a xml document. @param node the
     * <template-info> or <style-info> element node. If null, the
     * SpecialistConfiguration String constructed will be an empty node. @
     * return a String which represents the Node as a xml document
     */
    private String convertXMLNodeToString(Node node) {
        StringBuffer buf = new StringBuffer();
        // A null node yields just the declaration line.
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append(
                node == null ? "" : DOMUtils.saveToString(node));
        return buf.toString();
    }

    /**
     * Add TemplateConfiguration or StyleConfiguration to the component.xml. The
     * specialistConfiguration of the archive is transformed into
     * {http://www.ixrotia.com/deploy}detail element in xml.
     *
     * @param archive
     *            contains the specialistConfiguration
     * @param node
     *            the node in component.xml which holds the xml representation
     *            of the specialistConfiguration.
     */
    public void addConfigurationToNode(AbstractComponentArchive archive,
            Node node) throws UnrecognizedNodeException {
        ComponentDescriptor descriptor = archive.getDescriptor();
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        logger.log(DeploymentLogger.INFORMATION, archive, new FormattableString(
                "TemplateDeploymentManager.addConfigurationToNode: constructs the <epideploy:detail> for "
                        + descriptor.getDescriptorID().getComponentID()
                        + "...", Locale.US));

        // The configuration is read as a String here; a stored configuration object does not pass
        // this cast.
        String configString = (String) descriptor.getSpecialistConfiguration();
        if (willLog) {
            logger.log(DeploymentLogger.INFORMATION, archive,
                    new FormattableString(
                            "TemplateDeploymentManager.addConfigurationToNode: the SpecialistConfiguration: "
                                    + configString, Locale.US));
        }

        // read document from String
        Document configDoc = DOMUtils.getXMLDocumentFromText(configString);
        // Empty or unparsable text is rejected before the root tag is looked at.
        if (configDoc == null || configDoc.getDocumentElement() == null)
            throw new UnrecognizedNodeException(
                    "TemplateDeploymentManager.addConfigurationToNode: The SpecialistConfiguration of the archive is empty: "
                            + configString);
        Element rootEle = configDoc.getDocumentElement();

        // The root tag must match the archive type: style archives need style-info, and every
        // other type needs template-info.
        byte componentType = getComponentTypeFromArchive(archive);
        if (componentType == TYPE_STYLE) {
            if (!"style-info".equals(rootEle.getTagName()))
                throw new UnrecognizedNodeException(
                        "TemplateDeploymentManager.addConfigurationToNode:style-info doesnot exist in the SpecialistConfiguration: "
                                + configString);
            try {
                // importNode with deep set to true copies the whole element tree into the
                // component.xml document. In DOM, a node from another document cannot be appended
                // directly.
                node.appendChild(node.getOwnerDocument().importNode(rootEle,
                        true));
            } catch (DOMException e) {
                throw new UnrecognizedNodeException(
                        "TemplateDeploymentManager.addConfigurationToNode: error occurs when appending <style-info> to the component.xml: "
                                + configString);
            }
        } else // template
        {
            if (!"template-info".equals(rootEle.getTagName()))
                throw new UnrecognizedNodeException(
                        "TemplateDeploymentManager.addConfigurationToNode:template-info doesnot exist in the SpecialistConfiguration: "
                                + configString);
            try {
                node.appendChild(node.getOwnerDocument().importNode(rootEle,
                        true));
            } catch (DOMException e) {
                throw new UnrecognizedNodeException(
                        "TemplateDeploymentManager.addConfigurationToNode: error occurs when appending <template-info> to the component.xml: "
                                + configString);
            }
        }
    } // addConfigurationToNode()

    /**
     * Places an updated copy of the archive resources in the archive directory.
     * The TemplateDeploymentManager synchronizes the i18n resources of the
     * archive using the component ID of the archive.
     *
     * @param archive
     *            The archive whose resources will be updated.
     */
    public void synchronizeResourcesFromEnvironment(
            AbstractComponentArchive archive) throws ArchiveException {
        // The existing component ID, not a new one, selects which i18n resources come back.
        String oldUID = archive.getDescriptor().getDescriptorID()
                .getComponentID();
        // bring back old i18n resources from root i18n directory
        archive.synchronizeLocalizationResources(oldUID);
    } // synchronizeResourcesFromEnvironment()

    /**
     * Create a context for deploying  style/template objects to the file system. It
     * determines the directory for deploying style/template local primary resources.
     *
     * @param archive
     *            The archive which contains the style/template resources.
     * @return The context for deploying style/template.
     */
    public DeploymentContext getDeploymentContext(
            AbstractComponentArchive archive) {
        // A new context is built for each call, with its paths fixed from the archive's
        // configuration at construction.
        return new TemplateDeploymentContext(archive);
    } // getDeploymentContext()

    /**
     * Determines what phases of deployment the component archive can be
     * deployed at. Legacy archives and archives without newly modified
     * resources return 2; otherwise 1 is returned once the system is fully
     * initialized, and 2 before that.
     *
     * @param archive
     *            The archive that represents the object to be deployed.
     * @return Bit mask integer determining when object can be deployed.
     */
    public int getSupportedDeploymentPhases(AbstractComponentArchive archive) {
        // legacy archives
        if (isLegacyArchive(archive))
            return 2;

        Collection classResources = archive
                .getNewlyModifiedResources(AbstractComponentResource.TYPE_CLASS);
        Collection jarResources = archive
                .getNewlyModifiedResources(AbstractComponentResource.TYPE_JAR);
        // Only when both collections are empty is the archive limited to 2. Either kind of new
        // resource allows 1 once the system is fully initialized.
        if (classResources.isEmpty() && jarResources.isEmpty())
            return 2; // no new resources.

        SystemManager manager = SystemManager.getSystemManager();
        if (manager.isFullyInitialized())
            return 1;
        else
            return 2;
    } // getSupportedDeploymentPhases()

    /**
     * This is where the contract to deploy a StyleConfiguration or
     * TemplateConfiguration to the system. It takes in a StyleConfiguration or
     * TemplateConfiguration that describes the template/style and deploys it.
     *
     * @param archive
     *            The archive that represents the object to be deployed.
     * @param phase
     *            The phase of deployment that will occur.
     * @throws DeploymentException
     */
    public void clusterDeploymentRequest(AbstractComponentArchive archive,
            int phase) throws DeploymentException {
        DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        logger.log(DeploymentLogger.INFORMATION, archive,
                new FormattableString(
                        "TemplateDeploymentManager.clusterDeploymentRequest: Deploying object to the system for "
                                + descriptorID.getComponentID() + "["
                                + descriptorID.getMajorVersion() + ","
                                + descriptorID.getMinorVersion() + "]...",
                        Locale.US));

        // Cannot deploy to the cluster here if this is called during server
        // startup.
        if (phase == 1) {
            // Phase 1 logs and returns. No migration or database change happens.
            logger.log(
                    DeploymentLogger.WARNING,
                    archive,
                    new FormattableString(
                            "TemplateDeploymentManager.clusterDeploymentRequest: Cannot deploy during startup",
                            Locale.US));
            return;
        }

        // LagacyArchive Migration
        // For a legacy archive, copy the files out of the
        // TemplateResource.zip/StyleResource.zip resource
        try {
            // Migration runs before the configuration is read, so a legacy archive's resources are
            // in place first.
            migrateLegacyArchive(archive);
        } catch (ArchiveException e) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.clusterDeploymentRequest. ArchiveException throws during lagacy archive migration: ",
                    e);
        }
        // get a copy of the TemplateConfiguration or StyleConfiguration from
        // the archive
        Serializable config = null;
        try {
            // The configuration may be stored as an object or as XML text. Either way a
            // StyleConfiguration or TemplateConfiguration comes back, or an exception is raised.
            config = getConfigurationFromArchive(archive);
        } catch (UnrecognizedNodeException e) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.clusterDeploymentRequest: UnrecognizedNodeException: ",
                    e);
        }

        // Anything that is not a StyleConfiguration is treated as a TemplateConfiguration.
        if (config instanceof StyleConfiguration) {
            StyleConfiguration styleConfig = (StyleConfiguration) config;

            // backwards compatibility support:
            // set old jsp include style's templateUID to be "template0007"
            if (descriptorID.getComponentType().equals("JSP Includes")
                    && !"template0007".equals(styleConfig.getTemplateUID())) {
                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.clusterDeploymentRequest: Converting old JSP_INCLUDE UID["
                                                + styleConfig.getTemplateUID()
                                                + "] to [template0007]",
                                        Locale.US));
                // The title, description and rebuilt style-info XML are written back to the
                // descriptor, so later reads of the archive see "template0007".
                styleConfig.setTemplateUID("template0007");
                descriptorID.setTitle(styleConfig.getTitle());
                descriptorID.setDescription(styleConfig.getDescription());
                // convert into componentDescriptor.specialistConfiguration
                Node styleInfoNode = StyleConfiguration
                        .createXMLStyleInfoELementNode();
                styleConfig.toXMLNode(styleInfoNode);
                String newConfig = convertXMLNodeToString(styleInfoNode);
                // store in descriptor
                archive.getDescriptor().setSpecialistConfiguration(newConfig);
                try {
                    // A failed save stops the deployment before the style reaches the database.
                    archive.save();
                } catch (ArchiveException e) {
                    String message = "TemplateDeploymentManager.clusterDeploymentRequest: can not save JSP include style archive with new ID[template0007]";
                    throw new DeploymentException(message, e);
                }
            }

            // set legacy style visible before deploying.
            if (!styleConfig.isVisible() && isLegacyArchive(archive)) {
                logger.log(DeploymentLogger.INFORMATION, archive, new FormattableString(
                        "TemplateDeploymentManager.clusterDeploymentRequest: set 4.x style to be visible.",
                        Locale.US));
                // Only the configuration in hand is changed; the archive is not saved with this
                // flag.
                styleConfig.setIsVisible(true);
            }

            // check if this style archive includes a validation.xml for
            // headers.
            // if exists, pass its content to the style configuration
            logger
                    .log(
                            DeploymentLogger.INFORMATION,
                            archive,
                            new FormattableString(
                                    "TemplateDeploymentManager.clusterDeploymentRequest: Deploying style object, check if validation.xml exists...",
                                    Locale.US));
            // validation.xml is looked up as a resource of type TYPE_MISC. When it is absent, the style is
            // deployed without validation bytes.
            AbstractComponentResource resource = archive
                    .getComponentResource(VALIDATION_FILENAME, AbstractComponentResource.TYPE_MISC);
            if (resource != null) {
                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.clusterDeploymentRequest: validation.xml exists for style["
                                                + styleConfig.getFriendlyID()
                                                + "]", Locale.US));
                // The whole validation file is held in memory as a byte array.
                styleConfig.setValidationXmlBytes(resource
                        .getContentAsByteArray());
            }
            // deploy to system here.
            deployClusterwideStyle(styleConfig);
        } else {
            // the default JSP include template is only deployed with the
            // UID "template0007"; an archive of it with another UID is
            // removed from the deployment queue.
            TemplateConfiguration templateConfig = (TemplateConfiguration) config;
            // The friendly ID must not be null, since equals is called on it.
            if (templateConfig.getFriendlyID().equals(
                    "epi:template:default_jsp_include_template_friendly_id")
                    && !templateConfig.getTemplateUID().equals("template0007")) {
                // ACTION_DELETE is saved with the archive, and the method returns without touching the
                // database.
                archive.setAction(AbstractComponentArchive.ACTION_DELETE);
                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.clusterDeploymentRequest: old uid of JSP INCLUDE template, removing archive from deployment queue",
                                        Locale.US));
                try {
                    // Need to save the archive here to store the new action
                    archive.save();
                } catch (ArchiveException e2) {
                    // A failed save is only logged, and the method still returns normally.
                    logger
                            .log(
                                    DeploymentLogger.WARNING,
                                    archive,
                                    new FormattableString(
                                            "TemplateDeploymentManager.clusterDeploymentRequest: can not save archive, may cause error logs in other cluster nodes."
                                                    + e2.getMessage(),
                                            Locale.US));
                }
                return;
            }

            // set legacy template visible before deploying.
            if (!templateConfig.isVisible() && isLegacyArchive(archive)) {
                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.clusterDeploymentRequest: set 4.x template to be visible.",
                                        Locale.US));
                // As for styles, only the configuration in hand is changed; the archive is not
                // saved.
                templateConfig.setIsVisible(true);
            }

            logger
                    .log(
                            DeploymentLogger.INFORMATION,
                            archive,
                            new FormattableString(
                                    "TemplateDeploymentManager.clusterDeploymentRequest: Deploying template object, convert template header filename...",
                                    Locale.US));
            deployClusterwideTemplate(templateConfig);

        }
    } // clusterDeploymentRequest()

    // check if the archive has been migrated, i.e. it was created in 4.x
    // release.
    private boolean isLegacyArchive(AbstractComponentArchive archive) {
        // "4.0" and "4.5.1" count as legacy; "5.0" and "40" do not. The epi version must not be
        // null.
        return archive.getDescriptor().getDescriptorID().getEpiVersion()
                .startsWith(LEGACY_EPI_VERSION);
    }

    /*
     * this method is to migrate a legacy 4.x archive so that it can be
     * deployed: the entries of its TemplateResource.zip/StyleResource.zip
     * resource are added to the archive as separate resources.
     *
     * @param archive the archive to be migrated.
     * @ exception ArchiveException thrown if there are any archive access
     * problems.
     */
    private void migrateLegacyArchive(AbstractComponentArchive archive)
            throws ArchiveException {
        // finds out if the archive is the legacy archive
        if (!isLegacyArchive(archive)) {
            // Archives whose epi version does not start with "4." are returned untouched, so this
            // can be called on every cluster deployment.
            return;
        }

        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        logger.log(DeploymentLogger.INFORMATION, archive, new FormattableString(
                "TemplateDeploymentManager.migrateLegacyArchive: "
                        + archive.getDescriptor().getDescriptorID()
                                .getComponentID() + "...", Locale.US));

        String legacyArchiveDir = "archive/";
        InputStream inStream = null;
        InputStream tempInput = null;
        File zipFile = null;
        JarFile jarFile = null;
        try {
            // move the TemplateResource.zip/StyleResource.zip resources out
            String templateResourceFileNameInArchive = (ComponentTypes.ALL_TEMPLATES
                    .contains(archive.getType())) ? "TemplateResource.zip"
                    : "StyleResource.zip";
            AbstractComponentResource templateResources = archive
                    .getComponentResource(templateResourceFileNameInArchive, AbstractComponentResource.TYPE_JAR);
            // An archive without the zip resource is left unchanged and is not saved.
            if (templateResources != null) {
                // The zip resource is given RESOURCE_DELETE before its entries are copied out, and
                // archive.save() keeps that action.
                templateResources.setAction(AbstractComponentResource.RESOURCE_DELETE);
                // to prepare to zip out, obtain a temporary copy of
                // the zip resource
                tempInput = templateResources.getContentAsStream();
                // JarFile needs a file, so the zip content is first copied to a temporary file.
                // The finally block deletes that file.
                zipFile = DeploymentUtils.getFileFromInputStream(tempInput);
                tempInput.close(); // release lock on file
                // Null tells the finally block this stream is already closed.
                tempInput = null;
                // An empty zip adds no resources, but the archive is still saved with the zip
                // resource's new action.
                if (zipFile.length() > 0) {
                    // for each zip entry, retrieve it out and add it into the
                    // xml component archive
                    jarFile = new JarFile(zipFile);
                    Enumeration zipContent = jarFile.entries();
                    while (zipContent.hasMoreElements()) {
                        JarEntry entry = (JarEntry) zipContent.nextElement();
                        // Directory entries carry no content and produce no resource.
                        if (entry == null || entry.isDirectory()) {
                            continue;
                        }
                        String entryName = entry.getName();
                        // A manifest, in any letter case and any folder, is never copied into the
                        // archive.
                        if (entryName.toLowerCase().endsWith("manifest.mf")) {
                            continue;
                        }
                        // entries in the archive dir become resources of
                        // type TYPE_JSP (without the "archive/" prefix), all others
                        // become file resources
                        int archiveIndex = entryName.indexOf(legacyArchiveDir);
                        // Worked example: "skin/archive/main.jsp" gives archiveIndex 5 and
                        // resourcePath "main.jsp". The prefix is matched anywhere in the name, not
                        // only at the start. An entry without "archive/" keeps its whole name.
                        String resourcePath = (archiveIndex != -1) ? entryName
                                .substring(archiveIndex
                                        + legacyArchiveDir.length())
                                : entryName;
                        // The check runs on the path after the prefix is cut. Rejected entries are
                        // logged and skipped, not fatal, so the remaining entries are still
                        // migrated.
                        if (!isRelativeEntryPath(resourcePath)) {
                            logger
                                    .log(
                                            DeploymentLogger.WARNING,
                                            archive,
                                            new FormattableString(
                                                    "TemplateDeploymentManager.migrateLegacyArchive: skipping entry with invalid path ["
                                                            + entryName + "]",
                                                    Locale.US));
                            continue;
                        }
                        // The entry stream is opened only after the path check, so a skipped entry
                        // leaves no stream open.
                        inStream = jarFile.getInputStream(entry);
                        AbstractComponentResource newResource = null;
                        if (archiveIndex != -1) {
                            logger
                                    .log(
                                            DeploymentLogger.INFORMATION,
                                            archive,
                                            new FormattableString(
                                                    "TemplateDeploymentManager.migrateLegacyArchive: removing archive/ from the file resource",
                                                    Locale.US));
                            // don't include "archive/" in the file resource path
                            newResource = archive.createComponentResource(
                                    resourcePath,
                                    AbstractComponentResource.TYPE_JSP);
                            // Whatever action createComponentResource gives the new resource, it
                            // ends up with RESOURCE_DEPLOY.
                            if (AbstractComponentResource.RESOURCE_DEPLOY != newResource.getAction()) {
                                newResource.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
                            }
                        } else {
                            // Entries outside "archive/" are added as file resources built from
                            // the jar entry.
                            newResource = new FileComponentResource(archive, entry);
                            archive.add(newResource);
                        }
                        // The content is taken from the stream at this point, so the stream can be
                        // closed right away. Setting it to null below keeps the finally block from
                        // closing it again.
                        newResource.setContentAsStream(inStream);
                        inStream.close(); // release lock on the zip file
                        inStream = null;
                    } // End while(zipContent.hasMoreElements())
                }
                // After doing all the stuff, make the archive save the data.
                archive.save();
            } // If (templateResources != null)
        } // try
        catch (IOException e) {
            // IOExceptions from the zip become ArchiveException. clusterDeploymentRequest wraps
            // that in turn in a DeploymentException.
            throw new ArchiveException(e);
        } finally { // finally1
            // Cleanup order is entry stream, temporary stream, jar, then the temporary file. The
            // file is deleted only after the jar that reads it is closed.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (tempInput != null) {
                    tempInput.close();
                }
                if (jarFile != null) {
                    jarFile.close();
                }
                if (zipFile != null) {
                    zipFile.delete();
                }
            } catch (IOException e) {
                // ignored
            }
        } // finally1

    } // migrateLegacyArchive

    // checks that an archive entry path is relative and does not step
    // out of the directory it is deployed to.
    private static boolean isRelativeEntryPath(String path) {
        // A null or empty path is rejected, so every accepted entry names at least one character
        // below the deployment directory.
        if (path == null || path.length() == 0) {
            return false;
        }
        // Backslashes are turned into slashes first. That way "..\a" and "a\..\b" meet the same
        // segment check as their slash forms.
        String normalized = path.replace('\\', '/');
        // A leading slash, or a colon as second character, counts as absolute. For example "/x",
        // "C:x" and "c:/x" are rejected.
        if (normalized.startsWith("/")
                || (normalized.length() > 1 && normalized.charAt(1) == ':')) {
            return false;
        }
        // Only a whole ".." segment is refused. Names like "..a" or "a..b", "." segments and empty
        // segments from "a//b" all pass.
        String[] segments = normalized.split("/");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deploy a style to the cluster/system. This includes both SQLStyle table
     * and database i18n tables update.
     *
     * @param styleConfig
     *            The StyleConfiguration object that contains all info about a
     *            style.
     * @throws DeploymentException
     */
    private void deployClusterwideStyle(StyleConfiguration styleConfig)
            throws DeploymentException {
        SQLTemplateManager templateManager = (SQLTemplateManager) TemplateManager
                .getInstance();
        // get the parent configuration
        SQLTemplate parentTemplate = templateManager
                .getSQLTemplateByID(styleConfig.getTemplateUID());
        // A style can only be deployed under an existing template, looked up by the template UID
        // in the configuration.
        if (parentTemplate == null) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.deployClusterwideStyle: SQLTemplate does not exist:"
                            + styleConfig.getTemplateUID());
        }

        // check for a style with the same friendly ID or same UID
        Style styleToDeploy = parentTemplate.getStyleByID(styleConfig
                .getStyleUID());
        Style friendlyIDStyle = parentTemplate
                .getStyleByFriendlyID(styleConfig.getFriendlyID());
        // A friendly ID may be reused only by the same style UID. Another style holding it stops
        // the deployment, so friendly IDs stay unique within the parent template.
        if (friendlyIDStyle != null
                && !friendlyIDStyle.getUID().equals(styleConfig.getStyleUID())) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.deployClusterwideStyle: Style with friendly id ["
                            + styleConfig.getFriendlyID()
                            + "] already in the system");
        }

        // create a new style in the system but only if a style with the same ID
        // does not exist
        if (styleToDeploy == null) {
            LOG
                    .info("TemplateDeploymentManager.deployClusterwideStyle: create a new style["
                            + styleConfig.getFriendlyID() + "].");
            SQLStyle style = null;
            try {
                style = parentTemplate
                        .createSQLStyle(styleConfig);
            } catch (SQLException e) {
                throw new DeploymentException(
                        "TemplateDeploymentManager.deployClusterwideStyle throws SQLException: when trying to create system style.",
                        e);
            }

            if (style == null) // no error thrown but no style created
            {
                throw new DeploymentException(
                        "TemplateDeploymentManager.deployClusterwideStyle: Cannot deploy style to the system: "
                                + styleConfig.getStyleUID());
            }
        }// update
        else {
            LOG
                    .info("TemplateDeploymentManager.deployClusterwideStyle: upgrade an existing style["
                            + styleConfig.getFriendlyID() + "].");
            try {
                // A style already stored under this UID is upgraded in place, not created again.
                parentTemplate.upgradeSQLStyle(styleConfig);
            } catch (SQLException e) {
                throw new DeploymentException(
                        "TemplateDeploymentManager.deployClusterwideStyle: Cannot upgrade system style: "
                                + styleConfig.getStyleUID(),
                        e);
            }

        }// else
    }

    /**
     * Deploy a template to the cluster/system. This includes both SQLTemplate
     * table and database i18n tables update.
     *
     * @param templateConfig
     *            The TemplateConfiguration object that contains all info about
     *            a template.
     * @throws DeploymentException
     */
    private void deployClusterwideTemplate(TemplateConfiguration templateConfig)
            throws DeploymentException {
        TemplateManager manager = TemplateManager.getInstance();
        // Only an SQLTemplateManager can take templates. Any other manager, or none, stops the
        // deployment.
        if (manager == null || !(manager instanceof SQLTemplateManager)) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.deployClusterwideTemplate: SQLTemplateManager does not exist.");
        }

        SQLTemplateManager templateManager = (SQLTemplateManager) manager;
        Template templateToDeploy = templateManager
                .getTemplateByID(templateConfig.getTemplateUID());

        Template friendlyIDTemplate = templateManager
                .getTemplateByFriendlyID(templateConfig.getFriendlyID());
        // A friendly ID held by a template with another UID stops the deployment, so friendly IDs
        // stay unique among all templates.
        if (friendlyIDTemplate != null
                && !friendlyIDTemplate.getUID().equals(
                        templateConfig.getTemplateUID())) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.deployClusterwideTemplate: Template with friendly id ["
                            + templateConfig.getFriendlyID()
                            + "] already in the system");
        }

        // create a new template in the system keeping the UID of the
        // component.xml version
        if (templateToDeploy == null) {
            LOG
                    .info("TemplateDeploymentManager.deployClusterwideTemplate: create a new template["
                            + templateConfig.getFriendlyID() + "].");
            SQLTemplate template = null;
            try {
                template = templateManager
                        .createSQLTemplate(templateConfig);
            } catch (SQLException e) {
                throw new DeploymentException(
                        "TemplateDeploymentManager.deployClusterwideTemplate throws SQLException: when trying to create system template.",
                        e);
            }

            if (template == null) // no error thrown but no template created
            {
                throw new DeploymentException(
                        "TemplateDeploymentManager.deployClusterwideTemplate: Cannot deploy template to the system: "
                                + templateConfig.getTemplateUID());
            }
        }// else update
        else {
            LOG
                    .info("TemplateDeploymentManager.deployClusterwideTemplate: upgrade an existing template["
                            + templateConfig.getFriendlyID() + "].");
            try {
                // A template already stored under this UID is upgraded in place, not created
                // again.
                templateManager.upgradeSQLTemplate(templateConfig);
            } catch (SQLException e) {
                throw new DeploymentException(
                        "TemplateDeploymentManager.deployClusterwideTemplate: Cannot upgrade system template: "
                                + templateConfig.getTemplateUID(),
                        e);
            }
        }// else

    }

    /**
     * Undeploy a style/template from the system.
     *
     * @param archive
     *            The archive that represents the style/template to be
     *            undeployed.
     * @param phase
     *            The phase this occurs in.
     * @throws DeploymentException
     */
    public void clusterUndeploymentRequest(AbstractComponentArchive archive,
            int phase) throws DeploymentException {
        DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        logger
                .log(
                        DeploymentLogger.INFORMATION,
                        archive,
                        new FormattableString(
                                "TemplateDeploymentManager.clusterUndeploymentRequest: Undeploying system object from the file system for "
                                        + descriptorID.getComponentID() + "["
                                        + descriptorID.getMajorVersion() + ","
                                        + descriptorID.getMinorVersion()
                                        + "]...", Locale.US));

        // nothing to undeploy in this phase
        if (phase == 1)
            return;

        // retrieve the TemplateConfiguration object
        Serializable config = null;
        try {
            config = getConfigurationFromArchive(archive);
        } catch (UnrecognizedNodeException e) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.clusterUndeploymentRequest: UnrecognizedNodeException: ",
                    e);
        }

        if (config instanceof StyleConfiguration) {
            StyleConfiguration styleConfig = (StyleConfiguration) config;
            TemplateManager manager = TemplateManager.getInstance();
            Template parent = manager
                    .getTemplateByID(styleConfig.getTemplateUID());
            logger
                    .log(
                            DeploymentLogger.INFORMATION,
                            archive,
                            new FormattableString(
                                    "TemplateDeploymentManager.clusterUndeploymentRequest: Undeploying style["
                                            + styleConfig.getFriendlyID()
                                            + "]...", Locale.US));
            // Deletion goes only through an SQLTemplate parent. A missing parent is only logged,
            // so undeploying a style whose template is gone still succeeds.
            if (parent != null && parent instanceof SQLTemplate) {
                Style styleToRemove = parent.getStyleByID(styleConfig
                        .getStyleUID());
                // A style that is already gone is logged, not an error, so undeployment can be
                // repeated.
                if (styleToRemove != null) {
                    logger
                            .log(
                                    DeploymentLogger.INFORMATION,
                                    archive,
                                    new FormattableString(
                                            "TemplateDeploymentManager.clusterUndeploymentRequest: Deleting style["
                                                    + styleConfig
                                                            .getStyleUID()
                                                    + "] from system ...",
                                            Locale.US));
                    try {
                        ((SQLTemplate) parent).deleteStyle(styleConfig);
                    } catch (SQLException e) {
                        throw new DeploymentException(
                                "TemplateDeploymentManager.clusterUndeploymentRequest: throws exception when deleting style["
                                        + styleConfig.getStyleUID() + "]", e);
                    }
                } else
                    logger
                            .log(
                                    DeploymentLogger.INFORMATION,
                                    archive,
                                    new FormattableString(
                                            "TemplateDeploymentManager.clusterUndeploymentRequest: Style["
                                                    + styleConfig
                                                            .getStyleUID()
                                                    + "] doesnot exist.",
                                            Locale.US));
            } else {
                logger.log(DeploymentLogger.INFORMATION, archive,
                        new FormattableString(
                                "TemplateDeploymentManager.clusterUndeploymentRequest: style template["
                                        + styleConfig.getTemplateUID()
                                        + "] doesnot exist,", Locale.US));
            }

        }// if
        else { // TemplateConfiguration
            TemplateConfiguration templateConfig = (TemplateConfiguration) config;
            TemplateManager manager = TemplateManager.getInstance();
            logger
                    .log(
                            DeploymentLogger.INFORMATION,
                            archive,
                            new FormattableString(
                                    "TemplateDeploymentManager.clusterUndeploymentRequest: Undeploying template["
                                            + templateConfig.getFriendlyID()
                                            + "]...", Locale.US));
            // Without an SQLTemplateManager nothing is deleted and no exception is raised.
            if (manager != null && manager instanceof SQLTemplateManager) {
                SQLTemplateManager templateManager = (SQLTemplateManager) manager;
                Template parent = templateManager
                        .getTemplateByID(templateConfig.getTemplateUID());
                // A template that is already gone is only logged, so undeployment can be repeated.
                if (parent != null) {
                    logger
                            .log(
                                    DeploymentLogger.INFORMATION,
                                    archive,
                                    new FormattableString(
                                            "TemplateDeploymentManager.clusterUndeploymentRequest: Deleting template["
                                                    + templateConfig
                                                            .getTemplateUID()
                                                    + "] from system ...",
                                            Locale.US));
                    try {
                        templateManager.deleteTemplate(templateConfig);
                    } catch (SQLException e) {
                        throw new DeploymentException(
                                "TemplateDeploymentManager.clusterUndeploymentRequest: throws exception when deleting template["
                                        + templateConfig.getTemplateUID()
                                        + "]", e);
                    }
                } else
                    logger
                            .log(
                                    DeploymentLogger.INFORMATION,
                                    archive,
                                    new FormattableString(
                                            "TemplateDeploymentManager.clusterUndeploymentRequest: template["
                                                    + templateConfig
                                                            .getTemplateUID()
                                                    + "] doesnot exist,",
                                            Locale.US));
            } else {
                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.clusterUndeploymentRequest: TemplateManager doesnot exist,",
                                        Locale.US));
            }
        }// template
    } // clusterUndeploymentRequest()

    /**
     * Deploy the resources into the file system.
     *
     * @param archive
     *            The archive that represents the object to be deployed.
     * @param phase
     *            The phase this occurs in.
     */
    public void serverDeploymentRequest(AbstractComponentArchive archive,
            int phase) throws DeploymentException {
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        DescriptorID descriptorID = archive.getDescriptor().getDescriptorID();
        logger
                .log(
                        DeploymentLogger.INFORMATION,
                        archive,
                        new FormattableString(
                                "TemplateDeploymentManager.serverDeploymentRequest: Deploying file resources to the file system for "
                                        + descriptorID.getComponentID() + "...",
                                Locale.US));

        // only archives with ACTION_DEPLOY are deployed here
        if (archive.getAction() != AbstractComponentArchive.ACTION_DEPLOY) {
            // Any action other than ACTION_DEPLOY returns before the phase check and deploys nothing.
            return;
        }

        // nothing is deployed in phase 1
        if (phase == 1) {
            // Phase 1 never deploys files; only later phases do.
            return;
        }

        if (getComponentTypeFromArchive(archive) == TYPE_STYLE) // is style
        {
            // get style configuration
            StyleConfiguration styleConfig = null;

            try {
                // Catching ClassCastException turns a template configuration in a style archive
                // into a DeploymentException.
                styleConfig = (StyleConfiguration) getConfigurationFromArchive(archive);
            } catch (UnrecognizedNodeException e) {
                throw new DeploymentException(
                        "TemplateDeploymentManager.serverDeploymentRequest: UnrecognizedNodeException",
                        e);
            } catch (ClassCastException e) {
                throw new DeploymentException(
                        "TemplateDeploymentManager.serverDeploymentRequest: ClassCastException: ",
                        e);
            }

            deployLocalStyle(archive, styleConfig);

        } // is style
        else // template, not style
        {
            // deploy the template resources locally, then update the
            // timestamp of the style primary files of the template.
            String templateUID = descriptorID.getComponentID();

            // we need this to execute any resource modification or deletion.
            archive.deploy();

            // The descriptor's component ID is tried first as the template UID. The
            // configuration's UID is read only when that finds nothing, for example when the two
            // differ.
            SQLTemplate template = (templateUID == null) ? null
                    : ((SQLTemplateManager) TemplateManager.getInstance())
                            .getSQLTemplateByID(templateUID);
            if (template == null) // templateUID == null, or no template with
                                  // this UID, so try to get the
                                  // templateConfiguration.
            {
                // get template configuration
                TemplateConfiguration tempConfig = null;

                try {
                    tempConfig = (TemplateConfiguration) getConfigurationFromArchive(archive);
                } catch (UnrecognizedNodeException e) {
                    throw new DeploymentException(
                            "TemplateDeploymentManager.serverDeploymentRequest: UnrecognizedNodeException",
                            e);
                } catch (ClassCastException e) {
                    throw new DeploymentException(
                            "TemplateDeploymentManager.serverDeploymentRequest: ClassCastException: ",
                            e);
                }

                template = ((SQLTemplateManager) TemplateManager.getInstance())
                        .getSQLTemplateByID(tempConfig.getTemplateUID());
                // By this point archive.deploy() has already written the resources, so this
                // exception comes after the files are on disk.
                if (template == null) {
                    throw new DeploymentException(
                            "TemplateDeploymentManager.serverDeploymentRequest: template["
                                    + tempConfig.getTemplateUID()
                                    + "] doesnot exist");
                }
            }

            // set new timestamp to local style primary file of this template
            setNewTimestampToLocalStylePrimaryFiles(template);

        } // else
    } // serverDeploymentRequest

    // deploy a style local to the file system.
    private void deployLocalStyle(AbstractComponentArchive archive,
            StyleConfiguration styleConfig) throws DeploymentException {
        SQLTemplateManager templateManager = (SQLTemplateManager) TemplateManager
                .getInstance();
        SQLTemplate parent = templateManager.getSQLTemplateByID(styleConfig
                .getTemplateUID());
        // Files are written only for a style whose template and style rows already exist; either
        // missing raises.
        if (parent == null)
            throw new DeploymentException(
                    "TemplateDeploymentManager.deployLocalStyle: SQLTemplate does not exist: "
                            + styleConfig.getTemplateUID());
        Style systemStyle = parent.getStyleByID(styleConfig
                .getStyleUID());
        if (systemStyle == null) {
            throw new DeploymentException(
                    "TemplateDeploymentManager.deployLocalStyle: Style does not exist: "
                            + styleConfig.getStyleUID());
        }

        // The monitor is held and deployInProgress stays true for the whole deployment. The
        // finally block clears the flag and wakes every thread waiting on the style, even when
        // archive.deploy() throws.
        synchronized (systemStyle) {
            systemStyle.deployInProgress = true;

            try {
                // wait up to 30 seconds for running executions of the style
                // to finish before deploying
                long waitTimeOut = 30000; // ms,30 seconds.
                // The wait runs against a fixed deadline, not a fixed interval. If a wait returns
                // after 12000 ms, the next wait gets about 18000 ms. The loop ends when the
                // entrance count reaches 0, when 30 s have passed, or on interrupt, and deployment
                // goes ahead in all three cases.
                long endTime = System.currentTimeMillis() + waitTimeOut;
                long timeValue = waitTimeOut;
                while (timeValue > 0
                        && systemStyle.executionEntranceCount > 0) {
                    try {
                        // wait() gives up the style's monitor while waiting, so other threads can
                        // lock the style and lower the count meanwhile. A notify or a spurious
                        // wake-up only leads to the loop condition being checked again.
                        systemStyle.wait(timeValue);
                    } catch (InterruptedException e) {
                        // An interrupt stops the waiting early but does not stop the deployment.
                        break;
                    }
                    timeValue = endTime - System.currentTimeMillis();
                }

                // deploy within this synchronized block
                archive.deploy();
                deployLocalStyleArchivePrimaryFile(archive, styleConfig, parent);
            } finally {
                // This runs on success and failure alike, so the flag is never left set after this
                // method returns.
                systemStyle.deployInProgress = false;
                systemStyle.notifyAll();
            }
        } // sync
    }

    // deploy a primary file for a local style.
    private void deployLocalStyleArchivePrimaryFile(
            AbstractComponentArchive archive, StyleConfiguration styleConfig,
            SQLTemplate parent) throws DeploymentException {
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        logger.log(DeploymentLogger.INFORMATION, archive, new FormattableString(
                "TemplateDeploymentManager.deployLocalStyleArchivePrimaryFile: for Style["
                        + styleConfig.getFriendlyID() + "]", Locale.US));
        // The header is applied only when the style asks for it and the parent template has a
        // non-blank header name. Otherwise the primary file stays as archive.deploy() wrote it.
        if (styleConfig.applyHeader()) {
            String headerFileName = parent.getTemplateHeader();
            if (StringUtils.isEmptyIgnoreWhitespace(headerFileName)) {
                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.deployLocalStyleArchivePrimaryFile: template["
                                                + parent.getFriendlyID()
                                                + "] has no header.",
                                        Locale.US));
            } else {
                // The primary file is looked up as a resource of type TYPE_JSP, the same type migrated
                // "archive/" entries are given.
                AbstractComponentResource primaryFileResource = archive
                        .getComponentResource(styleConfig.getPrimaryFilename(),
                                AbstractComponentResource.TYPE_JSP);
                if (primaryFileResource == null) {
                    logger
                            .log(
                                    DeploymentLogger.INFORMATION,
                                    archive,
                                    new FormattableString(
                                            "TemplateDeploymentManager.deployLocalStyleArchivePrimaryFile: style primary file["
                                                    + styleConfig
                                                            .getPrimaryFilename()
                                                    + "] cannot be found in the archive.",
                                            Locale.US));
                } else {
                    deployLocalStylePrimaryFileWithHeader(archive,
                            primaryFileResource, headerFileName);
                }
            }
        } else // do not apply header.
        {
            logger
                    .log(
                            DeploymentLogger.INFORMATION,
                            archive,
                            new FormattableString(
                                    "TemplateDeploymentManager.deployLocalStyleArchivePrimaryFile: style["
                                            + styleConfig.getFriendlyID()
                                            + "] does not apply header.",
                                    Locale.US));
        }
    }

    // deploy a primary file with header for a local style.
    private void deployLocalStylePrimaryFileWithHeader(
            AbstractComponentArchive archive,
            AbstractComponentResource resource, String headerFileName)
            throws DeploymentException {
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        logger
                .log(
                        DeploymentLogger.INFORMATION,
                        archive,
                        new FormattableString(
                                "TemplateDeploymentManager.addHeaderToStylePrimaryFile: Add static include to style primary file of name["
                                        + resource.getName() + "]", Locale.US));
        // Worked example: a header named "head.jsp" gives the line <%@ include file="../head.jsp"
        // %> plus a newline, placed ahead of the file's first line. Style files are deployed one
        // directory below the template directory, so "../" points from the style's directory up to
        // the template's.
        String staticInclude = "<%@ include file=\"../" + headerFileName
                + "\" %>\n";
        StringBuffer buf = new StringBuffer();
        buf.append(staticInclude); // the header file.

        // append the original primary file.
        byte[] orgFile = resource.getContentAsByteArray();
        // Decoding here and getBytes() below both use the platform default charset.
        buf.append(new String(orgFile));

        // The include is put in front of whatever the resource holds at call time, so each call
        // adds one more include line to the same resource.
        resource.loadContentFromByteArray(buf.toString().getBytes());
        // The action is reset to RESOURCE_DEPLOY before deploy() writes the changed content.
        resource.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
        resource.deploy();
    }

    // this will deploy a style resource and may apply a header.
    private void deployLocalStyleResource(AbstractComponentArchive archive,
            AbstractComponentResource resource, Style style,
            boolean applyHeader, String headerFileName)
            throws DeploymentException {
        // A null style or resource deploys nothing and raises nothing.
        if (style == null || resource == null)
            return;

        synchronized (style) {
            style.deployInProgress = true;
            try {
                // wait up to 30 seconds for running executions of the style
                // to finish before deploying
                long waitTimeOut = 30000; // ms,30 seconds.
                long endTime = System.currentTimeMillis() + waitTimeOut;
                long timeValue = waitTimeOut;
                // Same deadline wait as in deployLocalStyle: at most 30 s for the entrance count
                // to reach 0, then deployment goes ahead.
                while (timeValue > 0 && style.executionEntranceCount > 0) {
                    try {
                        style.wait(timeValue);
                    } catch (InterruptedException e) {
                        break;
                    }
                    timeValue = endTime - System.currentTimeMillis();
                }

                // deploy within this synchronized block
                if (applyHeader && !StringUtils.isEmptyIgnoreWhitespace(headerFileName)) {
                    this.deployLocalStylePrimaryFileWithHeader(archive,
                            resource, headerFileName);
                } else {
                    resource.deploy();
                }
            }// finally
            finally {
                style.deployInProgress = false;
                style.notifyAll();
            }
        } // sync
    }

    // the primary files of the local styles of a template that apply a
    // header get the current time as their last modified time.
    private void setNewTimestampToLocalStylePrimaryFiles(SQLTemplate template) {

        // A null template is only logged; the caller's deployment is not failed.
        if (template == null) {
            LOG
                    .info("TemplateDeploymentManager.setNewTimestampToLocalStylePrimaryFiles: template is null");
            return;
        }

        // relative path of template root directory on file system
        String templateDeploymentPath = (new StringBuffer()).append(
                TemplateUtils.getTemplatesDefaultRelativePath()).append(
                File.separator).append(template.getUID()).append(
                File.separator).toString();
        // One time value is taken for all files, so every touched primary file gets the same
        // modified time.
        long dateTime = System.currentTimeMillis(); // set current time to
                                                    // primary files we modify.
        // to do this work for each local style
        Enumeration sTeyles = template.getAllStyles();
        while (sTeyles.hasMoreElements()) {
            SQLStyle sQLStyle = (SQLStyle) sTeyles.nextElement();
            // Styles that apply no header or have no primary filename are skipped.
            if (sQLStyle.applyHeader()
                    && !StringUtils.isEmpty(sQLStyle.getPrimaryFilename())) // may
                                      // have
                                      // primary file
            {
                LOG
                        .info("TemplateDeploymentManager.setNewTimestampToLocalStylePrimaryFiles: style["
                                + sQLStyle.getFriendlyID()
                                + "] -"
                                + sQLStyle.getPrimaryFilename());
                // Worked example: template "t1", style "s1" and file "main.jsp" give "<templates
                // path>/t1/s1/main.jsp", resolved against portalRoot below.
                String primaryFileRelativePath = (new StringBuffer()).append(
                        templateDeploymentPath).append(sQLStyle.getUID())
                        .append(File.separator).append(
                                sQLStyle.getPrimaryFilename()).toString();
                // the real absoulte path
                File primaryFile = new File(portalRoot, primaryFileRelativePath);
                // A primary file missing on disk is skipped without a log entry.
                if (primaryFile.exists()) {
                    // The lock and flag cover only the timestamp change. There is no wait for
                    // running executions here.
                    synchronized (sQLStyle) {
                        sQLStyle.deployInProgress = true;
                        try {
                            primaryFile.setLastModified(dateTime);
                        }// finally
                        finally {
                            sQLStyle.deployInProgress = false;
                            sQLStyle.notifyAll();
                        }
                    }// sync
                }// if (primaryFile.exists() )

            }// if(sQLStyle.applyHeader())

        }// while

    }// setNewTimestampToLocalStylePrimaryFiles(....)

    /**
     * Deploys a new or modified resource of a style/template archive to the
     * local file system. Resources with RESOURCE_DELETE are only deployed.
     */
    public void resourceChangeNotification(AbstractComponentArchive archive,
            AbstractComponentResource resource, int phase)
            throws DeploymentException {
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
        logger.log(DeploymentLogger.INFORMATION, archive, new FormattableString(
                "TemplateDeploymentManager.resourceChangeNotification:["
                        + resource.getName() + "]", Locale.US));
        // Only resources whose action is not RESOURCE_DELETE get a new file date and go through the style lock
        // or template timestamp path. RESOURCE_DELETE is deployed directly in the else branch.
        if (resource.getAction() != AbstractComponentResource.RESOURCE_DELETE) {
            resource.setFileDate(new Date());

            if (getComponentTypeFromArchive(archive) == TYPE_STYLE) // style
            {
                // get style configuration
                StyleConfiguration styleConfig = null;

                try {
                    styleConfig = (StyleConfiguration) getConfigurationFromArchive(archive);
                } catch (UnrecognizedNodeException e) {
                    throw new DeploymentException(
                            "TemplateDeploymentManager.resourceChangeNotification: UnrecognizedNodeException",
                            e);
                } catch (ClassCastException e) {
                    throw new DeploymentException(
                            "TemplateDeploymentManager.resourceChangeNotification: ClassCastException: ",
                            e);
                }

                // The cast requires the template manager to be an SQLTemplateManager; any other
                // class raises ClassCastException.
                SQLTemplateManager templateManager = (SQLTemplateManager) TemplateManager
                        .getInstance();
                SQLTemplate parent = templateManager
                        .getSQLTemplateByID(styleConfig.getTemplateUID());
                if (parent == null)
                    throw new DeploymentException(
                            "TemplateDeploymentManager.resourceChangeNotification: SQLTemplate does not exist: "
                                    + styleConfig.getTemplateUID());

                SQLStyle systemStyle = parent.getSQLStyleByID(styleConfig
                        .getStyleUID());
                if (systemStyle == null)
                    throw new DeploymentException(
                            "TemplateDeploymentManager.resourceChangeNotification: SQLStyle does not exist: "
                                    + styleConfig.getStyleUID());

                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.resourceChangeNotification: Deploying style modified/new file resource:["
                                                + resource.getName()
                                                + "] of style["
                                                + systemStyle.getUID()
                                                + "], primary filename["
                                                + systemStyle
                                                        .getPrimaryFilename()
                                                + "]...", Locale.US));
                // Worked example: with primary filename "main.jsp" and a header-applying style,
                // resource "main.jsp" gets the header, while "logo.gif" or a style without header
                // is deployed plain. The header name comes from the parent template.
                deployLocalStyleResource(
                        archive,
                        resource,
                        systemStyle,
                        systemStyle.getPrimaryFilename() != null
                                && systemStyle.getPrimaryFilename().equals(
                                        resource.getName())
                                && systemStyle.applyHeader(), parent
                                .getTemplateHeader());
            } else // template, not style
            {
                // deploy the template resource, then update the timestamp of
                // the style primary files of the template.
                String templateUID = archive.getDescriptor()
                        .getDescriptorID().getComponentID();
                logger
                        .log(
                                DeploymentLogger.INFORMATION,
                                archive,
                                new FormattableString(
                                        "TemplateDeploymentManager.resourceChangeNotification: Deploying template modified/new file resource:["
                                                + resource.getName()
                                                + "] of template["
                                                + templateUID + "]...",
                                        Locale.US));

                // The template resource is written before the template lookup, so it is on disk
                // even when no template is found below.
                resource.deploy();

                SQLTemplate template = (templateUID == null) ? null
                        : ((SQLTemplateManager) TemplateManager.getInstance())
                                .getSQLTemplateByID(templateUID);
                if (template == null) // templateUID is null, or no template
                                      // with this UID
                {
                    // get template configuration
                    TemplateConfiguration tempConfig = null;
                    try {
                        tempConfig = (TemplateConfiguration) getConfigurationFromArchive(archive);
                    } catch (UnrecognizedNodeException e) {
                        throw new DeploymentException(
                                "TemplateDeploymentManager.resourceChangeNotification: UnrecognizedNodeException",
                                e);
                    } catch (ClassCastException e) {
                        throw new DeploymentException(
                                "TemplateDeploymentManager.resourceChangeNotification: ClassCastException: ",
                                e);
                    }

                    // second try with the UID of the configuration.
                    // same as above method serverDeploymentRequest(..).
                    template = ((SQLTemplateManager) TemplateManager
                            .getInstance()).getSQLTemplateByID(tempConfig
                            .getTemplateUID());
                }
                // A template still missing after both lookups is not an error here, unlike
                // serverDeploymentRequest; a null template is only logged.
                setNewTimestampToLocalStylePrimaryFiles(template);
            }
        }// if
        else {
            resource.deploy();
        }// else
    } // resourceChangeNotification

    /**
     * Create a new component archive for the SQLTemplate or SQLStyle. The
     * ComponentDescriptor and resources are updated. The XML configuration is
     * placed in the specialist configuration area of the
     * ComponentDescriptor.
     *
     * @param object
     *            the SQLTemplate or SQLStyle that will be exported
     * @param majorVersion
     *            The major version number.
     * @param minorVersion
     *            The minor version number.
     * @param epiVersion
     *            The Ixrotia version number.
     * @return The new component archive complete with descriptor and resources.
     * @exception ComponentTypeNotSupportedException
     *                occurs if the component for export is neither
     *                SQLTemplate or SQLStyle
     * @exception DeploymentException
     *                thrown if there is a problem generating the archive.
     */
    public AbstractComponentArchive getComponentArchive(
            UniquelyIdentifiable object, int majorVersion, int minorVersion,
            String epiVersion) throws DeploymentException {
        if (object == null) {
            throw new IllegalArgumentException(
                    "TemplateDeploymentManager.getComponentArchive: Cannot export null component.");
        }
        // check first to make sure that we can export this component
        if (!ComponentTypes.ALL_TEMPLATES.contains(object.getUIDType())
                && !ComponentTypes.ALL_STYLES.contains(object.getUIDType())) {
            // The type is checked before any archive is created, so nothing is created for
            // unsupported objects.
            throw new ComponentTypeNotSupportedException(
                    "TemplateDeploymentManager.getComponentArchive: cannot export "
                            + object.getUIDType());
        }

        ComponentDeploymentManager deploymentManager = ComponentDeploymentManager
                .getInstance();
        AbstractComponentArchive archive = deploymentManager
                .createComponentArchive(object.getUIDType(), object.getUID(),
                        majorVersion, minorVersion, epiVersion);
        ComponentDescriptor descriptor = archive.getDescriptor();
        DescriptorID descriptorID = descriptor.getDescriptorID();
        DeploymentLogger logger = DeploymentLogger.getDefaultLogger();

        // Creates the specialist configuration if the component type is
        // SQLTemplate
        String configString = null;
        // Everything that is not a style is cast to SQLTemplate. Another implementation would
        // raise ClassCastException.
        if (getComponentTypeFromArchive(archive) == TYPE_TEMPLATE) {
            SQLTemplate template = (SQLTemplate) object;
            logger.log(DeploymentLogger.INFORMATION, archive, new FormattableString(
                    "TemplateDeploymentManager.getComponentArchive for template["
                            + template.getFriendlyID() + "] of version["
                            + majorVersion + "," + minorVersion + ","
                            + epiVersion + "].", Locale.US));

            // get the TemplateConfiguration for this SQLTemplate
            TemplateConfiguration config = new TemplateConfiguration(template);
            descriptorID.setTitle(config.getTitle());
            descriptorID.setDescription(config.getDescription());

            // convert into componentDescriptor.specialistConfiguration
            Node templateInfoNode = TemplateConfiguration
                    .createXMLTemplateInfoElementNode();
            config.toXMLNode(templateInfoNode);
            configString = convertXMLNodeToString(templateInfoNode);
            if (willLog)
                logger.log(DeploymentLogger.INFORMATION, archive, new FormattableString(
                        "TemplateDeploymentManager.getComponentArchive: TemplateConfiguration: "
                                + configString, Locale.US));

        } // TemplateConfiguraion
        else {
            SQLStyle style = (SQLStyle) object;
            logger.log(DeploymentLogger.INFORMATION, archive,
                 new FormattableString(
                         "TemplateDeploymentManager.getComponentArchive for style["
                                 + style.getFriendlyID() + "] of version["
                                 + majorVersion
                                 + ","
                                 + minorVersion
                                 + ","
                                 + epiVersion
                                 + "].",
                     Locale.US));

            // get StyleConfiguration for this SQLStyle
            StyleConfiguration config = new StyleConfiguration(style);
            descriptorID.setTitle(config.getTitle());
            descriptorID.setDescription(config.getDescription());

            // convert into componentDescriptor.specialistConfiguration
            Node styleInfoNode = StyleConfiguration
                    .createXMLStyleInfoELementNode();
            config.toXMLNode(styleInfoNode);
            configString = convertXMLNodeToString(styleInfoNode);
            if (willLog)
                logger.log(DeploymentLogger.INFORMATION, archive,
                     new FormattableString(
                         "TemplateDeploymentManager.getComponentArchive: StyleConfiguration: "
                                 + configString, Locale.US));
        } // StyleConfiguration

        // now update the up-to-date component.xml to the archive
        logger
                .log(
                DeploymentLogger.INFORMATION,
                        archive,
                         new FormattableString(
                     "TemplateDeploymentManager.getComponentArchive: adding up-to-date component.xml and i18n resources to the archive",
                     Locale.US));
        // The XML text, not the configuration object, is stored. getConfigurationFromArchive
        // parses it back later.
        descriptor.setSpecialistConfiguration(configString);

        // i18n resources are added under the object's own UID.
        DeploymentUtils.addI18NResourcesForObject(archive, object.getUID());
        return archive;
    }

    /**
     * Gets the descriptor's configuration XML and creates a
     * TemplateConfiguration or a StyleConfiguration object.
     *
     * @param archive
     *            the AbstractComponentArchive whose ComponentDescriptor
     *            contains the configuration XML
     */
    private Serializable getConfigurationFromArchive(
            AbstractComponentArchive archive) throws UnrecognizedNodeException {
        ComponentDescriptor descriptor = archive.getDescriptor();
        Serializable config = descriptor.getSpecialistConfiguration();

        // A stored configuration object is returned itself, not copied, so callers changing it
        // change the descriptor's object.
        if (config instanceof TemplateConfiguration
                || config instanceof StyleConfiguration) {
            DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
            logger.log(DeploymentLogger.WARNING, archive, new FormattableString(
                    "TemplateDeploymentManager.getConfigurationFromArchive: either a TemplateConfiguration or StyleConfiguration is stored in the archive.",
                    Locale.US));
            return config;
        }

        Document configDoc = null;
        String configString = null;
        try {
            // A value that is neither String nor configuration raises here. A null value passes
            // the cast and is reported as empty below.
            configString = (String) config;
        } catch (ClassCastException e1) {
            throw new UnrecognizedNodeException(
                    "TemplateDeploymentManager.getConfigurationFromArchive: The SpecialistConfiguration of the archive is not a String:"
                            + config.getClass());
        }

        // read document from String
        configDoc = (configString == null) ? null : DOMUtils
                .getXMLDocumentFromText(configString);

        // When no document can be obtained from the text, the archive counts as having an empty
        // configuration.
        if (configDoc == null)
            throw new UnrecognizedNodeException(
                    "TemplateDeploymentManager.getConfigurationFromArchive: The SpecialistConfiguration of the archive is empty: "
                            + configString);

        Element rootEle = configDoc.getDocumentElement();

        // get configuration according to the root element.
        if (rootEle != null && "template-info".equals(rootEle.getTagName())) {
            // DOM returns "" for a missing attribute. A missing or empty id falls back to the
            // descriptor's component ID and description; an id given in the XML keeps the
            // description "".
            String tempUID = rootEle.getAttribute("id"); // the uid might be
                                                         // null
            String description = "";
            if (tempUID == null || tempUID.length() == 0) {
                DescriptorID descriptorID = descriptor.getDescriptorID();
                tempUID = descriptorID.getComponentID();
                description = descriptorID.getDescription();
            }
            TemplateConfiguration tempConfig = new TemplateConfiguration(
                    rootEle, tempUID, description);
            return tempConfig;
        } else if (rootEle != null && "style-info".equals(rootEle.getTagName())) {

            // Same fallback as for templates: no id attribute means the descriptor's component ID
            // and description are used.
            String styleUID = rootEle.getAttribute("id"); // the uid might be
                                                          // null
            String description = "";
            if (styleUID == null || styleUID.length() == 0) {
                DescriptorID descriptorID = descriptor.getDescriptorID();
                styleUID = descriptorID.getComponentID();
                description = descriptorID.getDescription();
            }
            StyleConfiguration styleConfig = new StyleConfiguration(rootEle,
                    styleUID, description);
            return styleConfig;
        } else
            throw new UnrecognizedNodeException(
                    "TemplateDeploymentManager.getConfigurationFromArchive: No template/style configuration found : "
                            + configString);
    }

    // return either TYPE_STYLE or TYPE_TEMPLATE depending on what type the
    // archive is.
    private byte getComponentTypeFromArchive(AbstractComponentArchive archive) {
        String type = archive.getDescriptor().getDescriptorID()
                .getComponentType();
        // Every type not in ALL_STYLES, including unknown ones, counts as a template.
        if (ComponentTypes.ALL_STYLES.contains(type))
            return TYPE_STYLE;
        else
            // templates
            return TYPE_TEMPLATE;
    }

    /*
     * Inner class for deploying the necessary resource files for template and
     * style components. It contains the paths in the file system of the JSP
     * background and include files.
     */
    private class TemplateDeploymentContext extends AbstractDeploymentContext {
        // path of the portal root directory
        private String portalRoot = null;

        // path for template root directory
        private String jspRoot = null;

        // uid of the template/style components
        private String templateUID = null;

        // uid of the style component
        private String styleUID = null;

        /**
         * Constructs a new instance of <code>TemplateDeploymentContext</code>.
         */
        public TemplateDeploymentContext(AbstractComponentArchive archive) {
            // retrieve and store information of the portal root directory
            portalRoot = super.getAbsoluteWebAppRootPath();

            // If the configuration cannot be read, the error is logged and jspRoot stays null, so
            // every path getter returns null for that archive.
            Serializable config = null;
            try {
                config = getConfigurationFromArchive(archive);
            } catch (UnrecognizedNodeException e) {
                LOG.error("Failed to get config from archive ["
                        + archive.getArchiveID() + "].", e);
                return;
            }

            // full directory for template root
            if (config instanceof StyleConfiguration) {
                StyleConfiguration styleConfig = (StyleConfiguration) config;
                styleUID = styleConfig.getStyleUID();
                templateUID = styleConfig.getTemplateUID();
                // Worked example: with web-app root "/srv/portal", templates path "tpl", template
                // "t1" and style "s1", a style archive gets "/srv/portal/tpl/t1/s1" and a template
                // archive gets "/srv/portal/tpl/t1", using the platform separator. Style files
                // therefore sit one directory below their template's files.
                jspRoot = new StringBuffer().append(portalRoot).append(File.separator)
                        .append(TemplateUtils.getTemplatesDefaultRelativePath())
                        .append(File.separator).append(templateUID).append(
                                File.separator).append(styleUID).toString();
            } else // template
            {
                TemplateConfiguration tempConfig = (TemplateConfiguration) config;
                templateUID = tempConfig.getTemplateUID();
                jspRoot = new StringBuffer().append(portalRoot).append(File.separator)
                        .append(TemplateUtils.getTemplatesDefaultRelativePath())
                        .append(File.separator).append(templateUID).toString();
            }
            DeploymentLogger logger = DeploymentLogger.getDefaultLogger();
            logger.log(
                    DeploymentLogger.INFORMATION,
                    archive,
                    new FormattableString(
                            "TemplateDeploymentContext: jspRoot=" + jspRoot,
                            Locale.US));
        } // TemplateDeploymentContext

        /**
         * Gets the JSP files root directory.
         *
         * @return The JSP root deployment path.
         */
        public String getJSPRootDeploymentPath()
        {
            return jspRoot;
        }

        /**
         * Gets the misc deployment path for the object.
         *
         * @param resourceName
         *            if the resource name is validation.xml we will return null
         *            as we won't deploy it to local.
         * @return The path.
         */
        public String getMiscDeploymentPath(String resourceName) {
            // validation.xml, like every other name, gets no misc path. Its content instead
            // reaches the style configuration as bytes during cluster deployment.
            if (resourceName != null && resourceName.endsWith(VALIDATION_FILENAME)) {
                return null;
            }
            return null; // no misc deployment path
        }

        /**
         * Gets the root deployment path for the object.
         *
         * @return The path.
         */
        public String getWebRootDeploymentPath() {
            // The web root, default and JSP root paths all resolve to the same directory.
            return jspRoot;
        }

        /**
         * Gets the default deployment path for the object.
         *
         * @return The path.
         */
        public String getDefaultDeploymentPath() {
            return jspRoot;
        }

    } // end TemplateDeploymentContext

}
