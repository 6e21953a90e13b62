/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.uid.internal;

class UIDRegistrationSupport$1 {}
