/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.ixrotia.template;

class ThemePropertyUtils$1
{
}
