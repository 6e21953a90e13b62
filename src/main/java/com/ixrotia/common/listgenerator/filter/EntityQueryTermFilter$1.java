/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.common.listgenerator.filter;

class EntityQueryTermFilter$1 {
}
