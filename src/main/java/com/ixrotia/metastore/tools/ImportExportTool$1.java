/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.metastore.tools;

class ImportExportTool$1 { }
