/*
 * Extends the standard XML namespace lookup with one extra operation that declares a namespace URI
 * given a preferred prefix and whether a prefix is required.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import javax.xml.namespace.NamespaceContext;

public interface NamespaceContext2 extends NamespaceContext {
   String declareNamespace(String namespaceUri, String preferredPrefix, boolean requirePrefix);
}
