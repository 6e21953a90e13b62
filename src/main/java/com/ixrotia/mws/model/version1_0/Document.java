package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.Identifyable;

/**
 * Represents a document that will be served in a JSP page.
 */
public class Document implements Identifyable {

	private static final long serialVersionUID = 1L;

	/** The document type is undefined.  This is the default value. */
	public static final int TYPE_UNDEFINED = 0;
	
	/** The document is a <CODE>String</CODE>. */
	public static final int TYPE_STRING = 1;
		
	/** The document is a <CODE>byte[]</CODE>. */
	public static final int TYPE_RAW = 2;
	
	/** The name associated with the body. */
	private String name;
	
	/** The string content associated with the body. */
	private String stringContent;
	
	/** The raw content associated with the body. */
	private byte[] rawContent;
	
	/** The type of document contained in the body. */
	private int contentType;
	
	/**
	 * Creates a new instance.
	 * @param name 			the name of the content
	 * @param content 	the content associated with the body's name
	 */
	public Document(String name, String content) {
		this();
		setName(name);
		setStringContent(content);
	}

	/**
	 * Creates a new instance.
	 * @param name the name of the content
	 * @param content the content associated with the body's name
	 */
	public Document(String name, byte[] content) {
		this();
		setName(name);
		setRawContent(content);
	}	

	/**
	 * Creates a new instance.
	 * @param name the name of the content
	 */
	public Document(String name) {
		this();
		setName(name);
	}

	/**
	 * Creates a new, empty instance.
	 */
	public Document() {

		// name stays null until it is set, so objectID is null for an unnamed document.
		stringContent = null;
		rawContent = null;
		contentType = TYPE_UNDEFINED;
	}

	// interface Identifyable

    /**
     * Gets the object identifier.
     * @return an object that can be used as a hash key to identify the
     * object instance uniquely within the context of its class.
     */
	public Object objectID() {
		// Identity is the name alone. DocumentSet removes and looks up documents by name, so this
		// must stay the name.
		return name;
	}
	
	// accessors

	/**
	 * Gets the document name.
	 * @return the document name
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the document name.
	 * @param name the document name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets the string document content.
	 * @return the document content, or <CODE>null</CODE> if the content is not a string
	 */
	public String getStringContent() {
		return stringContent;
	}
	/**
	 * Sets the string document content.
	 * @param content the document content
	 */
	public void setStringContent(String content) {
		// Setting either kind of content clears the other and fixes the type, so at most one
		// content field is non-null. setStringContent(null) still marks the type as TYPE_STRING.
		this.stringContent = content;
		this.rawContent = null;
		this.contentType = TYPE_STRING;
	}
	
	/**
	 * Gets the raw document content.
	 * @return the document content
	 */
	public byte[] getRawContent() {
		return rawContent;
	}
	/**
	 * Sets the raw document content.
	 * @param content the document content
	 */
	public void setRawContent(byte[] content) {
		this.rawContent = content;
		this.stringContent = null;
		this.contentType = TYPE_RAW;
	}
	
	/**
	 * Gets the document content type.
	 * @return the document content type
	 */
	public int getContentType() {
		// Stays TYPE_UNDEFINED only until one of the content setters has been called.
		return contentType;
	}
}
