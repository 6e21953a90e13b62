package com.ixrotia.page.persist;

import static org.junit.Assert.fail;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.users.PortalInstallFixture;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Objects kept serialized in a table, as page orderings are.
 */
public class SerializedSQLMapTest {

    static class Item implements Mappable, Serializable {
        public PersistenceMap getMap() {
            return null;
        }

        public Hashtable getIDHash() {
            Hashtable id = new Hashtable();
            id.put("ordering_id", "o1");
            return id;
        }
    }

    @Test
    public void updateAndDeleteFailWhenThePoolTimesOut() throws Exception {
        PortalInstallFixture.start();
        SerializedSQLMap map = new SerializedSQLMap(Item.class, "PageOrdering");
        map.pool = (ConnectionPool) Proxy.newProxyInstance(ConnectionPool.class.getClassLoader(), new Class[] {ConnectionPool.class},
                (proxy, method, args) -> {
                    throw new TimeoutException();
                });
        try {
            map.update(new Item());
            fail("update did not report the missing connection");
        } catch (MapException expected) {
        }
        try {
            map.delete(new Item());
            fail("delete did not report the missing connection");
        } catch (MapException expected) {
        }
    }
}
