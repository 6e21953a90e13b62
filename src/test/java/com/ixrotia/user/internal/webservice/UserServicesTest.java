package com.ixrotia.user.internal.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.portal.webservices.user.Filter;
import com.garderen.portal.webservices.user.Property;
import com.garderen.portal.webservices.user.Query;
import com.garderen.portal.webservices.user.QueryCriteria;
import com.garderen.portal.webservices.user.User;
import com.garderen.portal.webservices.user.UserGroup;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;

import java.io.FileInputStream;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user and authentication SOAP services of WEB-INF/server-config.wsdd, called through Axis's
 * in-process server on the started system.
 */
public class UserServicesTest {

    private static final String NS = "urn:com.garderen.portal.webservices.user";

    private static AxisServer server;

    @BeforeClass
    public static void startSystem() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        server = new AxisServer(new FileProvider(new FileInputStream("src/main/webapp/WEB-INF/server-config.wsdd")));
    }

    private static Call call(String service, String operation) throws Exception {
        Call call = (Call) new Service().createCall();
        LocalTransport transport = new LocalTransport(server);
        transport.setRemoteService(service);
        call.setTransport(transport);
        call.setOperationName(new QName(NS, operation));
        Class[] beans = { Query.class, QueryCriteria.class, User.class, Property.class, Filter.class };
        for (int i = 0; i < beans.length; i++) {
            QName type = new QName(NS, beans[i].getName().substring(beans[i].getName().lastIndexOf('.') + 1));
            call.registerTypeMapping(beans[i], type, new BeanSerializerFactory(beans[i], type), new BeanDeserializerFactory(beans[i], type));
        }
        return call;
    }

    private static QueryCriteria equal(String propertyID, String value) {
        QueryCriteria criteria = new QueryCriteria();
        criteria.setPropertyID(propertyID);
        criteria.setOperator("equals");
        criteria.setValue(value);
        return criteria;
    }

    private static User[] usersNamed(String username) throws Exception {
        return usersFound(new QueryCriteria[] { equal("username", username) }, null);
    }

    private static User[] usersFound(QueryCriteria[] criteria, Filter[] parents) throws Exception {
        Query query = new Query();
        query.setQueryCriteria(criteria);
        query.setParentFilters(parents);
        query.setPropertiesToReturn(new String[] { "username" });
        query.setSortAscending(true);
        query.setPageSize(10);
        query.setNumPages(1);
        Call call = call("UserManager", "getUsers");
        call.addParameter("query", new QName(NS, "Query"), ParameterMode.IN);
        call.setReturnType(XMLType.SOAP_ARRAY, User[].class);
        return (User[]) call.invoke(new Object[] { query });
    }

    @Test
    public void accountAuthenticatesAndItsUserIsListedUntilDeleted() throws Exception {
        AuthenticationManager authentication = AuthenticationManager.getDefaultAuthenticationManager();
        authentication.createAccount("grace", "secret", new HashMap(), authentication.getRealmByID("realm1"));
        Call authenticate = call("Authentication", "authenticate");
        assertEquals(Boolean.TRUE, authenticate.invoke(new Object[] { "grace", "secret", "realm1" }));
        assertEquals(Boolean.FALSE, call("Authentication", "authenticate").invoke(new Object[] { "grace", "wrong", "realm1" }));

        UserManager users = UserManager.getDefaultUserManager();
        assertTrue(users.createUser("heidi", "secret", "realm1").save());
        User[] found = usersNamed("heidi");
        assertEquals(1, found.length);
        assertEquals("heidi", found[0].getProperties()[0].getValue());

        assertTrue(users.getUserFromUserNameAndDomain("heidi", "realm1").delete());
        assertEquals(0, usersNamed("heidi").length);
        assertNull(users.getUserFromUserNameAndDomain("heidi", "realm1"));
    }

    /** A user named with its domain is found among the members of its group. */
    @Test
    public void aUserNamedInItsDomainIsFoundInItsGroup() throws Exception {
        com.ixrotia.users.User ivy = UserManager.getDefaultUserManager().createUser("ivy", "secret", "realm1");
        assertTrue(ivy.save());
        com.ixrotia.users.UserGroup ward = UserGroupManager.getDefaultUserGroupManager().createGroup("Ward", "ward staff");
        ward.addUser(ivy.getID());
        Filter group = new Filter();
        group.setUID(com.ixrotia.user.UserGroupManager.getInstance().getUserGroup("id", new Integer(ward.getID())).getUID());

        User[] found = usersFound(new QueryCriteria[] { equal("username", "ivy"), equal("domain", "realm1") }, new Filter[] { group });
        assertEquals(1, found.length);
        assertEquals("ivy", found[0].getProperties()[0].getValue());
    }

    /** The start-with operator that entity_management.xml declares for user groups; the fault names an undeclared one. */
    @Test
    public void groupsAreFoundByTheStartOfTheirTitle() throws Exception {
        UserGroupManager groups = UserGroupManager.getDefaultUserGroupManager();
        groups.createGroup("Nurses", "ward nurses");
        groups.createGroup("Nutritionists", "diets");
        groups.createGroup("Pharmacists", "medicines");
        QueryCriteria criteria = new QueryCriteria();
        criteria.setPropertyID("title");
        criteria.setOperator("start-with");
        criteria.setValue("NU");
        Query query = new Query();
        query.setQueryCriteria(new QueryCriteria[] { criteria });
        query.setPropertiesToReturn(new String[] { "title" });
        query.setSortAscending(true);
        query.setPageSize(10);
        query.setNumPages(1);
        Call call = call("UserGroupManager", "getUserGroups");
        QName type = new QName(NS, "UserGroup");
        call.registerTypeMapping(UserGroup.class, type, new BeanSerializerFactory(UserGroup.class, type), new BeanDeserializerFactory(UserGroup.class, type));
        call.addParameter("query", new QName(NS, "Query"), ParameterMode.IN);
        call.setReturnType(XMLType.SOAP_ARRAY, UserGroup[].class);
        UserGroup[] found = (UserGroup[]) call.invoke(new Object[] { query });
        assertEquals(2, found.length);
        assertEquals("Nurses", found[0].getProperties()[0].getValue());
        assertEquals("Nutritionists", found[1].getProperties()[0].getValue());
        criteria.setOperator("near");
        try {
            call.invoke(new Object[] { query });
            fail();
        } catch (AxisFault fault) {
            assertTrue(fault.getFaultString(), fault.getFaultString().contains("A query operator with ID, near, is not supported"));
        }
    }
}
