/*
 * Connects themes to the component deployment framework. An export builds an archive whose
 * descriptor holds the theme's XML plus the non-system templates and styles it uses; cluster
 * deployment imports that XML back, and cluster undeployment deletes the theme. The descriptor's
 * specialist configuration is the shared state: an XML string with a "theme" root, written by
 * getComponentArchive or constructConfigurationFromNode and parsed by addConfigurationToNode and
 * clusterDeploymentRequest. The server-level requests do nothing, so every change to themes
 * happens in the cluster-level ones.
 */
package com.ixrotia.template;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ThemeDeploymentManager implements ComponentManagementServiceProvider
{

    /**
     * One instance serves every archive, since getDeploymentContext ignores its argument; each of
     * its path getters returns null.
     */
    private DeploymentContext context = new Context();

    /**
     * Holds a single type; getComponentArchive compares a UID type against element 0 to reject
     * anything else.
     */
    private static final String[] SUPPORTED_TYPES = {"Themes"};
    
    public ThemeDeploymentManager()
    {
    }

    public String[] getSupportedComponentTypes()
    {
        return SUPPORTED_TYPES;
    }

    public int getDeploymentRuleForType(String type)
    {
    	// The same rule is returned whatever type is passed, including types not in
    	// SUPPORTED_TYPES.
    	return 2;
    }

    public Serializable constructConfigurationFromNode(Node node)
        throws UnrecognizedNodeException
    {
    	// Takes the "theme" child, serializes it and prepends an XML declaration. The resulting
    	// string becomes the specialist configuration that addConfigurationToNode and
    	// clusterDeploymentRequest parse back with DOMUtils.getXMLDocumentFromText.
    	Node siteNode = DOMUtils.getChild(node, "theme");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOMUtils.saveToString(siteNode);
    }

    public DeploymentContext getDeploymentContext(AbstractComponentArchive archive)
    {
        return context;
    }

    public void addConfigurationToNode(AbstractComponentArchive archive, Node node)
            throws UnrecognizedNodeException
    {
        // Does the reverse of constructConfigurationFromNode: the stored string is parsed and its
        // root is written back under the given node as a "theme" element.
        ComponentDescriptor cd = archive.getDescriptor();
        String xmlString = (String) cd.getSpecialistConfiguration();
        Document doc = DOMUtils.getXMLDocumentFromText(xmlString);

        Element docElement = doc.getDocumentElement();

        // we need a copy of this element to be in this doc
        Document parentDoc = DOMUtils.getOwnerDocument(node);
        // The parsed root belongs to a separate document, and DOM refuses to append a node from
        // another document. So a fresh element is created in the node's owner document and filled
        // by copying.
        Element topElement = parentDoc.createElement("theme");

        DOMUtils.copyInto(docElement, topElement);
        node.appendChild(topElement);
    
        // Get the title and description to put into the DescriptorID

        DescriptorID did = cd.getDescriptorID();
        String themeUID = did.getComponentID();
        try {
            // The descriptor ID is changed in place, so the title and description stay with the
            // archive's descriptor.
            Theme theme = (Theme) UIDRegistry.getInstance().getObjectFromUID(themeUID);
            did.setTitle(theme.getTitle());
            did.setDescription(theme.getDescription());
        } catch (UIDException ex) { /* if we can't get the theme, leave title and description unset */ }
    }

    public void synchronizeResourcesFromEnvironment(AbstractComponentArchive archive) throws ArchiveException
    {
        // Localization resources are keyed by the theme's UID, which is the component ID of the
        // descriptor.
        archive.synchronizeLocalizationResources(archive.getDescriptor().getDescriptorID().getComponentID());
    }

    public void serverDeploymentRequest(AbstractComponentArchive archive, int deployment_type) throws DeploymentException
    {
    }

    /**
     * The order matters. The stored XML is parsed and imported, the archive is marked deployed,
     * and only then is the theme looked up by UID and, if it is a system theme, added to the
     * system admin site.
     */
    public void clusterDeploymentRequest(AbstractComponentArchive archive, int deployment_type) throws DeploymentException
    {

        // deployment_type 1 is startup: nothing is deployed then
        if (deployment_type == 1) {
            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive,
                    new FormattableString("Cannot deploy during startup", Locale.US));
            return;
        }

        DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, archive,
                new FormattableString(
                "ClusterDeploymentRequest being processed", Locale.US));

        String s = (String) archive.getDescriptor().getSpecialistConfiguration();
        Document d = DOMUtils.getXMLDocumentFromText(s);

        // The child is looked up on the document itself, so it finds the root element written with
        // the XML declaration by constructConfigurationFromNode or getComponentArchive.
        Node siteNode = DOMUtils.getChild(d, "theme");

        XMLThemeImporter importer = new XMLThemeImporter(new XMLMasterImporter());
        try {
            importer.importTheme(siteNode);
            // The archive is deployed only after a successful import. An ImportException skips
            // this call and surfaces as a DeploymentException.
            archive.deploy();
        } catch (ImportException ex) {
            throw new DeploymentException(ex);
        }

        Theme theme = ThemeManager.getInstance().
            getThemeByUID(archive.getDescriptor().getDescriptorID().getComponentID());

        try {
            // Only system themes go to the system admin site. A SiteException is logged as a
            // warning and does not fail the request, because the theme has already been imported.
            if (UIDRegistry.getInstance().isSystem(theme)) {
                SiteManager.getInstance().getSystemAdminSite().add(theme, false);
            }
        } catch (com.ixrotia.site.SiteException ex) {
            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, ex, archive,
                    new FormattableString("Unable to add theme " + theme.getFriendlyID() + " to the systemAdminSite", Locale.US));
        }
    }

    public void serverUndeploymentRequest(AbstractComponentArchive archive, int deployment_type) throws DeploymentException
    {
    }

    /**
     * Unlike deployment, a startup request returns here without logging anything.
     */
    public void clusterUndeploymentRequest(AbstractComponentArchive archive, int deployment_type) throws DeploymentException
    {

        // deployment_type 1 is startup: nothing is undeployed then
        if (deployment_type == 1) {
            return;
        }

        String uid = archive.getDescriptor().getDescriptorID().getComponentID();

        Theme theme = ThemeManager.getInstance().getThemeByUID(uid);
        if (theme != null) {
            ThemeManager.getInstance().deleteTheme(theme);
        }
        // The archive is deployed whether or not a theme with that UID existed, so undeploying a
        // theme that is already gone still completes.
        archive.deploy();
    }

    public int getDeploymentScope(AbstractComponentArchive archive)
    {
        return 1;
    }

    public void archiveArrivalNotification(AbstractComponentArchive archive, List pendingDeployment)
    {
    }

    public void resourceChangeNotification(AbstractComponentArchive archive, AbstractComponentResource resource, int reason)
    {
    }

    public int getSupportedDeploymentPhases(AbstractComponentArchive archive)
    {
        return 2;
    }

    /**
     * Checks the argument, creates the archive and exports the theme to XML. It then stores only
     * the "theme" element and records the non-system templates and styles it needs as required
     * components.
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable template, int major, int minor, String patch) throws DeploymentException
    {
        if (template == null) {
            throw new IllegalArgumentException("Cannot pass null template or style for TemplateDeploymentManager to export");
        }
        if (!template.getUIDType().equals(SUPPORTED_TYPES[0])) {
            throw new ComponentTypeNotSupportedException("ThemeDeploymentManager cannot export " + template.getUIDType());
        }
        AbstractComponentArchive result = null;
        result = ComponentDeploymentManager.getInstance().createComponentArchive(template.getUIDType(), template.getUID(), major, minor, patch);

        XMLMasterExporter masterExporter = new XMLMasterExporter(DOMUtils.createDocument(), major, minor, patch, 10);
        masterExporter.add(new XMLThemeExporter(masterExporter));
        masterExporter.exportObject(template, true);

        Node node = masterExporter.getNode();
        // The exporter wraps its output, so it is walked from its root to "theme-list" and then to
        // "theme". This is the shape the import side expects at the document root.
        Node child = DOMUtils.getChild(node, "theme-list");
        child = DOMUtils.getChild(child, "theme");

        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOMUtils.saveToString(child);
        ComponentDescriptor descriptor = result.getDescriptor();
        // clear off any old dependencies we may have added...
        descriptor.clearDependencies();

        descriptor.setSpecialistConfiguration(xmlString);

        // Set up the list of dependencies for styles and templates
        
        TemplateManager mgr = TemplateManager.getInstance();
        // Dependencies can only be found through SQLTemplateManager's template list. Under any
        // other manager, or none, the archive has no required components and a warning is logged.
        if (mgr != null && mgr instanceof SQLTemplateManager) {
            SQLTemplateManager sqlManager = (SQLTemplateManager) mgr;
            Enumeration e = sqlManager.getAllSQLTemplates();

            Set requiredComponents = new HashSet();
            while (e.hasMoreElements()) {
                Template t = (Template) e.nextElement();
                // The cast holds because the UID type was already checked against "Themes". A
                // template for which the theme has no style adds nothing to the set.
                Style s = ((Theme)template).getStyle(t);
                if (s != null) {
                    if (!UIDRegistry.getInstance().isSystem(t)) {
                        // The set removes duplicates. For example, two non-system templates that
                        // share one non-system style add three entries: the two templates and the
                        // style once.
                        requiredComponents.add(t);
                    }
                    if (!UIDRegistry.getInstance().isSystem(s)) {
                        requiredComponents.add(s);
                    }
                }
            }

            // get the dependent components
            Iterator i = requiredComponents.iterator();
            while (i.hasNext()) {
                UniquelyIdentifiable object = (UniquelyIdentifiable)i.next();
                // Each dependency is identified by the object's UID type and UID, the same pair
                // used to create this archive.
                descriptor.addRequiredComponent(new DescriptorID(object.getUIDType(), object.getUID()));
            }
        } else {
            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, result,
                    new FormattableString("ThemeDeploymentManager.getComponentArchive: There is no SQLTemplateManager in the system.", Locale.US));
        }

        // Set up the locale information from the theme
        DeploymentUtils.addI18NResourcesForObject(result, template.getUID());
        return result;
    }

    
    /**
     * Every path getter returns null.
     */
    private class Context extends AbstractDeploymentContext
    {
        public String getJSPRootDeploymentPath() { return null; }

        public String getMiscDeploymentPath(String diskName) { return null; }

        public String getWebRootDeploymentPath() { return null; }

        public String getJARRootDeploymentPath() { return null; }

        public String getClassRootDeploymentPath() { return null; }
    }
}
