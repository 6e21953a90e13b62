package com.garderen.portal.website.admin.external.display;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.FilterGenerator;
import com.ixrotia.common.listgenerator.filter.FilterGeneratorException;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <code>ListDisplayState</code> is a representation of the display state for a
 * list displayed in the admin interface. This class abstracts basic list
 * management functions such as paging and sorting.
 */

public abstract class ListDisplayState extends DisplayState {
	
	/**
	 * The <code>ListGenerator</code> instance responsible for generating the
	 * list.
	 */
	protected ListGenerator listGenerator;
	
	/**
	 * The <code>SearchFilterGenerator</code> instance responsible for
	 * generating a <code>SearchFilter</code> instance based on search
	 * parameters passed in HTTP requests.
	 */
	protected SearchFilterGenerator searchFilterGenerator;
	
	/**
	 * The <code>SortSpecificationGenerator</code> instance used to generate
	 * a <code>SortSpecification</code> instance based on the defaults and
	 * sort parameters passed in HTTP requests.
	 */
	protected SortSpecificationGenerator sortSpecGenerator;
	
	/**
	 * The <code>FilterGenerator</code> instance used to generate filters
	 * based on the request and response objects
	 */
	protected FilterGenerator filterGenerator;

	/**
	 * The <code>SearchFilter</code> instance active for the list.
	 */
	protected SearchFilter searchFilter;

	/**
	 * The <code>SortSpecification</code> instance active for the list.
	 */
	protected SortSpecification sortSpec;

	/**
	 * The number of items to display on each page. This must be 1 or more.
	 */
	protected int pageSize;

	/**
	 * The <code>PagedIterator</code> instance used to get display pages.
	 */
	protected PagedIterator list;

	/**
	 * The current page of <code>ItemBean</code> instances. If the list is
	 * uninitialized, this will be <code>null</code>.
	 */
	protected List page;

	/**
	 * A <code>List</code> of <code>String</code> instances, each containing
	 * a doItOption.
	 */
	protected List doItOptionsList;

	/**
	 * A flag which is set to <code>true</code> if a reset is needed on the
	 * state of the list.
	 */
	protected boolean resetNeeded;

	/**
	 * A flag which is set to <code>true</code> if the list has items.
	 */
	protected boolean listNotEmpty;

	/**
	 * If this flag is present in the request, it will be interpreted to mean
	 * that the list should display the next page of list items.
	 */
	public static final String PAGE_FORWARD = "_epi_ds_next";

	/**
	 * if this flag is present in the request, it will be interpreted to mean
	 * that the list should display the previous page of list items.
	 */
	public static final String PAGE_BACKWARD = "_epi_ds_prev";

	/**
	 * If this key is present in a request, its value is taken to be the number
	 * of items to display on each page.
	 */
	public static final String PAGE_SIZE = "_epi_ds_size";

	/**
	 * If this flag is present in the request, it will clear the search filter
	 * for the list.
	 */
	public static final String CLEAR_SEARCH = "_epi_ds_clear";

	/**
	 * If this key is present in a request, its value is taken to indicate the
	 * sort order of the list.
	 */
	public static final String SORT_ASCENDING = "_epi_ds_sortasc";

	/**
	 * If this key is present in a request, its value is taken to be the new
	 * sort field for the list.
	 */
	public static final String SORT_FIELD = "_epi_ds_sortfld";

	/**
	 * If this key is present in a request, its value is taken to be the search
	 * keyword for the list.
	 */
	public static final String SEARCH_TERM = "_epi_ds_srchterm";

	/**
	 * If this key is present in a request, its value is taken to be the search
	 * field for the list.
	 */
	public static final String SEARCH_PROPERTY = "_epi_ds_srchprop";

	/**
	 * The value which should be assigned to the name attribute of the <code>
	 * &lt;form&gt;</code> tag for HTML list pages using this display state.
	 */
	public static final String LIST_FORM_NAME = "list_form";

	/**
	 * A prefix for any HTML checkbox form element which will be submitted with
	 * a list form. This prefix should be used to allow easy access to lists of
	 * presentation item checkboxes, for example during doIt() callbacks.
	 */
	public static final String LIST_CELL_PREFIX = "item";

	/**
	 * A name for the "action" widget button on a list form.
	 */
	public static final String LIST_ACTION = "list_action";

	/**
	 * A name for the "delete" command on a list form.
	 */
	public static final String LIST_ACTION_DELETE = "list_action_delete";

	/**
	 * A name for the "export" command on a list form.
	 */
	public static final String LIST_ACTION_EXPORT = "list_action_export";

	/**
	 * A name for the "share" command on a list form.
	 */
	public static final String LIST_ACTION_SHARE = "list_action_share";

	/**
	 * A name for the "duplicate" command on a list form.
	 */
	public static final String LIST_ACTION_DUPLICATE = "list_action_duplicate";

	/**
	 * The <code>Log</code> instance for this class.
	 */
	private static final LogWrapper LOG = new LogWrapper((ListDisplayState.listDisplayStateClass == null ? (ListDisplayState.listDisplayStateClass = loadClass("com.garderen.portal.website.admin.external.display.ListDisplayState")) : ListDisplayState.listDisplayStateClass), "com.garderen.portal.website.admin.external.display");

	/**
	 * Configures the list properties of this <code>ListDisplayState</code>
	 * instance.
	 * 
	 * @param listGenerator
	 *            the <code>ListGenerator</code> instance that fetches object
	 *            collections to send to the client.
	 * @param searchFilterGenerator
	 *            the <code>SearchFilterGenerator</code> instance this list
	 *            will use to generate search filters. If no search filter
	 *            generator is set, attempts to initiate a search will
	 *            generate no action.
	 * @param filterGenerator
	 *            A <code>FilterGenerator</code> instance responsible for
	 *            generating a list of default filters for the list
	 * @param sortSpecGenerator
	 *            the <code>SortSpecificationGenerator</code> instance
	 *            responsible for generating a <code>SortSpecification</code>
	 *            instance based on the default parameters passed in. It will
	 *            also check for any sorting parameters in a <code>
	 *     AdminRequest</code>.
	 * @param initialSortField
	 *            a <code>String</code> instance containing the name of the
	 *            initial sort field for the list.
	 * @param initialSortIsAscending
	 *            <code>true</code> if the the list should start off sorted in
	 *            ascending order, otherwise <code>false</code>.
	 * @param initialPageSize
	 *            the default number of items to display on each page of this
	 *            list. This must be greater than 0.
	 * @exception IllegalArgumentException
	 *                this exception will be thrown if the <code>listGenerator
	 *         </code> or
	 *         <code>sortSpecGenerator</code> parameter is <code>null</code>
	 */
	public void setListProperties(ListGenerator listGenerator, SearchFilterGenerator searchFilterGenerator, FilterGenerator filterGenerator, SortSpecificationGenerator sortSpecGenerator, String initialSortField, boolean initialSortIsAscending, int initialPageSize) {
		// Validate input parameters
		if ((listGenerator == null) || (sortSpecGenerator == null)) {
			throw new IllegalArgumentException("listGenerator and sortSpecGenerator parameters may not be null");
		}

		// Set internal state properties
		this.listGenerator = listGenerator;
		this.searchFilterGenerator = searchFilterGenerator;
		this.sortSpecGenerator = sortSpecGenerator;
		this.filterGenerator = filterGenerator;
		// The sort spec is built immediately, so getSortField and isSortedAscending work before
		// the first update while the list getters do not.
		this.sortSpec = sortSpecGenerator.getSortSpecification(initialSortField, initialSortIsAscending);
		this.pageSize = initialPageSize;
		// Dropping the list and page forces the next updateList to regenerate. Calling this method
		// again therefore discards the current paging position.
		this.list = null;
		this.page = null;

		// Set up the doIt default operations.
		List doItOptions = new LinkedList();
		doItOptions.add(LIST_ACTION_DELETE);
		doItOptions.add(LIST_ACTION_DUPLICATE);
		doItOptions.add(LIST_ACTION_SHARE);
		doItOptions.add(LIST_ACTION_EXPORT);
		this.doItOptionsList = doItOptions;

		// Reset initial state
		this.resetNeeded = false;
	}

	/**
	 * Tests whether the <code>setListProperties()</code> method has been
	 * called or not to dynamically check whether this <code>ListDisplayState
	 * </code>
	 * instance's list properties have been initialized.
	 */
	public boolean areListPropertiesSet() {
		// These are the only two required properties; searchFilterGenerator and filterGenerator
		// may stay null.
		return (this.listGenerator != null) && (this.sortSpecGenerator != null);
	}

	/**
	 * Updates the list based on the parameters in the HTTP request.
	 * <P>
	 * If no list properties have been set for this <code>ListDisplayState
	 * </code>, this method has no effect.
	 * 
	 * @param request
	 *            the <code>AdminRequest</code> instance representing the HTTP
	 *            request.
	 */
	protected void updateList(AdminRequest request, AdminResponse response) throws DisplayException {
		if (areListPropertiesSet()) {
			boolean regenerateList = false;

			// Determine if the list has to be reset.
			if (request.isResetListStateFlagSet() || resetNeeded) {
				this.searchFilter = null;
				this.list = null;
				regenerateList = true;
			}

			if (!regenerateList) {

				// Fetch parameters from the request object
				boolean nextPage = (request.getParameter(PAGE_FORWARD) != null);
				boolean prevPage = (request.getParameter(PAGE_BACKWARD) != null);
				int newPageSize = StringUtils.parseInt(request.getParameter(PAGE_SIZE), this.pageSize);
				String newSortField = request.getParameter(SORT_FIELD);
				String newSearchTerm = request.getParameter(SEARCH_TERM);
				if (newSearchTerm != null) {
					// Trimming before the comparison below means "abc " matches an active "abc"
					// and triggers no new search. A term of only spaces becomes "" and still
					// counts as present.
					newSearchTerm = newSearchTerm.trim();
				}
				String newSearchProperty = request.getParameter(SEARCH_PROPERTY);
				boolean clearSearch = (request.getParameter(CLEAR_SEARCH) != null);
				String newSortAscending = request.getParameter(SORT_ASCENDING);
				// Absent keeps the current direction. Any value other than exactly "false" means
				// ascending, so "FALSE", "no" or an empty value all sort ascending.
				boolean newSortDirectionIsAscending = (newSortAscending == null ? this.sortSpec.isAscendingSort() : !("false").equals(newSortAscending));

				// Security/error checking
				if ((nextPage) && (prevPage)) {
					LOG.warning("updateList: PAGE_FOWARD and PAGE_BACKWARD flag were both in request; ignoring PAGE_BACKWARD flag.");
					prevPage = false;
				}

				// Term and property must come as a pair. With only one present, both are dropped
				// and the existing search filter, if any, stays in place.
				if ((newSearchTerm == null) && (newSearchProperty != null)) {
					LOG.warning("updateList: SEARCH_TERM and SEARCH_PROPERTY must either both be in the request or both be absent from the request. Only SEARCH_PROPERTY was defined in the request. No search will be performed.");
					newSearchProperty = null;
				}

				if ((newSearchTerm != null) && (newSearchProperty == null)) {
					LOG.warning("updateList: SEARCH_TERM and SEARCH_PROPERTY must either both be in the request or both be absent from the request. Only SEARCH_TERM was defined in the request. No search will be performed.");
					newSearchTerm = null;
				}

				// Update item list based on inputs from the Request object
				// Update search filter (if necessary).
				if ((clearSearch) && (this.searchFilter != null)) {
					this.searchFilter = null;
					regenerateList = true;
				}

				// Update sort spec (if necessary).
				if (((this.sortSpec.isAscendingSort()) && (!newSortDirectionIsAscending)) || ((!this.sortSpec.isAscendingSort()) && (newSortDirectionIsAscending))) {
					String sortField = this.sortSpec.getFieldName();
					this.sortSpec = this.sortSpecGenerator.getSortSpecification(sortField, newSortDirectionIsAscending);
					regenerateList = true;
				}

				// This runs after the direction check, so a changed sort field always restarts in
				// ascending order and overrides any SORT_ASCENDING value in the same request.
				// Naming the current field again changes nothing.
				if (newSortField != null) {
					if (!this.sortSpec.getFieldName().equals(newSortField)) {
						boolean sortAscending = true;
						this.sortSpec = this.sortSpecGenerator.getSortSpecification(newSortField, sortAscending);
						regenerateList = true;
					}
				}

				if ((newSearchTerm != null) && (newSearchProperty != null)) {
					// The filter is rebuilt only when the term or property differ. Resubmitting
					// the same search therefore keeps the current list and page instead of
					// returning to page one.
					if ((this.searchFilter == null) || (!this.searchFilter.getSearchTerm().equals(newSearchTerm)) || (!this.searchFilter.getSearchProperty().equals(newSearchProperty))) {
						// Update search filter (if necessary).
						if (this.searchFilterGenerator != null) {
							this.searchFilter = this.searchFilterGenerator.getSearchFilter(newSearchTerm, newSearchProperty);
							regenerateList = true;
						} else {
							ListDisplayState.LOG.warning("ListDisplayState.updateList: a search was requested, but no SearchFilterGenerator has been set for this ListDisplayState.");
						}
					}
				}

				// Update page size (if necessary).
				if ((newPageSize > 0) && (newPageSize != this.pageSize)) {
					this.pageSize = newPageSize;
					regenerateList = true;
				}

				// A list that has not been generated yet must be created.
				if (this.list == null) {
					regenerateList = true;
				}

				// If a new list doesn't have to be generated, turn the page.
				if (!regenerateList) {
					if (nextPage) {
						// Determine if we're already at the end of the list.
						// If not, turn the page.
						if (this.list.hasNextPage()) {
							this.list.nextPage();
							this.page = createItemList(this.list.currentPage(), request, response);
						}
					} else if (prevPage) {
						// Determine if we're already at the start of the list.
						// If not, turn the page back.
						if (this.list.hasPreviousPage()) {
							this.list.previousPage();
							this.page = createItemList(this.list.currentPage(), request, response);
						}
					}
				}
			}

			if (regenerateList) {
				Collection sortSpecs = new HashSet();
				sortSpecs.add(this.sortSpec);

				// This is a HashSet, so filters equal to one another collapse into one. The search
				// filter is added after the generated ones.
				Collection allFilters = new HashSet();

				// First get extra filters.
				if (this.filterGenerator != null) {
					try {
						allFilters.addAll(this.filterGenerator.getFilters(request, response));
					} catch (FilterGeneratorException fge) {
						throw new DisplayException("ListDisplayState.updateList: Unable to get filter collection from filterGenerator.", fge);
					}
				}

				if (this.searchFilter != null) {
					allFilters.add(this.searchFilter);
				}

				try {
					// Generate a new list.
					this.list = this.listGenerator.getList(sortSpecs, allFilters, this.pageSize);

					// Fetch the first page of the new list.
					if (this.list.hasNextPage()) {
						this.page = createItemList(this.list.nextPage(), request, response);
					} else {
						this.page = new ArrayList(0);
					}

					// Cleared only after the new list and its first page were built. If getList
					// throws, resetNeeded stays set and the next update tries the reset again.
					this.resetNeeded = false;
				} catch (ListGeneratorException lge) {
					throw new DisplayException("ListDisplayState.updateList: Unable to update list based on new request parameters.", lge);
				}
			}

			// Reflects only the current page, not the whole list. An empty first page makes it
			// false.
			this.listNotEmpty = (this.page.size() > 0);
		}
	}

	/**
	 * Independently updates the list and other portions of the display state.
	 * Non-list sub-classes need only override update(). List based sub-classes
	 * usually need only override updateState().
	 */
	public final void update(AdminRequest request, AdminResponse response) throws DisplayException {
		// updateState runs first so a subclass can change state, such as calling
		// setResetListStateFlag, that updateList then acts on within the same request.
		updateState(request, response);
		updateList(request, response);
	}

	public void updateState(AdminRequest request, AdminResponse response) throws DisplayException {
	}

	/**
	 * Creates an <code>ItemBean</code> instance for a presentation object.
	 * There is one <code>ItemBean</code> instance for every object the
	 * requesting user can view in a list.
	 * <P>
	 * This method must be implemented by subclasses according to the specific
	 * type of presentation object used for lists in the administration UI.
	 * 
	 * @param request
	 *            the <code>AdminRequest</code> instance representing the HTTP
	 *            request.
	 * @return a newly allocated <code>ItemBean</code> instance. It is
	 *         guaranteed not to be <code>null</code>.
	 */

	public abstract ItemBean createItemBean(Object listItem, AdminRequest request, AdminResponse response);

	/**
	 * Creates a list of <code>ItemBean</code> instances from a list of
	 * presentation objects.
	 * 
	 * @param listItems
	 *            a <code>List</code> instance which may not be <code>null</code>
	 *            , but may be an empty list. This list is any collection of
	 *            presentation objects for which list items are desired.
	 * @return a newly allocated <code>List</code> instance. It is guaranteed
	 *         not to be <code>null</code>, but client classes should be aware
	 *         that it may be empty, depending on the set of objects to which
	 *         the requesting user has access.
	 */
	protected List createItemList(List listItems, AdminRequest request, AdminResponse response) {
		// Produces one bean per item in the same order; an empty input gives an empty list.
		ArrayList result = new ArrayList(listItems.size());

		for (Iterator i = listItems.iterator(); i.hasNext();) {
			Object currentListItem = i.next();
			result.add(createItemBean(currentListItem, request, response));
		}

		return result;
	}

	/**
	 * Returns a <code>List</code> instance containing the items in a list
	 * which should currently be presented to the client.
	 * 
	 * @return a <code>List</code> instance containing <code>ItemBean</code>
	 *         instances. This list will always contain less than or equal to
	 *         the list's page size number of <code>ItemBean</code> instances.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public List getList() {
		// Stays null until the first updateList that regenerates the list, even after
		// setListProperties.
		if (this.page == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.page;
	}

	/**
	 * Returns the start index of the current page of the list.
	 * 
	 * @return an <code>int</code> containing the index of the start of
	 *         the current page of items.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public int getStartIndex() {
		// These getters check the list rather than the page; both are first set by the same
		// regeneration.
		if (this.list == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.list.currentPageStartIndex();
	}

	/**
	 * Returns the end index of the current page of the list.
	 * 
	 * @return an <code>int</code> containing the index of the end of
	 *         the current page of items.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public int getEndIndex() {
		if (this.list == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.list.currentPageEndIndex();
	}

	/**
	 * Returns the number of objects in this list that will be displayed on each
	 * page.
	 * 
	 * @return an <code>int</code> containing the size of a page of <code>
	 *         ItemBean</code> instances.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public int getPageSize() {
		if (this.list == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		// Reports the size the current list was generated with, taken from the iterator.
		return this.list.pageSize();
	}

	/**
	 * Tells whether there is another page of results to display.
	 * 
	 * @return <code>true</code> if the list has more results, otherwise <code>
	 *         false</code>.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public boolean hasNext() {
		if (this.list == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.list.hasNextPage();
	}

	/**
	 * Tells whether there is a previous page of results to display.
	 * 
	 * @return <code>true</code> if the list has previous results, otherwise
	 *         <code>
	 *         false</code>.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public boolean hasPrevious() {
		if (this.list == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.list.hasPreviousPage();
	}

	/**
	 * Returns the name of the field this list is currently sorted by.
	 * 
	 * @return a <code>String</code> instance containing the sort field.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public String getSortField() {
		if (this.sortSpec == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.sortSpec.getFieldName();
	}

	/**
	 * Tells whether the list items are sorted in ascending order according to
	 * their sort field.
	 * 
	 * @return <code>true</code> if items are sorted in ascending order,
	 *         otherwise <code>false</code>.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public boolean isSortedAscending() {
		if (this.sortSpec == null) {
			throw new IllegalStateException("ListDisplayState.getList: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.sortSpec.isAscendingSort();
	}

	/**
	 * Returns the search term that is currently being used to restrict the
	 * list.
	 * 
	 * @return a <code>String</code> instance containing the current search
	 *         term, or <code>null</code> if there is no search filter on the
	 *         list.
	 */
	public String getSearchTerm() {
		String searchTerm = null;

		if (this.searchFilter != null) {
			searchTerm = this.searchFilter.getSearchTerm();
		}

		return searchTerm;
	}

	/**
	 * Returns the object property that is currently being searched on to filter
	 * the list.
	 * 
	 * @return a <code>String</code> instance containing the current search
	 *         property, or <code>null</code> if there is no search filter on
	 *         the list.
	 */
	public String getSearchProperty() {
		String searchProperty = null;

		if (this.searchFilter != null) {
			searchProperty = this.searchFilter.getSearchProperty();
		}

		return searchProperty;
	}

	/**
	 * Returns a <code>List</code> of <code>String</code> instances, each
	 * containing a doItOption.
	 */
	public List getDoItOptionsList() {
		return this.doItOptionsList;
	}

	/**
	 * Sets the list of doItOptions to the passed list.
	 */
	public void setDoItOptionsList(List doItOptionsList) {
		// Stores the given reference as is. A later setListProperties call replaces it with the
		// defaults.
		this.doItOptionsList = doItOptionsList;
	}

	/**
	 * Sets the <CODE>resetNeeded</CODE> flag to <code>true</code> so that the
	 * state of the list gets reset in the next call to <code>updateList</code>.
	 */
	public void setResetListStateFlag() {
		// The reset takes effect at the next updateList and drops the search filter as well as the
		// paging position.
		this.resetNeeded = true;
	}

	/**
	 * Tells if this list contains or not any items.
	 * 
	 * @return a <code>boolean</code> set to <code>true</code> when the list
	 *         contains at least one item.
	 * @exception IllegalStateException
	 *                this exception will be thrown if <code>this</code> <code>
	 *         ListDisplayState</code>
	 *         object has not been initialized with a <code>setListProperties()
	 *         </code>
	 *         call.
	 */
	public boolean isListNotEmpty() {
		if (this.list == null) {
			throw new IllegalStateException("ListDisplayState.isListNotEmpty: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}

		return this.listNotEmpty;
	}

	/**
	 * Reset the item beans after a change to the current list.
	 */
	public void resetItemBeans(AdminRequest request, AdminResponse response) {
		if (this.list == null) {
			throw new IllegalStateException("ListDisplayState.resetItemBeans: it is illegal to call this method on a ListDisplayState object with uninitialized list properties (call setListProperties() and update() first)");
		}
		
		// Update the current ItemBean list since the current Collection of objects
		// may have changed due to an action.
		if (this.list.currentPageStartIndex() > 0) {
			this.page = createItemList(this.list.currentPage(), request, response);
		} else {
			this.page = new ArrayList(0);
		}
	}

	/**
	 * Holds the Class object for LOG, filled on first use by the LOG initializer through
	 * loadClass.
	 */
	static Class listDisplayStateClass;

	/**
	 * Loads the class using a forName call.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is turned into an Error so the failure can surface from the
			// static initializer.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
