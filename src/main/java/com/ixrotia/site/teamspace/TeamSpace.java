package com.ixrotia.site.teamspace;

import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;

import java.util.Date;

/**
 * A team space with a DNS name, title, description, creation date and
 * membership roles.
 */
public interface TeamSpace {
	
	/**
	 * Role names. getRole maps each of them to a UserGroup.
	 */
	public final static String COORDINATOR_ROLE = "coordinator";

	public final static String MEMBER_ROLE = "member";
	
	public final static String GUEST_ROLE = "guest";

    /**
     * Retrieves the dns name.
     * @return String
     */
    public String getDNSName();
    
    
    /**
     * Returns whether this teamspace is enabled
     * @return <code>true</code> or <code>false</code>
     *
     */
    public boolean isEnabled() throws SettingsException, UIDException;
	
    /**
     * Return team space title
     */
	public String getTitle();
	
    /**
     * Return team space description
     */
	public String getDescription();
	
    /**
     * Return team space created date
     */
	public Date getCreatedDate();
    
    /**
     * Returns the user's role as a string. The role constants above are the names getRole accepts.
     */
    public String getUserRoleAsString(User user) throws TeamSpaceException;
    
    public UserGroup getRole(String roleName) throws TeamSpaceException;
}
