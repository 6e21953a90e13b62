/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.i18n.format;

class FormattingContext$1 {
}
