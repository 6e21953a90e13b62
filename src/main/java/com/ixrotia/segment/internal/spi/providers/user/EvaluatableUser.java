package com.ixrotia.segment.internal.spi.providers.user;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.segment.internal.CannotFindResourceException;
import com.ixrotia.segment.internal.spi.Evaluatable;
import com.ixrotia.user.User;

/**
 * Provides a wrapper class of the <em>com.ixrotia.user.User</em> class to have the functionality of the Evaluatable interface.
 *
 * This class is a lightweight wrapper around a user that allows the segment engine to evaluate it.
 *
 */
public class EvaluatableUser implements Evaluatable {
	
//*******************************************************
//
//  Instance Variables
//
//*******************************************************

	// the reference to the user we're segmenting.
	private User user;
	
//*******************************************************
//
//  Constructor
//
//*******************************************************

	/** construct a new EvaluatableUser instance with the user we want to segment */
	public EvaluatableUser(User user) {
		if (user == null) {
			throw new IllegalArgumentException("no null arguments allowed in EvaluatableUser:EvaluatableUser(User)");
		}

		this.user = user;
	}
	
//*******************************************************
//
//  Public Methods
//
//*******************************************************

	/** get the property identified by the id String. */
	public Object getProperty(String id) throws CannotFindResourceException{
		if (id == null) {
			throw new IllegalArgumentException("no null arguments allowed in EvaluatableUser:getProperty(String)");
		}

		Object result = null;

		/**
		 * 	the server admin property is computed rather than read from the user.
		 *
		 * 	(The server admin is a special, hidden admin user that has superuser style access to everything and should not be used on a daily basis)
		 */
		try {
			// The server admin id is computed from the user and never read from its stored
			// properties, so a stored property with the same id is shadowed.
			if (id.equals(EvaluatableUserManager.SERVER_ADMIN_PROPERTY_ID)) {
				result =  new Boolean(EntityUtils.isSystemAdminUser(user));
			}
			else {
				result = user.getProperty(id);
			}
		} catch (PropertyNotFoundException pnfex) {
			// Wrapped so callers only handle the segment engine's own exception type.
			throw new CannotFindResourceException(pnfex);
		}

		return result;
	}
//*******************************************************
//
//  Overriden Public Methods
//
//*******************************************************

	public boolean equals(Object another) {
		if ( another == null) {
			return false;
		}

		// Equality, like hashCode below, delegates to the wrapped user, so two wrappers of equal
		// users are interchangeable as set or map keys.
		return (another instanceof EvaluatableUser) ? ((EvaluatableUser) another).user.equals(this.user) : false;
	}




	public int hashCode() {
		return user.hashCode();
	}



	public String toString() {
		return user.toString();
	}
}
