package com.ixrotia.mypage;

/**
 * This is thrown, whenever an irregular or unexpected event has made a MyPage invalid.
 */
public class MyPageException extends Exception
{
    /**
     * Default constructor
     */
    public MyPageException()
    {
        // Carries neither a message nor a cause.
        super();
    }

    /**
     * Constructor passing the message to the underlying Exception
     */
    public MyPageException(String errorMessage)
    {
        // No constructor accepts a cause, so callers log the underlying exception themselves.
        super(errorMessage);
    }
}
