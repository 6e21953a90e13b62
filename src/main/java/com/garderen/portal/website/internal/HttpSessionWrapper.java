/*
 * Passes every HttpSession call straight to the wrapped session except the value path:
 * setAttribute and putValue may put a value in a ValueHolder, and getAttribute and getValue take
 * it out, so callers get back their own object while the container stores the holder.
 */
package com.garderen.portal.website.internal;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * The session that DefaultHttpRequestWrapper hands to the portal. When it wraps session values
 * (serialization protection), a value that is not Serializable is stored inside a holder whose
 * reference is transient, so a container that serializes the session does not fail on it; the
 * holder is taken off again when the value is read.
 */
class HttpSessionWrapper implements HttpSession
{
    private final HttpSession session;
    /**
     * Fixed at construction; when false, values go to the session unchanged.
     */
    private final boolean wrapSessionValues;

    HttpSessionWrapper(HttpSession session, boolean wrapSessionValues)
    {
        this.session = session;
        this.wrapSessionValues = wrapSessionValues;
    }

    private static final class ValueHolder implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Transient, so after the container serializes and restores the session this field is null
         * and getAttribute returns null for that name.
         */
        private final transient Object value;

        ValueHolder(Object value)
        {
            this.value = value;
        }
    }

    private static Object unwrap(Object value)
    {
        // Values that were stored unwrapped, including Serializable ones and every value when
        // wrapping is off, come back as they are.
        return (value instanceof ValueHolder) ? ((ValueHolder) value).value : value;
    }

    public Object getAttribute(String name)
    {
        return unwrap(session.getAttribute(name));
    }

    public Object getValue(String name)
    {
        return getAttribute(name);
    }

    public void setAttribute(String name, Object value)
    {
        // Null and Serializable values pass through, so only values the container could not
        // serialize get the holder.
        if (wrapSessionValues && value != null && !(value instanceof Serializable))
            value = new ValueHolder(value);
        session.setAttribute(name, value);
    }

    public void putValue(String name, Object value)
    {
        setAttribute(name, value);
    }

    public void removeAttribute(String name)
    {
        session.removeAttribute(name);
    }

    public void removeValue(String name)
    {
        session.removeAttribute(name);
    }

    /**
     * Names of wrapped values are listed too, as each holder sits under the same name as its
     * value.
     */
    public Enumeration getAttributeNames()
    {
        return session.getAttributeNames();
    }

    public String[] getValueNames()
    {
        return session.getValueNames();
    }

    public long getCreationTime()
    {
        return session.getCreationTime();
    }

    public String getId()
    {
        return session.getId();
    }

    public long getLastAccessedTime()
    {
        return session.getLastAccessedTime();
    }

    public ServletContext getServletContext()
    {
        return session.getServletContext();
    }

    public void setMaxInactiveInterval(int interval)
    {
        session.setMaxInactiveInterval(interval);
    }

    public int getMaxInactiveInterval()
    {
        return session.getMaxInactiveInterval();
    }

    public HttpSessionContext getSessionContext()
    {
        return session.getSessionContext();
    }

    public void invalidate()
    {
        session.invalidate();
    }

    public boolean isNew()
    {
        return session.isNew();
    }

    public boolean equals(Object o)
    {
        // Equal to another wrapper of the same session whatever its flag, and to the raw session
        // itself; hashCode is the session's, so the two agree.
        return (o instanceof HttpSessionWrapper) ? session.equals(((HttpSessionWrapper) o).session) : session.equals(o);
    }

    public int hashCode()
    {
        return session.hashCode();
    }
}
