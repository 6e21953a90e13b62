/*
 * Holds one default row read from an XML element whose values attribute is a comma-separated list,
 * and writes it back out in the same form.
 */
package com.ixrotia.sql.schema;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DefaultRow
{
	String[] values;

	DefaultRow(Attributes a) throws SAXException
	{
		ArrayList values = new ArrayList();

		String valuesString = a.getValue("values");
		if (valuesString == null)
		{
			String msg = "DefaultRow.<init>: values attribute is missing";
			throw new SAXException(msg);
		}

		// StringTokenizer drops empty tokens and keeps spaces, so "a,,b" gives two values and "a,
		// b" keeps the leading space in " b".
		StringTokenizer st = new StringTokenizer(valuesString, ",");
		while (st.hasMoreTokens())
		{
			values.add(st.nextToken());
		}

		this.values = (String[]) values.toArray(new String[values.size()]);
	}

	public String[] getValues()
	{
		// Returns the internal array itself, so changes made to it alter this row.
		return this.values;
	}

	public int size()
	{
		return this.values.length;
	}

	public String getValueList()
	{
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < this.values.length; i++)
		{
			if (i > 0)
			{
				s.append(",");
			}

			s.append(this.values[i]);
		}

		return s.toString();
	}

	public String getXML()
	{
		return "<default-row values=\"" + getValueList() + "\" />";
	}
}
