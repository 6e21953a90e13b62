/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

class LegacyUserGroupEntityQuery$1
{
}
