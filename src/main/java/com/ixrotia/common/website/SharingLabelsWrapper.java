/*
 * Builds a paged, filtered and sorted list of sharing labels for a list view. Either getList
 * overload ends in the collection form. That form loads the labels from RepositoryUtils and orders
 * them by the first sort specification. It then hands them to a CollectionFilteredIterator holding
 * the caller's search filters, wrapped in a CollectionPagedIterator sized by listSize.
 * getSearchFilter supplies a SharingLabelsSearchFilter, which matches a term against a Category's
 * title or description without regard to case.
 */
package com.ixrotia.common.website;

import com.ixrotia.category.Category;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.repository.RepositoryException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SharingLabelsWrapper implements ListGenerator, SortSpecificationGenerator, SearchFilterGenerator
{

    public SharingLabelsWrapper()
    {
    }

    /**
     * Wraps the single field and direction in a one-element list so the collection overload does
     * all the work.
     */
    public PagedIterator getList(String sortField, boolean ascending, Collection searchFilters, int listSize)
    {
        LinkedList linkedlist = new LinkedList();
        SortSpecification sortspecification = getSortSpecification(sortField, ascending);
        linkedlist.add(sortspecification);
        return getList(linkedlist, searchFilters, listSize);
    }

    public PagedIterator getList(Collection sortSpecifications, Collection searchFilters, int listSize)
    {
        // Only the first sort specification is read. With none, the order stays ascending and
        // sortField stays empty, so no title comparator is chosen.
        boolean ascending = true;
        String sortField = "";
        Comparator comparator = null;
        if(!sortSpecifications.isEmpty())
        {
            SortSpecification sortspecification = (SortSpecification)sortSpecifications.iterator().next();
            sortField = sortspecification.getFieldName();
            ascending = sortspecification.isAscendingSort();
        }
        Object labels = null;
        try
        {
            labels = RepositoryUtils.getSharingLabels();
        }
        catch(RepositoryException repositoryexception)
        {
            // A repository failure is logged and replaced by an empty list, so the caller gets an
            // empty page instead of an exception.
            SharingLabelsWrapper.LOG.error("SharingLabelsWrapper.getList: Unable to load the sharing labels.", repositoryexception);
            labels = new LinkedList();
        }
        // Only "sort_by_title" selects a comparator. Any other field leaves it null, and
        // Collections.sort then uses the elements' natural ordering.
        if(sortField.equals("sort_by_title"))
            comparator = ComparatorFactory.getComparator(ComparatorFactory.SHARING_LABEL_BY_TITLE);
        Collections.sort(((List) (labels)), comparator);
        // Descending order comes from reversing the ascending sort. For example, titles b, a, c
        // sort to a, b, c and come out as c, b, a.
        if(!ascending)
            Collections.reverse(((List) (labels)));
        CollectionFilteredIterator collectionfilterediterator = new CollectionFilteredIterator(((List) (labels)).listIterator(), searchFilters);
        return new CollectionPagedIterator(collectionfilterediterator, listSize);
    }

    public SortSpecification getSortSpecification(String sortField, boolean isAscending)
    {
        return new SortSpecification(sortField, isAscending);
    }

    public SearchFilter getSearchFilter(String searchTerm, String fieldName)
    {
        return new SharingLabelsSearchFilter(searchTerm, fieldName);
    }

    private static final LogWrapper LOG;

    /**
     * A filter for search terms in the Category's title or description
     */
    public static class SharingLabelsSearchFilter
        implements SearchFilter
    {

        public SharingLabelsSearchFilter(String searchTerm, String fieldName)
        {
            // searchProperty keeps the field name, but accept checks title and description
            // whatever it holds.
            this.searchTerm = searchTerm;
            searchProperty = fieldName;
        }

        public String getSearchTerm()
        {
            return searchTerm;
        }

        public String getSearchProperty()
        {
            return searchProperty;
        }

        /**
         * With a non-empty term, a Category passes when the lower-cased term occurs anywhere in
         * its lower-cased title or description. A null title or description counts as empty, and
         * term "Team" accepts title "My team labels". An empty term accepts every Category.
         */
        public boolean accept(Object obj)
        {
            boolean accepted = false;
            try
            {
                Category category = (Category)obj;
                if(!StringUtils.isEmpty(searchTerm))
                {
                    String lowerCaseTerm = searchTerm.toLowerCase();
                    String title = category.getTitle();
                    if(title != null)
                        title = title.toLowerCase();
                    else
                        title = "";
                    String description = category.getDescription();
                    if(description != null)
                        description = description.toLowerCase();
                    else
                        description = "";
                    accepted = title.indexOf(lowerCaseTerm) != -1 || description.indexOf(lowerCaseTerm) != -1;
                } else
                if(StringUtils.isEmpty(searchTerm))
                    accepted = true;
            }
            catch(ClassCastException classcastexception)
            {
                // An object that is not a Category is logged and rejected, since accepted is still
                // false here.
                SharingLabelsWrapper.LOG.error((new StringBuffer()).append("SharingLabelsWrapper$SharingLabelsSearchFilter.accept: Unable to cast Object, ").append(obj).append(", to a Category instance.").toString(), classcastexception);
            }
            return accepted;
        }

        // Member variables
        String searchTerm;
        String searchProperty;
    }


    static 
    {
        LOG = new LogWrapper(SharingLabelsWrapper.class, "com.ixrotia.common.website.SharingLabelsWrapper");
    }
}
