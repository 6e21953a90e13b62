package com.garderen.portal.util;

/**
 * The file name filter lives in com.ixrotia.common.FileExtensionFilter; this name joins it.
 */
public class FileExtensionFilter extends com.ixrotia.common.FileExtensionFilter {

    public FileExtensionFilter(String extension) {
        super(extension);
    }
}
