/*
 * Checked exception, with an optional message, for import and export failures.
 */
package com.ixrotia.i18n.utils;

public class ImportExportException extends Exception
{
    public ImportExportException()
    {
        super();
    }
    
    public ImportExportException(String msg)
    {
        super(msg);
    }
    
}
