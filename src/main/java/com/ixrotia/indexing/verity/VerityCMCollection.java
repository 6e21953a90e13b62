/*
 * Wraps a native Verity search Collection so it serves as both a search and an index collection,
 * looked up in its VerityCMEngine by the collection alias. Indexing and deleting each build a BIF
 * record, an array of "Field: value" lines ending in "<<EOD>>", and submit it through the engine's
 * VIndex with the job name and indexer spec for this collection. A non-zero IdxError code, or any
 * IOException, IdxException or StreamException from the submit, becomes an IndexingException.
 * Extra fields and filters are written only when the native collection's field names contain them.
 */
package com.ixrotia.indexing.verity;

import com.ixrotia.common.WebData;
import com.ixrotia.indexing.IndexCollection;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchResult;
import com.verity.index.IdxError;
import com.verity.index.IdxException;
import com.verity.index.SubmitBifArguments;
import com.verity.index.VIndex;
import com.verity.search.Collection;
import com.verity.xmit.StreamException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VerityCMCollection implements SearchCollection, IndexCollection {
    private static final LogWrapper LOG =
        new LogWrapper(VerityCMCollection.class, "com.ixrotia.indexing.verity");
    
	private VerityCMEngine engine;
	private Collection nativeColl;

	VerityCMCollection(Collection collection, SearchEngine engine) {
		// The engine must be a VerityCMEngine; any other SearchEngine fails here with a
		// ClassCastException when the collection is built.
		this.engine = (VerityCMEngine) engine;
		this.nativeColl = collection;
	}

	/** Get the name of the collection. */
	public String getID() {
		return nativeColl.getAlias();
	}

	/** Get the name of the collection. */
	public String getName() {
		// Returns the same alias as getID; this value is the key passed to each engine lookup
		// below.
		return nativeColl.getAlias();
	}

	/** Get the description for the collection. */
	public String getDescription() {
		return nativeColl.getDescription();
	}

	/** Get the search engine for the collection. */
	public SearchEngine getEngine() {
		return engine;
	}

	/** 
	 * Parse the document pointed to by URL, and return the parsed
	 * representation of that document, to be indexed by Verity.
	 */
	public IndexEntry parse(URL url) throws IndexingException {
		if (url == null) {
			throw new IndexingException("URL can not be null");
		}

		return new VerityCMDocument(url);
	}

	/**
	 * Adds the parsed and filled document to the search index.
	 */
	public void index(IndexEntry entry) throws IndexingException {
		// Delegates with an empty group array, so both overloads share one submit path.
		index(entry, new String[0]);
	}

	/**
	 * Adds the parsed and filled document to the search index.
	 */
	public void index(IndexEntry entry, String[] groupIDs) throws IndexingException {
		if (entry != null) {
			String[] bif = createIndexBif(entry, groupIDs);
			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				LOG.debug("VerityCMCollection.index(): bif={" + Arrays.asList(bif).toString() + "}" );
			}

			// The arguments match delete's except the final byte, which is 1 here and 3 in delete.
			SubmitBifArguments args =
				new SubmitBifArguments(
				engine.getJobName(getName()),
				engine.getIndexerSpec(getName()),
				null,
				bif,
				1,
				(byte) 1);
			VIndex vIndex = engine.getVIndex(getName());
			try {
				IdxError err = vIndex.submitBif(args);
				// A non-zero code is thrown as an IndexingException holding the error text,
				// without the error-level log that the exception branches write.
				if (err.getCode() == 0) {
					LOG.info("VerityCMCollection.index(): Indexed document " + entry.getLink().toExternalForm());
				} else {
					throw new IndexingException(err.toString());
				}
			} catch (IOException e) {
				// Each branch logs the exception and then rethrows only its message, so the
				// original cause is not attached.
				LOG.error("VerityCMCollection.index(): IOException Error occurred while indexing\n " + e);				
				throw new IndexingException(e.getMessage());
			} catch (IdxException e) {
				LOG.error("VerityCMCollection.index(): IdxException Error occurred while indexing\n " + e);
				throw new IndexingException(e.getMessage());
			} catch (StreamException e) {
				LOG.error("VerityCMCollection.index(): StreamException Error occurred while indexing\n " + e);				
				throw new IndexingException(e.getMessage());
			}
		} else {
			throw new IndexingException("IndexEntry cannot be null.");
		}
	}

	/** Removes the SearchResult from the collection. */
	public void delete(SearchResult result) throws IndexingException {
		if (result != null) {
			VIndex vIndex = engine.getVIndex(getName());
			String[] bif = createDeleteBif(result);
			if (LOG.willLogAtLevel(LogWrapper.DEBUG) )
			 {
				LOG.debug("VerityCMCollection.delete(): bif={" + Arrays.asList(bif).toString() + "}" );
			 }
			// The final byte is 3 here and 1 for indexing; everything else comes from the same
			// engine lookups.
			SubmitBifArguments args =
				new SubmitBifArguments(
				engine.getJobName(getName()),
				engine.getIndexerSpec(getName()),
				null,
				bif,
				1,
				(byte) 3);
			try {
				IdxError err = vIndex.submitBif(args);
				if (err.getCode() == 0) {				
					LOG.info("VerityCMCollection.delete(): Deleted indexes for document " + result.getLink().toExternalForm());
				} else {
					throw new IndexingException(err.toString());
				}
			} catch (IOException e) {
				LOG.error("VerityCMCollection.delete(): IOException Error occurred while indexing\n " + e);								
				throw new IndexingException(e.getMessage());
			} catch (IdxException e) {
				LOG.error("VerityCMCollection.delete(): IdxException Error occurred while indexing\n " + e);				
				throw new IndexingException(e.getMessage());
			} catch (StreamException e) {
				LOG.error("VerityCMCollection.delete(): StreamException Error occurred while indexing\n " + e);				
				throw new IndexingException(e.getMessage());
			}
		} else {
			throw new IndexingException("SearchResult cannot be null.");
		}
	}

	/**
	 * Lines are added in a fixed order: key and URL, the optional standard fields, indexed_date,
	 * extra fields, filters, and finally the "<<EOD>>" terminator.
	 */
	private String[] createIndexBif(
		IndexEntry document,
		String[] groupIDs) {
		List bifList = new LinkedList();

		String docLoc = (document.getLink()).toExternalForm();
		if ( docLoc.startsWith(Constants.FILE_PROTOCOL) ) {
		    docLoc = docLoc.substring(docLoc.indexOf(Constants.FILE_PROTOCOL) + Constants.FILE_PROTOCOL.length(), docLoc.length());
		} else {
		    // Links with any other scheme are passed through WebData.morph before their text is
		    // used.
		    URL docURL = WebData.morph(document.getLink());
		    docLoc = docURL.toExternalForm();
		}

		docLoc = escapeBifValue(docLoc);

		// The same escaped location is stored as both VdkVgwKey and URL; createDeleteBif rebuilds
		// these two lines from the result's link.
		bifList.add(
			"VdkVgwKey"
				+ Constants.BIF_SEPARATOR
				+ docLoc);		
		bifList.add(
			"URL"
				+ Constants.BIF_SEPARATOR
				+ docLoc);

		// Text fields are quoted and escaped, and are left out when empty or null.
		if (!StringUtils.isEmpty(document.getTitle())) {
			bifList.add(
				"Title"
					+ Constants.BIF_SEPARATOR
					+ "\""
					+ escapeBifValue(document.getTitle())
					+ "\"");
		}
		if (!StringUtils.isEmpty(document.getSummary())) {
			bifList.add(
				"Snippet"
					+ Constants.BIF_SEPARATOR
					+ "\""
					+ escapeBifValue(document.getSummary())
					+ "\"");			
		}
		if (!StringUtils.isEmpty(document.getAuthor())) {
			bifList.add(
				"Author"
					+ Constants.BIF_SEPARATOR
					+ "\""
					+ escapeBifValue(document.getAuthor())
					+ "\"");
		}
		// The date uses the shared "yyyy/MM/dd HH:mm:ss" format and is quoted but not escaped.
		if (document.getDateLastModified() != null) {
			bifList.add(
				"Date"
					+ Constants.BIF_SEPARATOR
					+ "\""
					+ Constants.dateToString(document.getDateLastModified())
					+ "\"");
		}
		// Keywords are joined with ", ", so [a, b] becomes "a, b"; an empty list gives an empty
		// string, and no Keywords line is written.
		if (document.getKeywords() != null) {
			StringBuffer buf = new StringBuffer();
			for (Iterator iter = document.getKeywords().iterator();
				iter.hasNext();
				) {
				buf.append(iter.next());
				if (iter.hasNext()) {
					buf.append(", ");
				}
			}
			if (!StringUtils.isEmpty(buf.toString())) {
				bifList.add(
					"Keywords"
						+ Constants.BIF_SEPARATOR
						+ "\""
						+ escapeBifValue(buf.toString())
						+ "\"");
			}
		}
		
        //add indexed_date to the bif
		bifList.add(Constants.PREFIX + "indexed_date" + Constants.BIF_SEPARATOR + 
					"\"" + Constants.dateToString(new Date(System.currentTimeMillis())) + "\"");
        // add extra fields from the extraFields hashset
        String[] efIDs = document.getExtraFieldIDs();
	// The three known names are mapped to standard fields when the collection has them, and those
	// lines are written even if the value is empty. Other names are written under the "custom."
	// prefix only when that field exists and the value is non-empty. Anything else is logged and
	// dropped.
	for (int i = 0; efIDs != null && i < efIDs.length; i++) {
	    String fieldName = efIDs[i];
	    // The value is taken as a date first, then as an int, then as a plain string, so a date
	    // becomes "yyyy/MM/dd HH:mm:ss" text.
	    String fieldValue = Constants.getExtraFieldValue(document, fieldName);
	    if ( fieldName.equals("date_created") && nativeColl.getFieldNames().contains("Created") ) {
		// The Created value is quoted without escaping.
		bifList.add("Created"
			    + Constants.BIF_SEPARATOR
			    + "\"" + fieldValue + "\"");
	    }
	    else if ( fieldName.equals("subject") && nativeColl.getFieldNames().contains("Subject") ) {
		bifList.add("Subject"
			    + Constants.BIF_SEPARATOR
			    + "\"" + escapeBifValue(fieldValue) + "\"");
	    }
	         else if ( fieldName.equals("vign_cam_file_info_mimetype") && nativeColl.getFieldNames().contains("MIME-Type") ) {
		bifList.add("MIME-Type"
			    + Constants.BIF_SEPARATOR
			    + "\"" + escapeBifValue(fieldValue) + "\"");
	    }
	    else if (nativeColl.getFieldNames().contains(Constants.PREFIX + fieldName)) {
		if (!StringUtils.isEmpty(fieldValue)) {
		    bifList.add(Constants.PREFIX + fieldName
				+ Constants.BIF_SEPARATOR
				+ "\""
				+ escapeBifValue(fieldValue)
				+ "\"");
		}
	    } else {
		LOG.warning("VerityCMCollection : There is not entry in the Verity StyleSet for the extra-field " + fieldName);
	    }
	}

        // add filters
		String[] filters = document.getFilterIDs();
		// Filters are written under their own names with no prefix, and only if the collection
		// defines that field.
		for (int i = 0; filters != null && i < filters.length; i++) {
			String fieldName = filters[i];
			if (nativeColl.getFieldNames().contains(fieldName)) {
				// The cast expects a String value; any other type throws ClassCastException here.
				String filterValue = (String)document.getFilter(fieldName);
        		if (!StringUtils.isEmpty(filterValue)) {
				bifList.add(
					fieldName
						+ Constants.BIF_SEPARATOR
						+ "\""
						+ escapeBifValue(filterValue)
						+ "\"");
        		}
            } else {
				LOG.warning("VerityCMCollection : There is not entry in the Verity StyleSet for the filter " + fieldName);
            }
				
		}

		// Terminates the record; it is appended after every field.
		bifList.add("<<EOD>>");

		return (String[]) bifList.toArray(new String[bifList.size()]);
	}
	private String[] createDeleteBif(SearchResult document) {
		String docLoc = (document.getLink()).toExternalForm();
		if ( docLoc.startsWith(Constants.FILE_PROTOCOL) ) {
		    docLoc = docLoc.substring(docLoc.indexOf(Constants.FILE_PROTOCOL) + Constants.FILE_PROTOCOL.length(), docLoc.length());
		}

		docLoc = escapeBifValue(docLoc);

		String[] bif = { 
			"VdkVgwKey" + Constants.BIF_SEPARATOR + docLoc, 
			"URL" + Constants.BIF_SEPARATOR + docLoc , 
			"<<EOD>>" };
		return bif;
	}

	/**
	 * Package-level access to the wrapped Verity collection.
	 */
	Collection getNativeCollection() {
		return nativeColl;		
	}

	/**
	 * Puts a backslash before double quotes, single quotes and backslashes, and turns CR and LF
	 * into the two-character sequences \r and \n; e.g. a"b becomes a\"b. Null or empty input
	 * returns "".
	 */
	private String escapeBifValue(String value) {
		if (StringUtils.isEmpty(value))
			return "";

		StringBuffer buf = new StringBuffer(value);
		for (int i = 0; i < buf.length(); i++) {
			char c = buf.charAt(i);
			switch (c) {
				case '\"' :
				case '\'' :
				case '\\' :
					buf.insert(i, '\\');
					// Skips the character just inserted so the original character is not examined
					// again, which would insert backslashes without end.
					i++;
					break;
				case '\r' :
					buf.replace(i, i + 1, "\\r");
					// After the replace, i sits on the added backslash; the increment moves it
					// past "r" so the loop resumes after the escape.
					i++;
					break;
				case '\n' :
					buf.replace(i, i + 1, "\\n");
					i++;
					break;
				default :
					break;
			}
		}
		return buf.toString();
	}
}
