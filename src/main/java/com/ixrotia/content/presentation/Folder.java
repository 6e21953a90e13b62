package com.ixrotia.content.presentation;

/**
 * A folder as shown in the content views: its name and the URL that opens it.
 */
public class Folder {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
