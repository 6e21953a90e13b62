/*
 * Forwards every Set operation to a set supplied at construction, so a subclass can override
 * single methods and inherit plain delegation for the rest. Equality and hash code are those of
 * the wrapped set, so the wrapper and any set with the same elements compare equal through it.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractSetWrapper implements Set {

	/**
	 * The Class is looked up once through classForName and cached in abstractSetWrapperClass, so
	 * later reads reuse it.
	 */
	private static final LogWrapper LOG = new LogWrapper(com.ixrotia.common.internal.AbstractSetWrapper.abstractSetWrapperClass == null ? com.ixrotia.common.internal.AbstractSetWrapper.abstractSetWrapperClass = classForName("com.ixrotia.common.internal.AbstractSetWrapper") : com.ixrotia.common.internal.AbstractSetWrapper.abstractSetWrapperClass, "com.ixrotia.common.internal");

	/**
	 * Protected so subclasses can reach the backing set directly; the constructor never stores
	 * null here.
	 */
	protected Set wrappedSet;

	public AbstractSetWrapper(Set wrappedSet) {
		// Rejecting null at construction makes the failure show here rather than at the first
		// forwarded call.
		if (wrappedSet == null) {
			throw new NullPointerException("wrappedSet cannot be null");
		}
		this.wrappedSet = wrappedSet;
	}

	public boolean add(Object objectToAdd) {
		return wrappedSet.add(objectToAdd);
	}

	public boolean addAll(Collection objectsToAdd) {
		return wrappedSet.addAll(objectsToAdd);
	}

	public void clear() {
		wrappedSet.clear();
	}

	public boolean contains(Object objectToTest) {
		return wrappedSet.contains(objectToTest);
	}

	public boolean containsAll(Collection objectsToTest) {
		return wrappedSet.containsAll(objectsToTest);
	}

	public boolean equals(Object objectToTest) {
		return wrappedSet.equals(objectToTest);
	}

	public int hashCode() {
		return wrappedSet.hashCode();
	}

	public boolean isEmpty() {
		return wrappedSet.isEmpty();
	}

	/**
	 * Removals through this iterator act on the wrapped set directly and do not pass through any
	 * overridden remove.
	 */
	public Iterator iterator() {
		return wrappedSet.iterator();
	}

	public boolean remove(Object objectToRemove) {
		return wrappedSet.remove(objectToRemove);
	}

	public boolean removeAll(Collection objectsToRemove) {
		return wrappedSet.removeAll(objectsToRemove);
	}

	public boolean retainAll(Collection objectsToRetain) {
		return wrappedSet.retainAll(objectsToRetain);
	}

	public int size() {
		return wrappedSet.size();
	}

	public Object[] toArray() {
		return wrappedSet.toArray();
	}

	public Object[] toArray(Object[] array) {
		return wrappedSet.toArray(array);
	}

	/**
	 * A missing class becomes a NoClassDefFoundError, an unchecked error that a static initializer
	 * may throw.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	} static Class abstractSetWrapperClass;
}
