/*
 * Writes a repository and its element references into the DOM fragment held by the base generator,
 * and logs the outcome. visitRepository appends a repository element containing a uid, a title,
 * one reference element per item of the given collection, and then the system and user category
 * lists. It records that element in repositoryNode so visitRepositoryElementReference can attach
 * references to it. Category lookup failures are logged but do not stop the output, and success is
 * logged in every case. The constants hold the element names these methods write.
 */
package com.ixrotia.repository;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator
{
    private static final LogWrapper LOG = new LogWrapper(DOMGenerator.class, "com.ixrotia.repository");
    public static final String REPOSITORY_LIST_NODE = "repository-list";
    public static final String REPOSITORY_NODE = "repository";
    public static final String UID_NODE = "uid";
    public static final String TITLE_NODE = "title";
    public static final String SYSTEM_CATEGORIES_NODE = "system-categories";
    public static final String USER_CATEGORIES_NODE = "user-categories";
    public static final String CATEGORY_UID_NODE = "category-uid";
    public static final String REPOSITORY_ELEMENT_REFERENCE_NODE = "repository-element-reference";
    public static final String REPOSITORY_ELEMENT_UID_NODE = "repository-element-uid";
    public static final String SOURCE_UID_NODE = "source-uid";
    public static final String TARGET_UID_NODE = "target-uid";
    /**
     * Set by visitRepository and appended to by visitRepositoryElementReference. Calling that
     * method before any visitRepository fails with a NullPointerException; afterwards, references
     * go under the most recent repository.
     */
    private Element repositoryNode = null;

    public DOMGenerator(Document document, DeploymentLogger logger)
    {
        super(document, logger);
    }

    public void visitRepository(Repository repository, Collection rers)
    {
        Element node = document.createElement("repository");
        fragment.appendChild(node);
        // Must be assigned before the reference loop below, which appends through this field.
        repositoryNode = node;
        Element item = document.createElement("uid");
        item.appendChild(document.createTextNode(repository.getUID()));
        node.appendChild(item);
        item = document.createElement("title");
        item.appendChild(document.createTextNode(repository.getTitle()));
        node.appendChild(item);
        // References are written in the collection's iteration order and before the category
        // lists, so they precede those lists among the repository's children.
        for (Iterator i = rers.iterator(); i.hasNext(); visitRepositoryElementReference((RepositoryElementReference)i.next()));
        Element content = document.createElement("system-categories");
        try
        {
            Category c;
            // The update clause appends each category-uid element after the body has filled in its
            // text.
            for (Iterator i = repository.getSystemCategories().iterator(); i.hasNext(); content.appendChild(item))
            {
                c = (Category)i.next();
                item = document.createElement("category-uid");
                item.appendChild(document.createTextNode(c.getUID()));
            }

        }
        catch (CategoryException ex)
        {
            // A failure on system categories is only a warning; the system-categories element is
            // still appended and keeps any entries added before the failure.
            getLogger().log(DeploymentLogger.WARNING, "Repositories", repository.getUID(), new FormattableString(repository.getUID(), Locale.US), new FormattableString((new StringBuffer()).append("Problem with system categories of repository ").append(repository.getUID()).toString(), Locale.US));
        }
        node.appendChild(content);
        try
        {
            content = document.createElement("user-categories");
            Category c;
            for (Iterator i = repository.getUserCategories().iterator(); i.hasNext(); content.appendChild(item))
            {
                c = (Category)i.next();
                item = document.createElement("category-uid");
                item.appendChild(document.createTextNode(c.getUID()));
            }

        }
        catch (CategoryException ex)
        {
            // User category failures are logged at ERROR rather than WARNING, yet the element is
            // still appended and processing goes on.
            getLogger().log(DeploymentLogger.ERROR, "Repositories", repository.getUID(), new FormattableString(repository.getUID(), Locale.US), new FormattableString((new StringBuffer()).append("Problem with user categories of repository ").append(repository.getUID()).toString(), Locale.US));
        }
        node.appendChild(content);
        // Logged even when either category lookup above failed.
        getLogger().logSuccess("Repositories", repository.getUID(), new FormattableString(repository.getUID(), Locale.US));
    }

    public void visitRepositoryElementReference(RepositoryElementReference rer)
    {
        Element node = document.createElement("repository-element-reference");
        // Attaches to the repository element of the latest visitRepository call, not to the
        // fragment.
        repositoryNode.appendChild(node);
        Element item = document.createElement("repository-element-uid");
        item.appendChild(document.createTextNode(rer.getRepositoryElementUID()));
        node.appendChild(item);
        item = document.createElement("source-uid");
        item.appendChild(document.createTextNode(rer.getSourceUID()));
        node.appendChild(item);
        item = document.createElement("target-uid");
        item.appendChild(document.createTextNode(rer.getTargetUID()));
        node.appendChild(item);
    }
}
