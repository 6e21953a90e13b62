/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ixrotia.authorization;

class PermissionCollection$1 {}
