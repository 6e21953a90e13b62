/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.mws.model;

class StringSet$1 {

}
