/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.ixrotia.portalbeans;

class PortalBeanDescriptor$1 {
}
