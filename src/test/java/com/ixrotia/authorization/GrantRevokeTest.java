package com.ixrotia.authorization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.authorization.authorities.ixrotia.IxrotiaAuthorizationManager;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * Grants and checks through the portal's authorization service, whose rules are rows of
 * AuthorizationManagement in the portal database.
 */
public class GrantRevokeTest {

    /**
     * A principal with no parents, as a user that belongs to no group.
     */
    private static class Member implements Principal {
        public String getUID() { return "epi:user.standard;grant-revoke"; }
        public String getUIDType() { return "epi:user.standard"; }
        public PrincipalSet getParentPrincipals(boolean inherited) { return new PrincipalSet(); }
        public PrincipalSet getAllParentPrincipals(boolean inherited) { return new PrincipalSet(); }
        public PrincipalSet getChildPrincipals(boolean inherited) { return new PrincipalSet(); }
        public PrincipalSet getAllChildPrincipals(boolean inherited) { return new PrincipalSet(); }
        public boolean isSystemPrincipal() { return false; }
    }

    /**
     * A principal of its own UID, as one of a user's groups.
     */
    private static class Group extends Member {
        private final String uid;
        Group(int i) { uid = "epi:usergroup;grant-revoke-" + i; }
        public String getUID() { return uid; }
    }

    @Test
    public void aRevokedGrantNoLongerChecks() throws Exception {
        PortalInstallFixture.installTables();
        if (System.getProperty("authorization.ixrotia.enable_cache") == null)
            System.setProperty("authorization.ixrotia.enable_cache", "true");
        AuthorizationManager manager = new IxrotiaAuthorizationManager();
        Permissionable subject = AuthorizationDictionary.SYSTEM_PERMISSIONABLE;
        AuthorizationContext context = AuthorizationDictionary.SYSTEM_CONTEXT;
        Permission canCreateUsers = manager.getAuthorizationSpace(AuthorizationDictionary.SPACE_SYSTEM)
                .getPermissionByID(AuthorizationDictionary.CAN_CREATE_USERS);
        Principal member = new Member();

        assertFalse(manager.isAuthorized(subject, member, canCreateUsers, context));
        manager.grant(subject, member, canCreateUsers, context);
        assertTrue(manager.isAuthorized(subject, member, canCreateUsers, context));
        manager.revoke(subject, member, canCreateUsers, context);
        assertFalse(manager.isAuthorized(subject, member, canCreateUsers, context));
    }

    /**
     * 501 principals (a user in 500 groups) fill exactly one batch of the check's query, so no
     * second, empty batch is run.
     */
    @Test
    public void aCheckOverOneFullBatchOfPrincipalsAnswers() throws Exception {
        PortalInstallFixture.installTables();
        if (System.getProperty("authorization.ixrotia.enable_cache") == null)
            System.setProperty("authorization.ixrotia.enable_cache", "true");
        AuthorizationManager manager = new IxrotiaAuthorizationManager();
        Permission canCreateUsers = manager.getAuthorizationSpace(AuthorizationDictionary.SPACE_SYSTEM)
                .getPermissionByID(AuthorizationDictionary.CAN_CREATE_USERS);
        PrincipalSet principals = new PrincipalSet();
        for (int i = 0; i < 501; i++)
            principals.add(new Group(i));

        assertFalse(manager.isAuthorized(AuthorizationDictionary.SYSTEM_PERMISSIONABLE, principals, canCreateUsers,
                AuthorizationDictionary.SYSTEM_CONTEXT));
    }
}
