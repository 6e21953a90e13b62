package com.ixrotia.entitlement;

import com.ixrotia.common.DateUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * This class is used during Entitlement to create the list of valid license
 * transitions and also contains data about valid attributes of a license type.
 * Eg: if you want to promote a license from production-permanent to
 * production-periodic, you can check here to see if that transition is allowed
 * and also, if yes, what will be the attributes of the new license.
 *  
 */
public final class LicensePath implements Serializable
{

	/**
	 * The class lookup is cached in licensePathClass, so classForName runs only while that field
	 * is still null.
	 */
	private static final LogWrapper LOG =new LogWrapper(LicensePath.licensePathClass == null?(LicensePath.licensePathClass = classForName("com.ixrotia.entitlement.LicensePath")):LicensePath.licensePathClass,"com.ixrotia.entitlement");
    private static final long serialVersionUID = 4589686642760560522L;

    // HashMap to store the paths between 2 different licensing options
	private HashMap paths = new HashMap();

	// HashMap to store the different options available when transitioning
	// between 2 different options and the data corresponding to a particular
	// option.
	private HashMap types = new HashMap();

	private static final String LICENSE_PATH_TAG = "ebns:licensepath";

	private static final String LICENSE_STATE_TAG = "ebns:licensestate";

	private static final String NO_USERS_ATTR = "numberofusers";

	private static final String CLUSTER_ATTR = "clustersupport";

	private static final String START_STATE_ATTR = "startstate";

	private static final String END_STATE_ATTR = "endstate";

	private static final String NAME_ATTR = "name";

	private static final String DURATION_ATTR = "duration";

	/**
	 * Default constructor. Does nothing.
	 */
	public LicensePath()
	{
	}

	/**
	 * Checks to see if the parsed (or loaded from the database) license
	 * infromation is valid. Example: if you a path from production-permanent to
	 * production-periodic, it checks to see if the attributes of
	 * production-periodic are actually defined.
	 * 
	 * @return true if license path is valid, else false.
	 */
	protected boolean validateLicensePath() {
		// check to see that paths are defined
		boolean valid = true;
		// Having no transitions at all counts as invalid. The loop below then has nothing to
		// check.
		if (paths.isEmpty()) {
			valid = false;
		}
		// check to see that each path has its corresponding attributes
		// defined.
		for (Iterator it = paths.keySet().iterator(); it.hasNext();) {
			Integer startState = (Integer) it.next();
			Integer endState = (Integer) paths.get(startState);
			// Deactivated and retired end states need no attributes, so they are exempt from the
			// lookup in types. Any other end state without an entry in types makes the whole
			// result false.
			if (endState.intValue() != LicenseTypes.TYPE_DEACTIVATED
					&& endState.intValue() != LicenseTypes.TYPE_RETIRED) {
				if ((types.get(endState)) == null) {
					valid = false;
				} // end of if
			} // end of if
		} // end of for
		return valid;
	}

	/**
	 * Returns the duration over which the parsed (or loaded from the database)
	 * license information is valid.
	 */
	protected int getLicenseStateDuration(int licenseType)
	{
		// An unknown type yields 0. A deactivated or retired entry yields its default duration of
		// -1.
		int duration = 0;

			Integer licenseTypeInt = new Integer(licenseType);
			if (types.containsKey(licenseTypeInt))
			{
				LicenseTypeAttributes attributes =
					(LicenseTypeAttributes) types.get(licenseTypeInt);
				duration = attributes.duration;
			}
			return duration;
	}

	/**
	 * This is a helper method used to get the next license given the current
	 * license. Example: If you ask this method to give you the next lcense
	 * after Demo, it looks to see which license is valid after demo (say
	 * production-permanent) and returns that license object.
	 * 
	 * @param currentLicenseType
	 *            license number of the current license object.
	 * @return next license in the path. null if no path is defined.
	 */
	
	protected License getNextLicense(int currentLicenseType)
	{
		License tempLicense=null;
		
			Integer currType = new Integer(currentLicenseType);
			// This returns null when there is no path from the current type. It also returns null
			// when the end state is neither deactivated nor retired and has no entry in types.
			if (paths.containsKey(currType))
			{
				Integer newLicenseType = (Integer) paths.get(currType);
				if (newLicenseType.intValue() != LicenseTypes.TYPE_DEACTIVATED
					&& newLicenseType.intValue() != LicenseTypes.TYPE_RETIRED)
				{
					if (types.containsKey(newLicenseType))
					{
						LicenseTypeAttributes attributes =
							(LicenseTypeAttributes) types.get(newLicenseType);
						tempLicense = new License();
						tempLicense.setLicenseType(newLicenseType);
						tempLicense.setLicensedNumberOfUsers(
							attributes.numberOfUsers);
						tempLicense.setClusterSupport(
							attributes.clusterSupport);
						// The duration is added as a Calendar.DATE interval, so it counts days
						// from now. For example, 30 gives an expiry 30 days ahead.
						Date dateNow = new Date();
						dateNow =
							DateUtils.addInterval(
								dateNow,
								attributes.duration,
								Calendar.DATE);
						tempLicense.setExpirationDate(dateNow);
					}
				}
				else
				{
					// Deactivated and retired targets always get -1 users, cluster support on and
					// an expiry of now, whatever types holds for them.
					tempLicense = new License();
					tempLicense.setLicenseType(newLicenseType);
					tempLicense.setLicensedNumberOfUsers(-1);
					tempLicense.setClusterSupport(true);
					tempLicense.setExpirationDate(new Date());
				}
			}
			// return data
			return tempLicense;
	}

	/**
	 * Parses the Element Object supplied and extracts the license path data.
	 * Bad data is logged and not thrown.
	 * 
	 * @param element
	 *            Element object which the license path is to be populated
	 *            from.
	 */
	protected void parse(Element element)
	{
		try
		{
			if (element == null)
			{
				// This is thrown only to reach the catch below, so a null element is logged and
				// parse returns normally.
				throw new InvalidDataException("License Path element to parse is null");
			} // end of if

  			// get path information and load it into path
			NodeList licensePaths =
				element.getElementsByTagName(LICENSE_PATH_TAG);
			if (licensePaths == null || licensePaths.getLength() == 0)
			{
				// Without path tags the method returns before reading any state tags, so types is
				// left untouched.
				return;
			}
			// if we get here, we have valid path information!!
			Element licenseElement;
			for (int i = 0; i < licensePaths.getLength(); i++)
			{
				licenseElement = (Element) licensePaths.item(i);
				// A repeated start state replaces the earlier end state, so each start state leads
				// to exactly one next type. A missing or non-numeric attribute gives a
				// NumberFormatException, which ends parsing, but pairs already put stay in paths.
				paths.put(Integer.valueOf(licenseElement.getAttribute(START_STATE_ATTR)),
						Integer.valueOf(licenseElement.getAttribute(END_STATE_ATTR)));
			}
			// end of for

  			// Now get data for each of the license states
			NodeList licenseStates =
				element.getElementsByTagName(LICENSE_STATE_TAG);
			if (licenseStates == null || licenseStates.getLength() == 0)
			{
				// Paths loaded above remain in place even though this throws.
				throw new InvalidDataException("ebns:licensestate does not exist in the XML element.");
			}
			LicenseTypeAttributes attributes;
			for (int i = 0; i < licenseStates.getLength(); i++)
			{
				licenseElement = (Element) licenseStates.item(i);
				attributes = new LicenseTypeAttributes();
				attributes.type =
					Integer.valueOf(licenseElement.getAttribute(NAME_ATTR));
				// check to see it not Deactivated or Retired and get the other
				// attributes
				if (attributes.type.intValue() != LicenseTypes.TYPE_DEACTIVATED
					&& attributes.type.intValue() != LicenseTypes.TYPE_RETIRED)
				{
					// Only types other than deactivated and retired read duration, users and
					// cluster attributes. Those two keep the defaults -1, -1 and true.
					attributes.duration =
						Integer.parseInt(licenseElement.getAttribute(DURATION_ATTR));
					attributes.numberOfUsers =
						Integer.parseInt(
							licenseElement.getAttribute(NO_USERS_ATTR));
					// Boolean.valueOf gives true only for "true" in any case, so an absent
					// attribute means no cluster support.
					attributes.clusterSupport =
						Boolean.valueOf(
							licenseElement.getAttribute(CLUSTER_ATTR));
				}
				// Deactivated and retired entries are stored too, with default attributes. A
				// repeated name replaces the earlier entry.
				types.put(attributes.type, attributes);
			}
		} catch (Exception e)
		{
			// Every failure in parse ends here, including the null element and a missing state
			// tag. The object keeps whatever was stored before the failure.
			LOG.debug("[Entitlement] LicensePath. parse():  Bad license path data.");
		}

	}

	/**
	 * Returns the license path data in a string format that matches the format
	 * of the original XML tree. This is used primarily during debugging to view
	 * the license path data and verify that it was loaded in correctly.
	 */
	public String toString(String whiteSpace, String displayType)
	{
		String carriageReturn = null;
		String space = null;

		// set up carriage returns and other spaces
		String type = "" + displayType;
		// Any display type other than "HTML" gives plain text, including null, which concatenates
		// to "null".
		if (type.equals("HTML"))
		{
			carriageReturn = "\n<BR>";
			space = "&nbsp;";
		}
		else
		{
			carriageReturn = "\n";
			space = " ";
		}

		StringBuffer sb = new StringBuffer();
  
  		sb.append(whiteSpace + "License Path Data:" + carriageReturn);
        for(Iterator it = paths.keySet().iterator(); it.hasNext();)
        {
            Integer startState = (Integer)it.next();
            try
			{
  				Integer endState = (Integer)paths.get(startState);
				// The Integer is unboxed for isTypeValid. End states outside 0 through 6 are
				// skipped without any message.
				if (!LicenseTypes.isTypeValid(endState)) { continue; }
				try
				{
					LicenseTypeAttributes attributes =
						(LicenseTypeAttributes) types.get(endState);
					sb.append(space + whiteSpace);
					sb.append(
						"License Type: "
							+ LicenseTypes.getString(endState.intValue())
							+ carriageReturn);
					sb.append(
						space
							+ space
							+ whiteSpace
							+ "Duration: "
							+ attributes.duration
							+ carriageReturn);
					sb.append(
						space
							+ space
							+ whiteSpace
							+ "Number Of Users: "
							+ attributes.numberOfUsers
							+ carriageReturn);
					sb.append(
						space
							+ space
							+ whiteSpace
							+ "Cluster support: "
							+ attributes.clusterSupport
							+ carriageReturn);
				} catch (
					Exception e)
					{ // an exception would be thrown if user did not define
					  // attributes for end entity
					  if (endState.intValue()!=LicenseTypes.TYPE_DEACTIVATED && endState.intValue()!=LicenseTypes.TYPE_RETIRED)
                        sb.append("Bad Licensepath data! State missing for type" + endState.intValue() + carriageReturn);
                      } // printing message to help in debugging in production environments
			}catch(Exception e)
            {
              sb.append(space + whiteSpace + "ops Bad Licensepath data! State missing for type" + carriageReturn);
            }
        } // end of for
        // Validation runs again on every call, and its result is always the last line.
        sb.append(space + whiteSpace + "License path valid: " + validateLicensePath() + carriageReturn);

        return sb.toString();
  }

	/**
	 * This is a non-static inner class, so each instance holds a reference to its LicensePath.
	 * That reference is serialized along with it.
	 */
	private class LicenseTypeAttributes implements Serializable
	{
		// attributes of a license type. used in the types hashmap above to
		// create the list of valid transitions
		Integer type;
		/**
		 * These defaults are what deactivated and retired entries keep, and toString prints them
		 * as is.
		 */
		int numberOfUsers = -1;
		boolean clusterSupport = true;
		int duration = -1;
	}

    static Class licensePathClass;

    /**
     * This wraps ClassNotFoundException in an unchecked error so the call can sit in a static
     * field initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
		{
            throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
