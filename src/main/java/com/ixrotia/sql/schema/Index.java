/*
 * Describes a named index over an ordered list of column names, with a unique flag. An index is
 * built directly or from XML element attributes and written back by getXML. Both constructors end
 * in checkSyntax, which rejects only a missing name. similar compares two indexes under
 * ChangeTolerences, equals is similar with the strict tolerances, and compareTo orders indexes by
 * name, columns and uniqueness.
 */
package com.ixrotia.sql.schema;

import com.ixrotia.sql.adapters.DB2ScriptMaker;
import com.ixrotia.sql.schema.changes.ChangeTolerences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class Index implements Comparable {
	private String name;
	String[] columns;
	boolean unique;

	Index(String name, String[] columns, boolean unique) throws SchemaBuilderException {
		this.name = name;
		this.columns = columns;
		this.unique = unique;
		checkSyntax();
	}

	Index(Attributes a) throws SchemaBuilderException {
		this.name = a.getValue("name");

		ArrayList columns = new ArrayList();
		// Both comma and space split the list, so "a, b" and "a b" both give [a, b].
		StringTokenizer st = new StringTokenizer(a.getValue("columns"), ", ");
		while (st.hasMoreTokens()) {
			columns.add(st.nextToken());
		}
		this.columns = (String[]) columns.toArray(new String[columns.size()]);

		// Mark index as unique, if it is either configured as a primary
		// key, or explicitly marked as a unique index
		this.unique = ("true".equals(a.getValue("unique")) || ("true".equals(a.getValue("primary-key"))));

		checkSyntax();
	}

	void checkSyntax() throws SchemaBuilderException {
		if (this.name == null)
			throw new SchemaBuilderException("index has no name");
	}

	public String getName() {
		return this.name;
	}

	public String[] getColumnNames() {
		return this.columns;
	}

	public String[] getUpperCaseColumnNames() {
		String result[] = new String[this.columns.length];

		for (int i=0; i< result.length; i++) {
			result[i] = this.columns[i].toUpperCase();
		}
		return result;
	}

	public boolean isUnique() {
		return this.unique;
	}

	public String getColumnNameList() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < this.columns.length; i++) {
			if (i > 0)
				s.append(",");
			s.append(this.columns[i]);
		}
		return s.toString();
	}

	public boolean equals(Object o) {
		return similar(o, ChangeTolerences.getStrictTolerences());
	}

    /**
     * Orders by name, then column by column, then a shorter column list first, then unique before
     * non-unique; (ix, [a]) sorts before (ix, [a, b]), which sorts before (ix, [b]).
     */
    public int compareTo(Object o) {
        Index other = (Index) o;
        int order = getName().compareTo(other.getName());
        if (order != 0)
            return order;
        String[] myCols = getColumnNames();
        String[] otherCols = other.getColumnNames();
        for (int i = 0; i < myCols.length && i < otherCols.length; i++)
        {
            order = myCols[i].compareTo(otherCols[i]);
            if (order != 0)
                return order;
        }
        if (myCols.length < otherCols.length)
        {
            return -1;
        }
        else if (myCols.length > otherCols.length)
        {
            return 1;
        }
        if (isUnique() && !other.isUnique())
        {
            return -1;
        }
        else if (!isUnique() && other.isUnique())
        {
            return 1;
        }
        return 0;
    }

	public boolean similar(Object o, ChangeTolerences tolerences) {
        if (o == null)
            return false;

        if (this.getClass() != o.getClass())
            return false;

        Index other = (Index)o;
        // check name; if index name length differences are ignored the full names are compared,
        // otherwise the truncated index names are compared.
        boolean namesEqual;

		// Four cases: the names are compared whole or as returned by
		// DB2ScriptMaker.getTruncatedIndexName, and either case-sensitively or upper-cased, as the
		// two tolerance flags choose.
		if (tolerences.getCaseSensitiveIndexNames()) {

		    if (tolerences.getIgnoreIndexNameLength()) {
		        namesEqual = this.getName().equals(other.getName());
		    }
		    else {
        		String _tempOldName = DB2ScriptMaker.getTruncatedIndexName(this.getName());
           		String _tempNewName = DB2ScriptMaker.getTruncatedIndexName(other.getName());

                namesEqual = _tempOldName.equals(_tempNewName);
		    }
		}
		else {
		    if (tolerences.getIgnoreIndexNameLength()) {
		        namesEqual = this.getName().toUpperCase().equals(other.getName().toUpperCase());
		    }
		    else {
        		String _tempOldName = DB2ScriptMaker.getTruncatedIndexName(this.getName());
           		String _tempNewName = DB2ScriptMaker.getTruncatedIndexName(other.getName());

                namesEqual = _tempOldName.toUpperCase().equals(_tempNewName.toUpperCase());
		    }
		}

		boolean columnNamesEqual = true;

		if (tolerences.getCaseSensitiveColumnNames()) {
		    // Arrays.equals is order-sensitive, so [a, b] and [b, a] differ.
		    columnNamesEqual = Arrays.equals(this.getColumnNames(), other.getColumnNames());
		}
		else {
		    columnNamesEqual = Arrays.equals(this.getUpperCaseColumnNames(), other.getUpperCaseColumnNames());
		}

		return namesEqual && columnNamesEqual && this.isUnique() == other.isUnique();
	}

	/**
	 * The caller decides whether this index is the primary key; that flag replaces the unique
	 * attribute, and reading primary-key back in still sets unique to true.
	 */
	public String getXML(boolean isPrimaryKey) {
		StringBuffer xml = new StringBuffer();
		xml.append("<index name=\"" + this.name + "\""
			+ " columns=\"" + getColumnNameList() + "\"");
		if (isPrimaryKey)
			xml.append(" primary-key=\"true\"");
		else if (this.unique)
			xml.append(" unique=\"true\"");
		xml.append("/>");
		return xml.toString();
	}

}
