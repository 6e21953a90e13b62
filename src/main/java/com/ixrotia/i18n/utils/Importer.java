/*
 * Contract for reading a resource in from an input stream.
 */
package com.ixrotia.i18n.utils;

import java.io.InputStream;

public interface Importer
{
    public void importResource (InputStream in);
}
