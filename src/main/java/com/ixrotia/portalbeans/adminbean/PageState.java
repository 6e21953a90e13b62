package com.ixrotia.portalbeans.adminbean;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.portalbeans.PortalPageContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds the state of a page for the current request: the site, context and view in use, plus optional pagination,
 * search and sort states. One PageState is stored per request.
 */
public class PageState {
    /**
     * The name of the attribute within a HttpServletRequest that maintains this state object.
     */
    private static final String NAME_FOR_THIS_IN_REQUEST = "epimodpagestate";

    /**
     * The site in context for this session.
     */
    private String siteID;

    /**
     * The context currently being used (portal context generally).
     */
    private String context;

    /**
     * The ID of the portal view in context.
     */
    private String viewID;

    /**
     * The pagination state or null;
     */
    public PaginationState paginationState;

    /**
     * The search state or null;
     */
    public SearchState searchState;

    /**
     * The sort state or null;
     */
    public SortState sortState;

    /**
     * The paged iterator or null;
     */
    public PagedIterator pagedIterator;

    /**
     * Obtains the page state of the current request and updates it for the given bean.
     * 
     * @param pageContext
     * @param bean
     * @param reset
     * @return a reference to a page state object
     * @throws ListGeneratorException
     */
    public static PageState getPageState(PortalPageContext pageContext, AdminBean bean, boolean reset)
            throws ListGeneratorException {
        // All callers in one request share the same state object. The update step always throws
        // UnsupportedOperationException, so this method never returns normally.
        PageState ps = getPageState(pageContext.getSession(), pageContext.getRequest());
        ps.update(pageContext, bean, reset);
        return ps;
    }

    /**
     * Gets the PageState object associated with this request. Creates one if it doesn't exist.
     * 
     * @param session
     * @param request
     * @return a reference to a page state object
     */
    public static PageState getPageState(HttpSession session, HttpServletRequest request) {
        // The state is kept as a request attribute, not in the session, so it lasts for one
        // request only.
        PageState ps = (PageState) request.getAttribute(NAME_FOR_THIS_IN_REQUEST);

        if (ps == null) {
            // Lazily create the state for this request.
            ps = new PageState(session, request);
            // The state is stored before returning, so later calls in the same request reuse this
            // instance and do not read the session again.
            request.setAttribute(NAME_FOR_THIS_IN_REQUEST, ps);
        }

        return ps;
    }

    /**
     * Creates a new PageState.
     * 
     * @param session
     * @param request
     */
    private PageState(HttpSession session, HttpServletRequest request) {
        // Site, context and view are read once, when the request's state is first made, so later
        // session changes in the same request are not seen.
        siteID = SessionUtils.getSiteID(session, request);
        context = StringUtils.getString(SessionUtils.getContext(session, request), "epi_context_system");
        viewID = RequestUtils.getParameter(request, "viewID");

        // A missing view ID falls back to MY_PORTAL_VIEW, which addParameters then leaves out.
        if (StringUtils.isEmpty(viewID)) {
            viewID = "MY_PORTAL_VIEW";
        }
    }

    /**
     * Updating the page state is no longer supported; this method always throws.
     * 
     * @param pageContext
     * @param bean
     * @param reset
     * @throws ListGeneratorException
     */
    private void update(PortalPageContext pageContext, AdminBean bean, boolean reset)
            throws ListGeneratorException {
        throw new UnsupportedOperationException("This framework is no longer used.");
    }

    /**
     * Returns the ID of the site in context.
     * 
     * @return the ID of the site in context
     */
    public String getSiteID() {
        return siteID;
    }

    /**
     * Returns the context currently being used (portal context generally).
     * 
     * @return the context currently being used (portal context generally)
     */
    public String getContext() {
        return context;
    }

    /**
     * Returns the ID of the view in context.
     * 
     * @return the ID of the view in context
     */
    public String getViewID() {
        return viewID;
    }

    /**
     * Adds the parameters of this state to the supplied map. If this method is passed a <code>null</code> map then it
     * will create one to return. Existing entries with the same keys are overwritten.
     * 
     * @param target
     *        The source and destination of parameters to add the result to.
     * @return the same as map, with data added (or a new map with data added if NULL was provided)
     */
    public Map addParameters(Map target) {
        // A null target is replaced by a new map, so the result is never null. Otherwise the
        // caller's map is filled in place and returned.
        if (target == null) {
            target = new HashMap();
        }

        if (siteID != null) {
            target.put("epi_siteUID", siteID);
        }

        if (context != null) {
            target.put("epi_context", context);
        }

        // The default view is left out, matched case-insensitively. Calling equalsIgnoreCase on
        // the constant means a null viewID does not throw here.
        if (!"MY_PORTAL_VIEW".equalsIgnoreCase(viewID)) {
            target.put("viewID", viewID);
        }

        // paginationState
        if (paginationState != null) {
            // Index 1 is the first page, so it is left out. For example, index 26 with count 25
            // writes "26". Count and total are always written, even when they are zero.
            if (paginationState.index > 1) {
                target.put("index", String.valueOf(paginationState.index));
            }
            target.put("epi_page_size", String.valueOf(paginationState.count));
            target.put("total", String.valueOf(paginationState.total));
        }

        if (searchState != null) {
            boolean show = false;
            // An empty query writes nothing, so any earlier value under the same key in target is
            // kept.
            if (!StringUtils.isEmpty(searchState.textQuery)) {
                target.put(FormFields.STD_SEARCH_TEXT, searchState.textQuery);
                show = true;
            }
            if (!StringUtils.isEmpty(searchState.dateQuery)) {
                target.put(FormFields.STD_SEARCH_DATE, searchState.dateQuery);
                show = true;
            }

            // Only true is written, so a false flag leaves any existing "advanced" entry in target
            // untouched.
            if (searchState.advanced) {
                target.put(FormFields.STD_SEARCH_ADV, "true");
            }
        }

        if (sortState != null) {
            // A direction is written only together with a sort field, so a state with an empty
            // field adds neither key.
            if (!StringUtils.isEmpty(sortState.sortBy)) {
                target.put(FormFields.STD_SORT_BY, sortState.sortBy);

                if (sortState.ascending) {
                    target.put(FormFields.STD_SORT_DIRECTION, FormFields.STD_SORT_DIRECTION_ASCENDING);
                } else {
                    target.put(FormFields.STD_SORT_DIRECTION, FormFields.STD_SORT_DIRECTION_DECENDING);
                }
            }
        }

        return target;
    }

    /**
     * An inner object type that maintains the pagination state of the iterator.
     */
    public class PaginationState {
        /**
         * The 1-based index of the first object on the page.
         */
        public int index;

        /**
         * The page size.
         */
        public int count;

        /**
         * The total number of items in the assocciated list.
         */
        public int total;

        /**
         * Creates a new pagination state.
         * 
         * @param index
         * @param count
         * @param total
         */
        public PaginationState(int index, int count, int total) {
            this.index = index;
            this.count = count;
            this.updateSize(total);
        }

        /**
         * Updating the size is no longer supported; this method always throws.
         * 
         * @param newTotal
         */
        public void updateSize(int newTotal) {
            throw new UnsupportedOperationException("This frameowrk is no longer supported.");
        }
    }

    /**
     * An inner object type that maintains the search state as specified by the search controls.
     */
    public class SearchState {
        /**
         * The text portion of the search query, or null if n/a.
         */
        public String textQuery;

        /**
         * The date portion of the search query, or null if n/a.
         */
        public String dateQuery;

        /**
         * Whether the search is an advanced search.
         */
        public boolean advanced;

        /**
         * Creates a new SearchState.
         * 
         * @param textQuery
         * @param dateQuery
         * @param advanced
         */
        public SearchState(String textQuery, String dateQuery, boolean advanced) {
            this.textQuery = textQuery;
            this.dateQuery = dateQuery;
            this.advanced = advanced;
        }
    }

    /**
     * An inner object type that maintains the sort criteria as specified by the sort controls.
     */
    public class SortState {
        /**
         * The name of the field we are sorting by.
         */
        public String sortBy;

        /**
         * The direction flag.
         */
        public boolean ascending;

        /**
         * Constructs a new SortState.
         * 
         * @param sortBy the name of the field we are sorting by
         * @param ascending the direction flag
         */
        public SortState(String sortBy, boolean ascending) {
            this.sortBy = sortBy;
            this.ascending = ascending;
        }
    }
}
