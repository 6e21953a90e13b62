package com.ixrotia.jndi;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Each Context taken from getContext goes back through exactly one of returnContext or
 * returnBadContext. The bad variant closes the connection rather than reusing it. Timeouts and
 * leases are in milliseconds, and a lease limits how long a Context may be held before it can be
 * reclaimed.
 */
public interface ContextPool {
    /**Returns an available Context from the pool, waiting until one becomes available
     @see com.ixrotia.jndi.ContextPool.getContext()
     @return The asked-for Context
     @throws TimeoutException if there are no available Contexts and no more can be created
     @throws NamingException if there is a problem wrapping a Context; Context is then unusable.
     */
    public Context getContext()
        throws NamingException, TimeoutException ;


    /**Returns an available Context from the pool, waiting the specified time until one becomes available
     @see com.ixrotia.jndi.ContextPool.getContext(long timeout, long lease)
     @param timeout Number of milliseconds to wait for an available Context.
     @return The asked-for Context
     @throws TimeoutException if there are no available Contexts and no more can be created
     @throws NamingException if there is a problem wrapping a Context; Context is then unusable.
     */
    public Context getContext(long timeout)
        throws NamingException, TimeoutException;


    /**Returns an available Context from the pool, waiting the specified time until one becomes available,
     and keeping the Context from being reclaimed for the specified lease time.
     @see com.ixrotia.jndi.ContextPool.getContext(long timeout, long lease)
     @param timeout Number of milliseconds to wait for an available Context.
     @param lease Number of milliseconds to allow for caller to use the Context.
     @return The asked-for Context
     @throws TimeoutException if there are no available Contexts and no more can be created
     @throws NamingException if there is a problem wrapping a Context; Context is then unusable.
     */
    public Context getContext(long timeout, long lease)
        throws NamingException, TimeoutException;


    /** Returns a Context to the pool
     @param con Context being returned
     */
    public void returnContext(Context con);


    /**
     * Releases the Context from the pool so that it becomes available again.
     * Since the Context is bad, the socket that is its basis is closed
     * and it is returned to the ContextHandle in a sleeping state with the expectation that
     * a new socket and Context can be rebuilt when the Handle is brought in from the cold
     * @see com.ixrotia.jndi.ContextPool.returnContext(Context)
     * @param con Context to release and kill off.
     */
    public void returnBadContext(Context con);


}
