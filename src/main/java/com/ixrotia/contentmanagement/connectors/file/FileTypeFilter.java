/*
 * Selects files by kind: directories when built with TYPE_FOLDER, and regular files for every
 * other type value.
 */
package com.ixrotia.contentmanagement.connectors.file;

import java.io.File;
import java.io.FileFilter;

class FileTypeFilter implements FileFilter
{
  public static final int TYPE_FOLDER = 1;
  public static final int TYPE_DOCUMENT = 2;
  private int type;

  FileTypeFilter(int type)
  {
    super();
    this.type = type;
  }

  public boolean accept(File pathname)
  {
    if (type == TYPE_FOLDER) return pathname.isDirectory();
    else return pathname.isFile();
  }
}
