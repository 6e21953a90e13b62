/*
 * An empty package-private class with no fields, methods or behavior.
 */
package com.ixrotia.metastore.cache;

class MetaStoreCacheMetrics$1
{
}
