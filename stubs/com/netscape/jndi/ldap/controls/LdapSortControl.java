/*
 * Stand-in for the directory provider's server-side sort request control
 * (com.netscape.jndi.ldap.controls), which no package registry serves. It builds the standard
 * control of RFC 2891 (OID 1.2.840.113556.1.4.473), BER encoded:
 *   SortKeyList ::= SEQUENCE OF SEQUENCE {
 *     attributeType AttributeDescription, orderingRule [0] MatchingRuleId OPTIONAL,
 *     reverseOrder [1] BOOLEAN DEFAULT FALSE }
 */
package com.netscape.jndi.ldap.controls;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.naming.ldap.Control;

public class LdapSortControl implements Control {

    public static final String OID = "1.2.840.113556.1.4.473";

    private final boolean critical;
    private final byte[] value;

    public LdapSortControl(LdapSortKey[] keys, boolean critical) throws UnsupportedEncodingException {
        this.critical = critical;
        ByteArrayOutputStream keyList = new ByteArrayOutputStream();
        for (int i = 0; i < keys.length; i++) {
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            writeElement(key, 0x04, keys[i].getAttributeID().getBytes("UTF-8"));
            if (keys[i].getMatchingRuleID() != null)
                writeElement(key, 0x80, keys[i].getMatchingRuleID().getBytes("UTF-8"));
            if (!keys[i].isAscending())
                writeElement(key, 0x81, new byte[] { (byte) 0xFF });
            writeElement(keyList, 0x30, key.toByteArray());
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        writeElement(encoded, 0x30, keyList.toByteArray());
        this.value = encoded.toByteArray();
    }

    /**
     * Writes tag, definite length (short or long form) and contents.
     */
    private static void writeElement(ByteArrayOutputStream out, int tag, byte[] contents) {
        out.write(tag);
        int length = contents.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = (length > 0xFFFFFF) ? 4 : (length > 0xFFFF) ? 3 : (length > 0xFF) ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--)
                out.write(length >>> (8 * i));
        }
        out.write(contents, 0, contents.length);
    }

    public String getID() {
        return OID;
    }

    public boolean isCritical() {
        return critical;
    }

    public byte[] getEncodedValue() {
        return value;
    }
}
