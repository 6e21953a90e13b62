package com.ixrotia.common.website;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.site.Site;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * FilterUtils is a set of utilities used to apply filters to lists.
 */

public class FilterUtils {

    /**
     * Applies a filter to a list, removing all elements that don't pass the test.
     * If it isn't possible to remove elements from the list (e.g., list is immutable)
     * it will throw UnsupportedOperationException.
     * @param aFilter
     * @param aList
     * @throws UnsupportedOperationException if the list is immutable and it does not allow for removing elements
     */
    public static void applyFilterToList(Filter aFilter, List aList) throws UnsupportedOperationException {
        // Removal goes through the iterator so the traversal stays valid while the list shrinks.
        Iterator iter = aList.iterator();
        while (iter.hasNext()) {
            if (!aFilter.accept(iter.next())) {
                iter.remove();
            }
        }
    }

    public static void filterListByRepository(Site repository, String entityType, List list)
    {
        // A null repository or list, or the entity types "epi:user.standard" and "Sites", leave
        // the list unchanged.
        if (repository == null || list == null ||
            "epi:user.standard".equals( entityType ) || "Sites".equals( entityType )
           ) return;

        Iterator items = list.iterator();
        while(items.hasNext())
        {
            // Every element must be a RepositoryElement, or the cast throws ClassCastException.
            if (!repository.contains((RepositoryElement)items.next()))
                items.remove();
        }
    }

    public static List filterListByRepository(Site repository, String entityType, Enumeration items)
    {
        List list = new ArrayList();
        if (items == null)
            return list;

        // A null repository lets every item through, while the list overload then leaves its list
        // unchanged.
        if (repository == null)
        {
            //add all entities if repository is null
            while (items.hasMoreElements())
                list.add(items.nextElement());
            return list;
        }

        // For these two entity types every item is kept, as the list overload keeps every
        // element for them.
        boolean keepAll = "epi:user.standard".equals(entityType) || "Sites".equals(entityType);

        while(items.hasMoreElements())
        {
            Object item = items.nextElement();
            if (keepAll || repository.contains((RepositoryElement)item))
                list.add(item);
        }

        return list;
    }


    /**
     * removes any module types whose category is a "hidden category."
     *
     * @param modulePBDs
     */
    public static void removeModuleTypesInHiddenCategories(List modulePBDs) {
        PortalBeanDescriptor pbd = null;
        String category = null;
        for (Iterator i = modulePBDs.iterator(); i.hasNext();) {
            pbd = (PortalBeanDescriptor) i.next();
            // A null category throws NullPointerException; the lookup uses the upper-cased name.
            category = pbd.getCategory().toUpperCase();
            if (PortalBeanManager.HIDDEN_CATEGORIES.contains(category)) {
                i.remove();
            }
        }
    }

    /**
     * removes any modules whose category is a "hidden category."
     *
     * @param modules
     */
    public static void removeModulesInHiddenCategories(List modules) {
        PortalBean pb = null;
        String category = null;
        for (Iterator i = modules.iterator(); i.hasNext();) {
            pb = (PortalBean) i.next();
            category = pb.getCategory().toUpperCase();
            if (PortalBeanManager.HIDDEN_CATEGORIES.contains(category)) {
                i.remove();
            }
        }
    }

}
