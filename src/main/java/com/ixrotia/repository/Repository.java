/*
 * Represents a repository identified by a UID. Its contents are not held in the object: each
 * operation asks RepositoryManager for element references that link an element from a source
 * repository to a target repository. Add, remove, share and the bulk operations each come in two
 * forms: one creates, commits or rolls back its own RepositoryTransaction, and the other works
 * inside a transaction the caller supplies. Title changes go through vetoable listeners first and
 * then property listeners. Category URLs are built from the UID, with separate user and system
 * subtrees.
 */
package com.ixrotia.repository;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategorySearch;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDTypes;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class Repository implements UniquelyIdentifiable {
    /**
     * Listeners registered here receive a title change only after every vetoable listener in vcs
     * has accepted it.
     */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private VetoableChangeSupport vcs = new VetoableChangeSupport(this);
    private String uid;
    private String title;
    public static final String TITLE_PROPERTY = "title";
    public static final String CATEGORY_PREFIX = "epicategory://com/ixrotia/repository";
    /**
     * The class object is looked up once and cached in repositoryClass; a failed lookup surfaces
     * as NoClassDefFoundError from classForName.
     */
    private static final LogWrapper LOG = new LogWrapper((Repository.repositoryClass == null) ? (Repository.repositoryClass = classForName("com.ixrotia.repository.Repository")) : Repository.repositoryClass, "com.ixrotia.repository");
    static Class repositoryClass;

    /**
     * Uses updateTitle rather than setTitle, so no veto or change events fire during construction,
     * and a null title is stored as an empty string.
     */
    Repository(String uid, String title) {
        this.uid = uid;
        this.updateTitle(title);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        this.pcs.addPropertyChangeListener(pcl);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener pcl) {
        this.pcs.addPropertyChangeListener(property, pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        this.pcs.removePropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener pcl) {
        this.pcs.removePropertyChangeListener(property, pcl);
    }

    public void addVetoableChangeListener(VetoableChangeListener pcl) {
        this.vcs.addVetoableChangeListener(pcl);
    }

    public void addVetoableChangeListener(String property, VetoableChangeListener pcl) {
        this.vcs.addVetoableChangeListener(property, pcl);
    }

    public void removeVetoableChangeListener(VetoableChangeListener pcl) {
        this.vcs.removeVetoableChangeListener(pcl);
    }

    public void removeVetoableChangeListener(String property, VetoableChangeListener pcl) {
        this.vcs.removeVetoableChangeListener(property, pcl);
    }

    /**
     * Runs the two-argument add in a new transaction. Only a reference-creation failure triggers
     * rollback before the exception is rethrown; commit happens only after the reference has been
     * created.
     */
    public RepositoryElementReference add(RepositoryElement item) throws RepositoryException {
        RepositoryElementReference result = null;
        RepositoryTransaction rt = RepositoryManager.getInstance().createRepositoryTransaction();

        try {
            result = this.add(rt, item);
        } catch (CannotCreateRepositoryElementReferenceException ex) {

            try {
                rt.rollback();
            } catch (RepositoryTransactionException rollbackEx) {
                LOG.debug("[Repository] [Add] Cannot rollback transaction", rollbackEx);
            }

            throw ex;
        }

        rt.commit();
        return result;
    }

    /**
     * Membership is a reference whose source and target are both this repository; share uses the
     * same call with a different target.
     */
    public RepositoryElementReference add(RepositoryTransaction rt, RepositoryElement item) throws CannotCreateRepositoryElementReferenceException {
        return RepositoryManager.getInstance().createRepositoryElementReference(rt, item, this, this);
    }

    /**
     * Wraps the transactional remove. A delete failure rolls back and rethrows; otherwise the
     * transaction is committed even when nothing was removed, and the result is false in that
     * case.
     */
    public boolean remove(RepositoryElement item) throws RepositoryException {
        boolean result = true;
        RepositoryTransaction rt = RepositoryManager.getInstance().createRepositoryTransaction();

        try {
            result = this.remove(rt, item);
        } catch (CannotDeleteRepositoryElementReferenceException ex) {

            try {
                rt.rollback();
            } catch (RepositoryTransactionException rollbackEx) {
                LOG.debug("[Repository] [Remove] Cannot rollback transaction", rollbackEx);
            }

            throw ex;
        }

        rt.commit();
        return result;
    }

    /**
     * Looks at the references into this repository for the element. A self-reference, where source
     * UID equals target UID, is the element's own membership; any other inbound reference sets
     * nonOrphan. If there is no self-reference, nothing is deleted and false is returned.
     */
    public boolean remove(RepositoryTransaction rt, RepositoryElement item) throws CannotDeleteRepositoryElementReferenceException {
        boolean result = false;
        RepositoryElementReference orphan = null;
        boolean nonOrphan = false;

        try {
            Collection inbounds = this.getInboundSharedElements(item.getUID());
            Iterator i = inbounds.iterator();

            while (i.hasNext()) {
                RepositoryElementReference current = (RepositoryElementReference) i.next();
                if (current.getSourceUID().equals(current.getTargetUID())) {
                    orphan = current;
                } else {
                    nonOrphan = true;
                }
            }

            if (orphan != null) {
                // Example: the element has only its self-reference inbound and two outbound
                // references from this repository. The count 2 exceeds 1, so deletion is refused.
                // With one outbound reference, or with any non-self inbound reference, the
                // self-reference is deleted.
                if (!nonOrphan && this.getOutboundSharedElements(item.getUID()).size() > 1) {
                    throw new CannotDeleteRepositoryElementReferenceException("The repository element " + item.getUID() + " is shared to other repositories" + " from repository " + this.getUID());
                }

                rt.delete(orphan);
                result = true;
            }

            return result;
        } catch (CannotLoadRepositoryElementReferenceException ex) {
            throw new CannotDeleteRepositoryElementReferenceException(ex);
        }
    }

    /**
     * Resolves each inbound reference to its element and collects them in a new HashSet. Elements
     * that compare equal collapse into one, and references whose UID cannot be resolved are logged
     * and skipped, so the result can be smaller than the reference count.
     */
    public Collection toCollection() throws CannotLoadRepositoryElementReferenceException {
        Collection result = new HashSet();
        Collection inbounds = this.getInboundSharedElements();
        Iterator i = inbounds.iterator();

        while (i.hasNext()) {
            RepositoryElementReference current = (RepositoryElementReference) i.next();

            try {
                result.add(current.getRepositoryElement());
            } catch (UIDException ex) {
                LOG.error("Cannot resolve repository element UID", ex);
            }
        }

        return result;
    }

    /**
     * Counts resolved, de-duplicated elements, so it can differ from the number of inbound
     * references and from what isEmpty reports.
     */
    public int size() throws CannotLoadRepositoryElementReferenceException {
        return this.toCollection().size();
    }

    /**
     * Any RepositoryException from an element rolls back the whole batch, so no element from this
     * call is committed.
     */
    public void addAll(Collection repositoryElements) throws RepositoryException {
        RepositoryTransaction rt = RepositoryManager.getInstance().createRepositoryTransaction();

        try {
            this.addAll(rt, repositoryElements);
        } catch (RepositoryException ex) {

            try {
                rt.rollback();
            } catch (RepositoryTransactionException rollbackEx) {
                LOG.debug("[Repository] [AddAll] Cannot rollback transaction", rollbackEx);
            }

            throw ex;
        }

        rt.commit();
    }

    /**
     * Adds elements in iteration order and stops at the first failure. The caller owns the
     * transaction and must roll back or commit it.
     */
    public void addAll(RepositoryTransaction rt, Collection repositoryElements) throws RepositoryException {
        Iterator i = repositoryElements.iterator();

        while (i.hasNext()) {
            RepositoryElement current = (RepositoryElement) i.next();
            this.add(rt, current);
        }

    }

    public String getTitle() {
        return this.title;
    }

    /**
     * A null title is replaced by an empty string before the events are fired. A veto leaves the
     * title unchanged, fires no property event, and is rethrown as RepositoryException.
     */
    public void setTitle(String title) throws RepositoryException {
        if (title == null) {
            title = "";
        }

        String oldTitle = this.title;

        try {
            // The literal "title" matches TITLE_PROPERTY, so listeners registered for that
            // property name receive both events.
            this.vcs.fireVetoableChange("title", oldTitle, title);
            this.updateTitle(title);
            // PropertyChangeSupport does not notify listeners when the old and new values are
            // equal and non-null.
            this.pcs.firePropertyChange("title", oldTitle, title);
        } catch (PropertyVetoException ex) {
            throw new RepositoryException("Change was denied: " + ex.getMessage(), ex);
        }
    }

    void updateTitle(String title) {
        this.title = title != null ? title : "";
    }

    /**
     * Transaction handling mirrors add(RepositoryElement): rollback only on a creation failure,
     * commit on success.
     */
    public RepositoryElementReference share(ShareableRepositoryElement item, Repository target) throws RepositoryException {
        RepositoryElementReference result = null;
        RepositoryTransaction rt = RepositoryManager.getInstance().createRepositoryTransaction();

        try {
            result = this.share(rt, item, target);
        } catch (CannotCreateRepositoryElementReferenceException ex) {

            try {
                rt.rollback();
            } catch (RepositoryTransactionException rollbackEx) {
                LOG.debug("[Repository] [Add] Cannot rollback transaction", rollbackEx);
            }

            throw ex;
        }

        rt.commit();
        return result;
    }

    /**
     * Creates a reference with this repository as source and target as destination, which is the
     * kind of outbound reference that blocks remove.
     */
    public RepositoryElementReference share(RepositoryTransaction rt, ShareableRepositoryElement item, Repository target) throws CannotCreateRepositoryElementReferenceException {
        return RepositoryManager.getInstance().createRepositoryElementReference(rt, item, this, target);
    }

    /**
     * The result is CATEGORY_PREFIX followed by "/" and the UID.
     */
    String getCategoryPrefix() {
        return "epicategory://com/ixrotia/repository/" + this.getUID();
    }

    String getUserCategoryPrefix() {
        return this.getCategoryPrefix() + "/user";
    }

    public Category getUserCategory(String path) throws CategoryException {
        String path1 = this.getUserCategoryPrefix() + "/" + path;
        return CategoryManager.getInstance().createCategoryFromURL(path1);
    }

    public Collection getUserCategories() throws CategoryException {
        // Returns the children of the user root category for this repository.
        return CategoryManager.getInstance().createCategoryFromURL(this.getUserCategoryPrefix()).getChildCategories();
    }

    /**
     * A null element yields an immutable empty set without touching the category manager.
     * Otherwise it searches below the user root, filtered by the element's UID.
     */
    public Collection getUserCategoriesContainingRepositoryElement(RepositoryElement element) throws CategoryException {
        if (element == null) {
            return Collections.EMPTY_SET;
        } else {
            CategoryManager categoryManager = CategoryManager.getInstance();
            CategorySearch categorySearch = new CategorySearch();
            // Uses getCategoryFromURL rather than createCategoryFromURL, unlike the other category
            // accessors.
            Category startFromCategory = categoryManager.getCategoryFromURL(this.getUserCategoryPrefix());
            categorySearch.setStartingFrom(startFromCategory);
            categorySearch.setUids(new String[]{element.getUID()});
            return categoryManager.getCategories(categorySearch);
        }
    }

    String getSystemCategoryPrefix() {
        return this.getCategoryPrefix() + "/system";
    }

    public Category getSystemCategory(String path) throws CategoryException {
        String path1 = this.getSystemCategoryPrefix() + "/" + path;
        return CategoryManager.getInstance().createCategoryFromURL(path1);
    }

    /**
     * Builds one system category per entry of UIDTypes.REPOSITORY_TYPES, in that set's iteration
     * order, using each entry's string form as the path.
     */
    public Collection getSystemCategories() throws CategoryException {
        Collection result = new ArrayList(UIDTypes.REPOSITORY_TYPES.size());
        Iterator i = UIDTypes.REPOSITORY_TYPES.iterator();

        while (i.hasNext()) {
            String current = i.next().toString();
            result.add(this.getSystemCategory(current));
        }

        return result;
    }

    /**
     * Checks by UID with no source repository given, passing this repository's UID instead of the
     * object.
     */
    public boolean contains(String iUID) {
        return RepositoryManager.getInstance().contains(iUID, null, this.getUID());
    }

    public boolean contains(RepositoryElement item) {
        return this.contains(item, null);
    }

    /**
     * PortalBeans and PortalBeanDescriptors are first mapped through the registries to their
     * portlet or portlet type, and that object is checked. If the mapping fails, it is logged and
     * the result stays false. In every case a false result falls through to checking the item
     * itself, so a null item is the only input that skips the manager.
     */
    public boolean contains(RepositoryElement item, Repository source) {
        boolean result = false;
        if (item != null) {
            if (item instanceof PortalBean) {
                try {
                    result = RepositoryManager.getInstance().contains(PortalBeanRegistry.getInstance().getPortletFromPortalBean((PortalBean) item), source, this);
                } catch (PortletException ex) {
                    LOG.error("Unable to map PortalBean \"" + item.getUID() + "\" to a Portlet", ex);
                }
            } else if (item instanceof PortalBeanDescriptor) {
                try {
                    result = RepositoryManager.getInstance().contains(PortalBeanTypeRegistry.getInstance().getPortletTypeFromPortalBeanType((PortalBeanDescriptor) item), source, this);
                } catch (PortletException ex) {
                    LOG.error("Unable to map PortalBeanDescriptor \"" + item.getUID() + "\" to a PortletType", ex);
                }
            }

            if (!result) {
                result = RepositoryManager.getInstance().contains(item, source, this);
            }
        }

        return result;
    }

    public boolean contains(String iUID, Repository source) {
        return RepositoryManager.getInstance().contains(iUID, source, this);
    }

    public boolean contains(String iUID, String sourceUID) {
        return RepositoryManager.getInstance().contains(iUID, sourceUID, this.getUID());
    }

    /**
     * The loop condition is tested before each element, so checking stops at the first element not
     * contained. An empty collection returns true.
     */
    public boolean containsAll(Collection items) {
        boolean result = true;

        RepositoryElement current;
        for (Iterator i = items.iterator(); result && i.hasNext(); result = this.contains(current)) {
            current = (RepositoryElement) i.next();
        }

        return result;
    }

    /**
     * Commits only if removeAll returns normally; on failure the inner call has already rolled
     * back the transaction.
     */
    public boolean removeAll(Collection items) throws RepositoryException {
        boolean result = false;
        RepositoryTransaction rt = RepositoryManager.getInstance().createRepositoryTransaction();
        result = this.removeAll(rt, items);
        rt.commit();
        return result;
    }

    /**
     * Writing remove(...) before || makes remove run for every element instead of short-circuiting
     * once result is true. The result is true if at least one element was removed. On failure this
     * method rolls back the caller's transaction itself before rethrowing.
     */
    public boolean removeAll(RepositoryTransaction rt, Collection items) throws RepositoryException {
        boolean result = false;

        try {
            Iterator i = items.iterator();

            while (i.hasNext()) {
                RepositoryElement current = (RepositoryElement) i.next();
                result = this.remove(rt, current) || result;
            }

            return result;
        } catch (CannotDeleteRepositoryElementReferenceException ex) {

            try {
                rt.rollback();
            } catch (RepositoryTransactionException rollbackEx) {
                LOG.debug("[Repository] [RemoveAll] Cannot rollback transaction", rollbackEx);
            }

            throw ex;
        }
    }

    /**
     * Same commit and rollback split as removeAll(Collection).
     */
    public boolean retainAll(Collection items) throws RepositoryException {
        boolean result = false;
        RepositoryTransaction rt = RepositoryManager.getInstance().createRepositoryTransaction();
        result = this.retainAll(rt, items);
        rt.commit();
        return result;
    }

    /**
     * Iterates a snapshot from toCollection, so removals do not disturb the iteration. Membership
     * in items uses that collection's contains, which normally relies on element equals. Any
     * RepositoryException, including a load failure, rolls back the supplied transaction.
     */
    public boolean retainAll(RepositoryTransaction rt, Collection items) throws RepositoryException {
        boolean result = false;

        try {
            Iterator i = this.toCollection().iterator();

            while (i.hasNext()) {
                RepositoryElement item = (RepositoryElement) i.next();
                if (!items.contains(item)) {
                    result = this.remove(rt, item) || result;
                }
            }

            return result;
        } catch (RepositoryException ex) {

            try {
                rt.rollback();
            } catch (RepositoryTransactionException rollbackEx) {
                LOG.debug("[Repository] [RetainAll] Cannot rollback transaction", rollbackEx);
            }

            throw ex;
        }
    }

    /**
     * Inbound references are those whose target is this repository, as used by toCollection and
     * isEmpty.
     */
    public Collection getInboundSharedElements() throws CannotLoadRepositoryElementReferenceException {
        return RepositoryManager.getInstance().getInboundSharedElements(this.getUID());
    }

    public Collection getInboundSharedElements(String iUID) throws CannotLoadRepositoryElementReferenceException {
        return RepositoryManager.getInstance().getInboundSharedElements(iUID, this.getUID());
    }

    public Collection getOutboundSharedElements() throws CannotLoadRepositoryElementReferenceException {
        return RepositoryManager.getInstance().getOutboundSharedElements(this.getUID());
    }

    /**
     * Outbound references for one element from this repository; remove counts these to decide
     * whether deletion is allowed.
     */
    public Collection getOutboundSharedElements(String iUID) throws CannotLoadRepositoryElementReferenceException {
        return RepositoryManager.getInstance().getOutboundSharedElements(iUID, this.getUID());
    }

    /**
     * Tests the raw inbound references, so a repository whose references cannot all be resolved
     * can be non-empty while size returns 0.
     */
    public boolean isEmpty() throws CannotLoadRepositoryElementReferenceException {
        return this.getInboundSharedElements().isEmpty();
    }

    public String getUID() {
        return this.uid;
    }

    /**
     * Fixed UID type string shared by all repositories.
     */
    public String getUIDType() {
        return "Repositories";
    }

    /**
     * Equality requires the exact same runtime class and equal UIDs, which keeps it consistent
     * with hashCode.
     */
    public boolean equals(Object object) {
        boolean result = false;
        if (this == object) {
            result = true;
        } else if (object != null && this.getClass() == object.getClass()) {
            Repository castedObject = (Repository) object;
            result = this.getUID().equals(castedObject.getUID());
        } else {
            result = false;
        }

        return result;
    }

    public int hashCode() {
        return this.getUID().hashCode();
    }

    /**
     * Converts the checked lookup failure into an Error so that it can be used in the static field
     * initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
