/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garderen.portal.website.admin.internal.display;

class DisplayStateManager$1
{

}
