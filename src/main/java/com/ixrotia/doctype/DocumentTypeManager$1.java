/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.doctype;

class DocumentTypeManager$1 {
}
