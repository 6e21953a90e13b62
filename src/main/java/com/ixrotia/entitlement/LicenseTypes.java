package com.ixrotia.entitlement;

import java.io.Serializable;

/**
 * This class is used during Entitlement to keep track of all the possible
 * licensing options. Presently we have the following options:
 * 
 * TYPE_UNREGISTERED , 0 TYPE_PRODUCTION_PERMANENT , 1 TYPE_DEACTIVATED , 2
 * TYPE_PRODUCTION_PERIODIC , 3 TYPE_DEVELOPMENT_PERMANENT , 4
 * TYPE_DEVELOPMENT_PERIODIC , 5 TYPE_RETIRED , 6
 * 
 */

 public final class LicenseTypes implements Serializable
{
    private static final long serialVersionUID = 1411990765401708368L;
    /**
     * The codes double as array indexes into licenseTypes. Adding or reordering a code needs the
     * same change there.
     */
    public static final int TYPE_UNREGISTERED = 0;
	public static final int TYPE_PRODUCTION_PERMANENT = 1;
	public static final int TYPE_DEACTIVATED = 2;
	public static final int TYPE_PRODUCTION_PERIODIC = 3;
	public static final int TYPE_DEVELOPMENT_PERMANENT = 4;
	public static final int TYPE_DEVELOPMENT_PERIODIC = 5;
	public static final int TYPE_RETIRED = 6;

	/**
	 * getString and getType index this array by type code, and isTypeValid bounds codes by its
	 * length, so names must stay in code order. For example, code 3 maps to "Production Periodic".
	 */
	private static String[] licenseTypes =
	{
		"Unregistered",
		"Production Permanent",
		"Deactivated",
		"Production Periodic",
		"Development Permanent",
		"Development Periodic",
		"Retired"};

	/**
	 * Constructor
	 */
	public LicenseTypes()
	{
	}

	/**
	 * This method is used to check if a given type number is valid or not.
	 * 
	 * @param type
	 *            License number to check.
	 * @return true if type is valid, else false.
	 */

	public static final boolean isTypeValid(int type)
	{
		boolean valid = false;
		// Valid codes run from 0 through the array length minus one, so 0 through 6.
		if (type >= 0 && type < licenseTypes.length)
		{
			valid = true;
		}
		return valid;
	}

	/**
	 * This method is used to get the string corrsponding to a given licesne
	 * number.
	 * 
	 * @param type
	 *            License number of a given license option in the above list.
	 * @return String form of the license type. If type specified is not a valid
	 *         one, returns the string "Undefined".
	 */
	public static final String getString(int type)
	{
		// get string for given type
		String licenseType;
		if (type < 0 || type >= licenseTypes.length)
		{
			licenseType = "Undefined";
		}
		else
		{
			licenseType = licenseTypes[type];
		}
		return licenseType;
	}

	/**
	 * This method is used to get the integer corrsponding to a given licesne
	 * type.
	 * 
	 * @param licenseType
	 *            License name of a given license option in the above list.
	 * @return Integer form of the license type.
	 */
	public static final int getType(String licenseType)
	{
		// please note that this is case sensitive
		for (int i = 0; i < licenseTypes.length; i++)
		{
			// The match is exact and case-sensitive. "Retired" returns 6, while "retired" returns
			// -1.
			if (licenseTypes[i].equals(licenseType))
			{
				return i;
			}
		}
		// else return -1
		return -1;
	}

	/**
	 * This method is used to check if a given license can be extended over a
	 * period of time or not.
	 * 
	 * @param type
	 *            License number to check.
	 * @return true if license type is periodic, else false.
	 */

	public static final boolean isPeriodic(int type)
	{
		boolean periodic = false;
		// Only codes 3 and 5 are periodic. Every other value, valid or not, yields false.
		switch (type)
		{
			case TYPE_PRODUCTION_PERIODIC :
			case TYPE_DEVELOPMENT_PERIODIC :
				periodic = true;
				break;
			default :
				break;
		}
		return periodic;
	}

}
