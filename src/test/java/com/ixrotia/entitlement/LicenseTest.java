/*
 * Wraps license XML in an entitlement root and parses it with License.parse. It then checks the
 * licence type, ID, user count, cluster flag and validity; an unknown type number must make
 * parsing throw.
 */
package com.ixrotia.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The licence check's rule: without a licence element, and for a periodic licence past its date,
 * the licence is not valid.
 */
public class LicenseTest {

    private static License parse(String license) throws Exception {
        // The root declares the ebns prefix; the default DocumentBuilderFactory is not
        // namespace-aware, so elements keep prefixed names such as ebns:license.
        String xml = "<ebns:entitlement xmlns:ebns=\"urn:e\">" + license + "</ebns:entitlement>";
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        License parsed = new License();
        parsed.parse(root);
        return parsed;
    }

    @Test
    public void validityFollowsTypeAndDate() throws Exception {
        License none = parse("");
        assertEquals(LicenseTypes.TYPE_UNREGISTERED, none.getLicenseType());
        assertFalse(none.isLicenseValid());

        // currentdate is later than expirationdate, so this type 3 licence is already expired.
        License expired = parse("<ebns:license type=\"3\" id=\"SN1\" numberofusers=\"5\" clustersupport=\"true\""
                + " expirationdate=\"01/02/2020 10:00:00 GMT\" currentdate=\"01/03/2020 10:00:00 GMT\"/>");
        assertEquals("SN1", expired.getID());
        assertEquals(5, expired.getLicensedNumberOfUsers());
        assertTrue(expired.getClusterSupport());
        assertFalse(expired.isLicenseValid());

        // Same type with currentdate earlier than expirationdate is still valid.
        assertTrue(parse("<ebns:license type=\"3\" expirationdate=\"01/02/2020 10:00:00 GMT\""
                + " currentdate=\"01/01/2020 10:00:00 GMT\"/>").isLicenseValid());
        // Type 2 with no other attributes is not valid.
        assertFalse(parse("<ebns:license type=\"2\"/>").isLicenseValid());
    }

    @Test(expected = InvalidDataException.class)
    public void anUnknownTypeIsRejected() throws Exception {
        // 9 is outside the known type numbers.
        parse("<ebns:license type=\"9\"/>");
    }
}
