package com.ixrotia.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.segment.internal.Condition;
import com.ixrotia.segment.internal.PropertyDescriptor;
import com.ixrotia.segment.internal.cps.SegmentManagerImpl;
import com.ixrotia.segment.internal.deployment.XMLSegmentImporter;
import com.ixrotia.segment.internal.deployment.expression.EqualsEvaluator;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserManager;

import java.util.HashMap;

import org.junit.Test;

/**
 * A segment of the started system tests users of the SQL user manager by a property, through the
 * "is" expression that the first start deploys.
 */
public class SegmentManagerTest {

    /** The component id of install/system/bootstrap/standard-expression-is.car. */
    private static final String IS = "5e9d0c7a3b1f4e2d8c6a0b9f7e5d3c1a";

    private static String user(String name, String city) {
        com.ixrotia.users.User user = UserManager.getDefaultUserManager().createUser(name, "secret", "realm1");
        user.setCity(city);
        user.save();
        return user.getUniqueID();
    }

    @Test
    public void segmentTestsAUserByItsCity() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        String bostonian = user("erin", "Boston");
        String parisian = user("remy", "Paris");

        com.ixrotia.segment.internal.Segment segment = com.ixrotia.segment.internal.SegmentManager.getInstance()
                .createSegment("bostonians", "Bostonians", "people of Boston");
        HashMap input = new HashMap();
        input.put(EqualsEvaluator.VALUE_KEY, "boston");
        segment.getCriteria().addCondition(new Condition(IS, new PropertyDescriptor(User.class, "city"), input));
        com.ixrotia.segment.internal.SegmentManager.getInstance().saveSegment(segment);

        // read back from the database, where the criteria are stored serialized
        ((CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI)).getCache("segment_cache").invalidateAll();
        com.ixrotia.user.UserManager users = com.ixrotia.user.UserManager.getInstance();
        Segment read = SegmentManager.getInstance().getSegmentByFriendlyID("bostonians");
        assertTrue(read.contains((User) users.getObjectFromUID(bostonian)));
        assertFalse(read.contains((User) users.getObjectFromUID(parisian)));
        assertArrayEquals(new String[] {"bostonians"}, new SegmentManagerImpl().getFriendlyIDOfSegmentsForUser(bostonian));
        assertArrayEquals(new String[0], new SegmentManagerImpl().getFriendlyIDOfSegmentsForUser(parisian));
    }

    /** A segment's archive (its segment element) imports a value of a plain type, and no other. */
    @Test
    public void anImportedSegmentTakesOnlyValuesOfPlainTypes() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        String xml = "<segment><uid>%s</uid><friendly-id>%s</friendly-id><title>Bostonians</title><description>Boston</description>"
            + "<created-date>0</created-date><criteria><evaluation-mode>all</evaluation-mode><condition-list><condition><expression-uid>" + IS
            + "</expression-uid><property-descriptor><type>com.ixrotia.user.User</type><property-id>city</property-id></property-descriptor>"
            + "<configuration><key-value-pair><key>value</key><value type=\"%s\">boston</value></key-value-pair></configuration>"
            + "</condition></condition-list></criteria></segment>";
        XMLSegmentImporter importer = new XMLSegmentImporter();
        importer.importObject(DOMUtils.getXMLDocumentFromText(String.format(xml, "4b1e2d3c5a6f47089a1b2c3d4e5f6a7b", "imported",
            "java.lang.String")).getDocumentElement());
        assertTrue(SegmentManager.getInstance().getSegmentByFriendlyID("imported")
            .contains((User) com.ixrotia.user.UserManager.getInstance().getObjectFromUID(user("ines", "Boston"))));
        try {
            importer.importObject(DOMUtils.getXMLDocumentFromText(String.format(xml, "4b1e2d3c5a6f47089a1b2c3d4e5f6a7c", "buffered",
                "java.lang.StringBuffer")).getDocumentElement());
            fail("a value of another type was imported");
        } catch (ImportException expected) {
        }
    }

    @Test
    public void aFriendlyIDThatIsAnotherSegmentsUIDFindsItsOwnSegment() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        com.ixrotia.segment.internal.SegmentManager manager = com.ixrotia.segment.internal.SegmentManager.getInstance();
        String uid = manager.createSegment("first", "First", "").getUID();
        manager.createSegment(uid, "Second", "");

        assertEquals("First", ((com.ixrotia.segment.internal.Segment) manager.getObjectFromUID(uid)).getTitle());
        assertEquals("Second", manager.getSegmentByFriendlyID(uid).getTitle());
    }
}
