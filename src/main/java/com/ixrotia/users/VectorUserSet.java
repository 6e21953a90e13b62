/*
 * Walks a Vector of users as a UserSet cursor: next only reports whether a user remains, getUser
 * takes one, and a null Vector or a closed set acts as empty.
 */
package com.ixrotia.users;

import java.util.Enumeration;
import java.util.Vector;

public class VectorUserSet implements UserSet {

	Enumeration userEnum;

	public VectorUserSet(Vector userSet) {
		if (userSet != null) {
			userEnum= userSet.elements();
		}
	}

	public boolean next() {
		if (userEnum == null) {
			return false;
		}
		return userEnum.hasMoreElements();
	}

	/**
	 * Skips numUsers users by taking each one; with 2 users left and numUsers 3 it returns false
	 * after taking both.
	 */
	public synchronized boolean next(int numUsers) {
		for (int userNum= 0; userNum < numUsers; userNum++) {
			if (!next()) {
				return false;
			}
			getUser();
		}
		return true;
	}

	public User getUser() {
		if (userEnum == null) {
			return null;
		}
		if (!userEnum.hasMoreElements()) {
			return null;
		}
		return (User) userEnum.nextElement();
	}

	public void close() {
		userEnum= null;
	}

}
