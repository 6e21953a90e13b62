/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.authentication;

class JNDIAuthenticator$1 {}
