/*
 * Exposes the site manager's URL-to-site map as a sortable, filterable list of map entries that is
 * read page by page. getList copies the map's entries into a list and sorts them with a comparator
 * chosen by the first sort specification's field name. Descending order is produced by reversing
 * the sorted list. The result is wrapped in a filtering iterator and then a paging iterator.
 * URLMapSearchFilter accepts an entry when the lowercased search term occurs in its URL key or in
 * the title of the site named by its value.
 */
package com.ixrotia.site;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.website.ComparatorFactory;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SiteURLMapWrapper implements ListGenerator, SortSpecificationGenerator, SearchFilterGenerator {
  private LogWrapper LOG = new LogWrapper(getClass());

  /**
   * Wraps the single field and direction in a one-element specification list and delegates to the
   * collection-based overload.
   */
  public PagedIterator getList(String sortField, boolean ascendingSort, Collection filters, int pageSize) {
    LinkedList sortSpecifications = new LinkedList();
    SortSpecification spec = getSortSpecification(sortField, ascendingSort);
    sortSpecifications.add(spec);
    return getList(sortSpecifications, filters, pageSize);
  }

  public PagedIterator getList(Collection sortSpecifications, Collection filters, int pageSize) {
    boolean ascendingSort = true;
    String field = "";
    Comparator comparator = null;
    List urlMapList = new LinkedList();
    try {
      urlMapList.addAll(SiteManager.getInstance().getSiteURLMap().entrySet());
    } catch (Exception ex) {
      LOG.error("SiteURLMapWrapper.getList: Unable to retrieve URL to Site Mappings from SiteManager.", ex);
    }
    // Only the first specification is used. With none, field stays empty, no comparator matches,
    // and entries keep the map's iteration order.
    if (!sortSpecifications.isEmpty()) {
      SortSpecification spec = (SortSpecification)sortSpecifications.iterator().next();
      field = spec.getFieldName();
      ascendingSort = spec.isAscendingSort();
    }
    if (field.equals("sort_by_url_mapping")) {
           comparator = ComparatorFactory.getComparator(1800);
    } else if (field.equals("sort_by_site_mapping")) {
           comparator = ComparatorFactory.getComparator(1900);
    }
    // Unrecognised field names leave comparator null, so the list is not reordered and the
    // direction flag has no effect.
    if (comparator != null) {
        Collections.sort(urlMapList, comparator);
        if (!ascendingSort) Collections.reverse(urlMapList);
    }
    // Filters are applied lazily while the paging iterator walks the sorted list, so page sizes
    // count only accepted entries.
    return new CollectionPagedIterator(new CollectionFilteredIterator(urlMapList.listIterator(), filters), pageSize);
  }

  public SearchFilter getSearchFilter(String searchTerm, String searchField) {
    return new URLMapSearchFilter(searchTerm, searchField);
  }

  public SortSpecification getSortSpecification(String sortField, boolean ascendingSort) {
    return new SortSpecification(sortField, ascendingSort);
  }

  public class URLMapSearchFilter
          implements SearchFilter {

    private String searchTerm, searchProperty;


    public URLMapSearchFilter(String searchTerm, String searchProperty) {
      this.searchTerm = searchTerm;
      this.searchProperty = searchProperty;
    }

    public String getSearchProperty() {
      return searchProperty;
    }

    public String getSearchTerm() {
      return searchTerm;
    }

    /**
     * An empty term accepts everything. Otherwise the map is re-read to find the entry with the
     * same key. Any exception during the lookup is logged and the entry is rejected. For example,
     * the term "Shop" matches the key "/shop/home" because both sides are lowercased.
     */
    public boolean accept(Object object) {
      boolean accepted = false;
      String mappings = (String)((Map.Entry)object).getKey();
      try {
        if (!StringUtils.isEmpty(searchTerm)) {
          String searchString = searchTerm.toLowerCase();
          Map.Entry mapping = null;
          boolean foundIt = false;
          Iterator itM = SiteManager.getInstance().getSiteURLMap().entrySet().iterator();
          while (itM.hasNext() && !foundIt) {
            mapping = (Map.Entry)itM.next();
            if (mappings.equals(mapping.getKey())) {
              // The first element of the entry's String array value is taken as the primary site's
              // UID.
              String UID = ((String[])mapping.getValue())[0];
              Site primarySite = (Site)UIDRegistry.getInstance().getObjectFromUID(UID);
              String siteTitle = primarySite.getTitle();
              // A null title becomes empty, so only the URL can match.
              siteTitle = siteTitle == null?"":siteTitle.toLowerCase();
              String urlMap = (String)mapping.getKey();
              urlMap = urlMap == null?"":urlMap.toLowerCase();
              accepted = (urlMap.indexOf(searchString) != -1) || (siteTitle.indexOf(searchString) != -1);
              foundIt = true;
            }
          }
        } else accepted = true;
      } catch (Exception ex) {
        LOG.error("SiteURLMapWrapper.URLMapSearchFilter.accpet: Unable to retrieve URL to Site Mappings from SiteManager.", ex);
      }
      return accepted;
    }
  }

}
