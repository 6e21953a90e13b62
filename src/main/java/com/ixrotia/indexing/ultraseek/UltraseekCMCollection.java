/*
 * Adapts one Ultraseek indexer collection to the IndexCollection interface. parse sends a URL
 * through the IndexerAdmin and maps the resulting IndexerDocument onto a GenericIndexEntry; index
 * goes the other way, building an UltraseekCMDocument from the entry and inserting its native
 * document; delete removes a document by its link. The IndexerAdmin is looked up once, in the
 * constructor, and shared by all three operations, each of which throws IndexingException when
 * that lookup failed. Field names carry a trailing colon on the Ultraseek side, which is stripped
 * when reading and added back when writing.
 */
package com.ixrotia.indexing.ultraseek;

import com.ixrotia.common.StringUtils;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.indexing.IndexCollection;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.generic.GenericIndexEntry;
import com.ultraseek.xpa.search.SearchCollection;
import com.ultraseek.xpa.server.IndexerAdmin;
import com.ultraseek.xpa.server.IndexerCollection;
import com.ultraseek.xpa.server.IndexerDocument;
import com.ultraseek.xpa.server.IndexerText;
import com.garderen.portal.log.LogWrapper;

import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UltraseekCMCollection implements IndexCollection {
    private static final LogWrapper LOG = new LogWrapper(UltraseekCMCollection.class, "com.ixrotia.indexing.ultraseek");

    /**
     * Engine that created this collection; it supplies the native search engine, debug and merge
     * switches and the extraction property list.
     */
    private UltraseekCMEngine engine;

    /**
     * Stays null when the native collection is missing or is not an IndexerCollection; parse,
     * index and delete check it first.
     */
    private IndexerAdmin indexerAdmin;

    private String collId;

    private String collName;

    /**
     * The cast throws ClassCastException unless the engine is an UltraseekCMEngine. engine and
     * collId must be assigned before getNativeCollection runs, because that method reads both.
     */
    UltraseekCMCollection(String internalName, String externalName, SearchEngine searchEngine) {
        this.engine = (UltraseekCMEngine) searchEngine;
        this.collId = internalName;
        this.collName = externalName;
        SearchCollection searchCollection = getNativeCollection();
        if (searchCollection != null && searchCollection instanceof IndexerCollection) {
            this.indexerAdmin = this.engine.getIndexerAdminView((IndexerCollection) searchCollection);
        } else {
            LOG.error("UltraseekCMCollection: Unable to retrieve an Ultraseek IndexerAdmin");
            this.indexerAdmin = null;
        }
        LOG.debug("UltraseekCMCollection: internalName(" + internalName + ") externalName(" + externalName + ")");
    }

    /**
     * Looks the collection up by its internal id rather than its display name; any failure is
     * logged and turned into null, which the constructor treats as having no IndexerAdmin.
     */
    protected SearchCollection getNativeCollection() {
        try {
            return this.engine.getNativeSearchEngine().getSearchCollection(this.collId);
        } catch (Exception e) {
            LOG.error("UltraseekCMCollection.getNativeCollection: can't get native collection");
            return null;
        }
    }

    public String getID() {
        return this.collId;
    }

    public String getName() {
        return this.collName;
    }

    /**
     * No separate description is kept, so the external name serves as both name and description.
     */
    public String getDescription() {
        return this.collName;
    }

    public SearchEngine getEngine() {
        return this.engine;
    }

    /**
     * A null URL, or a URL the engine says it cannot handle, yields null rather than an exception;
     * only a missing IndexerAdmin is reported by throwing.
     */
    public IndexEntry parse(URL url) throws IndexingException {
        if (url == null)
            return null;
        if (this.indexerAdmin == null)
            throw new IndexingException("Ultraseek IndexerAdmin not found");
        String urlString = url.toExternalForm();
        LOG.debug("UltraseekCMCollection.parse: url(" + urlString + ")");
        if (this.engine.skipDocument(urlString)) {
            LOG.debug("UltraseekCMCollection.parse: won't be able to parse url(" + urlString + "), skip parsing");
            return null;
        }
        try {
            // Replaces a pipe at index 7 with a colon, so file:/C|/docs/a.txt becomes
            // file:/C:/docs/a.txt before parsing. Any exception here or during parsing is caught
            // below and turned into a null result.
            if (urlString.startsWith("file:/") && urlString.charAt(7) == '|') {
                char[] a = urlString.toCharArray();
                a[7] = ':';
                urlString = new String(a);
                url = new URL(urlString);
            }
            IndexerDocument indexerDocument = this.indexerAdmin.parse(url);
            LOG.debug("UltraseekCMCollection.parse: parsed url(" + urlString + ")");
            if (this.engine.getDebug())
                debugDocument(indexerDocument, "UltraseekCMCollection.parse");
            return getGenericIndexEntry(indexerDocument);
        } catch (Exception e) {
            LOG.debug("UltraseekCMCollection.parse: unable to parse url(" + urlString + ") error(" + e.getMessage() + ")");
            return null;
        }
    }

    /**
     * Copies the standard document properties first and then walks the text fields, which can fill
     * in author, title or summary only where the standard properties left them empty.
     */
    private GenericIndexEntry getGenericIndexEntry(IndexerDocument indexerDocument) {
        GenericIndexEntry entry = new GenericIndexEntry();
        entry.setAuthor(indexerDocument.getPublisher());
        entry.setTitle(indexerDocument.getTitle());
        entry.setSummary(indexerDocument.getDescription());
        entry.setLink(indexerDocument.getURL());
        entry.setDateLastModified(indexerDocument.getDate());
        entry.setKeywords((List) indexerDocument.getTerms());
        entry.setDocumentSize(indexerDocument.getSize());
        entry.setLocale(indexerDocument.getLocale());
        entry.setFlags(indexerDocument.getFlags());
        // Extra values are copied unchanged as extra fields, before any text field is considered.
        Map extras = indexerDocument.getExtra();
        Iterator iter = extras.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) extras.get(key);
            LOG.debug("UltraseekCMCollection.getGenericIndexEntry: setting extra key(" + key + ") value(" + value + ")");
            entry.setExtraField(key, value);
        }
        Collection terms = indexerDocument.getText();
        iter = terms.iterator();
        while (iter.hasNext()) {
            IndexerText it = (IndexerText) iter.next();
            String key = it.getField();
            String value = it.getText();
            // Text without a field name is ignored entirely, so it never reaches setFilter.
            if (key == null)
                continue;
            String keyShort = key;
            // The colon is dropped only when the first colon is also the last character: "author:"
            // becomes "author", while "a:b:" stays as it is because its first colon sits at index
            // 1.
            int idx = key.indexOf(':');
            if (idx != -1 && idx == key.length() - 1)
                keyShort = key.substring(0, key.length() - 1);
            if (StringUtils.isEmpty(value)) {
                LOG.debug("UltraseekCMCollection.getGenericIndexEntry: skipping filter key(" + keyShort + ") value(" + value + ")");
                continue;
            }
            String msg = "UltraseekCMCollection.getGenericIndexEntry: setting filter key(" + keyShort + ") value(";
            // An empty field name with a value longer than 100 characters is treated as body text
            // and left out of the log; the value itself is still stored as a filter.
            if (StringUtils.isEmpty(keyShort) && value.length() > 100) {
                msg = msg + "SKIP DOCUMENT TEXT, TOO LONG)";
            } else {
                msg = msg + value + ")";
            }
            LOG.debug(msg);
            // Every non-empty field becomes a filter before the special cases below are checked,
            // so author, title, description and keywords are stored as filters as well.
            entry.setFilter(keyShort, value);
            if (keyShort.equalsIgnoreCase("author") && StringUtils.isEmpty(entry.getAuthor())) {
                LOG.debug("UltraseekCMCollection.getGenericIndexEntry: found author(" + value + ") in IndexerText, use as the actual author");
                entry.setAuthor(value);
                continue;
            }
            if (keyShort.equalsIgnoreCase("title") && StringUtils.isEmpty(entry.getTitle())) {
                LOG.debug("UltraseekCMCollection.getGenericIndexEntry: found title(" + value + ") in IndexerText, use as the actual title");
                entry.setTitle(value);
                continue;
            }
            if (keyShort.equalsIgnoreCase("description") && StringUtils.isEmpty(entry.getSummary())) {
                LOG.debug("UltraseekCMCollection.getGenericIndexEntry: found description(" + value + ") in IndexerText, use as the actual description");
                entry.setSummary(value);
                continue;
            }
            // Keywords parsed from the field come first in the new list, followed by any keywords
            // already set; a field that yields no keywords leaves the existing list untouched.
            if (keyShort.equalsIgnoreCase("keywords")) {
                List keywords = entry.getKeywords();
                List newKeywords = ContentUtils.convertKeywordsStringToList(value);
                if (newKeywords != null && newKeywords.size() > 0) {
                    if (keywords != null && keywords.size() > 0) {
                        newKeywords.addAll(keywords);
                        LOG.debug("UltraseekCMCollection.getGenericIndexEntry: found keywords(" + value + ") in IndexerText, use as the actual keywords");
                    } else {
                        LOG.debug("UltraseekCMCollection.getGenericIndexEntry: found keywords(" + value + ") in IndexerText, add to the actual keywords(" + keywords + ")");
                    }
                    entry.setKeywords(newKeywords);
                }
                continue;
            }
            // Any other field is also copied into the extra fields, but only when its short name
            // appears in the engine's extraction properties.
            if (this.engine.getExtractionProperties() != null && this.engine.getExtractionProperties().contains(keyShort))
                entry.setExtraField(keyShort, value);
        }
        if (this.engine.getDebug())
            LOG.debug("UltraseekCMCollection.parse: entry(" + entry + ")");
        return entry;
    }

    /**
     * Builds the native-side document, gathering extra fields and filters and then defaulting the
     * standard properties that are null.
     */
    private UltraseekCMDocument getUltraseekCMDocument(IndexEntry document) {
        String key;
        GenericIndexEntry genericIndexEntry = (GenericIndexEntry) document;
        if (this.engine.getDebug())
            LOG.debug("UltraseekCMCollection.getUltraseekCMDocument: entry(" + genericIndexEntry + ")");
        Map extrasMap = new HashMap();
        String[] extraIDs = genericIndexEntry.getExtraFieldIDs();
        for (int i = 0; extraIDs != null && i < extraIDs.length; i++) {
            key = extraIDs[i];
            String value = genericIndexEntry.getExtraFieldStringValue(extraIDs[i]);
            // Extra fields whose value is empty or the literal text "null" are left out of the
            // native extras.
            if (StringUtils.isEmpty(value) || value.equals("null")) {
                LOG.debug("UltraseekCMCollection.getUltraseekCMDocument: skipped extra key(" + key + ") value(" + value + ")");
                continue;
            }
            LOG.debug("UltraseekCMCollection.getUltraseekCMDocument: adding extra key(" + key + ") value(" + value + ")");
            extrasMap.put(key, value);
        }
        // Makes sure a url filter exists, taking it from the link; a null link makes this throw,
        // and index reports that as an IndexingException.
        if (StringUtils.isEmpty(genericIndexEntry.getFilter("url"))) {
            LOG.debug("UltraseekCMCollection.getUltraseekCMDocument: adding filter on url(" + genericIndexEntry.getLink().toExternalForm() + ")");
            genericIndexEntry.setFilter("url", genericIndexEntry.getLink().toExternalForm());
        }
        Collection text = new LinkedList();
        String[] filtersIDs = genericIndexEntry.getFilterIDs();
        for (int i = 0; filtersIDs != null && i < filtersIDs.length; i++) {
            key = filtersIDs[i];
            String savedKey = key;
            String value = (String) genericIndexEntry.getFilter(filtersIDs[i]);
            // These four filters are copied into the extras and still fall through below, so each
            // is also indexed as text.
            if (key.equals("filter.indexID") || key.equals("filter.path") || key.equals("filter.system") || key.equals("filter.subsystem")) {
                LOG.debug("UltraseekCMCollection.getUltraseekCMDocument: moving key(" + key + ") value(" + value + ") to extra fields");
                extrasMap.put(key, value);
            } else if ("prequery".equals("postquery") && key.equals("filter.permissions")) {
                // permissions only go to the extra fields when they are filtered in post-query mode
                LOG.debug("UltraseekCMCollection.getUltraseekCMDocument: moving key(" + key + ") value(" + value + ") to extra fields");
                extrasMap.put(key, value);
            }
            // Adds back the trailing colon removed in getGenericIndexEntry, so "url" is written as
            // "url:"; an empty key stays empty and marks body text.
            if (!StringUtils.isEmpty(key))
                key = key + ':';
            if (!StringUtils.isEmpty(value) && !value.equals("null")) {
                IndexerText it = new IndexerText(value, key);
                text.add(it);
                String msg = "UltraseekCMCollection.getUltraseekCMDocument: added IndexerText for key(" + key + ") value(";
                // An empty original key marks body text, whose value is kept out of the log
                // whatever its length.
                if (StringUtils.isEmpty(savedKey)) {
                    msg = msg + "SKIP DOCUMENT TEXT, TOO LONG)";
                } else {
                    msg = msg + it.getText() + ")";
                }
                LOG.debug(msg);
                continue;
            }
            LOG.debug("UltraseekCMCollection.getUltraseekCMDocument: skipped IndexerText for key(" + key + ") value(" + value + ")");
        }
        // Null author, summary, date, keywords and locale are replaced with an empty string, the
        // current time, an empty list and English; the title is passed through as it is.
        String author = genericIndexEntry.getAuthor();
        if (author == null)
            author = "";
        String description = genericIndexEntry.getSummary();
        if (description == null)
            description = "";
        Date date = genericIndexEntry.getDateLastModified();
        if (date == null)
            date = new Date();
        Collection terms = genericIndexEntry.getKeywords();
        if (terms == null)
            terms = new LinkedList();
        Locale locale = genericIndexEntry.getLocale();
        if (locale == null)
            locale = Locale.ENGLISH;
        UltraseekCMDocument ultraDocument = new UltraseekCMDocument(genericIndexEntry.getTitle(), description, author, genericIndexEntry.getLink(),
                genericIndexEntry.getDocumentSize(), date, genericIndexEntry.getFlags(), extrasMap, locale, text, terms);
        return ultraDocument;
    }

    private void debugDocument(IndexerDocument document, String msg) {
        LOG.debug(msg + ": dump of the document");
        LOG.debug("====================\n");
        LOG.debug(document);
        LOG.debug("TEXT: " + document.getText());
        LOG.debug("TERMS: " + document.getTerms());
        LOG.debug("====================\n");
    }

    /**
     * Any failure while converting or inserting is logged and rethrown wrapped in an
     * IndexingException.
     */
    public void index(IndexEntry document) throws IndexingException {
        if (this.indexerAdmin == null)
            throw new IndexingException("Ultraseek IndexerAdmin not found");
        try {
            UltraseekCMDocument ultraDocument = getUltraseekCMDocument(document);
            if (this.engine.getDebug())
                debugDocument(ultraDocument.getNativeDocument(), "UltraseekCMCollection.index");
            // Every document is inserted with the fixed quality value 1.
            this.indexerAdmin.insert(ultraDocument.getNativeDocument(), 1);
            LOG.debug("UltraseekCMCollection.index: created index on document(" + document.getTitle() + ") with quality(" + 1 + ")");
        } catch (Exception e) {
            LOG.error("UltraseekCMCollection.index: unable to index document(" + document.getTitle() + ")", e);
            throw new IndexingException(e);
        }
    }

    /**
     * Joins the group ids with commas and stores them in the permissions filter before indexing;
     * for example {"a","b"} gives "a,b". A null or empty array gives an empty string, which
     * getUltraseekCMDocument then skips as an empty value.
     */
    public void index(IndexEntry document, String[] groupIDs) throws IndexingException {
        StringBuffer groups = new StringBuffer();
        if (groupIDs != null) {
            for (int i = 0; i < groupIDs.length; i++)
                groups.append(groupIDs[i]).append(',');
        }
        if (groups.length() > 0)
            groups.deleteCharAt(groups.length() - 1);
        document.setFilter("filter.permissions", new String(groups));
        index(document);
    }

    /**
     * Removes the document by its link; when the engine asks for merging after deletes, indexes
     * are merged straight away, and a failure in either step becomes an IndexingException.
     */
    public void delete(SearchResult document) throws IndexingException {
        if (this.indexerAdmin == null)
            throw new IndexingException("Ultraseek IndexerAdmin not found");
        try {
            this.indexerAdmin.delete(document.getLink());
            LOG.debug("UltraseekCMCollection.delete: deleted index on document(" + document.getTitle() + ") url(" + document.getLink() + ")");
            if (this.engine.getMergeAfterDelete()) {
                this.indexerAdmin.merge();
                LOG.debug("UltraseekCMCollection.delete: merged indexes");
            }
        } catch (Exception e) {
            LOG.error("UltraseekCMCollection.delete: unable to delete index on document(" + document.getTitle() + ") url(" + document.getLink() + ")", e);
            throw new IndexingException(e);
        }
    }
}
