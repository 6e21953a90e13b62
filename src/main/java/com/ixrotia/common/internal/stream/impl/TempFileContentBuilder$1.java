/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.ixrotia.common.internal.stream.impl;

class TempFileContentBuilder$1
{
}
