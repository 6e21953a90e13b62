/*
 * Checked error raised when default localized bundles cannot be found or loaded.
 */
package com.ixrotia.i18n.utils;

public class I18NDescriptorException extends Exception
{
    public I18NDescriptorException (String message)
    {
        super(message);
    }
}
