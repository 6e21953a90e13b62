package com.ixrotia.services;

/**
 * An indexed service configuration property.
 * 
 */
public class IndexedPropertySet extends Property {
	private static final long serialVersionUID = 1;
	/**
	 * The array starts empty rather than null, so addPropertySet works before any array is set.
	 * setPropertySet(PropertySet[]) keeps the caller's array itself.
	 */
	private PropertySet[] propertySets = new PropertySet[0];

	/**
	 * (Private) Default constructor - for persistence.
	 */
	private IndexedPropertySet() {
	}

	/**
	 * Default contructor.
	 * 
	 * @param key The key of this property.
	 */
	public IndexedPropertySet(String key) {
		super(key);
	}

	/**
	 * Access the full property value.
	 * 
	 * @return The full, indexed property value.
	 */
	public PropertySet[] getPropertySet() {
		return propertySets;
	}

	/**
	 * Set the index stored values for this property.
	 * 
	 * @param values The new indexed property set.
	 */
	public void setPropertySet(PropertySet[] values) {
		propertySets = values;
	}

	/**
	 * Get a single indexed value of this property.
	 * 
	 * @param i The index of the value.
	 * @return The single value (property set).
	 */
	public PropertySet getPropertySet(int i) {
		// An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
		return propertySets[i];
	}

	/**
	 * Set a single indexed value for this property.
	 * 
	 * @param i The index at which to set the value.
	 * @param value The single value (property set).
	 */
	public void setPropertySet(int i, PropertySet value) {
		// This never grows the array; use addPropertySet to append.
		propertySets[i] = value;
	}

	/**
	 * Append the specified property as the property's next indexed value.
	 * 
	 * @param value The property to append.
	 */
	public void addPropertySet(PropertySet value) {
		int length = propertySets.length;
		// Each append copies the whole array; for example, three entries become a new four-element
		// array with the value at index 3.
		PropertySet[] tmp = new PropertySet[length + 1];
		System.arraycopy(propertySets, 0, tmp, 0, length);
		tmp[length] = value;
		propertySets = tmp;
	}

	/**
	 * Remove the specified indexed property value.
	 * 
	 * @param index The index of the value to remove.
	 * @return The removed indexed value of this property.
	 */
	public PropertySet removePropertySet(int index) {
		int length = propertySets.length;
		// On an empty set this throws NegativeArraySizeException. Example: removing index 1 from
		// [a,b,c] copies a, then c into slot 1, giving [a,c].
		PropertySet[] tmp = new PropertySet[length - 1];
		if (index > 0) {
			System.arraycopy(propertySets, 0, tmp, 0, index);
		}
		if (index < length - 1) {
			System.arraycopy(propertySets, index + 1, tmp, index, length - index - 1);
		}
		PropertySet removed = propertySets[index];
		propertySets = tmp;
		return removed;
	}

}
