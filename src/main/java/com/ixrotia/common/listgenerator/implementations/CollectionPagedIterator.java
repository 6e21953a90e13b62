package com.ixrotia.common.listgenerator.implementations;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A <code>CollectionPagedIterator</code> is a list paging algorithm
 * that lazy loads each page of items from an <code>Iterator</code> as the
 * paged iterator methods are called.
 */
public class CollectionPagedIterator implements PagedIterator {
  
  /** Holds a reference to an <code>Iterator</code> of records that will need to be paged */
  private Iterator itemsToView;
  /** Maintains a list of previous pages user has viewed for back reference */
  private ArrayList previousItems;
  /** Holds the current page size */
  private int pageSize;
  /** Holds the index of the item in the <code>itemsToView</code> list that begins the current page */
  private int currentPageStartIndex = -1;
  
  /**
   * Disallows instantiation of a <code>CollectionPagedIterator</code> without items to page through
   */
  private CollectionPagedIterator() {
    
  }

  /**
     * Instantiate an iterator using a <code>Collection</code> to
     * retrieve the items to be paged through.
     * @param itemCollection A Collection of items that will be used
     * to page through.
     * @param pageSize The initial number of items visible on each
     * page
     */
  public CollectionPagedIterator(Collection itemCollection, int pageSize) {    
    // The collection's own iterator is used, so items are read from the live collection as pages
    // are requested. Changing the collection while paging can make that iterator fail.
    this(itemCollection.iterator(), pageSize);
  }

  
  /**
   * Instantiate the list generator using an <code>Iterator</code> to load items
   * to page through.  No items are loaded until a page is requested or the
   * iterator is repaginated.<p>
   *
   * <b>Note:</b> This CollectionPagedIterator keeps all previously loaded items in
   * memory.  In the case of a paging algorithm that needs to operate on a large number
   * of items, your VM will at some point run out of memory.  This implementation
   * of PagedIterator should not be used in the case where the maximum number of items to be paged
   * through is unknown, and whose quantity exceeds a few thousand objects.
   *
   * @param itemsToView Iterator reference to a set of items that need
   * to be divided into pages
   * @param pageSize The number of items visible on a single page
   */
  public CollectionPagedIterator(Iterator itemsToView, int pageSize) {
    
    this.itemsToView = itemsToView;
    // Zero and negative sizes are rejected because the start index is stepped by pageSize and
    // repaginate() takes a remainder by it.
    if (pageSize <= 0) {
      throw new IllegalArgumentException("The page size must be greater than 0");
    } else {
      if (pageSize == Integer.MAX_VALUE) {
        // Then we will be doing some special casing to handle large lists
        this.pageSize = Integer.MAX_VALUE;
        // Integer.MAX_VALUE * 3 would overflow int to a negative capacity, which ArrayList rejects
        // with IllegalArgumentException.
        this.previousItems = new ArrayList();   // Initial capacity of itemVector is probably large,
                                                // .. don't set with a large amount for memory concerns, JVM won't allow it anyway

      } else {
        this.pageSize = pageSize;
        // Room for three pages of items before the buffer has to grow.
        this.previousItems = new ArrayList( pageSize * 3);    // Start with an initial capacity to help save memory if
                                                              // .. possible
      }
    }
  }
  

  /**
   * Indicates whether or not there is another page in the list generator.  If the page reference is currently
   * at the last page, the implementation will look to see if any more items need to be loaded from the source
   * iterator to determine if there actually are more items in the list.
   *
   * @see #nextPage()
   */
  public synchronized boolean hasNextPage() {
    // I have items if I've iterated at least partially through the source array,
    // .. make sure the last item returned by my source iterator is not the last item in the array
    if (this.itemsToView.hasNext()) {
      // Unread source items mean at least one more page, even when nothing is buffered beyond the
      // current page.
      return true;
    }
    // Now try and determine if I've already loaded items into my memory that might indicate whether or not there are more pages
    if ( this.nextPagePreviouslyViewed()) {
      // The source is exhausted, but a page may still lie ahead in the buffer, for example after
      // previousPage() or repaginate().
      return true;
    }
    // I have no more
    return false;
  }
  

  /**
   * Returns a <code>List</code> of sequential items that are contained in the next page
   * under the data being viewed.  The size of the list returned is not
   * guaranteed to be consistent with the page size of this list generator
   * if repaginating is performed.
   * @throws NoSuchElementException No more items are left to be viewed
   * @see #hasNextPage()
   */
  public synchronized List nextPage() throws NoSuchElementException {     
    // Check to see if there is a NextPage
    if (this.hasNextPage() == false) {
      // Thrown before anything is loaded or moved, so the position is unchanged.
      throw new NoSuchElementException("No more items left to view");        
    }
    // Load up my buffer if I haven't already done so
    if (this.nextPagePreviouslyViewed() == false) {
      // Reads at most pageSize items, and fewer if the source runs out, which gives a short last
      // page.
      this.loadItemsFromSourceIterator(this.pageSize);
    }
    // Move up my index to the new page
    if (this.currentPageStartIndex == -1) {
      // Indexes are 1-based, and -1 means no page yet. With pageSize 10, successive calls give
      // starts 1, 11, 21.
      this.currentPageStartIndex = 1;
    } else {
      this.currentPageStartIndex = this.currentPageStartIndex + this.pageSize;
    }
    // Return the subarray that makes up my page
    return this.currentPage();
  }
  

  /**
   * A private method to pull a number of items from my <code>Iterator</code> source and copy
   * those items into my item array I'm maintaining.
   * @param numItemsToGet The number of items to pull from the iterator and append to
   * my <code>previousItems</code> <code>ArrayList</code>
   */
  private synchronized void loadItemsFromSourceIterator(int numItemsToGet) {
    // Stops early when the source runs out, so fewer than numItemsToGet items may be appended.
    for (int i=0; i < numItemsToGet && itemsToView.hasNext(); i++ ) {
      Object nextItem = itemsToView.next();
      this.previousItems.add(nextItem);
    }
  }
  

  /**
   * Return <code>true</code> if there is a page before the current page.
   */
  public synchronized boolean hasPreviousPage() {
    // The start index is 1-based, so any page after the first starts beyond pageSize
    return this.currentPageStartIndex > this.pageSize;
  }
  

  /**
   * Moves the iterator "back" one page and returns the items that make up this
   * page.  The items are taken from the previously loaded items.
   * @throws NoSuchElementException The iterator is at the first page or has not
   * reached a page yet
   */
  public synchronized List previousPage() throws NoSuchElementException {
    if (this.hasPreviousPage() == false) {
      throw new NoSuchElementException("At the beginning of the list.  No previous pages.");
    }
    // From start 21 with pageSize 10, the previous page starts at 11. hasPreviousPage() keeps this
    // from going below 1.
    this.currentPageStartIndex = this.currentPageStartIndex - this.pageSize;
    return this.currentPage();
  }
  

  /**
   * Returns the current page the iterator is pointing to.
   * @throws IllegalStateException Thrown when the CollectionPagedIterator has not yet traversed to the
   * the first page
   */
  public synchronized List currentPage() {
    if (this.currentPageStartIndex == -1) {
      throw new IllegalStateException("The current page is undefined until nextPage() is called");
    }
    // In some cases, the actual page size may not fit the maximum pageSize if we don't have enough items
    // .. left to adequately fill a page, we will "fake" the current page size for this ArrayList subList
    // .. method call
    int currentPageLength = Math.min( this.previousItems.size() - this.currentPageStartIndex + 1,
                                      this.pageSize);
    // With 25 items buffered, pageSize 10 and start 21, the length is min(25 - 21 + 1, 10) = 5,
    // giving subList(20, 25). The result is a view of the buffer, not a copy.
    return this.previousItems.subList( this.currentPageStartIndex - 1,
                                       (this.currentPageStartIndex - 1 + currentPageLength));
  }
  

  /**
   * Returns the starting index of the current page being viewed
   * @return Index of current page start, or -1 if the list generator
   * has not reached the first page
   */
  public synchronized int currentPageStartIndex() {
    return this.currentPageStartIndex;
  }
  

  /**
   * Returns the ending index of the current page being viewed
   * @return Index of current page end, or -1 if the list generator
   * has not reached the first page
   */
  public synchronized int currentPageEndIndex() {
    if (this.currentPageStartIndex == -1) {
      return -1;
    }
    int currentPageLength = Math.min( this.previousItems.size() - this.currentPageStartIndex + 1,
                                      this.pageSize);
    // Uses the same length rule as currentPage(). For the example there, the end index is 21 + 5 -
    // 1 = 25.
    return this.currentPageStartIndex + currentPageLength - 1;
  }
  

  /**
   * Returns the maximum number of items in a page.
   */
  public int pageSize() {
    return this.pageSize;
  }
  

  /**
   * Repaginates the long list into pages of size <code>newPageSize</code>
   * and moves back before the first page.
   * This method preloads items from the <code>Iterator</code> to fill
   * up the last loaded page.
   * @param newPageSize Number of items to be displayed per page
   */
  public synchronized void repaginate(int newPageSize) {
    
    // Accepts the same sizes as the constructor. The position then returns to before the first
    // page, and the buffer is topped up so its last page is full. With 25 buffered items and size
    // 10, 25 % 10 = 5 leaves 5 to read. With 20 buffered, or none, nothing is read.
    if (newPageSize <= 0) {
      throw new IllegalArgumentException("The new page size must be greater than 0");
    } else {
      if (newPageSize == Integer.MAX_VALUE) {
        // Then we will be doing some special casing to handle large lists
        this.pageSize = Integer.MAX_VALUE;
      } else {
        this.pageSize = newPageSize;
      }
    }
    
    // Start us back at the beginning.
    this.currentPageStartIndex = -1;
    
    // Now, preload any items from the iterator that are needed
    if ( this.itemsToView.hasNext() ) {
      // Precompute the number of items needed
      int numItemsNeeded = this.pageSize - (this.previousItems.size() % this.pageSize);
      // If the number of items needed would actually be greater than the
      // .. page size AND there are more items, then we DON'T need to load up the
      // .. ArrayList with items from the iterator, otherwise we do
      if ( numItemsNeeded < this.pageSize ) {
        // Load up the ArrayList with the necessary objects to fill in the empty
        // .. space left in the last page of items
        this.loadItemsFromSourceIterator(numItemsNeeded);
      }
    }
  }
  

  /**
   * Returns true if the next page has been previously viewed.
   */
  private synchronized boolean nextPagePreviouslyViewed() {
    // Before the first page, any buffered item means the first page can be served from the buffer
    // without reading the source.
    if (this.currentPageStartIndex == -1) {
      return (this.previousItems.size() > 0);
    } else {
      // With pageSize 10 and start 11, this is true once at least 21 items are buffered.
      return ((this.previousItems.size() - this.currentPageStartIndex) >= pageSize);
    }
  }

    /**
     * Turns the checked ClassNotFoundException into an error so the lookup can run inside a static
     * field initializer.
     */
    static Class loadClass (String className)
    {
        try
        {
           return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
           throw new NoClassDefFoundError (e.getMessage());
        }
    }
    static Class cachedClass;
/**
 * The class is looked up by name on first use and kept in cachedClass for later lookups.
 */
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator")) : cachedClass,"com.ixrotia.common.listgenerator.implementations");
    
}
