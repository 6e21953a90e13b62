/*
 * Contract for writing one bundle, for one locale, to a stream.
 */
package com.ixrotia.i18n.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public interface Exporter
{
    public void exportResource (OutputStream out, String bundleID, Locale l) throws IOException;
}
