/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ixrotia.servlets.stackable;

class ServletDispatcherServlet$1
{
}
