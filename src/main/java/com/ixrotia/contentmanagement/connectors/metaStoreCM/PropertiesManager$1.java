/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

class PropertiesManager$1 {

}
