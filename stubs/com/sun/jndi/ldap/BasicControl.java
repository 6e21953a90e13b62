/*
 * Compile-time stand-in for the JDK's own com.sun.jndi.ldap.BasicControl, the base class of the
 * LDAP controls in com.sun:ldapbp (com.sun.jndi.ldap.ctl). javac --release 8 cannot see the JDK's
 * internal class; at run time the JDK's class in module java.naming is the one loaded (start the
 * JVM with --add-exports java.naming/com.sun.jndi.ldap=ALL-UNNAMED).
 */
package com.sun.jndi.ldap;

import javax.naming.ldap.Control;

public class BasicControl implements Control {

    protected String id;
    protected boolean criticality = false;
    protected byte[] value = null;

    public BasicControl(String id) {
        this.id = id;
    }

    public BasicControl(String id, boolean criticality, byte[] value) {
        this.id = id;
        this.criticality = criticality;
        this.value = value;
    }

    public String getID() {
        return id;
    }

    public boolean isCritical() {
        return criticality;
    }

    public byte[] getEncodedValue() {
        return value;
    }
}
