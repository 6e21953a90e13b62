package com.ixrotia.indexing;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;

/**
 * Represents the user performing the search.  A search must be able to authorize the user before
 * it can display results to him.
 *
 */
public class SearchContext {

    private User user;

    /**
     * Constructs a new instance.
     *
     * @param user User performing the search. If <code>null</code>, the guest user will be used
     * @throws IllegalArgumentException If the user is <code>null</code> and the guest user cannot
     * be loaded
     */
    public SearchContext(User user) throws IllegalArgumentException {
        // Figure out to whom we are talking
        if(user == null) {
            // A null user is replaced by the guest user, so getUser() never returns null when
            // construction succeeds.
            try {
                this.user = UserManager.getInstance().getGuestUser();
            }
            catch(EntityPersistenceException e) {
                // If the user is null and the guest user cannot be retrieved, we cannot proceed
                throw new IllegalArgumentException("User is null and guest user can't be found. Search will not proceed.");
            }
        }
        else {
            this.user = user;
        }
    }

    /**
     * Get the user for whom we are searching.
     *
     * @return User for whom we are searching
     */
    public User getUser() {
        return user;
    }

    /**
     * Helper method for engine implementations.  Converts the new User object into the legacy
     * User object.
     *
     * @param user User to convert
     * @return Old User object built from the new User object
     */
    public static com.ixrotia.users.User convertToLegacyUser(User user) {
        // Conversion between the two User types is left entirely to EntityUtils; these helpers add
        // no checks of their own.
        return EntityUtils.getUserFromUserEntity(user);
    }

    /**
     * Helper method for engine implementations.  Create a new User object that corresponds to the
     * supplied values of an old User object.
     *
     * @param user User to convert
     * @return New User object built from the old User object
     */
    public static User convertToNewUser(com.ixrotia.users.User user) {
        return EntityUtils.getUserEntityFromUser(user);
    }
}
