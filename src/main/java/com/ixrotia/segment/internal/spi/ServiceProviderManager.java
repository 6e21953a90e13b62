package com.ixrotia.segment.internal.spi;

import com.ixrotia.segment.internal.CannotFindResourceException;
import com.ixrotia.segment.internal.PropertySchema;
import com.ixrotia.segment.internal.spi.providers.user.EvaluatableUser;
import com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * class for managing the ServiceProviders for resolving expressions in the segmentation engine. Currently it only manages the Users.
 *
 * The methods the Segment Engine uses to get evaluatables and property definitions are kept together here.
 *
 */
public class ServiceProviderManager {
//*******************************************************
//
//  Class Variables
//
//*******************************************************

	// the singleton instance of this class.
	private static ServiceProviderManager instance = new ServiceProviderManager();

//*******************************************************
//
//  Instance Variables
//
//*******************************************************

	private Class userClass;
	private Class userManagerClass;
//*******************************************************
//
//  Constructor
//
//*******************************************************

	// private constructor to prevent this class being explicitly instantiated.

	private ServiceProviderManager() {

		// look up the user and user manager types
		try {
			// This Class object is the key under which getAllEvaluatables stores the user's
			// Evaluatable.
			userClass = Class.forName("com.ixrotia.user.User");

			// This is the runtime class of the UserManager singleton, not a declared type.
			// getEvaluatableManager matches on exactly the same getInstance().getClass(), so the
			// two must agree.
			userManagerClass = UserManager.getInstance().getClass();
		} catch (ClassNotFoundException cnfex) {
			// The failure is logged, not rethrown, so the singleton is still built, with any field
			// not yet assigned left null.
			new CannotFindResourceException(cnfex).log(getClass(), "ServiceProviderManager()");
		}
	}
//*******************************************************
//
//  Class Public Methods
//
//*******************************************************
	
	/** get the ServiceProviderManager instance. */
	public static ServiceProviderManager getInstance() {
		// Created eagerly when the class loads and shared by every caller.
		return instance;
	}
//*******************************************************
//
//  Instance Private Methods
//
//*******************************************************
	
	/**
	 * get the Evaluatable given its Object form.
	 *
	 * @param	anObject	Object instance of the Evaluatable. type of this object identifies the type of evaluatable required.
	 * @return			a valid Evaluatable of the object passed.
	 * @exception	CannotFindResourceException when no Evaluatable is possible for the object's type.
	 */
	private Evaluatable getEvaluatable(Object anObject) throws CannotFindResourceException {
		if ( anObject == null) {
			throw new IllegalArgumentException("no null arguments allowed in ServiceProviderManager.getEvaluatable(Object).");
		}

		// Only User instances are supported. Any other type ends in CannotFindResourceException,
		// while null is an IllegalArgumentException.
		if (anObject instanceof User) {
			return new EvaluatableUser((User) anObject);
		}

		throw new CannotFindResourceException("this version only supports com.ixrotia.User evaluatables. Asked for type: " + anObject.getClass());
	}




	/**
	 * get the EvaluatableManager for the Evaluatable type <em>typeClass</em>.
	 *
	 * @param	typeClass	the type of EvaluatableManager we want to get.
	 * @return			a stored instance of the EvaluatableManager related to the Class of the EvaluatableManager required.
	 */
	private EvaluatableManager getEvaluatableManager(Class typeClass) throws CannotFindResourceException {
		if (typeClass == null) {
			throw new IllegalArgumentException("no null arguments allowed in ServiceProviderManager.getEvaluatableManager(Class).");
		}

		// This is exact class equality, so a subclass or any other Class, including the User class
		// itself, is rejected.
		if (UserManager.getInstance().getClass().equals(typeClass)) {
			return EvaluatableUserManager.getInstance();
		}

		throw new CannotFindResourceException("this version only supports com.ixrotia.UserManager EvaluatableManagers'. Asked for Class: " + typeClass.getName());
	}
	
//*******************************************************
//
//  Instance Public Methods
//
//*******************************************************

	/**
	 * populate a Map of Evaluatable's keyed by their type.
	 *
	 */
	public Map getAllEvaluatables(User userToSegment) throws CannotFindResourceException{
		Map evaluatables = new HashMap();
		// There is one entry only, keyed by the User Class looked up in the constructor. A null
		// user throws IllegalArgumentException before any map is returned.
		evaluatables.put(userClass, getEvaluatable(userToSegment));

		return evaluatables;
	}



	/**
	 * get an array of all PropertySchema's that the Engine can currently cope with.
	 *
	 * @return 	an array of all PropertySchema's that the Engine can currently cope with.
	 */
	public PropertySchema[] getAllPropertySchemas() throws CannotFindResourceException {
		// The array has one slot because the user schema is the only one produced here.
		PropertySchema[] PSs = new PropertySchema[1];
		PSs[0] = getEvaluatableManager(userManagerClass).getPropertySchema();

		return PSs;
	}
}
