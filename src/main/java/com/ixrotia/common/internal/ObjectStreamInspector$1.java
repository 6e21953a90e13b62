/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.common.internal;

class ObjectStreamInspector$1
{
}
