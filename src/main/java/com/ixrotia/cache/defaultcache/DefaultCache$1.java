/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ixrotia.cache.defaultcache;

class DefaultCache$1
{
}
