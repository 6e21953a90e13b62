/*
 * Implements an authorization manager whose spaces come from two sources: standard spaces parsed
 * at construction from an XML file under the installation's system directory, and custom spaces
 * created at runtime, all held in one map by the nested space manager. Construction parses that
 * file first, then obtains the data and transaction managers, then registers the instance for UID
 * events. When a principal, permissionable object or authorization context is deregistered, its
 * stored data is removed through the data manager. If caching is enabled by a system property, the
 * transaction keys returned by that removal are invalidated. The XML parse sends each SAX event to
 * a per-tag handler kept on a stack, and these handlers share the space manager's current-element
 * state.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.spi.AuthorizationDataException;
import com.ixrotia.authorization.spi.AuthorizationTransactionException;
import com.ixrotia.authorization.spi.DataManager;
import com.ixrotia.authorization.spi.TransactionManager;
import com.ixrotia.common.Installation;
import com.ixrotia.dom.SAXUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class IxrotiaAuthorizationManager extends AuthorizationManager implements UIDRegistrationListener {

	/**
	 * Filled on first use by the LOG initializer, so the class object is looked up only once.
	 */
	static Class cachedClass;

	private static final LogWrapper LOG = new LogWrapper(
			cachedClass == null
					? (cachedClass = classForName(
							"com.ixrotia.authorization.authorities.ixrotia.IxrotiaAuthorizationManager"))
					: cachedClass,
			"com.ixrotia.authorization.authorities.ixrotia");

	/**
	 * Owns every known space; set first in the constructor, so a failed XML parse stops
	 * construction before any other setup.
	 */
	private IxrotiaSpaceManager spaceManager = null;

	/**
	 * Static, so the data manager built by the first instance is shared by every later instance,
	 * because the lazy getter builds one only while this field is null.
	 */
	private static IxrotiaDataManager ixrotiaDataManager = null;

	/**
	 * Shared across instances in the same way as the data manager.
	 */
	private static IxrotiaTransactionManager ixrotiaTransactionManager = null;

	/**
	 * Null until cacheOn first reads the system property; after that the answer is fixed for this
	 * instance.
	 */
	private Boolean cacheOn = null;

	public IxrotiaAuthorizationManager() throws AuthorizationException {
		// Parses the XML file of standard spaces; any parse or read failure surfaces here as an
		// AuthorizationSpaceException.
		spaceManager = new IxrotiaSpaceManager(this);
		// The lazy getters fill the static fields, so these assignments reuse managers built by an
		// earlier instance.
		ixrotiaDataManager = (IxrotiaDataManager) getDataManager();
		ixrotiaTransactionManager = (IxrotiaTransactionManager) getTransactionManager();
		if (spaceManager == null || ixrotiaDataManager == null || ixrotiaTransactionManager == null) {
			throw new AuthorizationException(
					"could not create vignette authorization manager. space, data or transaction manger init failed.");
		}
		// Registered only after every check passes, so a failed construction leaves no listener
		// behind.
		UIDRegistry.getInstance().addUIDRegistrationListener(this);
	}

	/**
	 * Only the ID is required; a null title is passed through unchanged.
	 */
	protected PermissionDefinition createPermissionDefinition(String definitionID, String title, boolean defaultValue) {
		if (definitionID == null) {
			throw new IllegalArgumentException(
					"cannot define a PermissionDefinition with null definitionID in definePermissionDefintion(String,String,boolean)");
		}
		return new BasicPermissionDefinition(definitionID, title, defaultValue);
	}

	protected AuthorizationSpace createAuthorizationSpace(String spaceID, PermissionDefinitionList definitions)
			throws AuthorizationSpaceException {
		if (spaceID == null || definitions == null) {
			throw new IllegalArgumentException(
					"cannot define a space with null spaceID or definitions in createAuthorizationSpace(String,PermissionDefinitionList).");
		}
		// Checked before the space is built, so one over-long ID rejects the whole definition
		// list.
		String defintionID = exceedsCapacity(spaceID, definitions);
		if (defintionID != null) {
			throw new AuthorizationSpaceException("at least one definition whose ID(" + defintionID + ") is too long for space: " + spaceID);
		}
		AuthorizationSpace newSpace = new AuthorizationCustomSpace(spaceID, definitions);
		// addSpace refuses an ID that is already present, including the IDs of standard spaces
		// loaded from XML, rather than replacing it.
		if (spaceManager.addSpace(newSpace)) {
			return newSpace;
		} else {
			throw new AuthorizationSpaceException("ID: " + spaceID + " has already been taken. please choose another.");
		}
	}

	/**
	 * Delegates to the space manager, which throws AuthorizationSpaceException for an unknown ID
	 * instead of returning null.
	 */
	protected AuthorizationSpace retrieveAuthorizationSpace(String spaceID) throws AuthorizationSpaceException {
		return spaceManager.getSpace(spaceID);
	}

	/**
	 * Creates the manager on the first call and returns the same static instance after that.
	 */
	protected TransactionManager getTransactionManager() throws AuthorizationTransactionException {
		return ((ixrotiaTransactionManager == null)
				? (ixrotiaTransactionManager = new IxrotiaTransactionManager())
				: ixrotiaTransactionManager);
	}

	protected DataManager getDataManager() throws AuthorizationDataException {
		return ((ixrotiaDataManager == null) ? (ixrotiaDataManager = new IxrotiaDataManager())
				: ixrotiaDataManager);
	}

	/**
	 * Forms the middle part of the cache system property name read by cacheOn.
	 */
	protected String getServiceID() {
		return "ixrotia";
	}

	/**
	 * Example: authorization.ixrotia.enable_cache set to ' TRUE ' turns caching on, because the
	 * value is trimmed and compared ignoring case; an absent property or any other value, such as
	 * yes, leaves it off.
	 */
	protected boolean cacheOn() {
		if (cacheOn == null) {
			String value = System.getProperty("authorization." + getServiceID() + "." + "enable_cache");
			cacheOn = Boolean.valueOf(value != null && value.trim().equalsIgnoreCase("true"));
		}
		return cacheOn;
	}

	// Registration needs no handling; only deregistration cleans up stored data.
	public void uidRegistered(UIDRegistrationEvent evt) {
	}

	/**
	 * Runs each removal in its own try block, so an object that is both a Principal and a
	 * Permissionable is removed under both, and a failure in one removal is logged without
	 * skipping the next.
	 */
	public void uidDeregistered(final UIDRegistrationEvent evt) {
		// A null event, or one that carries no object, is ignored.
		UniquelyIdentifiable uniquelyIdentifiable = (evt == null) ? null : evt.getUniquelyIdentifiable();
		if (uniquelyIdentifiable == null) {
			return;
		}
		try {
			if (uniquelyIdentifiable instanceof Principal) {
				remove((Principal) uniquelyIdentifiable);
				// Checks the level first so the message string is built only when debug logging is
				// on.
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
					
					LOG.debug(new StringBuffer().append("[com.ixrotia.authorization.authorities.ixrotia.IxrotiaAuthorizationManager].[uidDeregistered]: ")
						.append("Removed Principal object of type ").append(uniquelyIdentifiable.getClass().getName())
						.append("with UID ").append(uniquelyIdentifiable.getUID()).toString());
				}
			}
		} catch (AuthorizationException authex) {
			// Logged and not rethrown, since this method declares no checked exceptions.
			authex.log(getClass(), "uidDeregistered(UIDRegistrationEvent)");
		}

		try {
			if (uniquelyIdentifiable instanceof Permissionable) {
				remove((Permissionable) uniquelyIdentifiable);
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
					LOG.debug(new StringBuffer().append("[com.ixrotia.authorization.authorities.ixrotia.IxrotiaAuthorizationManager].[uidDeregistered]: ")
							.append("Removed Permissionable object of type ")
							.append(uniquelyIdentifiable.getClass().getName()).append("with UID ")
							.append(uniquelyIdentifiable.getUID()).toString());
				}
			}
		} catch (AuthorizationException authex) {
			authex.log(getClass(), "uidDeregistered(UIDRegistrationEvent)");
		}

		try {
			if (uniquelyIdentifiable instanceof AuthorizationContext) {
				remove((AuthorizationContext) uniquelyIdentifiable);
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
					LOG.debug(new StringBuffer().append("[com.ixrotia.authorization.authorities.ixrotia.IxrotiaAuthorizationManager].[uidDeregistered]: ")
							.append("Removed AuthorizationContext object of type ")
							.append(uniquelyIdentifiable.getClass().getName()).append("with UID ")
							.append(uniquelyIdentifiable.getUID()).toString());
				}
			}
		} catch (AuthorizationException authex) {
			authex.log(getClass(), "uidDeregistered(UIDRegistrationEvent)");
		}
	}

	/**
	 * The data manager returns the transaction keys that referred to the removed data. With
	 * caching on, each key is invalidated so no cached result outlives that data; a null key set
	 * means there is nothing to invalidate.
	 */
	public void remove(Permissionable resource) throws AuthorizationException {
		if (resource == null) {
			throw new IllegalArgumentException("no null arguments allowed in remove(Permissionable).");
		}
		Set keys = ixrotiaDataManager.remove(resource);
		if (cacheOn() && keys != null) {
			Iterator iterator = keys.iterator();
			while (iterator.hasNext()) {
				ixrotiaTransactionManager.invalidateKey((TransactionManager.TransactionKey) iterator.next());
			}
		}
	}

	/**
	 * Same flow as remove(Permissionable), keyed by the principal.
	 */
	public void remove(Principal principal) throws AuthorizationException {
		if (principal == null) {
			throw new IllegalArgumentException("no null arguments allowed in remove(Principal).");
		}
		Set keys = ixrotiaDataManager.remove(principal);
		if (cacheOn() && keys != null) {
			Iterator iterator = keys.iterator();
			while (iterator.hasNext()) {
				ixrotiaTransactionManager.invalidateKey((TransactionManager.TransactionKey) iterator.next());
			}
		}
	}

	/**
	 * Same flow again, for an authorization context.
	 */
	public void remove(AuthorizationContext context) throws AuthorizationException {
		if (context == null) {
			throw new IllegalArgumentException("no null arguments allowed in remove(AuthorizationContext).");
		}
		Set keys = ixrotiaDataManager.remove(context);
		if (cacheOn() && keys != null) {
			Iterator iterator = keys.iterator();
			while (iterator.hasNext()) {
				ixrotiaTransactionManager.invalidateKey((TransactionManager.TransactionKey) iterator.next());
			}
		}
	}

	/**
	 * Lets the nested static handler classes call the superclass check through this class.
	 */
	protected static boolean assertion(boolean condition, String failmessage) {
		return AuthorizationManager.assertion(condition, failmessage);
	}

	// Returns the first definition ID too long to be stored together with the space ID, or null.
	private String exceedsCapacity(String spaceID, PermissionDefinitionList allDefinitions) {
		// The space ID plus two characters and the definition ID must fit in 255; for the
		// four-character space ID docs the limit is 255 - 6 = 249, so a 250-character definition
		// ID is returned.
		int maxDefinitionLength = (255 - (spaceID.length() + 2));
		Iterator iterator = allDefinitions.iterator();
		while (iterator.hasNext()) {
			// Each list element must be a BasicPermissionDefinition, or this cast throws
			// ClassCastException.
			String definitionID = ((BasicPermissionDefinition) iterator.next()).getID();
			if (definitionID.length() > maxDefinitionLength) {
				return definitionID;
			}
		}
		return null;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so it can be used in a
	 * static field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Parses the standard-spaces XML and keeps all spaces by ID. It acts as its own SAX document
	 * handler: each start tag looks up the handler for its tag name, pushes it and delegates, and
	 * the matching end tag pops and delegates, so the stack mirrors element nesting. The handlers
	 * pass state through currentContext and currentPDRefs.
	 */
	public static class IxrotiaSpaceManager extends HandlerBase {
		/**
		 * Maps each tag name to one shared handler instance.
		 */
		private Map eventHandlerz;

		/**
		 * Handlers of the currently open elements, innermost on top.
		 */
		private Stack eventStack;

		private Parser parser;

		private InputStream inputstream;

		/**
		 * Space ID to AuthorizationSpace, filled from XML during construction and by addSpace at
		 * runtime.
		 */
		private Map spaces;

		/**
		 * Keys current-space, current-policy and current-category; each value is set when its
		 * element starts and reset to null when it ends.
		 */
		private Map currentContext;

		/**
		 * Definition IDs referenced inside the open space; a new set is made for each space and
		 * checked against its definitions when the space closes.
		 */
		private Set currentPDRefs;

		/**
		 * The handlers compare against equal string literals rather than reading these fields, so
		 * changing a value here alone does not change parsing.
		 */
		private final String PERMISSION_DEFINITION_TAG;

		private final String PERMISSION_DEFINITION_REF_TAG;

		private final String POLICY_TAG;

		private final String CATEGORY_TAG;

		private final String SPACE_TAG;

		private final String SPACES_TAG;

		private final String ID_ATTR;

		private final String TITLE_ATTR;

		private final String DEFAULT_VALUE_ATTR;

		private final String CURRENT_POLICY;

		private final String CURRENT_CATEGORY;

		private final String CURRENT_SPACE;

		private final IxrotiaAuthorizationManager authorizationManager;

		private IxrotiaSpaceManager(IxrotiaAuthorizationManager authorizationManager) throws AuthorizationSpaceException {
			this.authorizationManager = authorizationManager;
			PERMISSION_DEFINITION_TAG = "permission-definition";
			PERMISSION_DEFINITION_REF_TAG = "permission-definition-ref";
			POLICY_TAG = "policy";
			CATEGORY_TAG = "category";
			SPACE_TAG = "authorization-space";
			SPACES_TAG = "standard-spaces";
			ID_ATTR = "id";
			TITLE_ATTR = "title";
			DEFAULT_VALUE_ATTR = "default-value";
			CURRENT_POLICY = "current-policy";
			CURRENT_CATEGORY = "current-category";
			CURRENT_SPACE = "current-space";

			eventHandlerz = null;
			eventStack = null;
			parser = null;
			inputstream = null;
			spaces = null;
			currentContext = null;
			currentPDRefs = null;

			// Both maps must exist before parsing starts, because the handlers write into them
			// while initializeParser runs.
			spaces = new HashMap();
			currentContext = new HashMap();

			// Handlers and stack must be ready before the parse, which runs inside this
			// constructor, so initializeParser has to stay last.
			initializeHandlers();
			initializeStack();
			try {
				initializeParser();
			} catch (SAXException saxex) {
				// The parser's message is appended to the text, so its own description of the
				// error is kept.
				throw new AuthorizationSpaceException(
						"Could not load spaces from XML file. Cannot instantiate Authorization Service."
								+ saxex.getMessage());
			} catch (IOException ioex) {
				throw new AuthorizationSpaceException(
						"Could not load spaces from XML file. Cannot instantiate Authorization Service."
								+ ioex.getMessage());
			}
		}

		private AuthorizationSpace getSpace(String spaceID) throws AuthorizationSpaceException {
			if (spaceID == null) {
				throw new IllegalArgumentException("no null parameters allowed in getSpace(String)");
			}
			if (!spaces.containsKey(spaceID)) {
				throw new AuthorizationSpaceException("a space with ID = " + spaceID + "does not exist.");
			} else {
				return (AuthorizationSpace) spaces.get(spaceID);
			}
		}

		/**
		 * Returns false without replacing anything when the ID is already taken; the caller turns
		 * that into an exception.
		 */
		private boolean addSpace(AuthorizationSpace space) {
			if (space == null || space.getID() == null) {
				throw new IllegalArgumentException("cannot add a space with a null ID");
			} else if (spaces.containsKey(space.getID())) {
				return false;
			} else {
				spaces.put(space.getID(), space);
				return true;
			}
		}

		private void initializeHandlers() {
			eventHandlerz = new HashMap();
			// The root element needs an entry so its start and end tags keep the stack balanced.
			eventHandlerz.put("standard-spaces", new DoNothingEventHandler(this));
			eventHandlerz.put("authorization-space", new AuthorizationSpaceEventHandler(this));
			eventHandlerz.put("policy", new PolicyEventHandler(this));
			eventHandlerz.put("category", new CategoryEventHandler(this));
			eventHandlerz.put("permission-definition", new PermissionDefinitionEventHandler(this));
			eventHandlerz.put("permission-definition-ref", new PermissionDefinitionRefEventHandler(this));
		}

		private void initializeStack() {
			eventStack = new Stack();
		}

		private void initializeParser() throws SAXException, IOException {
			// Resolves to the system directory, then authorization, then authorization.xml; the
			// file's parent directory is also passed to the parser factory.
			String authorizationFilename = Installation.system_dir + File.separator + "authorization" + 
				File.separator + "authorization.xml";
			File authorizationFile = new File(authorizationFilename);
			parser = SAXUtils.getSupportedSAXParser(true, authorizationFile.getParentFile());
			// This object receives both the document events and the parse errors.
			parser.setDocumentHandler(this);
			parser.setErrorHandler(this);
			// The stream is closed in endDocument, and also here when parsing ends early.
			inputstream = new FileInputStream(authorizationFile);
			try {
				parser.parse(new InputSource(inputstream));
			} finally {
				inputstream.close();
			}
		}

		public void startDocument() throws SAXException {
			IxrotiaAuthorizationManager.assertion(eventStack.isEmpty(),
					"the event stack should be empty at the start of parsing the authorization XML file");
		}

		public void startElement(String name, AttributeList list) throws SAXException {
			// Tag names are matched exactly; any tag not mapped in initializeHandlers fails the
			// assertion.
			HandlerBase handle = (HandlerBase) eventHandlerz.get(name);
			IxrotiaAuthorizationManager.assertion(handle != null,
					"authorization xml file contains an unrecognizable tag. please check.");
			// Pushed before delegating, so endElement pops this same handler for the matching end
			// tag at any nesting depth.
			eventStack.push(handle);
			handle.startElement(name, list);
		}

		public void endElement(String name) throws SAXException {
			try {
				// Relies on balanced tags; an end tag with nothing pushed becomes a SAXException,
				// which stops the parse.
				HandlerBase handle = (HandlerBase) eventStack.pop();
				handle.endElement(name);
			} catch (EmptyStackException estex) {
				throw new SAXException("an endElement tag encountered when the event stack is empty." + estex.getMessage());
			}
		}

		public void endDocument() throws SAXException {
			IxrotiaAuthorizationManager.assertion(eventStack.isEmpty(),
					"the event stack should be empty at the end of parsing the authorization XML file");
			try {
				inputstream.close();
			} catch (IOException ioex) {
				throw new SAXException(ioex.getMessage());
			}
		}

		/**
		 * Fails when no space element is open, for instance for a permission definition outside
		 * any authorization-space, because the key is then absent or reset to null.
		 */
		private AuthorizationStandardSpace getCurrentSpace()
				throws AuthorizationSpaceException {
			Object currentSpace = currentContext.get("current-space");
			if (!IxrotiaAuthorizationManager.assertion(
					currentSpace != null
					&& currentSpace instanceof AuthorizationStandardSpace,
					"currentContext does not hold a valid current-space.")) {
				throw new AuthorizationSpaceException("currentContext holds an invalid current-space.");
			}
			return (AuthorizationStandardSpace) currentSpace;
		}

		private static class DoNothingEventHandler extends HandlerBase {

			private final IxrotiaSpaceManager spaceManager;

			private DoNothingEventHandler(IxrotiaSpaceManager spaceManager) {
				this.spaceManager = spaceManager;
			}

			public void startElement(String name, AttributeList list)
					throws SAXException {
			}

			public void endElement(String name) throws SAXException {
			}
		}

		/**
		 * Opens a space: creates it, makes it current, registers it by ID at once and starts a
		 * fresh set of referenced IDs. On close it validates the space and clears that state.
		 */
		private static class AuthorizationSpaceEventHandler extends HandlerBase {

			private final IxrotiaSpaceManager spaceManager;

			private AuthorizationSpaceEventHandler(IxrotiaSpaceManager spaceManager) {
				this.spaceManager = spaceManager;
			}

			public void startElement(String name, AttributeList list)
					throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("authorization-space"),
						"startElement(String,AttributeList) called for the AuthorizationSpaceEventHandler with tag: " + name);
				String spaceID = list.getValue("id");
				IxrotiaAuthorizationManager.assertion(spaceID != null,
						"the ID of a space has not been specified correcting in XML");
				AuthorizationSpace newSpace = new AuthorizationStandardSpace(spaceID); 
				spaceManager.currentContext.put("current-space", newSpace);
				// Put directly rather than through addSpace, so a later space in the file with the
				// same ID replaces the earlier one.
				spaceManager.spaces.put(spaceID, newSpace);
				spaceManager.currentPDRefs = new HashSet();
			}

			public void endElement(String name) throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("authorization-space"),
						"endElement(String) called for the AuthorizationSpaceEventHandler with tag: " + name);
				AuthorizationStandardSpace currentSpace = null;
				try {
					currentSpace = spaceManager.getCurrentSpace();
				} catch (AuthorizationSpaceException aspex) {
					aspex.log(getClass(), "endElement(String)");
					return;
				}
				// The length check runs before the reference check; either failure throws
				// SAXException, which ends the parse and makes the manager's constructor fail.
				List allDefinitionIDs = currentSpace.getAllDefinitionIDs();
				String definitionID = exceedsCapacity(currentSpace.getID(),
						allDefinitionIDs);
				if (definitionID != null) {
					throw new SAXException("XML file contains at least one permission definition whose ID("
									+ definitionID + ") is too long for space: " + currentSpace.getID());
				}
				// Every referenced ID must be defined in this space: a ref to edit with no edit
				// definition fails, while a definition that no ref uses is allowed.
				if (!allDefinitionIDs.containsAll(spaceManager.currentPDRefs)) {
					throw new SAXException("XML file contains permission-definition-refs that do not have corresponding permission definitions" + " for space: " + currentSpace.getID());
				} else {
					// Clearing the current space makes any definition or ref that appears outside
					// a space element fail getCurrentSpace.
					spaceManager.currentContext.put("current-space", null);
					spaceManager.currentPDRefs = null;
					return;
				}
			}

			private String exceedsCapacity(String spaceID,
					List allDefinitionIDs) {
				// Same limit as the outer exceedsCapacity, but over plain ID strings: a
				// ten-character space ID allows IDs of up to 243 characters.
				int maxDefinitionLength = 255
						- (spaceID.length() + 2);
				Iterator iterator = allDefinitionIDs.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					String definitionID = (String) iterator.next();
					if (definitionID.length() > maxDefinitionLength) {
						return definitionID;
					}
				} while (true);
				return null;
			}

		}

		/**
		 * Adds a definition built from the id, title and default-value attributes to the current
		 * space; the end tag only checks its name.
		 */
		private static class PermissionDefinitionEventHandler extends HandlerBase {

			private final IxrotiaSpaceManager spaceManager;

			private PermissionDefinitionEventHandler(IxrotiaSpaceManager spaceManager) {
				this.spaceManager = spaceManager;
			}

			public void startElement(String name, AttributeList list)
					throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("permission-definition"),
						"startElement(String,AttributeList) called for the PermissionDefinitionEventHandler with tag: " + name);
				AuthorizationSpace currentSpace = null;
				try {
					currentSpace = spaceManager.getCurrentSpace();
				} catch (AuthorizationSpaceException aspex) {
					aspex.log(getClass(),
							"startElement(String,AttributeList)");
					// With no open space, the definition is logged and skipped rather than failing
					// the parse.
					return;
				}
				String definitionID = list.getValue("id");
				String title = list.getValue("title");
				String defaultValue = list.getValue("default-value");
				IxrotiaAuthorizationManager.assertion(definitionID != null
						&& title != null && defaultValue != null,
						"a permission definition has been specified in XML with invalid parameters");
				// Boolean.valueOf yields true only for true in any letter case; yes or 1 become
				// false.
				boolean realDefaultValue = Boolean.valueOf(defaultValue).booleanValue();
				((AuthorizationStandardSpace)currentSpace).addDefinition(new BasicPermissionDefinition(definitionID, title, realDefaultValue));
			}

			public void endElement(String name) throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("permission-definition"),
						"endElement(String) called for the PermissionDefinitionEventHandler with tag: " + name);
			}

		}

		/**
		 * Holds one policy ID at a time in currentContext for the refs nested inside it.
		 */
		private static class PolicyEventHandler extends HandlerBase {

			private final IxrotiaSpaceManager spaceManager;

			private PolicyEventHandler(IxrotiaSpaceManager spaceManager) {
				this.spaceManager = spaceManager;
			}

			public void startElement(String name, AttributeList list)
					throws SAXException {
				IxrotiaAuthorizationManager.assertion(name.equals("policy"),
						"startElement(String,AttributeList) called for the PolicyEventHandler with tag: " + name);
				String policyID = list.getValue("id");
				IxrotiaAuthorizationManager.assertion(policyID != null,
						"a policy tag in the XML does not specify a policy ID");
				spaceManager.currentContext.put("current-policy", policyID);
			}

			public void endElement(String name) throws SAXException {
				IxrotiaAuthorizationManager.assertion(name.equals("policy"),
						"endElement(String) called for the PolicyEventHandler with tag: " + name);
				// Reset on close, so a later ref outside the policy is not attributed to it.
				spaceManager.currentContext.put("current-policy", null);
			}

		}

		/**
		 * Mirrors the policy handler, for category IDs.
		 */
		private static class CategoryEventHandler extends HandlerBase {

			private final IxrotiaSpaceManager spaceManager;

			private CategoryEventHandler(IxrotiaSpaceManager spaceManager) {
				this.spaceManager = spaceManager;
			}

			public void startElement(String name, AttributeList list)
					throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("category"),
						"startElement(String,AttributeList) called for the CategoryEventHandler with tag: " + name);
				String categoryID = list.getValue("id");
				IxrotiaAuthorizationManager.assertion(categoryID != null,
						"a category tag in the XML does not specify a category ID");
				spaceManager.currentContext.put("current-category", categoryID);
			}

			public void endElement(String name) throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("category"),
						"endElement(String) called for the CategoryEventHandler with tag: " + name);
				spaceManager.currentContext.put("current-category", null);
			}

		}

		/**
		 * Attaches a definition ID to the open policy or category of the current space and records
		 * it for the end-of-space check.
		 */
		private static class PermissionDefinitionRefEventHandler extends HandlerBase {

			private final IxrotiaSpaceManager spaceManager;

			private PermissionDefinitionRefEventHandler(IxrotiaSpaceManager spaceManager) {
				this.spaceManager = spaceManager;
			}

			public void startElement(String name, AttributeList list)
					throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("permission-definition-ref"),
						"startElement(String,AttributeList) called for the PermissionDefinitionRefEventHandler with tag: " + name);
				AuthorizationSpace currentSpace = null;
				try {
					currentSpace = spaceManager.getCurrentSpace();
				} catch (AuthorizationSpaceException aspex) {
					aspex.log(getClass(),
							"startElement(String,AttributeList)");
					return;
				}
				String definitionID = list.getValue("id");
				IxrotiaAuthorizationManager.assertion(definitionID != null,
						"a permission definition reference ID not provided in the XML file for space:" + currentSpace.getID());
				Object currentPolicyID = spaceManager.currentContext
						.get("current-policy");
				Object currentCategoryID = spaceManager.currentContext
						.get("current-category");
				// Exactly one of the two must be set: a ref placed directly under a space, or
				// inside both a policy and a category, fails this check.
				IxrotiaAuthorizationManager.assertion(
						currentPolicyID == null && currentCategoryID != null
								|| currentPolicyID != null
								&& currentCategoryID == null,
						"one and only one category or policy must currently be present in context.");
				// Example: a ref with id view inside policy reader calls addToPolicy("reader",
				// "view").
				if (currentPolicyID != null) {
					((AuthorizationStandardSpace) currentSpace).addToPolicy(
							(String) currentPolicyID, definitionID);
				} else {
					((AuthorizationStandardSpace) currentSpace).addToCategory(
							(String) currentCategoryID, definitionID);
				}
				// Recorded so the space's end handler can confirm that view was also defined in
				// that space.
				spaceManager.currentPDRefs.add(definitionID);
			}

			public void endElement(String name) throws SAXException {
				IxrotiaAuthorizationManager.assertion(
						name.equals("permission-definition-ref"),
						"endElement(String) called for the PermissionDefinitionRefEventHandler with tag: " + name);
			}

		}
	}

}
