/*
 * Declares an empty package-private class with no members of its own.
 */
package com.ixrotia.users.jndiusermanager;

class JNDIUserSet$1
{
}
