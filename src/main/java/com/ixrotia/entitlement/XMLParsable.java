package com.ixrotia.entitlement;

import org.w3c.dom.Element;

/**
 * This interface should be extended or implemented by classes who are to
 * understand and construct themselves from a given XML tree using the 'parse'
 * method.
 * 
 */
public interface XMLParsable
{

	/**
	 * This method is used to parse an XML tree and use it to populate an object.
	 * 
	 * @param element
	 *            XML tree which should be parsed and used to populate an object.
	 * @exception InvalidDataException
	 *                if invalid XML tree is supplied.
	 */
	public void parse(Element element) throws InvalidDataException;

	/**
	 * This method is used to scan and display the contents of this object in a
	 * human readable format.
	 * 
	 * @param whiteSpace
	 *            String to be appended in front of every line.
	 * @return a string representing the contents of the object.
	 */
	public String toString(String whiteSpace);

	/**
	 * This method is used to scan and display the contents of this object in a
	 * human readable format.
	 * 
	 * @param whiteSpace
	 *            String to be appended in front of every line.
	 * @param displayType
	 *            can have values such as HTML, etc. to display it in different
	 *            formats.
	 * @return a string representing the contents of the object.
	 */
	public String toString(String whiteSpace, String displayType);

}
