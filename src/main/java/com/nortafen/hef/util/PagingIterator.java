package com.nortafen.hef.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * the Paging Iterator iterates across a set of objects in order to provide
 * a paging interface.  For example if you have a result set and wanted to
 * page through 10 records at a time, then this class would allow you to do
 * that.
 *
 */
public class PagingIterator {
  ArrayList m_comp = new ArrayList();
  int pageNo = 0;
  int maxPageNo = 0;
  int begPageIndex = 0;
  int endPageIndex = 0;
  int curIndex = 0;
  int pageSize = 0;
  Object curObj = null;
  boolean moreobjs = false;
  boolean sortable = false;

  /**
   * constructs an empty PagingIterator with no elements and no filter.
   */
  public PagingIterator() {
    this(null,0,null);
  }

  /**
   * constructs a PagingIterator of a set of ojects with no filter and
   * defaulted to a core max pageSize of 0.
   */
  public PagingIterator(Object[] objs) {
    this(objs,0,null);
  }

  /**
   * constructs a PagingIterator of a set of ojects with no filter.
   *
   */
  public PagingIterator(Object[] objs, int pgSize) {
    this(objs,pgSize,null);
  }

  /**
   * constructs a PagingIteratory for a set of objects with a set filter
   * being applied as well as the pageSize.
   *
   */
  public PagingIterator(Object[] objs, int pgSize, PagingIteratorFilter pif) {
    this(objs,pgSize,null,false,pif);
  }

  /**
   * constructs a PagingIterator with a list a objects, the pageSize, the
   * the comparision method for ordering the objects and if the objects are
   * sorted  with the highest argumented to the left.
   *
   */
  public PagingIterator(Object[] objs, int pgSize, String fieldName,
                        boolean descending, PagingIteratorFilter pif) {
    init(objs,pgSize,fieldName,descending,pif);
  }

  public void init(Object[] objs, int pgSize, String fieldName,
                   boolean sortDesc, PagingIteratorFilter pif) {
    moreobjs = false;
    pageNo = 0;
    maxPageNo = 0;
    begPageIndex = 0;
    endPageIndex = 0;
    curIndex = 0;

    if (objs == null) { return; }
    sortable = (fieldName != null);

    constructHolder(objs,fieldName,pif);
    sortObjects(sortDesc);
    if (pgSize < 1) {
      pageSize = m_comp.size();
    } else {
      pageSize = pgSize;
    }

    int cnt = 0;
    // pageSize is 0 when no element was kept; there are no pages then
    if (pageSize != 0 && cnt % pageSize == 0) {
      for (int x = 0; x < m_comp.size(); x++) {
         cnt ++;

         if (cnt == pageSize) {
           maxPageNo ++;
           cnt = 0;
         }
      }
      if (cnt > 0) {
        maxPageNo ++;
      }
    }
  }

  /**
   * sets the index range of the given page.  Page n covers the elements
   * from pageSize*(n-1) to pageSize*n-1.
   *
   */
  private void setPage(int page) {
    if (page < 0 || page > maxPageNo) {
      return;
    }
    endPageIndex = (pageSize*page)-1;
    begPageIndex = (endPageIndex+1)-pageSize;
    curIndex = begPageIndex;
  }

  public boolean resetcurrentPage() {
    curIndex = begPageIndex;
    return true;
  }

  public boolean gotoPage(int pg) {
    if (pg < 0 || pg > maxPageNo) { return false; }

    pageNo = pg;
    setPage(pageNo);
    return true;
  }
  /**
   * moves to the next page if there is one.
   *@return true if the page was changed
   */
  public boolean nextPage() {
    if (nextpageExists()) {
      setPage(++pageNo);
      return true;
    }

    return false;
  }
  /**
   * moves to the previous page if there is one.
   *@return true if the page was changed
   */
  public boolean previousPage() {
    if (previouspageExists()) {
      setPage(--pageNo);
      return true;
    }

    return false;
  }

  public int getcurrentPage() {
    return pageNo;
  }

  public boolean previouspageExists() {
    return ((pageNo-1) > 0);
  }

  public boolean nextpageExists() {
    if (pageNo+1 <= maxPageNo) {
      return true;
    }
    return false;
  }

  public int numElements() {
    return m_comp.size();
  }

  public int numPages() {
    return maxPageNo;
  }

  /**
   * this method should be called with each loop.  When the iterator has
   * reached the end of the current page it returns -1, otherwise the
   * original index of the element, which is then held in curObj.
   *
   */
  public int loadElement() {

    if (curIndex < 0 || curIndex > endPageIndex || m_comp.isEmpty() ||
        curIndex >= m_comp.size()) {
      return -1;
    }

    ComparableHolder ch = (ComparableHolder)m_comp.get(curIndex++);
    curObj = ch.getObject();
    return ch.getOrigIndex();
  }

  public Object getcurrentElement() {
    return curObj;
  }

  private void sortObjects(boolean desc) {

    Comparator descending_comp = new Comparator() {
      public int compare(Object  o1,Object  o2) {
        ComparableHolder r1 = (ComparableHolder)o1;
        ComparableHolder r2 = (ComparableHolder)o2;
        Comparable c1 = (Comparable)r1.getComparableObject();
        Comparable c2 = (Comparable)r2.getComparableObject();
        return (c2.compareTo(c1));
      }
    };

    Comparator assending_comp = new Comparator() {
      public int compare(Object  o1,Object  o2) {
        ComparableHolder r1 = (ComparableHolder)o1;
        ComparableHolder r2 = (ComparableHolder)o2;
        Comparable c1 = (Comparable)r1.getComparableObject();
        Comparable c2 = (Comparable)r2.getComparableObject();
        return (c1.compareTo(c2));
      }
    };

    if (sortable) {
      if (desc) {
        Collections.sort(m_comp,descending_comp);
      } else {
        Collections.sort(m_comp,assending_comp);
      }
    }
  }

  /*
   * the Paging iterator builds a list of comparable objects
   * from the objects that were passed to the class
   */
  private void constructHolder(Object[] objs, String fieldName,
                               PagingIteratorFilter pif) {
    m_comp.clear();
    int x = 0;
    try {
      for (x = 0; x < objs.length; x++) {
        if (pif == null || pif.include(objs[x])) {
          m_comp.add(new ComparableHolder(objs[x],fieldName,x));
        }
      }
    } catch (Exception e) {
      System.out.println("Whoopsie" + e);
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
}
