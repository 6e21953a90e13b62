/*
 * Class loader that reverses the usual parent-first order. loadClass first checks names already
 * recorded for this loader. It then asks each archive loader in list order through findClass. Only
 * when they all fail does it delegate to the parent, or to the system loader when the parent is
 * null. Resource lookup follows the same order, and findResources merges every match from the
 * archive loaders and then the parent, dropping URLs whose external form was already seen.
 */
package com.ixrotia.deployment.util;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This <code>MultiClassLoader</code> looks in its alternative archive class loaders first
 * and falls back to its parent class loader if a class is not found there.
 *
 */
class MultiClassLoader extends ClassLoader {

	MultiClassLoader(ClassLoader parent, List alternativeClassloaders) {
		super(parent);
		// Copies the list into a new array once, so later changes to the list are not seen; every
		// element must be an ArchiveClassLoader, otherwise toArray throws ArrayStoreException.
		this.alternativeClassloaders = (ArchiveClassLoader[]) alternativeClassloaders.toArray(new ArchiveClassLoader[alternativeClassloaders.size()]);
	}

	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#findClass(java.lang.String)
	 */
	protected Class findClass(String name) throws ClassNotFoundException {
		// The first archive loader that finds the class wins, so list order sets precedence; a
		// miss in one loader moves on to the next.
		for (int i = 0; i < alternativeClassloaders.length; i++) {
			try {
				return alternativeClassloaders[i].loadClassFromCurrentClassLoader(name, false);
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
		// Thrown only when no archive loader has the class; loadClass catches it to fall back to
		// the parent.
		throw new ClassNotFoundException(name);
	}

	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#findResource(java.lang.String)
	 */
	protected URL findResource(String name) {
		for (int i = 0; i < alternativeClassloaders.length; i++) {
			URL u = alternativeClassloaders[i].getResource(name);
			if (u != null) {
				return u;
			}
		}
		return super.findResource(name);
	}

	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#findResources(java.lang.String)
	 */
	protected Enumeration findResources(String name) throws IOException {
		// Keys are external-form strings, so two URL objects naming the same location count once,
		// and the first seen keeps its place; e.g. if two archive loaders and the parent all
		// report the same URL, the list holds it once, at the first loader's position.
		Set storage = new HashSet();
		List urlList = new ArrayList();
		for (int i = 0; i < alternativeClassloaders.length; i++) {
			Enumeration enumeration = alternativeClassloaders[i].getResources(name);
			while (enumeration.hasMoreElements()) {
				URL u = (URL) enumeration.nextElement();
				if (!storage.contains(u.toExternalForm())) {
					urlList.add(u);
					storage.add(u.toExternalForm());
				}
			}
		}
		ClassLoader parent = getParent();
		// getParent returns null when the bootstrap loader is the parent; the system loader stands
		// in so that there is a loader to ask.
		if (parent == null) {
			parent = ClassLoader.getSystemClassLoader();
		}
		Enumeration enumeration = parent.getResources(name);
		while (enumeration.hasMoreElements()) {
			URL u = (URL) enumeration.nextElement();
			if (!storage.contains(u.toExternalForm())) {
				urlList.add(u);
				storage.add(u.toExternalForm());
			}
		}
		return Collections.enumeration(urlList);
	}

	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
	 */
	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// A class already recorded for this loader under this name is returned without searching
		// again.
		Class c = findLoadedClass(name);
		if (c == null) {
			try {
				c = findClass(name);
			} catch (ClassNotFoundException e) {
				ClassLoader parent = getParent();
				if (parent == null) {
					parent = ClassLoader.getSystemClassLoader();
				}
				// Parent lookup comes last, so a class present in both an archive and the parent
				// is taken from the archive; if the parent also fails, its ClassNotFoundException
				// propagates to the caller.
				c = parent.loadClass(name);
			}
		}
		if (resolve) {
			resolveClass(c);
		}
		return c;
	}

	private ArchiveClassLoader[] alternativeClassloaders;

}
