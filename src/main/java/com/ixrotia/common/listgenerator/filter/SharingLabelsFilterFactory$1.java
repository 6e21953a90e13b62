/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.ixrotia.common.listgenerator.filter;

class SharingLabelsFilterFactory$1
{
}
