package com.ixrotia.uid;

import java.io.Serializable;

/**
 * An UIDNotFoundException is thrown when a UID lookup is unable to retrieve
 * the requested UID or object.
 * The properties 'sourceUID' and 'sourceUIDType' in the Source Element of the
 * exception will be set to the corresponding values of the object being looked
 * up.
 */
public class UIDNotFoundException extends UIDException {

	/**
	 * Private class which acts as a proxy to expose the source object's UID
	 * properties for the purposes of exception handling
	 */
	private class SourceUID implements UniquelyIdentifiable, Serializable {
		/** serialization id */
		static final long serialVersionUID = 1L;

		/**
		 * Starts empty rather than null; without a call to setSourceUID, getUID returns an empty
		 * string.
		 */
		private String _uid = "";

		private String _type = "";

		/**
		 * Returns the UID of the object for which this exception was thrown
		 * 
		 * @return the UID of the object for which this exception was thrown
		 */
		public String getUID() {
			return _uid;
		}

		/**
		 * Returns the type of the object for which this exception was thrown
		 * 
		 * @return the type of the object for which this exception was thrown
		 */
		public String getUIDType() {
			return _type;
		}

		/**
		 * Sets the UID of the object for which this exception was thrown
		 * 
		 * @param uid
		 *            UID of the object for which this exception was thrown
		 */
		public void setUID(String uid) {
			_uid = uid;
		}

		/**
		 * Sets the UID type of the object for which this exception was thrown
		 * 
		 * @param type
		 *            UID type of the object for which this exception was thrown
		 */
		public void setUIDType(String type) {
			_type = type;
		}
	}

	/** object for which this exception was thrown */
	private SourceUID _source = new SourceUID();

	/**
	 * @see UIDException#UIDException()
	 */
	public UIDNotFoundException() {
		// Every constructor leaves the source UID and type empty; set them after construction.
		super();
	}

	/**
	 * @see UIDException#UIDException(String)
	 */
	public UIDNotFoundException(String message) {
		super(message);
	}

	/**
	 * @see UIDException#UIDException(Exception)
	 */
	public UIDNotFoundException(Exception parentException) {
		super(parentException);
	}

	/**
	 * @see UIDException#UIDException(String, Exception)
	 */
	public UIDNotFoundException(String message, Exception parentException) {
		super(message, parentException);
	}

	/**
	 * Returns the object for which this exception was thrown. Modifications by
	 * calling the setters on the UniquelyIdentifiable object returned from this
	 * method will modify the internal UID information stored in this exception
	 * object.
	 * 
	 * @return object for which this exception was thrown
	 */
	public UniquelyIdentifiable getSource() {
		// Returns the live inner object, so changes through it and through the setters below
		// affect the same state. SourceUID is a non-static inner class, so serializing it also
		// serializes this exception.
		return _source;
	}

	/**
	 * Sets the UID of the object for which this exception was thrown
	 * 
	 * @param uid
	 *            UID of the object for which this exception was thrown
	 */
	public void setSourceUID(String uid) {
		// Same effect as calling setUID on the object returned by getSource.
		_source.setUID(uid);
	}

	/**
	 * Sets the UID type of the object for which this exception was thrown
	 * 
	 * @param uidType
	 *            UID type of the object for which this exception was thrown
	 */
	public void setSourceUIDType(String uidType) {
		_source.setUIDType(uidType);
	}

} // end UIDNotFoundException
