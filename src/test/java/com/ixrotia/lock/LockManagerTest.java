package com.ixrotia.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * Locks through the lock manager that the portal's naming container starts, on the Locks table
 * of the portal database.
 */
public class LockManagerTest {

    private static UniquelyIdentifiable uid(final String uid) {
        return new UniquelyIdentifiable() {
            public String getUID() { return uid; }
            public String getUIDType() { return "test"; }
        };
    }

    @Test
    public void aHeldLockRefusesAnotherOwnerUntilReleased() throws Exception {
        PortalInstallFixture.installTables();
        LockManager manager = LockManager.getInstance();
        UniquelyIdentifiable resource = uid("test:doc;1");

        Lock lock = manager.acquire(resource, uid("test:user;alice"));
        assertEquals("test:user;alice", manager.getLock("test:doc;1").getOwnerUID());
        assertNull(manager.acquire(resource, uid("test:user;bob")));

        lock.release("test:user;alice");
        assertNull(manager.getLock("test:doc;1"));
        assertEquals("test:user;bob", manager.acquire(resource, uid("test:user;bob")).getOwnerUID());

        // Alice's old lock, released again, leaves Bob's lock in place.
        lock.release("test:user;alice");
        assertEquals("test:user;bob", manager.getLock("test:doc;1").getOwnerUID());
    }
}
