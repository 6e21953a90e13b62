/*
 * Builds a Verity query string from the criteria set on it and runs the query through the engine's
 * VSearch, then wraps, optionally folder-filters and pages the hits. Callers first call
 * addCollection at least once and any of the setters (filters, fields, dates, protocol, sort,
 * page, path). Then they call execute, which reads all that state. execute asks generateQuery for
 * the query text, which joins the filter and field Pair lists via generateSubQueryFromList and
 * appendTermToSubQuery. A non-empty native query replaces every other criterion.
 */
package com.ixrotia.indexing.verity;

import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.SearchResultSet;
import com.verity.search.CollFields;
import com.verity.search.Document;
import com.verity.search.Result;
import com.verity.search.VSearch;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VerityCMQuery implements SearchQuery {

	private static final LogWrapper LOG = new LogWrapper(VerityCMQuery.class, "com.ixrotia.indexing.verity"); 
    /**
     * Collections added by addCollection; execute registers each with VSearch, but only the last
     * one iterated is used to wrap the result documents and to read native field names.
     */
    private List searchCollections = new ArrayList();
    /**
     * One-based page number; zero or less (the default) makes execute return every hit unpaged.
     */
    private int pageOffset;
    private int pageResultSize;
    private SearchContext context;
    /**
     * Any value other than the title and date sort constants falls through to sorting by score in
     * execute.
     */
    private int sortBy = 0;
    private int sortCriteria;
    /**
     * Pair entries from setFilter and setPath; generateQuery emits these before the entries in
     * fields.
     */
    private List filters = new ArrayList();
    private List fields = new ArrayList();
    private int protocol;
    private int modifier;
    private Date startDate;
    private Date endDate;
    private Date startIndexedDate;
    private Date endIndexedDate;
    private boolean useExtractionFields = false;
    private VerityCMEngine engine;
    public static final int PAGE_RESULT_SIZE = 25;
    public static final int PAGE_OFFSET = 1;
    private static String AND = " AND ";
    private static String OR = " OR ";
    private static String NOT = " <NOT> ";
    /**
     * Folder set by setPath; when non-empty and not recursive, execute drops hits lying deeper
     * than one level below it.
     */
    private String path;
    private boolean isRecursive;
    private String nativeSearchQuery;

    VerityCMQuery(VerityCMEngine searchEngine) {
        engine = searchEngine;
    }

    /**
     * Sizes the VSearch window to the engine's maximum document count starting at zero, so every
     * hit up to that cap is fetched and paging is done in memory afterwards.
     */
    public SearchResultSet execute() throws SearchException {
        if (searchCollections.size() == 0) {
            throw new IndexingException("No collections to search against, one or more must be set with addCollection()");
        }

        VSearch vsearch = engine.getVSearch();

        SearchCollection searchColl = null;
        for (Iterator iter = searchCollections.iterator(); iter.hasNext(); vsearch.addCollection(searchColl.getName())) {
            searchColl = (SearchCollection) iter.next();
        }

        // Title sorts ascending unless descending is asked for, while date and score sort
        // descending unless ascending is asked for.
        if (sortBy == SORT_BY_TITLE) {
            vsearch.setSortSpec("Title " + (sortCriteria == SORT_ORDER_DESCENDING ? "desc" : "asc"));
        } else if (sortBy == SORT_BY_DATE) {
            vsearch.setSortSpec("Date " + (sortCriteria == SORT_ORDER_ASCENDING ? "asc" : "desc"));
        } else {
            vsearch.setSortSpec("Score " + (sortCriteria == SORT_ORDER_ASCENDING ? "asc" : "desc"));
        }
        vsearch.setMaxDocCount(engine.getMaxDocResults());
        vsearch.setDocsStart(0);
        vsearch.setDocsCount(engine.getMaxDocResults());

        String query = generateQuery();

        vsearch.setQueryText(query);

        LOG.debug("[Indexing] VerityCMQuery.execute(): query=" + query);
        vsearch.setDateFormat("${yyyy}/${mm}/${dd} ${hh24}:${mi}:${ss}");

        // searchColl holds the last collection from the loop above; it is needed below both for
        // native field names and for wrapping each document.
        if (searchColl == null) {
            throw new IndexingException("No collections to search against, one or more must be set with addCollection()");
        }

        // Add the fields to return; the query text is already set
        if (useExtractionFields) {
            // In extraction mode, every field of the native collection whose name starts with
            // filter. or custom. is requested, on top of the fixed fields.
            CollFields nativeFields = ((VerityCMCollection) searchColl).getNativeCollection().getFieldNames();
            Iterator iter = nativeFields.iterator();
            while (iter.hasNext()) {
                String field = iter.next().toString();
                if (field.startsWith("filter.") || field.startsWith("custom.")) {
                    vsearch.addField(field);
                }
            }

            // fixed fields
            vsearch.addField("Title");
            vsearch.addField("Subject");
            vsearch.addField("Snippet");
            vsearch.addField("Score");
            vsearch.addField("Date");
            vsearch.addField("MIME-Type");
            vsearch.addField("Keywords");
            vsearch.addField("VdkVgwKey");
            vsearch.addField("custom.indexed_date");
            vsearch.addField("Created");
            vsearch.addField("Author");
            vsearch.addField("VDKSUMMARY");
            vsearch.addField("URL");
        } else {
            // fixed fields
            vsearch.addField("Title");
            vsearch.addField("Snippet");
            vsearch.addField("Score");
            vsearch.addField("Date");
            vsearch.addField("Author");
            vsearch.addField("VDKSUMMARY");
            vsearch.addField("URL");

            // fixed filters
            vsearch.addField("filter.indexID");
            vsearch.addField("filter.system");
            vsearch.addField("filter.subsystem");
            vsearch.addField("filter.path");
        }

        List list = null;

        try {
            Result results = vsearch.getResult();
            list = results.documents();
        } catch(RuntimeException rt) {
            throw new IndexingException(rt.getMessage());
        }

        List tempList = new ArrayList(list.size());
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            tempList.add(new VerityCMDocument((Document) iter.next(), engine, (VerityCMCollection) searchColl));
        }
        list = tempList;

        // The query's filter.path prefix match also returns documents in deeper folders, so
        // non-recursive searches trim them here after the fetch.
        if (!StringUtils.isEmpty(path) && !isRecursive) {
            list = filterOutSubFolders(list);
        }
        // The total passed to the result set is the size before paging, so callers can count
        // pages.
        int listSize = list.size();

        if (pageOffset <= 0) {
            return new VerityCMResultSet(list, listSize, engine);
        } else {
            // A non-positive page size is replaced by 25 and stored back into the field, so it
            // persists for later executes.
            if (pageResultSize <= 0) {
                pageResultSize = 25;
            }
            // Example: page 3 of 25 over 60 hits gives start 50, end 75 clamped to 60, so
            // subList(50, 60); a page past the end yields an empty sublist.
            int startPoint = (pageOffset - 1) * pageResultSize;
            startPoint = (startPoint > listSize ? listSize : startPoint);
            int endPoint = pageOffset * pageResultSize;
            endPoint = (endPoint > listSize ? listSize : endPoint);

            return new VerityCMResultSet(list.subList(startPoint, endPoint), listSize, engine);
        }
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public boolean supportsSortBy(int sortBy) {
        if ((sortBy != SORT_BY_DATE) && (sortBy != SORT_BY_RELEVANCE)
                && (sortBy != SORT_BY_TITLE)) {
            return false;
        }
        return true;
    }

    public void setSortOrder(int sortOrder) {
        sortCriteria = sortOrder;
    }

    public boolean supportsNativeQuery() {
        return true;
    }

    public boolean supportsSortOrderControl() {
        return true;
    }

    public void setLastModifiedDateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Sets only the start bound; any end date set earlier by setLastModifiedDateRange stays in
     * effect.
     */
    public void setLastModifiedDateSince(Date dateSince) {
        startDate = dateSince;
    }

    public void addCollection(SearchCollection collection) throws SearchException {
        searchCollections.add(collection);
    }

    public void setSearchContext(SearchContext context) {
        this.context = context;
    }

    public boolean supportsIndexedDateRange() {
        return true;
    }

    public void setIndexedDateRange(Date startDate, Date endDate) {
        startIndexedDate = startDate;
        endIndexedDate = endDate;
    }

    public boolean isSearchTermValid(String term) {
        return true;
    }

    public void setProtocols(int protocol, int modifier) throws SearchException {
        this.protocol = protocol;
        this.modifier = modifier;
    }

    public boolean canSearchProtocol() {
        return true;
    }

    public void setResultsPerPage(int pageSize) {
        pageResultSize = pageSize;
    }

    public void setPage(int page) {
        pageOffset = page;
    }

    /**
     * String values are always quoted, so they match as literal phrases in the generated query;
     * other values such as Dates are kept and converted in generateSubQueryFromList.
     */
    public void setFilter(String name, Object value, int operator) {
        Object obj;
        if(value instanceof String) {
            obj = quoteValue((String) value);
        } else {
            obj = value;
        }
        filters.add(new Pair(name, obj, operator));
    }

    /**
     * Wraps the value in double quotes and escapes each double quote or backslash with a
     * backslash, e.g. a"b becomes "a\"b".
     */
    private static String quoteValue(String value) {
        StringBuffer buf = new StringBuffer(value.length() + 2);
        buf.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                buf.append('\\');
            }
            buf.append(c);
        }
        buf.append('"');
        return buf.toString();
    }

    /**
     * A non-empty native query makes generateQuery return it verbatim, ignoring filters, fields,
     * dates and protocol.
     */
    public void addNativeQuery(String query) {
        nativeSearchQuery = query;
    }

    public void addField(String name, Object value, int operator) {
        Object obj;
        if(value instanceof String) {
           // A body value of * is left unquoted so it reaches the query as a bare wildcard rather
           // than a quoted literal.
           if(name.equals("body") && value.equals("*")) {
                obj = value;
           } else {
               obj = quoteValue((String) value);
           }
        } else {
           obj = value;
        }
        fields.add(new Pair(name, obj, operator));
    }

    /**
     * Appends the clauses in a fixed order (filters, fields, modified dates, indexed dates,
     * protocol), joining each with AND only when something precedes it; with no criteria the
     * result is an empty string.
     */
    private String generateQuery() {
        StringBuffer buf = new StringBuffer();

        if(!StringUtils.isEmpty(nativeSearchQuery)) {
            return nativeSearchQuery;
        }

        // support metadata filter first
        if(filters.size() > 0) {
            buf.append(generateSubQueryFromList(filters));
        }

        // rest of fields
        if(fields.size() > 0) {
            if(buf.length() > 0) buf.append(AND);
            buf.append(generateSubQueryFromList(fields));
        }

        // date range
        if(startDate != null) {
            if(buf.length() > 0) buf.append(AND);
            buf.append("Date>=" + Constants.dateToString(startDate));
        }

        if(endDate != null) {
            if(buf.length() > 0) buf.append(AND);
            buf.append("Date<=" + Constants.dateToString(endDate));
        }

        // index date range
        if(startIndexedDate != null) {
            if(buf.length() > 0) buf.append(AND);
            buf.append("custom.indexed_date>=" + Constants.dateToString(startIndexedDate));
        }

        if(endIndexedDate != null) {
            if(buf.length() > 0) buf.append(AND);
            buf.append("custom.indexed_date<=" + Constants.dateToString(endIndexedDate));
        }

        // protocol range
        if(protocol == PROTOCOL_FILE) {
            if(modifier == MODIFIER_REQUIRED) {
                if(buf.length() > 0) buf.append(AND);
                buf.append("<NOT>(URL <STARTS> http:// OR URL <STARTS> https://)");
            } else if(modifier == MODIFIER_EXCLUDED) {
                if(buf.length() > 0) buf.append(AND);
                buf.append("(URL <STARTS> http:// OR URL <STARTS> https://)");
            }
        }

        if(protocol == PROTOCOL_HTTP) {
            if(modifier == MODIFIER_REQUIRED) {
                if(buf.length() > 0) buf.append(AND);
                buf.append("URL <STARTS> http://");
            } else if(modifier == MODIFIER_EXCLUDED) {
                if(buf.length() > 0) buf.append(AND);
                buf.append("<NOT> URL <STARTS> http://");
            }
        }

        if(protocol == PROTOCOL_HTTPS) {
            if(modifier == MODIFIER_REQUIRED) {
                if(buf.length() > 0) buf.append(AND);
                buf.append("URL <STARTS> https://");
            } else if(modifier == MODIFIER_EXCLUDED) {
                if(buf.length() > 0) buf.append(AND);
                buf.append("<NOT> URL <STARTS> https://");
            }
        }

        return buf.toString();
    }

    /**
     * Entries whose operator is required or excluded are ANDed in list order, with excluded terms
     * wrapped as ( <NOT> term). Every other operator is ORed into a separate group that is
     * appended last in parentheses. For example, required title "x" plus optional author "y" and
     * keywords "z" gives Title<CONTAINS>"x" AND (Author<CONTAINS>"y" OR Keywords<CONTAINS>"z").
     */
    private String generateSubQueryFromList(List list) {
        StringBuffer buf = new StringBuffer();
        StringBuffer buf_ORs = new StringBuffer();
        int numOfORs = 0;

        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Pair pair = (Pair) iter.next();
            int oper = pair.getOperator();
            String field = pair.getName();
            String value = null;
            Object obj = pair.getValue();
            // Date values go through Constants.dateToString, and every other value goes through
            // toString; a null value would fail here.
            if(obj instanceof Date) {
                value = Constants.dateToString((Date)obj);
            } else {
                value = obj.toString();
            }

            // "AND" and "AND NOT"
            if(oper == MODIFIER_REQUIRED || oper == MODIFIER_EXCLUDED) {
                if(buf.length() > 0) buf.append(AND);
                if(oper == MODIFIER_EXCLUDED) {
                    buf.append("(");
                    buf.append(NOT);
                }
                buf = appendTermToSubQuery(field, value, buf);
                if(oper == MODIFIER_EXCLUDED) {
                    buf.append(")");
                }

            } else { // "OR"
                if(buf_ORs.length() > 0) buf_ORs.append(OR);

                buf_ORs = appendTermToSubQuery(field, value, buf_ORs);
                numOfORs++;
            }
        }

        if(buf.length() > 0){
            if(numOfORs > 0) {
                if(buf.length() > 0) buf.append(AND);

                buf.append("(");
                buf.append(buf_ORs);
                buf.append(")");
            }
        } else {
            if(numOfORs > 0) {
                buf.append("(");
                buf.append(buf_ORs);
                buf.append(")");
            }
        }
        return buf.toString();
    }

    /**
     * Maps logical field names to Verity fields and operators; body is appended as plain text, and
     * any unrecognised name is searched as custom.<name>.
     */
    private StringBuffer appendTermToSubQuery(String term, String value, StringBuffer buf) {
        if (term.equals("body")) {
            buf.append(value);
        } else if (term.equals("keywords")) {
            buf.append("Keywords<CONTAINS>" + value);
        } else if (term.equals("author")) {
            buf.append("Author<CONTAINS>" + value);
        } else if (term.equals("summary")) {
            // A summary term matches either the Snippet or the VDKSUMMARY field, grouped so that
            // it stays a single operand.
            buf.append("(");
            buf.append("Snippet<CONTAINS>" + value);
            buf.append(OR);
            buf.append("VDKSUMMARY<CONTAINS>" + value);
            buf.append(")");
        } else if (term.equals("title")) {
            buf.append("Title<CONTAINS>" + value);
        } else if (term.startsWith("filter.")) {
            // Permissions use CONTAINS, path uses STARTS so that a folder matches all its
            // descendants, and every other filter uses exact equality.
            if(term.equals("filter.permissions")) {
                buf.append(term + "<CONTAINS>" + value);
            } else if(term.equals("filter.path")) {
                buf.append(term + "<STARTS>" + value);
            } else {
                buf.append(term + "=" + value);
            }
        } else if (term.equals("date_created")) {
            buf.append("Created<CONTAINS>" + value);
        } else if (term.equals("subject")) {
            buf.append("Subject<CONTAINS>" + value);
        } else if (term.equals("vign_cam_file_info_mimetype")) {
            buf.append("MIME-Type<CONTAINS>" + value);
        } else {
            buf.append("custom." + term + "<CONTAINS>" + value);
        }
        return buf;
    }

    /**
     * Only called when isRecursive is false, so the early empty return is never taken from
     * execute. The remainder after the path prefix must contain no slash, end at its first slash,
     * or contain no further slash after the first. For example, remainders doc and b/doc are kept
     * but /b/doc is dropped. Documents whose path does not start with the folder are dropped too.
     */
    private List filterOutSubFolders(List docs) {

        List tempList = new ArrayList(docs.size());
        if(isRecursive) {
            return tempList;
        }

        for(Iterator iter = docs.iterator(); iter.hasNext(); ) {
            VerityCMDocument doc = (VerityCMDocument) iter.next();
            String docPath = (String) doc.getFilter("filter.path");
            docPath = ContentUtils.normalizePath(docPath, true);
            // The normalized folder is written back into the path field on every iteration, so it
            // stays normalized after execute.
            path = ContentUtils.normalizePath(path, true);

            if(docPath.startsWith(path)) {
                String subString = docPath.substring(path.length(), docPath.length());
                int start = subString.indexOf("/");
                boolean noSubFolder = false;
                if(start < 0) {
                    noSubFolder = true;
                } else {
                    if( (start+1) == subString.length() ) {
                        noSubFolder = true;
                    } else {
                        subString = subString.substring((start+1), subString.length());
                        start = subString.indexOf("/");
                        if(start < 0) noSubFolder = true;
                    }
                }
                if(noSubFolder) {
                    tempList.add(doc);
                }
            }
        }
        return tempList;
    }

    /**
     * Besides recording the folder, this adds a filter.path filter, which appendTermToSubQuery
     * turns into a STARTS prefix clause.
     */
    public void setPath(String path, boolean isRecursive) {
        this.path = path;
        this.isRecursive = isRecursive;
        setFilter("filter.path", path, 0);
    }

    public void useExtractionFields(boolean use) {
        useExtractionFields = use;
    }

    /**
     * Holds one criterion: the field name, its already-quoted or raw value, and the operator that
     * generateSubQueryFromList uses to choose AND, AND NOT or OR.
     */
    private class Pair {

        private String name;
        private Object value;
        private int operator;

        public Pair(String name, Object value, int operator) {
            this.name = name;
            this.value = value;
            this.operator = operator;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public int getOperator() {
            return operator;
        }
    }
}
