package com.ixrotia.content;

import java.io.Serializable;

public class DocumentAlias implements Serializable {

	/**
	 * Serial version for versioning
	 */
	private static final long serialVersionUID = 1L;
	private String url;
	
	/**
	 * The no-argument constructor is private, so outside code must supply the URL.
	 */
	@SuppressWarnings("unused")
	private DocumentAlias() {}
	
	public DocumentAlias(String url) {
		this.url = url;
	}
	
	/**
	 * @return the URL of the document this is an alias for
	 */
	public String getURL() {
		return url;
	}
	
}
