package com.ixrotia.authorization;

import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * An AuthorizationContext provides a scope in which security checks occur.
 */
public interface AuthorizationContext extends UniquelyIdentifiable
{

}
