/*
 * Enumerates the items of a NodeList by position from zero, rereading its length on each call. A
 * null list has no elements, and nextElement past the end returns null.
 */
package com.ixrotia.dom.util;

import java.util.Enumeration;

import org.w3c.dom.NodeList;

/**
 * This class can be used to enumerate through a node list.
 */
public class NodeListEnumeration implements Enumeration {
	NodeList list;
	int index = 0;

	public NodeListEnumeration(NodeList nodelist) {
		this.list = nodelist;
	}

	public boolean hasMoreElements() {
		if (this.list == null) {
			return false;
		} else {
			return index < this.list.getLength();
		}
	}

	public Object nextElement() {
		if (this.list == null) {
			return null;
		} else {
			if (index < this.list.getLength()) {
				return this.list.item(index++);
			} else {
				return null;
			}
		}
	}
}
