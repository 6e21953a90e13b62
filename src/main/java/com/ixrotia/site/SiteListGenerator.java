/*
 * Builds a paged, sorted list of the user groups that are shared into a site's main repository.
 * The constructor accepts only the standard user-group UID type and keeps the site's main
 * repository. getList then walks that repository's inbound shared element references and resolves
 * each matching UID to an entity through the UID registry. It applies the caller's filters, sorts
 * by a named entity property and wraps the result in a paged iterator. Search filters handed to
 * callers come from the user group manager.
 */
package com.ixrotia.site;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.RepositoryFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.website.ComparatorFactory;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SiteListGenerator
    implements ListGenerator, SortSpecificationGenerator, SearchFilterGenerator
{

    private static final LogWrapper LOG;
    private String uidType;
    /**
     * Rebuilt for the requested field on every group listing call and kept in this field, so it
     * reflects the most recent call.
     */
    private Comparator resultsComparator;
    private Repository repository;
    private boolean isGroupType = false;
    private UIDRegistry uidRegistry;
    // Lazily resolved class reference used for the logger
    static Class siteListGeneratorClass;

    /**
     * Any uidType other than "epi:usergroup.standard" throws, so every constructed instance has
     * isGroupType set. A UIDException from the site lookup is wrapped in a ListGeneratorException.
     */
    public SiteListGenerator(Site site, String uidType)
        throws ListGeneratorException
    {
        this.uidType = uidType;
        if ("epi:usergroup.standard".equals(uidType))
            isGroupType = true;
        else
            throw new ListGeneratorException((new StringBuffer()).append("Unable to create SiteListGenerator instance, unsuppoted uid type ").append(uidType).toString());
        uidRegistry = UIDRegistry.getInstance();
        // The flag is fixed at true, so the main repository is chosen rather than the shared one.
        boolean scopeToWorkingRepository = true;
        try
        {
            repository = scopeToWorkingRepository ? site.getMainRepository() : site.getSharedRepository();
        }
        catch(UIDException e)
        {
            throw new ListGeneratorException("Unable to create SiteListGenerator instance.", e);
        }
    }

    /**
     * Exactly one sort specification is required; zero or several raise the unchecked
     * UnsupportedOperationException, not a ListGeneratorException. The element is taken through
     * toArray because a Collection has no index access.
     */
    public PagedIterator getList(Collection sortSpecifications, Collection filters, int pageSize)
        throws ListGeneratorException
    {
        if(sortSpecifications.size() == 1)
        {
            SortSpecification sortSpecification = (SortSpecification)sortSpecifications.toArray()[0];
            return getList(sortSpecification.getFieldName(), sortSpecification.isAscendingSort(), filters, pageSize);
        } else
        {
            throw new UnsupportedOperationException("The SiteListGenerator doesn't supported multiple sort specifications");
        }
    }

    /**
     * Collects matching groups into sharedObjects, then sorts and pages them. A
     * RepositoryException from reading the references ends the call as a ListGeneratorException.
     */
    public PagedIterator getList(String fieldName, boolean isAscending, Collection filters, int pageSize)
        throws ListGeneratorException
    {
        if(LOG.willLogAtLevel(LogWrapper.DEBUG))
        {
            StringBuffer msg = new StringBuffer();
            msg.append("SiteListGenerator.getList(): for uidType ");
            msg.append(uidType);
            LOG.debug(msg.toString());
        }
        List sharedObjects = new ArrayList();
        try
        {
            Iterator refIterator = repository.getInboundSharedElements().iterator();
            do
            {
                if(!refIterator.hasNext())
                    break;
                RepositoryElementReference ref = (RepositoryElementReference)refIterator.next();
                String uid = ref.getRepositoryElementUID();
                if(isGroupType)
                {
                    // A substring test, so the type string only has to appear somewhere inside the
                    // UID.
                    if(uid.indexOf(uidType) != -1)
                        try
                        {
                            // A group that cannot be resolved raises UIDException, which is logged
                            // below and only skips that reference, so one missing group does not
                            // fail the whole list.
                            UniquelyIdentifiable ui = UIDRegistry.getInstance().getObjectFromUIDandType(uid, "Entities");
                            if(filters.size() == 0)
                            {
                                // The contains check drops duplicates when several references
                                // resolve to the same entity; each check is a linear scan of the
                                // list.
                                if(!sharedObjects.contains(ui))
                                    sharedObjects.add(ui);
                                continue;
                            }
                            boolean acceptFilters = true;
                            Iterator filterIterator = filters.iterator();
                            do
                            {
                                if(!filterIterator.hasNext())
                                    break;
                                Filter filter = (Filter)filterIterator.next();
                                // Repository filters are ignored because the references already
                                // come from this one repository.
                                if(filter instanceof RepositoryFilter)
                                {
                                    if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                                        LOG.debug("SiteListGenerator.getList(): found RepositoryFilter, skip it as we are already filtering by repository");
                                    continue;
                                }
                                if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                                    LOG.debug((new StringBuffer()).append("SiteListGenerator.getList(): found filter ").append(filter.getClass().getName()).append(", apply it").toString());
                                // Filters are combined with AND: the first one that rejects ends
                                // the loop. With filters [accepts, rejects], the group is left
                                // out.
                                if(!filter.accept(ui))
                                {
                                    acceptFilters = false;
                                    break;
                                }
                            } while(true);
                            if(acceptFilters && !sharedObjects.contains(ui))
                                sharedObjects.add(ui);
                        }
                        catch(UIDException uidex)
                        {
                            LOG.error((new StringBuffer()).append("SiteListGenerator.getList(): Can't find group with uid ").append(uid).toString());
                        }
                    continue;
                }
                try
                {
                    String uidType = uidRegistry.getTypeFromUID(uid);
                    if(uidType.equals(this.uidType) && !sharedObjects.contains(uidType))
                        sharedObjects.add(uidType);
                }
                catch(UIDException e)
                {
                    throw new ListGeneratorException((new StringBuffer()).append("Can't find uid type for uid ").append(uid).toString());
                }
            } while(true);
        }
        catch(RepositoryException repex)
        {
            throw new ListGeneratorException("Can't get shared sharedObjects from repository", repex);
        }
        if(isGroupType)
        {
            // Sorting is always ascending by the named property, and descending order comes from
            // reversing afterwards. For names B, A, C the sort gives A, B, C, and isAscending
            // false turns it into C, B, A.
            resultsComparator = new ComparatorFactory.EntityPropertyComparator(fieldName);
            Collections.sort(sharedObjects, resultsComparator);
            if(!isAscending)
                Collections.reverse(sharedObjects);
            // The whole sorted list is handed over at once; pageSize only controls how the
            // iterator splits it into pages.
            CollectionPagedIterator iterator = new CollectionPagedIterator(sharedObjects, pageSize);
            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
            {
                StringBuffer msg = new StringBuffer();
                msg.append("SiteListGenerator.getList(): found ");
                msg.append(sharedObjects.size());
                msg.append(" objects of type ");
                msg.append(uidType);
                LOG.debug(msg.toString());
            }
            return iterator;
        } else
        {
            throw new ListGeneratorException((new StringBuffer()).append("Unable to get PagedIterator, unsuppoted uid type ").append(uidType).toString());
        }
    }

    public SortSpecification getSortSpecification(String fieldName, boolean ascending)
    {
        return new SortSpecification(fieldName, ascending);
    }

    /**
     * For group types this delegates to the user group manager singleton; otherwise the result
     * stays null.
     */
    public SearchFilter getSearchFilter(String fieldName, String fieldValue)
    {
        SearchFilter result = null;
        if(isGroupType)
            result = UserGroupManager.getInstance().getSearchFilter(fieldName, fieldValue);
        return result;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error. Called from the static
     * initializer, a failure there aborts loading this class.
     */
    static Class loadClass(String className)
    {
        Class cls;
        try
        {
            cls = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }

    static 
    {
        // The logger is created at class initialization under the "com.ixrotia.site" category.
        // The class reference is cached in siteListGeneratorClass.
        LOG = new LogWrapper(siteListGeneratorClass == null ? (siteListGeneratorClass = loadClass("com.ixrotia.site.SiteListGenerator")) : siteListGeneratorClass, "com.ixrotia.site");
    }
}
