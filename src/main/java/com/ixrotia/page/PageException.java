package com.ixrotia.page;

/**
 * This class encapsulates exceptions thrown by Page and its subclasses.
 */
public class PageException extends Exception
{
    /**
     * Checked exception; callers of getPageModuleSet must catch or declare it.
     */
    public PageException()
    {
    }

    public PageException(String message)
    {
        super(message);
    }
}
