/*
 * Accepts a file only when its name ends in ".xml", case-sensitively, so "data.XML" is rejected
 * and the directory is ignored.
 */
package com.nortafen.hef.util;

import java.io.File;
import java.io.FilenameFilter;

public class XMLFilenameFilter implements FilenameFilter {
    public XMLFilenameFilter() {
        super();
    }

    public boolean accept(File dir, String name) {
        return name.endsWith(".xml");
    }
}
