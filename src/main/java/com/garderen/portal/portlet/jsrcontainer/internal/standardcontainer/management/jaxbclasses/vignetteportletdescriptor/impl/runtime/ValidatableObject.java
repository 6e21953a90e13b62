/*
 * A serializable object that can also build a raw MSV validator declaration for itself and name
 * its primary interface.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

public interface ValidatableObject extends XMLSerializable {
   DocumentDeclaration createRawValidator();

   Class getPrimaryInterface();
}
