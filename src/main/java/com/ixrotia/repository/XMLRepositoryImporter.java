/*
 * Imports repositories from a "repository-list" element and declares "category-list" as a
 * dependency, so category data is needed first. For each "repository" child, importRepository
 * either finds the repository by its uid and sets its title, or creates it. It then creates every
 * listed element reference in one transaction, commits, logs success and records the repository as
 * imported. A failing repository is logged under its title, or its uid if there is no title, and
 * the remaining ones still import. Before a reference is created, portal bean and bean descriptor
 * UIDs are swapped for their portlet and portlet type UIDs, and a JSR portlet also gets a
 * reference to its portlet type.
 */
package com.ixrotia.repository;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletManager;

public class XMLRepositoryImporter
    extends XMLImporterBase {
    private static final LogWrapper LOG = new LogWrapper(com.ixrotia.repository.XMLRepositoryImporter.class, "com.ixrotia.repository");


    public XMLRepositoryImporter(XMLMasterImporter masterImporter) {
        super(masterImporter);
    }

    public java.util.Collection getResponsibilities() {
        return java.util.Collections.singleton("repository-list");
    }

    public java.util.Collection getDependencies() {
        return java.util.Collections.singleton("category-list");
    }

    public void importObject(org.w3c.dom.Node repositoryList)
        throws com.ixrotia.deployment.ImportException {
        // Any node other than repository-list is ignored without error.
        if (!"repository-list".equals(repositoryList.getNodeName())) {
            return;
        }

        org.w3c.dom.NodeList repositories = repositoryList.getChildNodes();

        getLogger().log(DeploymentLogger.INFORMATION, "Repositories", "repository-list", new com.ixrotia.i18n.format.FormattableString("repository-list", java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString("Starting ...", java.util.Locale.US));

        for (int i = 0; i < repositories.getLength(); i++) {
            // Other children, such as whitespace text nodes, are skipped.
            if ("repository".equals(repositories.item(i).getNodeName())) {
                try {

                    importRepository(repositories.item(i));
                } catch (com.ixrotia.deployment.ImportException e) {
                    // The ImportException is caught per node, so one bad repository does not abort
                    // the others.
                    logFailure(repositories.item(i), e);
                }

            }
        }
    }

    private void logFailure(org.w3c.dom.Node node, Throwable e) {
        String uid = com.ixrotia.dom.DOMUtils.getChildValue(node, "uid");
        String title = com.ixrotia.dom.DOMUtils.getChildValue(node, "title");
        // Falls back to the uid so the failure message still has a display text.
        if (title == null) {
            title = uid;
        }
        getLogger().logFailure(e, "Repositories", uid, new com.ixrotia.i18n.format.FormattableString(title, java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString(e.getMessage(), java.util.Locale.US));
    }

    void importRepository(org.w3c.dom.Node repositoryNode)
        throws com.ixrotia.deployment.ImportException {
        String uid = com.ixrotia.dom.DOMUtils.getChildValue(repositoryNode, "uid");
        String title = com.ixrotia.dom.DOMUtils.getChildValue(repositoryNode, "title");


        // One transaction per repository: the repository creation below and all of its element
        // references go into it and are committed together.
        com.ixrotia.repository.RepositoryTransaction transaction = com.ixrotia.repository.RepositoryManager.getInstance().createRepositoryTransaction();


        com.ixrotia.repository.Repository repository = null;
        try {
            // An unknown uid raises UIDException, which leads to the creation branch below; a
            // known one only gets its title updated.
            repository = (com.ixrotia.repository.Repository)com.ixrotia.uid.internal.UIDRegistry.getInstance().getObjectFromUID(uid);


            repository.setTitle(title);
        }
        catch (com.ixrotia.repository.RepositoryException ex)
        {
            throw new com.ixrotia.deployment.ImportException(ex);
        }
        catch (com.ixrotia.uid.UIDException ex) {
            try {
                repository = com.ixrotia.repository.RepositoryManager.getInstance().createRepository(transaction, uid, title);
            }
            catch (com.ixrotia.repository.RepositoryException ex2)
            {

                throw new com.ixrotia.deployment.ImportException(ex2);
            }
        }


        // Each matching node is handed to importRepositoryElementReference, which handles its own
        // errors, so a bad reference never stops the repository from being committed.
        org.w3c.dom.NodeList rers = com.ixrotia.dom.DOMUtils.getNodesByName(repositoryNode, "repository-element-reference");

        for (int i = 0; i < rers.getLength(); i++) {
            importRepositoryElementReference(transaction, rers.item(i));
        }

        try
        {
            // A commit failure becomes an ImportException that importObject logs. Success is
            // logged and the repository recorded only after the commit.
            transaction.commit();
        }
        catch (com.ixrotia.repository.RepositoryException ex)
        {
            throw new com.ixrotia.deployment.ImportException(ex);
        }

        getLogger().logSuccess("Repositories", uid, new com.ixrotia.i18n.format.FormattableString(uid, java.util.Locale.US));

        getImportedObjects().add(repository);
    }







    /**
     * Reads the element, source and target UIDs from one reference node, translates the element
     * UID and creates the reference. Nothing is thrown to the caller. An unknown element UID is
     * logged at info level and no reference is created, while portlet errors are logged as errors.
     */
    void importRepositoryElementReference(com.ixrotia.repository.RepositoryTransaction rt, org.w3c.dom.Node rer)
    {
        String reUID = com.ixrotia.dom.DOMUtils.getChildValue(rer, "repository-element-uid");
        String sourceUID = com.ixrotia.dom.DOMUtils.getChildValue(rer, "source-uid");
        String targetUID = com.ixrotia.dom.DOMUtils.getChildValue(rer, "target-uid");

        try {
            reUID = translateRepositoryElementUID(rt, reUID, sourceUID, targetUID);
            createRepositoryElementReference(rt, reUID, sourceUID, targetUID);
        }
        catch (com.ixrotia.uid.UIDException ex) {
            // With debug logging on, the full exception is logged; otherwise only its message is
            // appended to the text.
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.info(new StringBuffer().append("Could not find repository element UID \"").append(reUID).append("\", RER will no tbe created").toString(), ex);


            }
            else
            {
                LOG.info(new StringBuffer().append("Could not find repository element UID \"").append(reUID).append("\", RER will not be created.  Cause: ").append(ex.getMessage()).toString());
            }
        }
        catch (PortletException ex)
        {
            LOG.error(new StringBuffer().append("Portlet-related problem with UID \"").append(reUID).append("\"").toString(), ex);
        }
    }

    // Maps legacy portal bean UIDs to their portlet counterparts; for JSR portlets
    // an extra reference to the portlet type is created as well.
    private String translateRepositoryElementUID(com.ixrotia.repository.RepositoryTransaction rt, String reUID, String sourceUID, String targetUID)
        throws PortletException, com.ixrotia.uid.UIDException
    {
        // Stays the input UID unless the element is a portal bean or a bean descriptor.
        String result = reUID;

        // An unknown UID throws UIDException here, before any reference is created.
        UniquelyIdentifiable element = com.ixrotia.uid.internal.UIDRegistry.getInstance().getObjectFromUID(reUID);

        // A portal bean is replaced by the UID of its registered portlet; a descriptor is replaced
        // by the UID of its portlet type.
        if ((element instanceof com.ixrotia.portalbeans.PortalBean)) {
            result = PortalBeanRegistry.getInstance().getPortletFromPortalBean((com.ixrotia.portalbeans.PortalBean)element).getUID();
        } else if ((element instanceof com.ixrotia.portalbeans.PortalBeanDescriptor)) {
            result = PortalBeanTypeRegistry.getInstance().getPortletTypeFromPortalBeanType((com.ixrotia.portalbeans.PortalBeanDescriptor)element).getUID();
        }
        else if ((element instanceof Portlet)) {
            Portlet portlet = (Portlet)element;
            // Identity comparison against the JSR provider, so only JSR portlets get the extra
            // type reference.
            if (portlet.getPortletServiceProvider() == JsrPortletManager.PROVIDER)
            {
                // The type reference uses the same source and target and is created before the
                // portlet's own reference. Its failure is logged on its own and does not stop the
                // portlet's reference.
                createRepositoryElementReference(rt, portlet.getPortletType().getUID(), sourceUID, targetUID);
            }
        }


        // Portlets and all other element types keep their original UID.
        return result;
    }


    /**
     * Passes this importer to the repository manager and labels the log entry as "element: source
     * -> target", e.g. element E1 from S1 to T1 gives "E1: S1 -> T1". A RepositoryException is
     * logged both as a deployment failure and to the class log, then swallowed, so the rest of the
     * import goes on.
     */
    private void createRepositoryElementReference(com.ixrotia.repository.RepositoryTransaction rt, String reUID, String sourceUID, String targetUID)
    {
        try
        {
            com.ixrotia.repository.RepositoryManager.getInstance().createRepositoryElementReference(rt, this, reUID, sourceUID, targetUID);

            getLogger().logSuccess("Repository Elements", new StringBuffer().append(reUID).append(": ").append(sourceUID).append(" -> ").append(targetUID).toString(), new com.ixrotia.i18n.format.FormattableString(new StringBuffer().append(reUID).append(": ").append(sourceUID).append(" -> ").append(targetUID).toString(), java.util.Locale.US));
        }
        catch (com.ixrotia.repository.RepositoryException ex)
        {
            getLogger().logFailure(ex, "Repository Elements", new StringBuffer().append(reUID).append(": ").append(sourceUID).append(" -> ").append(targetUID).toString(), new com.ixrotia.i18n.format.FormattableString(new StringBuffer().append(reUID).append(": ").append(sourceUID).append(" -> ").append(targetUID).toString(), java.util.Locale.US), new com.ixrotia.i18n.format.FormattableString("RER not created due to exception", java.util.Locale.US));


            LOG.error("RER not created due to exception", ex);
        }
    }
}
