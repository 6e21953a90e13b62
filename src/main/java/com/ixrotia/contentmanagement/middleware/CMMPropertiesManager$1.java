/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.ixrotia.contentmanagement.middleware;

class CMMPropertiesManager$1 {}
