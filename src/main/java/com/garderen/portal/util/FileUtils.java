package com.garderen.portal.util;

import java.net.URL;

/**
 * The file helpers live in com.ixrotia.common.FileUtils; this name joins them.
 */
public class FileUtils extends com.ixrotia.common.FileUtils {

    /** The URL of the file at the path, or null where none can be made. */
    public static URL toFileURL(String path) {
        return getFileURL(path);
    }
}
