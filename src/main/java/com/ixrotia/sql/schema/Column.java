/*
 * Models one table column, built either through constructors that all lead into the full
 * nine-argument one or from the attributes of a SAX element, and written back to that element form
 * by getXML. The attribute path resolves the type through ColumnType, parses sizes with an
 * optional K, M or G suffix, range-checks them in validate and scales them with getMultiplier.
 * similar compares two columns field by field under a ChangeTolerences object, equals is similar
 * with the strict tolerances, and hashCode uses only the upper-cased name.
 */
package com.ixrotia.sql.schema;

import com.ixrotia.common.StringUtils;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.garderen.portal.log.LogWrapper;

import org.apache.oro.text.perl.Perl5Util;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Describes a single table column
 * <br><br>
 * <b>NOTE!!</b> If you add characteristics that describe a specific column type, make sure the
 * <code>equals()</code>, <code>similar()</code> and <code>hashCode()</code> methods are updated
 */
public final class Column {
	//
	// Static constants
	//
	private static final LogWrapper LOG = new LogWrapper(Column.class, "com.ixrotia.sql.schema");

	// default for column scales (NUMBER type)
	public static final int DEFAULT_NUMBER_OF_DECIMAL_PLACES = 0;

	// converters for human-friendly _sizes
	private final int K_TO_BYTES = 1024;
	/**
	 * These are instance fields, not static: 1024 * 1024 = 1048576, and 1024 * 1024 * 1024 =
	 * 1073741824 still fits in an int.
	 */
	private final int M_TO_BYTES = K_TO_BYTES * K_TO_BYTES;
	private final int G_TO_BYTES = M_TO_BYTES * K_TO_BYTES;

	// default values
	private static final int DEFAULT_AUTOINCREMENT_START_VALUE = 1;

	//
	// Validation constants
	//
	private static final int MINIMUM_LOB_SIZE = 1;
	/**
	 * These bound the number written before the suffix for LOB types, and each matches 2 GB: 2048
	 * M, 2097152 K or 2 G.
	 */
	private static final int MAXIMUM_LOB_SIZE_IN_MB = 2048;
	private static final int MAXIMUM_LOB_SIZE_IN_KB = 2097152; // (MAXIMUM_LOB_SIZE_IN_MB * K_TO_BYTES)
	private static final int MAXIMUM_LOB_SIZE_IN_GB = 2;


	//
	// members
	//
	private String name;
	private ColumnType type;
	private boolean multibyte;
	private int size;
	private String columnDefault;
	private boolean noNulls = false;
	private boolean autoIncrement = false;
	/**
	 * Only a constructor sets this; the attribute constructor leaves it at 1 and getXML does not
	 * write it.
	 */
	private long autoIncrementStartValue = DEFAULT_AUTOINCREMENT_START_VALUE;
	private int decimalPlaces = DEFAULT_NUMBER_OF_DECIMAL_PLACES;


	//
	// Methods
	//
	public Column(String name, ColumnType type, int size)
	{
		// Fills in the remaining arguments: not multibyte, zero decimal places, no default, nulls
		// allowed, no auto-increment and start value 1.
		this(name, type, false, size, DEFAULT_NUMBER_OF_DECIMAL_PLACES, null, false, false, DEFAULT_AUTOINCREMENT_START_VALUE);
	}

	public Column(String name, ColumnType type, int size, String def, boolean noNulls, boolean autoIncrement)
	{
		this(name, type, false, size, DEFAULT_NUMBER_OF_DECIMAL_PLACES, def, noNulls, autoIncrement, DEFAULT_AUTOINCREMENT_START_VALUE);
	}

	public Column(String name, ColumnType type, boolean multibyte, int size, String def, boolean noNulls, boolean autoIncrement)
	{
		this(name, type, multibyte, size, DEFAULT_NUMBER_OF_DECIMAL_PLACES, def, noNulls, autoIncrement, DEFAULT_AUTOINCREMENT_START_VALUE);
	}

	public Column(String name, ColumnType type, int size, String def, boolean noNulls, boolean autoIncrement, long autoIncrementStartValue)
	{
		this(name, type, false, size, DEFAULT_NUMBER_OF_DECIMAL_PLACES, def, noNulls, autoIncrement, autoIncrementStartValue);
	}

	public Column(String name, ColumnType type, int size, int decimalPlaces, String def, boolean noNulls, boolean autoIncrement, long autoIncrementStartValue)
	{
		this(name, type, false, size, decimalPlaces, def, noNulls, autoIncrement, autoIncrementStartValue);
	}

	// full constructor; ColumnBuilder offers a more convenient way to assemble a column
	public Column(String name, ColumnType type, boolean multibyte, int size, int decimalPlaces, String def, boolean noNulls, boolean autoIncrement, long autoIncrementStartValue)
	{
		// Only name and type are checked here; size, decimal places and the default are stored as
		// given, without the range checks the attribute constructor applies.
		if (name == null)
			throw new IllegalArgumentException("Column<init>: name is null");

		if (type == null)
			throw new IllegalArgumentException("Column<init>: type is null for column: "+ name);

		this.name = name;
		this.type = type;
		this.multibyte = multibyte;
		this.size = size;
		this.decimalPlaces = decimalPlaces;
		this.columnDefault = def;
		this.noNulls = noNulls;
		this.autoIncrement = autoIncrement;
		this.autoIncrementStartValue = autoIncrementStartValue;
	}

	/**
	 * Fields not read here keep their initial values: autoIncrementStartValue stays 1, and
	 * decimalPlaces stays 0 unless decimal-places is given.
	 */
	Column(Attributes a) throws SAXException
	{
		this.name = a.getValue("name");

		String _type = a.getValue("type");
		// The lookup ignores case because ColumnType lower-cases the key; an unknown name yields
		// null, which is rejected just below.
		this.type = ColumnType.getColumnType(_type);

		if (this.type == null)
		{
			throw new SAXException("Column<init>: unknown value for type: " + _type);
		}

		if (this.type.needSize())
		{
			// the type is one of those that require an explicit _size

			String _sizeStr = a.getValue("size");

			// DECIMAL and NUMERIC have no default size, so getDefaultSize gives 0 and a missing
			// size is rejected; VARCHAR falls back to "255" and LOB types to "1048576".
			if (_sizeStr == null)
			{
			    // fall back to the type's default size, if it has one
			    _sizeStr = String.valueOf(this.type.getDefaultSize());
				if ("0".equals(_sizeStr))
				{
					throw new SAXException("missing attribute: size");
				}
			}

			Perl5Util perl = new Perl5Util();

			// Accepts digits, optional whitespace and an optional K, M or G in either case: "4 m"
			// gives group 1 "4" and group 2 "m", while "4MB" or "-1" do not match.
			if (!perl.match("/^(\\d+)\\s*(([KGM]?))$/i", _sizeStr)) {
			    throw new SAXException("invalid attribute: size");
			}
			// This is assigned before validate is called because validate range-checks this.size
			// rather than its size argument.
			this.size = Integer.parseInt(perl.group(1));
			String factor = perl.group(2).toUpperCase();
            validate(this.size, factor, this.type);
            // The product is widened to long so it cannot wrap, then capped: "2G" gives 2 *
            // 1073741824 = 2147483648, clamped to 2147483647, while "4M" gives 4194304.
            this.size = (int) Math.min((long) this.size * getMultiplier(factor), Integer.MAX_VALUE);
		}

		if (this.type.canHaveDecimalPlaces()) {
			// the type is one of those who can have the decimal places defined by this user

			String _decimalPlacesStr = a.getValue("decimal-places");

			// if not given, the default number of decimal places is kept
			if (_decimalPlacesStr != null) {
				try {
					this.decimalPlaces = Integer.parseInt(_decimalPlacesStr);
				} catch (NumberFormatException e) {
					throw new SAXException("decimal-places must be an integer for column " + this.name);
				}

				// This is compared with the scaled size, but DECIMAL and NUMERIC reject suffixes,
				// so it is the plain precision: size 10 with decimal-places 12 fails.
				if (this.decimalPlaces > this.size) {
					throw new SAXException("decimal-places cannot be greater than size for column " + this.name);
				}

				if (this.decimalPlaces < 0) {
					throw new SAXException("decimal-places cannot be negative for column " + this.name);
				}
			}
		}

		this.columnDefault = a.getValue("default");
		// Only the exact lower-case string "true" sets these flags; a missing attribute or "TRUE"
		// leaves them false.
		this.noNulls = "true".equals(a.getValue("no-nulls"));
		this.autoIncrement = "true".equals(a.getValue("autoincrement"));
		this.multibyte =  "true".equals(a.getValue("multibyte"));
	}

	public String getName() { return this.name; }
	public ColumnType getType() { return this.type; }
	public boolean isMultibyte() { return this.multibyte; }
	public int getSize() { return this.size; }
	public String getDefault() { return this.columnDefault; }
	public boolean noNulls() { return this.noNulls; }
	public boolean isAutoIncrement() { return this.autoIncrement; }
	public long getAutoIncrementStartValue() { return this.autoIncrementStartValue; }
	public int getDecimalPlaces() { return this.decimalPlaces; }

	public boolean equals(Object o) {
		// Equality is similarity under the strict tolerances, so which differences it ignores
		// depends on those tolerance settings.
		return similar(o, ChangeTolerences.getStrictTolerences());
	}

	public boolean similar(Object o, ChangeTolerences tolerences) {
		if (o == null)
			return false;

		// The classes must match exactly; Column is final, so this only rejects objects that are
		// not Columns.
		if (this.getClass() != o.getClass())
			return false;

		Column a = (Column) o;
		// check name
		boolean namesEqual;
		if (tolerences.getCaseSensitiveColumnNames()) {
		    namesEqual = this.getName().equals(a.getName());
		}
		else {
		    namesEqual = this.getName().toUpperCase().equals(a.getName().toUpperCase());
		}

		boolean typesEqual;
		// When number type changes are ignored, any two number types match, such as INTEGER and
		// BIGINT; otherwise ColumnType has no equals of its own, so the shared constants are
		// compared by identity.
		if (tolerences.getIgnoreNumberTypeChanges() && this.getType().isNumberType() && a.getType().isNumberType()) {
		    typesEqual = true;
		}
		else {
		    typesEqual = this.getType().equals(a.getType());
		}

		// check size
		boolean sizesEqual;
		// The choice rests on this column's type alone: if it takes no size, the other column's
		// size is ignored even if its type needs one.
		if (!this.getType().needSize()) {
		    sizesEqual = true;
		}
		else if (tolerences.getIgnoreNumberTypeChanges() && this.getType().isNumberType() && a.getType().isNumberType()) {
		    sizesEqual = true;
		}
		else if (tolerences.getIgnoreSizeChangeOnLOB() && this.getType().isLOBType() && a.getType().isLOBType()) {
		    sizesEqual = true;
		}
		else {
		    sizesEqual = this.getSize() == a.getSize();
		}

		boolean decimalsEqual = true;
		if (!this.getType().canHaveDecimalPlaces()) {
		    decimalsEqual = true;
		}
		else if (tolerences.getIgnoreNumberTypeChanges() && this.getType().isNumberType() && a.getType().isNumberType()) {
		    decimalsEqual = true;
		}
		else {
		    decimalsEqual = this.getDecimalPlaces() == a.getDecimalPlaces();
		}

		// default
		boolean defaultsEqual = true;
		if (!tolerences.getIgnoreColumnDefaults()) {

		    String oldDefault = this.getDefault();
		    String newDefault = a.getDefault();

		    // if the old value was not set then it must not be set in the
		    // new value either for the columns to be similar.
		    if (oldDefault != null) {

		        // Only the old default is unquoted, so an old "'abc'" matches a new "abc", but an
		        // old "abc" does not match a new "'abc'".
		        if (oldDefault.startsWith("'") && oldDefault.endsWith("'")) {
		            // Strip off surrounding quotes
		            oldDefault = oldDefault.substring(1, oldDefault.length() -1);
		        }
		        defaultsEqual = oldDefault.equals(newDefault);

		    }
		    else {
		        defaultsEqual = (newDefault == null);
		    }
		}

		// check nullity
		boolean nullsEqual = true;
        if (!tolerences.getIgnoreColumnNulls())
        {
            nullsEqual = (this.noNulls == a.noNulls);
        }

		// check auto increment
		boolean autoIncrementEqual = true;
		// Auto-increment is compared under every tolerance setting, while the start value and the
		// multibyte flag are never compared.
		if (this.autoIncrement)
		{
			if (!a.isAutoIncrement())
			{
				autoIncrementEqual = false;
			}
		}
		else if (a.isAutoIncrement())
		{
			autoIncrementEqual = false;
		}
		return namesEqual && typesEqual && sizesEqual && decimalsEqual && defaultsEqual && nullsEqual && autoIncrementEqual;
	}

	/**
	 * Built from the upper-cased name alone, since equals ignores the case of column names and
	 * the size of LOB columns under the strict tolerances.
	 */
	public int hashCode()
	{
		// Upper-casing gives names that differ only in case the same hash, so the hash stays
		// consistent whether or not names are compared case-sensitively; no other field is used.
		return this.name.toUpperCase().hashCode();
	}

	/**
	 * Produces the element the attribute constructor reads back; the size is written already
	 * scaled, so "4M" comes back as size="4194304".
	 */
	public String getXML()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<column name=\"" + this.name + "\" "
				 + "type=\"" + this.type.getXMLName() + "\"");

		if (this.type.needSize()) {
			xml.append(" size=\"" + this.size + "\"");
		}

		// Written only when positive; leaving it out lets the attribute constructor fall back to
		// zero.
		if (this.decimalPlaces > 0)
		{
			xml.append(" decimal-places=\"" + this.decimalPlaces + "\"");
		}

		if (this.columnDefault != null)
		{
			// The default is free text, so it is escaped with StringUtils.encodeXMLText before it
			// goes into the attribute.
			xml.append(" default=\"" + StringUtils.encodeXMLText(this.columnDefault) + "\"");
		}

		if (this.noNulls)
		{
			xml.append(" no-nulls=\"true\"");
		}

		if (this.autoIncrement)
		{
			xml.append(" autoincrement=\"true\"");
		}

		if (this.multibyte)
		{
			xml.append(" multibyte=\"true\"");
		}

		xml.append(" />");

		return xml.toString();
	}


	/**
	 * Checks out the validity of column size for the given size specification factor.
	 */
	private void validate(int size, String factor, ColumnType type) throws SAXException {
	    boolean validSize = true;

        // Only LOB types accept a suffix, and each suffix has its own range from 1 to its limit; a
        // LOB size with no suffix is not range-checked.
        if (type.isLOBType()) {

            if (factor.equals("M")) {

                if ((this.size < MINIMUM_LOB_SIZE) || (this.size > MAXIMUM_LOB_SIZE_IN_MB)) {
                    validSize = false;
                }

            }
            else if (factor.equals("K")) {

                if ((this.size < MINIMUM_LOB_SIZE) || (this.size > MAXIMUM_LOB_SIZE_IN_KB)) {
                    validSize = false;
                }
            }
            else if (factor.equals("G")) {

                if ((this.size < MINIMUM_LOB_SIZE) || (this.size > MAXIMUM_LOB_SIZE_IN_GB)) {

                    validSize = false;
                }
            }
        }
        else {

            // Non-LOB types such as VARCHAR must give a plain number, so "10K" is rejected here.
            if (!factor.equals("")) {
                throw new SAXException("K, M, G may not be used in the size specification for type " + type.getXMLName());
            }
        }

        if (!validSize) {
            throw new SAXException ("Size " + this.size + " is invalid for factor " + factor);
        }

	}


	/**
	 * Returns the multiplier depending on the given size specification factor.
	 * For instance, this method will return 1024 for K.
	 */
	private int getMultiplier(String factor) {
	    // The factor arrives upper-cased from the constructor, and an empty factor, meaning no
	    // suffix, maps to 1.
	    int multiplier = 1;

	    if (factor.equals("M")) {
	        multiplier = M_TO_BYTES;
	    }
	    else if (factor.equals("K")){
	        multiplier = K_TO_BYTES;
	    }
	    else if (factor.equals("G")) {
	        multiplier = G_TO_BYTES;
	    }
	    else {
	        multiplier = 1;
	    }
	    return multiplier;
	}
}
