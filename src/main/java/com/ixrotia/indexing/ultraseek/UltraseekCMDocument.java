/*
 * Wraps one search-engine document in one of two modes, chosen by the constructor and recorded in
 * isResult: a read-only view of a search hit (SearchResult) or an editable document to be indexed
 * (IndexerDocument). The getters that read engine data branch on that flag, and the setters change
 * only the indexer document. The full-field constructor builds the IndexerDocument and then copies
 * keywords, extra fields, filters, title, author and description into labeled IndexerText entries
 * through setIndexerText. Filters live in a separate local map, which a search hit fills from
 * selected extra fields of its result.
 */
package com.ixrotia.indexing.ultraseek;

import com.ixrotia.common.StringUtils;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.SearchException;
import com.ultraseek.xpa.search.SearchResult;
import com.ultraseek.xpa.server.IndexerDocument;
import com.ultraseek.xpa.server.IndexerText;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UltraseekCMDocument implements IndexEntry, Serializable
{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds this class after loadClass first loads it, so the logger initializer below can pass it
	 * in.
	 */
	static Class documentClassCache;
	private static final LogWrapper LOG = new LogWrapper(
			documentClassCache == null ? (documentClassCache = loadClass("com.ixrotia.indexing.ultraseek.UltraseekCMDocument"))
					: documentClassCache, "com.ixrotia.indexing.ultraseek");
	private SearchResult ultraResult;
	private IndexerDocument indexedDoc;
	private boolean isResult;
	/**
	 * Maps each filter name to its value and is kept apart from the engine document's extra
	 * fields.
	 */
	private Map filters = new HashMap();
    
    
	/**
	 * Builds a view of a search hit and copies the filter.indexID, filter.path, filter.system and
	 * filter.subsystem extras into filters; other extras stay reachable through getExtraFieldIDs.
	 */
	UltraseekCMDocument(SearchResult result)
	{ 
		this.ultraResult = result;
		this.isResult = true;
		try
		{
      Map extras = ultraResult.getExtra();
			
      Iterator iter = extras.keySet().iterator();
      while(iter.hasNext()) {
      	String key = (String)iter.next();      
				String value = (String) extras.get(key);
      	if ( (key.equals("filter.indexID")) || (key.equals("filter.path")) || (key.equals("filter.system")) || (key.equals("filter.subsystem")) ) {
					LOG.debug("UltraseekCMDocument: setting filter key(" + key + ") value(" + value + ")");
        	setFilter(key, value);
				}
    	  if ( ("prequery".equals("postquery")) && (key.equals("filter.permissions")) ) {
					LOG.debug("UltraseekCMDocument: setting filter key(filter.permissions) value(" + value + ")");
        	setFilter(key, value);
				}
			}
		}
		catch(IOException e)
		{
			// An IOException while reading extras leaves filters holding only the keys copied
			// before the failure.
			LOG.error("UltraseekCMDocument: got IOException when loading extra fields");
		}
	}

	/**
	 * Wraps an existing indexer document without adding any of its fields as labeled text.
	 */
	UltraseekCMDocument(IndexerDocument ultraDoc)
	{
		this.indexedDoc = ultraDoc;
		this.isResult = false;
	}

  /**
   * Each field is also added as labeled text so it becomes searchable by name; the getters used
   * below read back from indexedDoc, so it must be built first.
   */
  public UltraseekCMDocument(
      String title, 
      String description, 
      String publisher, 
      URL url, 
      int size, 
      Date date, 
      short flags, 
      Map extra, 
      Locale locale, 
      java.util.Collection text, 
      java.util.Collection terms)
  {
     this.isResult = false;
     this.indexedDoc = new IndexerDocument(title, description, publisher, url, size, date, flags, extra, locale, text, terms);

		//process keywords by append them into a single String
		LOG.debug("UltraseekCMDocument: processing keywords for document(" + getTitle() + ")");
		List keywords = getKeywords();
		// Terms are joined with commas, so terms a, b and c give "a,b,c" once the trailing comma
		// is dropped; an empty term list gives an empty string, which setIndexerText then skips.
		StringBuffer elem= new StringBuffer();
		if ( keywords != null ) {
  		Iterator iter = keywords.iterator();
			while( iter.hasNext() ) {
				elem = elem.append((String)iter.next()).append(',');
			}
			//remove last ,
			if ( elem.length() > 0 ) {
				elem.deleteCharAt(elem.length()-1);
			}
			setIndexerText("keywords", new String(elem));
		}

		LOG.debug("UltraseekCMDocument: processing extra fields for document(" + getTitle() + ")");

		//process extra fields
		String [] extras = getExtraFieldIDs();
		for(int i=0; extras != null && i < extras.length; i++) { 
        String key = extras[i];
        // A value missing from the map comes back as the string "null", which setIndexerText
        // discards.
        String value = getExtraFieldStringValue(key);
        setIndexerText(key, value);
    }

		LOG.debug("UltraseekCMDocument: processing filters for document(" + getTitle() + ")");
    
		//process filters
		String [] filters = getFilterIDs();
		for(int i=0; filters != null && i < filters.length; i++) { 
        String key = filters[i];
        String value = (String)getFilter(key);
				setIndexerText(key, value);
    }

		LOG.debug("UltraseekCMDocument: processing title/author/description for document(" + getTitle() + ")");

		//process title, author and description
		setIndexerText("title", getTitle());
		setIndexerText("author", getAuthor());
		setIndexerText("description", getSummary());
  }

  IndexerDocument getNativeDocument()
  {
    return indexedDoc;
  }
  
  public URL getLink()
  {
    try
    {
      // Returns null when the search result cannot be read.
      return isResult ? ultraResult.getURL() : indexedDoc.getURL();
    }
    catch(IOException e)
    {
      return null;
    }
  }

  public String getAuthor()
  {
    try
    {
      return isResult ? ultraResult.getPublisher() : indexedDoc.getPublisher();
    }
    catch(IOException e)
    {
      return null;
    }
  }

  public double getRelevance()
  {
    try
    {
      // Scales the engine score to a whole percentage: a score of 0.8734 gives 87.34, rounded to
      // 87.0; documents built for indexing report 0.
      return isResult ? Math.round(ultraResult.getScore() * 100F) : 0.0D;
    }
    catch(IOException e)
    {
      return 0.0D;
    }
  }

  public int getDocumentSize()
  {
    try
    {
    	return isResult ? ultraResult.getSize() : indexedDoc.getSize();
    }
    catch(IOException e)
    {
        return 0;
    }
  }

  public java.util.Date getDateLastModified()
  {
    try
    {
    	return isResult ? ultraResult.getDate() : indexedDoc.getDate();
    }
    catch(IOException e)
    {
        return null;
    }
  }

  public java.util.Date getIndexedDate()
  {
    try
    {
      // Only search hits carry an indexed date, so indexer documents return null.
      return isResult ? ultraResult.getIndexed() : null;
    }
    catch(IOException e)
    {
        return null;
    }
  }
	
  public String getTitle()
  {
    try
    {
      return isResult ? ultraResult.getTitle() : indexedDoc.getTitle();
    }
    catch(IOException e)
    {
      return null;
    }
  }

	public String getSummary()
  {
    try
    {
      return isResult ? ultraResult.getDescription() : indexedDoc.getDescription();
    }
    catch(IOException e)
    {
      return null;
    }
  }
 
	public List getKeywords()
  {
    // Returns a new LinkedList copy of the indexer terms, so changes to it do not reach the
    // document; search hits and documents without terms give null.
    if ( isResult == false ) {
			java.util.Collection indexedTerms = indexedDoc.getTerms();
			if ( indexedTerms != null ) { 
				List list = new LinkedList(); 
				list.addAll(indexedTerms); 
				return list; 
			}
		}
		
		return null;
	}

  /**
   * A read failure on a search hit is reported as null, the same as having no extras.
   */
  private Map getExtra()
  {

    if(isResult)
    {
      try
      {
        return ultraResult.getExtra();
      }
      catch(IOException e)
      {
        return null;
      }
    } else
    {
      return indexedDoc.getExtra();
    }
  }
  
  public String[] getExtraFieldIDs()
  {
    Map extra = getExtra();
    if(extra != null)
    {
      Set keys = extra.keySet();
      // Key order follows the map's key-set iteration, and a non-String key fails the cast with
      // ClassCastException.
      Object ids[] = keys.toArray();
      String stringIDs[] = new String[ids.length];
      for(int i = 0; i < ids.length; i++)
        stringIDs[i] = (String)ids[i];

      return stringIDs;
    } else
    {
      return null;
    }
  }

  public String getExtraFieldStringValue(String fieldID)
  {
    Map extra = getExtra();
    if(extra != null)
      return String.valueOf(extra.get(fieldID));
    else
      return null;
  }

  public Date getExtraFieldDateValue(String fieldID)
		throws SearchException
  {
    Map extra = getExtra();
    if(extra != null) {
	    try {
  	    // A missing key yields null because casting null succeeds; only a value of another type
  	    // raises SearchException.
  	    return (Date)extra.get(fieldID);
    	} catch(ClassCastException e) {
      	throw new SearchException("ClassCastException when trying to cast(" + fieldID + ") to Date");
    	}
    } else {
      return null;
    }
  }

  public int getExtraFieldIntValue(String fieldID)
		throws SearchException
  {
    Map extra = getExtra();
    // Unlike the date variant, a missing value is an error here, and only Integer values pass; a
    // Long or a string of digits also raises SearchException.
    Object value = (extra != null) ? extra.get(fieldID) : null;
    if ( value == null )
      throw new SearchException("No int value found for(" + fieldID + ")");
    try
    {
      return ((Integer)value).intValue();
    }
    catch(ClassCastException e)
    {
			throw new SearchException("ClassCastException when trying to cast(" + fieldID + ") to int");
    }
  }
	
	//
  //new methods for update operation
	//
	
  public void setTitle(String title)
  {
    // On a search hit these setters do nothing.
    if(isResult == false)
      indexedDoc.setTitle(title);
  }
	
	public void setAuthor(String author)
  {
    if(isResult == false)
      indexedDoc.setPublisher(author);
  }

	public void setSummary(String summary)
  {
    if(isResult == false)
      indexedDoc.setDescription(summary);
  }

  public void setDateLastModified(Date date)
  {
    if(isResult == false)
      indexedDoc.setDate(date);
  }

	public void setLink(URL url)
  {
    if(isResult == false)
      indexedDoc.setURL(url);
  }
 
	public void setKeywords(List keywords)
	{
    if(isResult == false)
			indexedDoc.setTerms(keywords);
  }

	public void setExtraField(String fieldID, Object value)
	{
    if(isResult == false) {
    	// Null is ignored, Date values are stored as is, and other values are stored unless
    	// StringUtils.isEmpty reports them empty or they equal the string "null".
    	if ( value == null ) {
      	LOG.debug("UltraseekCMDocument.setExtraField: fieldID(" + fieldID + ") value is null, don't set it");
				return;
      }

			Map fields = indexedDoc.getExtra();
			// When the document has no extras yet a new map is created, and setExtra below is what
			// attaches it.
			if ( fields == null )
				fields = new HashMap();

			if ( value instanceof Date ) {
				fields.put(fieldID, value);
			}
			else if ( StringUtils.isEmpty(value) || value.equals("null") ) {
      	LOG.debug("UltraseekCMDocument.setExtraField: skipped fieldID(" + fieldID + ") value( " + value + ")");
				return;
      }
			else {
				fields.put(fieldID, value);
			}

			indexedDoc.setExtra(fields);
    }
	}

	public void removeExtraField(String fieldID)
	{
    if(isResult == false) {
			Map extraStuff = indexedDoc.getExtra();
			if(extraStuff != null)
      	extraStuff.remove(fieldID);
    	}
	}

	/**
	 * Filters can be set on either kind of document, and a repeated name replaces the earlier
	 * value.
	 */
	public void setFilter(String name, Object value)
	{
		filters.put(name, value);
	}

	public Object getFilter(String filterNameNoPrefix)
	{
    if(filters != null)
      return filters.get(filterNameNoPrefix);
    else
      return null;
	}

	public String[] getFilterIDs()
	{
    if(filters != null)
    {
      Set keys = filters.keySet();
      Object ids[] = keys.toArray();
      String stringIDs[] = new String[ids.length];
      for(int i = 0; i < ids.length; i++)
        stringIDs[i] = (String)ids[i];

      return stringIDs;
    } else
    {
      return null;
    }
	}


  /**
   * Key "title" is stored with label "title:", while an empty key keeps an empty label for plain
   * document text.
   */
  private void setIndexerText(String key, String value)
  {
		String savedKey = key;
		if ( !StringUtils.isEmpty(key) )
			key = key + ':';

   	// Empty values and the literal string "null", which String.valueOf produces for missing
   	// extras, are not indexed.
   	if (!StringUtils.isEmpty(value) && !value.equals("null") ) {
			IndexerText it = null; 
			// For keys that Constants.convertToMD5 selects, the MD5 digest from StringUtils.getMD5
			// is indexed in place of the value; the check uses the key without the colon.
			if ( Constants.convertToMD5(savedKey) ) {
				String md5 = StringUtils.getMD5(value); 
				LOG.debug("UltraseekCMDocument.setIndexerText: for key(" + key + ") use MD5 value(" + md5 + ")"); 

		  	it = new IndexerText(md5, key); 
			}
			else {
		  	it = new IndexerText(value, key); 
			}
			

			// Requires indexedDoc and its text collection to be non-null, as they are in the
			// full-field constructor that calls this.
			indexedDoc.getText().add(it);
			String msg = "UltraseekCMDocument.setIndexerText: added IndexerText for key(" + key + ") value(";
			// Unlabeled text over 100 characters is left out of the debug message, while labeled
			// values and shorter text are logged as indexed.
			if ( StringUtils.isEmpty(savedKey) && (value.length() > 100) ) { 
				msg = msg + "SKIP DOCUMENT TEXT, TOO LONG)";
			}
			else {
				msg = msg + it.getText() + ")";
			}
     	LOG.debug(msg);
		}
    else { 
      LOG.debug("UltraseekCMDocument.setIndexerText: skipped IndexerText for key(" + key + ") value(" + value + ")"); 
		} 
  }

	public Object getAssociatedObject()
	{
		// Null for search hits, which have no indexer document.
		return this.indexedDoc;
	}

	//debug method
	public String toString() {
		String sep = "\n";
		StringBuffer buffer = new StringBuffer();
		buffer.append(sep).append("=============================").append(sep);
		buffer.append("Title: " + this.getTitle()).append(sep);
		buffer.append("Author: " + this.getAuthor()).append(sep);
		buffer.append("URL: " + this.getLink()).append(sep);
		buffer.append("Summary: " + this.getSummary()).append(sep);
		buffer.append("Size: " + this.getDocumentSize()).append(sep);
		buffer.append("Last Modified Date: " + this.getDateLastModified()).append(sep);
		buffer.append("Indexed Date: " + this.getIndexedDate()).append(sep);
		buffer.append("Keywords: " + this.getKeywords()).append(sep);
		buffer.append("Filters: " + this.filters);
		// Extra fields are printed only for indexer documents.
		if ( indexedDoc != null )
			buffer.append(sep).append("Extra Fields: " + this.indexedDoc.getExtra()).append(sep);
		buffer.append(sep).append("=============================").append(sep);
		
		return buffer.toString();
	}
	
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch(ClassNotFoundException ex)
		{
			// A missing class becomes an error, which fails static initialization of the logger.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
