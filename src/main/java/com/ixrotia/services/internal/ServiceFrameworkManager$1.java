/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.services.internal;

class ServiceFrameworkManager$1 {}
