/*
 * Declares an empty, package-private class that has no fields or methods.
 */
package com.ixrotia.common.internal;

class Profiler$1 {
}
