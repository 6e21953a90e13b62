/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ixrotia.conversion;

class SystemPermissionsConversion$1
{
}
