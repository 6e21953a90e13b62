/*
 * Declares an empty package-private class in the portal bean package; it has no members or
 * behavior.
 */
package com.ixrotia.portalbeans;

class PortalBeanServlet$1 {
}
