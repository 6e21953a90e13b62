/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.deployment;

class GenericComponentManagementServiceProvider$1
{
}
