package com.ixrotia.common.internal;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.SignedObject;
import java.util.Properties;

/**
 * Settings and entitlement documents signed by the maker. The public key that verifies the
 * maker's signature is not part of this tree and none is made up here, so no signed object
 * verifies: there are no signed settings, each caller's own default applies, and no signed
 * document is read.
 */
public class SignedObjectUtils {

    /** Always false: there is no key to verify the signature with. */
    public static boolean verify(SignedObject signedObject) {
        return false;
    }

    /** The verified signed settings; empty, since none can be verified. */
    public static Properties getDefaultSignedProperties() {
        return new Properties();
    }

    /** The string held by the SignedObject serialized in the stream; null unless it verifies. */
    public static String getSignedString(InputStream in) {
        try {
            SignedObject signedObject = (SignedObject) new ObjectInputStream(in).readObject();
            return verify(signedObject) ? (String) signedObject.getObject() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
