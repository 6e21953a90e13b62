/*
 * Holds a document type's ID and title, an optional MIME type, and the markup source that renders
 * text for it. The constructor runs the setters, so construction fails on a blank or badly formed
 * ID or a blank title, and both are stored trimmed. The markup source class name is either set
 * explicitly, which instantiates it at once, or derived lazily from the MIME type. The instance is
 * transient, so after deserialization getMarkupSource rebuilds it from the stored class name and
 * falls back to BasicMarkupSource on any failure.
 */
package com.ixrotia.doctype;

import com.ixrotia.common.Log;
import com.ixrotia.common.StringUtils;

import java.io.Serializable;

class GenericDocumentType implements DocumentType, Serializable {

    /**
     * Fixed version so serialized instances, such as those in the persisted map, stay readable.
     */
    static final long serialVersionUID = 1;

    public GenericDocumentType(String id, String title, String mime) throws InvalidDocumentTypeException {

        setID(id);
        setTitle(title);
        setMime(mime);
    }

    public String getID() {
        return id;
    }

    public void setID(String id) throws InvalidDocumentTypeException {

        if (StringUtils.isEmptyIgnoreWhitespace(id)) {
            throw new InvalidDocumentTypeException("Document type ID is blank.");
        }
        // Validation runs on the trimmed value, so " html " is checked and stored as "html".
        String trimmedID = id.trim();
        if (! StringUtils.isWellFormedIDString(trimmedID)) {
            throw new InvalidDocumentTypeException(
                    "Document type ID ["
                    + trimmedID
                    + "] is invalid:  contains characters outside of [0-9a-zA-Z_]");
        }
        this.id = trimmedID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) throws InvalidDocumentTypeException {

        if (StringUtils.isEmptyIgnoreWhitespace(title)) {
            throw new InvalidDocumentTypeException(
                    "Document type title is blank.");
        }
        this.title = title.trim();
    }

    public String getMime() {
        // A null MIME type, which setMime accepts unchecked, reads as text/html.
        if (mime != null) {
            return mime;
        } else {
            return DEFAULT_MIME_TYPE;
        }
    }

    public void setMime(String mime) throws InvalidDocumentTypeException {
        this.mime = mime;
    }

    public String getMarkupSourceClass() {
    	if (markupSourceClass == null) {
    		// Chosen once and cached: text/html in any letter case, including a null MIME type,
    		// maps to HtmlMarkupSource; anything else maps to BasicMarkupSource.
    		if (getMime().equalsIgnoreCase(DEFAULT_MIME_TYPE)) {
    			markupSourceClass = 
    				(htmlMarkupSourceClass == null ? 
                	htmlMarkupSourceClass = classForName("com.ixrotia.doctype.HtmlMarkupSource") : 
                	htmlMarkupSourceClass).getName();
    		} else {
    			markupSourceClass = 
    				(basicMarkupSourceClass == null ?
    		        basicMarkupSourceClass = classForName("com.ixrotia.doctype.BasicMarkupSource") :
    		        basicMarkupSourceClass).getName();
    		}
    	}
    	return markupSourceClass;
    }
    
    public void setMarkupSourceClass(String className) throws IllegalArgumentException {
    	if (className == null || className.length() == 0) {
    		throw new IllegalArgumentException("Class name not valid ("+ className + ").");
    	}
		try {
			// Instantiates before recording the name, so a failing class leaves the previous class
			// name and source untouched.
			markupSource = (MarkupSource) Class.forName(className).newInstance();
			markupSourceClass = className;
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Class not found.");
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Object is an interface or is abstract ("+ e.getMessage() + ").");
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Object could not be created due to access issues ("+ e.getMessage() + ").");
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Class not a markup source ("+ className + ").");
		}
    }

    public MarkupSource getMarkupSource() {
    	if (markupSource == null) {
    		try {
    			// Any failure, including class loading errors, is logged and replaced by a
    			// BasicMarkupSource, so this never returns null.
    			markupSource = (MarkupSource) Class.forName(getMarkupSourceClass()).newInstance();
    		} catch (Throwable t) {
    			Log.message(t, "Error occured creating markup source for document type \"" + id + "\" supporting the \"" + mime + "\" mime type.");
    			markupSource = new BasicMarkupSource();
    		}
    	}
    	return markupSource;
    }
    
    private String id;
    private String title;
    private String mime;
    private String markupSourceClass;
    private transient MarkupSource markupSource;
    private static final String DEFAULT_MIME_TYPE = "text/html";
    
    //classes for lazy loading
    static Class htmlMarkupSourceClass;
    /**
     * Class objects cached by getMarkupSourceClass and shared by all instances.
     */
    static Class basicMarkupSourceClass;
  
	/**
	 * Returns the class
	 * for the given string name.
	 * 
	 * @param name
	 *            The name of the class.
	 * @return Class
	 */
	static Class classForName(String name){
		try{
		    return Class.forName(name);
		}catch(ClassNotFoundException e){
		    // Turns the checked lookup failure into an unchecked error so callers need no throws
		    // clause.
		    throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
