/*
 * Declares an empty package-private class that has no fields, methods or constructors of its own.
 */
package com.ixrotia.common;

class HTTPSURLConnection$1 {}
