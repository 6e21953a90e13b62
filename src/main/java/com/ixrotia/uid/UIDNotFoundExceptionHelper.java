package com.ixrotia.uid;

/**
 * Package-private and declares no members.
 */
class UIDNotFoundExceptionHelper
{
} // end UIDNotFoundExceptionHelper
