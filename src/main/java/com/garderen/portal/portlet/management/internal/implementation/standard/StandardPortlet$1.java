/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

class StandardPortlet$1
{
}
