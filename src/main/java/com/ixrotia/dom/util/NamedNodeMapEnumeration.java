/*
 * Enumerates the items of a NamedNodeMap by position from zero, rereading its length on each call.
 * A null map has no elements, and calls past the end return null instead of throwing
 * NoSuchElementException.
 */
package com.ixrotia.dom.util;

import java.util.Enumeration;

import org.w3c.dom.NamedNodeMap;

/**
 * This class can be used to enumerate through a named node map.
 */
public class NamedNodeMapEnumeration implements Enumeration {
	NamedNodeMap map;
	int index = 0;

	public NamedNodeMapEnumeration(NamedNodeMap nodemap) {
		this.map = nodemap;
	}

	public boolean hasMoreElements() {
		if (this.map == null) {
			return false;
		} else {
			return index < this.map.getLength();
		}
	}

	public Object nextElement() {
		if (this.map == null) {
			return null;
		} else {
			if (index < this.map.getLength()) {
				return this.map.item(index++);
			} else {
				return null;
			}
		}
	}
}
