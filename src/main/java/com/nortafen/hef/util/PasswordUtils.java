/*
 * Reads a password policy from an XML file under the application home directory into a
 * PasswordSettings object, writes such an object back into the same file, and turns the policy
 * into a list of sentences for users. getPasswordSettings parses the file on each call and stores
 * its result in the shared pwdSetting field. getPasswordTips calls it first, so every tip list
 * reflects the file as it is on disk at that moment. updateXML rereads the file, replaces each
 * setting's value while keeping that element's description child, and rewrites the whole file.
 */
package com.nortafen.hef.util;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class PasswordUtils
{
	/**
	 * Shared by all instances; read failures and write failures are both logged here at SEVERE
	 * level.
	 */
	private static Logger             mLogger        = Logger
	.getLogger(PasswordUtils.class.getName());

	/**
	 * Replaced with a new object on every getPasswordSettings call; getPasswordTips reads the
	 * policy back through this field.
	 */
	private PasswordSettings pwdSetting;
	/**
	 * Set once in the constructor; the same path is both parsed and overwritten.
	 */
	private String filename;
	/**
	 * Word forms indexed by complexity count minus one, so only counts 1 to 4 have an entry;
	 * getPasswordTips checks that range before indexing.
	 */
	private String numbers[] = {"One","Two","Three","Four"};

	public PasswordUtils()
	{
		System.getProperty("application.home");
		// If the application.home property is unset, getProperty returns null and concatenation
		// gives the relative path "null/var/config/SecurityServer.xml".
		filename = System.getProperty("application.home") + "/var/config/SecurityServer.xml";
	}

	public static void main(String[] argv)
	{
		// Constructing only resolves the file path; no file is read until a method is called.
		new PasswordUtils();
	}

	/**
	 * Each element's raw text is stored, and for most numeric elements a "true"/"false" flag is
	 * derived from whether the number is positive. A missing element makes getChild return null,
	 * and non-numeric text makes parseInt throw. Either is caught below, so the returned object
	 * keeps whatever was set before the failure and nothing after it.
	 */
	public PasswordSettings getPasswordSettings()
	{
		// A fresh object, so an object returned by an earlier call is not modified by this read.
		pwdSetting = new PasswordSettings();
		try
		{
			// read security settings file
			SAXBuilder docBuilder = new SAXBuilder();
			// do not resolve external entities
			docBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The file is parsed again on every call; a missing or malformed file throws and ends
			// in the catch block.
			Document doc = docBuilder.build(new File(filename));
			Element root = doc.getRootElement();

			/**
			 * account
			 */
			// Password Expiration: Enable the System to force users or staff to periodically change their password. Touching the 'Change Password' button will always bring up the change password screen.
			Element ageMaximumElement = root.getChild("PasswordAgeMaximum");
			// getText returns only the element's own text, not the description child's, and
			// includes surrounding whitespace written by updateXML, hence the trim before parsing.
			String defaultValue = ageMaximumElement.getText();
			pwdSetting.setChangePeriod(defaultValue);

			int intValue = Integer.parseInt(defaultValue.trim());
			// Example: "90" turns periodic change on; "0", "-5" and "10000" all turn it off,
			// because the upper bound is exclusive.
			if (intValue >0 && intValue<10000)
			{
				pwdSetting.setEnforcePeriodicChange("true");
			}
			else
			{
				pwdSetting.setEnforcePeriodicChange("false");
			}

			// Enforce Age Minimum: Prevent every Staff member from changing their password until the minimum age has expired.
			Element ageMinimumElement = root.getChild("PasswordAgeMinimum");
			defaultValue = ageMinimumElement.getText();
			pwdSetting.setAgeMinimum(defaultValue);

			intValue = Integer.parseInt(defaultValue.trim());
			// Only a positive minimum age turns enforcement on; "-1" gives "false".
			if (intValue >0)
			{
				pwdSetting.setEnforceAgeMinimum("true");
			}
			else
			{
				pwdSetting.setEnforceAgeMinimum("false");
			}

			// Enable the system to display expiration warning
			Element expirationWarningElement = root.getChild("PasswordExpirationWarning");
			defaultValue = expirationWarningElement.getText();
			pwdSetting.setNumberOfDaysBeforeExpiration(defaultValue);

			intValue = Integer.parseInt(defaultValue.trim());
			if (intValue >0)
			{
				pwdSetting.setDisplayExpirationWarning("true");
			}
			else
			{
				pwdSetting.setDisplayExpirationWarning("false");
			}

			// Disable the account after
			Element graceLoginElement = root.getChild("PasswordExpirationGraceLogins");
			defaultValue = graceLoginElement.getText();
			// Stored as text with no parsing, so non-numeric text here does not throw.
			pwdSetting.setExpirationGraceLogin(defaultValue);

			// Lockout:
			// Enable the System to lockout Staff accounts after a configured number of failed logon attempts.  When users are locked out, they will be required to contact the system administrator to unlock their account before they are allowed access the System.
			Element logoutCountElement = root.getChild("PasswordLockoutCount");
			defaultValue = logoutCountElement.getText();
			pwdSetting.setMaximumAttemptBeforelockout(defaultValue);

			// Reset lockout count after
			Element resetTimeElement = root.getChild("PasswordLockoutCountResetTime");
			defaultValue = resetTimeElement.getText();
			pwdSetting.setLockedResetTime(defaultValue);

			intValue = Integer.parseInt(defaultValue.trim());
			// A positive reset time turns reset on; zero or negative turns it off.
			if (intValue >0)
			{
				pwdSetting.setAllowReset("true");
			}
			else
			{
				pwdSetting.setAllowReset("false");
			}

			// Lockout duration in minutes.
			// For account lockouts, only an Administrator's password change or Administrator's Unlock will free the account.  
			Element lockoutDurationElement = root.getChild("PasswordLockoutDuration");
			defaultValue = lockoutDurationElement.getText();
			pwdSetting.setLockoutDuration(defaultValue);

			intValue = Integer.parseInt(defaultValue.trim());
			// The flag follows the sign of the lockout duration: "30" gives "true", "0" gives
			// "false".
			if (intValue >0)
			{
				pwdSetting.setForceStaffAdminReset("true");
			}
			else
			{
				pwdSetting.setForceStaffAdminReset("false");
			}

			/**
			 * password complexity
			 */
			// Password must be at least 
			Element minimumLengthElement = root.getChild("PasswordLengthMinimum");
			defaultValue = minimumLengthElement.getText();
			pwdSetting.setMinimumLength(defaultValue);

			// Password must be no more than
			Element maximumLengthElement = root.getChild("PasswordLengthMaximum");
			defaultValue = maximumLengthElement.getText();
			pwdSetting.setMaximumLength(defaultValue);

			// Password complexity characteristics
			// [X] a lowercase letter.
			Element lowercaseElement = root.getChild("PasswordComplexityLowercase");
			defaultValue = lowercaseElement.getText();
			// The match ignores case and surrounding whitespace, so " TRUE " counts as true, while
			// any other text, such as "yes" or "1", counts as false.
			if (defaultValue != null && defaultValue.trim().toLowerCase().equals("true"))
			{
				pwdSetting.setLowerCaseRequired("true");
			}
			else
			{
				pwdSetting.setLowerCaseRequired("false");
			}

			// [X] a numeric number
			Element numberElement = root.getChild("PasswordComplexityNumbers");
			// Trimmed here as well as in the test; the outcome is the same as for the other flags.
			defaultValue = numberElement.getText().trim();
			if (defaultValue != null && defaultValue.trim().toLowerCase().equals("true"))
			{
				pwdSetting.setNumberRequired("true");
			}
			else
			{
				pwdSetting.setNumberRequired("false");
			}

			// [X] symbols
			Element symbolElement = root.getChild("PasswordComplexitySymbols");
			defaultValue = symbolElement.getText();
			if (defaultValue != null && defaultValue.trim().toLowerCase().equals("true"))
			{
				pwdSetting.setSymbolRequired("true");
			}
			else
			{
				pwdSetting.setSymbolRequired("false");
			}

			// [X] an uppercase letter
			Element uppercaseElement = root.getChild("PasswordComplexityUppercase");
			defaultValue = uppercaseElement.getText();
			if (defaultValue != null && defaultValue.trim().toLowerCase().equals("true"))
			{
				pwdSetting.setUpperCaseRequired("true");
			}
			else
			{
				pwdSetting.setUpperCaseRequired("false");
			}

			// Number of the above characteristics the system will enforce.
			Element complexityElement = root.getChild("PasswordComplexityTest");
			defaultValue = complexityElement.getText();
			if (defaultValue != null)
			{
				// Stored as an int, unlike the other settings. Empty or non-numeric text throws
				// NumberFormatException, which skips every later element.
				pwdSetting.setNumberOfComplexity(Integer.parseInt(defaultValue.trim()));
			}

			// Password must not contain  sequence characters, from a prior password
			Element sequenceElement = root.getChild("PasswordAllowSequences");
			defaultValue = sequenceElement.getText();
			pwdSetting.setMinimumSequenceAmount(defaultValue);

			intValue = Integer.parseInt(defaultValue.trim());
			if (intValue >0)
			{
				// A positive sequence amount turns sequence checking on; "-1" turns it off.
				pwdSetting.setCheckSequence("true");
			}
			else
			{
				pwdSetting.setCheckSequence("false");
			}

			// Disallow password to be same as username
			Element sameAsUserIDElement = root.getChild("PasswordDisallowUserID");
			defaultValue = sameAsUserIDElement.getText();
			if (defaultValue != null && defaultValue.trim().toLowerCase().equals("true"))
			{
				// The same true/false text rule as the complexity flags decides the value passed
				// here.
				pwdSetting.setAllowPasswordSameAsUserID("true");
			}
			else
			{
				pwdSetting.setAllowPasswordSameAsUserID("false");
			}

			// Disallow passwords found in the Standard Dictionary
			Element dictionaryElement = root.getChild("PasswordDictionaryCheck");
			defaultValue = dictionaryElement.getText();
			if (defaultValue != null && defaultValue.trim().toLowerCase().equals("true"))
			{
				pwdSetting.setUtilizeExternalDictionary("true");
			}
			else
			{
				pwdSetting.setUtilizeExternalDictionary("false");
			}

			/**
			 * password history
			 */
			// Store Previous Passwords
			Element historyElement = root.getChild("PasswordHistory");
			defaultValue = historyElement.getText();
			pwdSetting.setNumberOfSetHistory(defaultValue);

			intValue = Integer.parseInt(defaultValue.trim());
			if (intValue >0)
			{
				// History storage is on only when the history count is positive.
				pwdSetting.setStoreHistory("true");
			}
			else
			{
				pwdSetting.setStoreHistory("false");
			}

			// New passwords must consist of at least %x different characters.
			Element historyDeltaElement = root.getChild("PasswordHistoryDelta");
			defaultValue = historyDeltaElement.getText();
			// Reaching this line means every element was found and every numeric text parsed.
			pwdSetting.setHistory(defaultValue);
		}
		catch (Exception e)
		{
			String msg = "Exception has been caught in PasswordUtils getPasswordSettings(): "
				+ e.getLocalizedMessage();
			// Logged, not rethrown: the caller still gets pwdSetting and cannot tell a partial
			// read from a full one by the return value.
			mLogger.log(Level.SEVERE, msg, e);
		}

		return pwdSetting;
	}

	/**
	 * Overwrites the fields of the object from the last read, in memory only; nothing is written
	 * to the file. If no read has happened yet, pwdSetting is null and null is returned. Where one
	 * property is set twice, the later call's value is kept.
	 */
	private PasswordSettings updatePasswordSettings()
	{

		if (pwdSetting != null)
		{
			pwdSetting.setAgeMinimum("-1");
			pwdSetting.setAllowPasswordSameAsUserID("false");
			pwdSetting.setAllowReset("false");
			pwdSetting.setChangePeriod("100");
			pwdSetting.setCheckSequence("false");
			pwdSetting.setDisplayExpirationWarning("false");
			pwdSetting.setEnforceAgeMinimum("false");
			pwdSetting.setForceStaffAdminReset("true");
			pwdSetting.setExpirationGraceLogin("5");
			pwdSetting.setForceStaffAdminReset("false");
			pwdSetting.setHistory("1");
			pwdSetting.setLockoutDuration("30");
			pwdSetting.setLowerCaseRequired("false");
			pwdSetting.setMaximumAttemptBeforelockout("4");
			pwdSetting.setMaximumLength("7");
			pwdSetting.setMaximumLength("15");
			pwdSetting.setMinimumSequenceAmount("-1");
			pwdSetting.setNumberOfDaysBeforeExpiration("3");
			pwdSetting.setNumberOfSetHistory("5");
			pwdSetting.setNumberRequired("false");
			pwdSetting.setStoreHistory("true");
			pwdSetting.setSymbolRequired("false");
			pwdSetting.setUpperCaseRequired("false");
			pwdSetting.setUtilizeExternalDictionary("false");
			pwdSetting.setNumberOfComplexity(3);
		}
		return pwdSetting;
	}

	/**
	 * Every one of the nineteen elements must exist in the file and have a description child, or a
	 * NullPointerException is thrown. Because writing comes last, any such failure leaves the file
	 * untouched. Unlike the read path, failures are rethrown as RuntimeException.
	 */
	public void updateXML(PasswordSettings pwdSetting){
		try{
			Document doc = null;

			if(doc == null) {
				// read security settings file
				SAXBuilder docBuilder = new SAXBuilder();
				// do not resolve external entities
				docBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				doc  = docBuilder.build(new File(filename));
			}
			Element root=doc.getRootElement();

			//get the description
			String description = root.getChild("PasswordAgeMaximum").getChild("description").getText();
			Element ele = new Element("description");
			ele.setText(description);
			//set the value
			root.getChild("PasswordAgeMaximum").setText(pwdSetting.getChangePeriod()+"\n\t\t");
			// put the description back
			root.getChild("PasswordAgeMaximum").addContent(ele);
			description = root.getChild("PasswordAgeMinimum").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordAgeMinimum").setText(pwdSetting.getAgeMinimum()+"\n\t\t");
			root.getChild("PasswordAgeMinimum").addContent(ele);
			description = root.getChild("PasswordExpirationWarning").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordExpirationWarning").setText(pwdSetting.getNumberOfDaysBeforeExpiration()+"\n\t\t");
			root.getChild("PasswordExpirationWarning").addContent(ele);
			description = root.getChild("PasswordExpirationGraceLogins").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordExpirationGraceLogins").setText(pwdSetting.getExpirationGraceLogin()+"\n\t\t");
			root.getChild("PasswordExpirationGraceLogins").addContent(ele);
			description = root.getChild("PasswordLockoutCount").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordLockoutCount").setText(pwdSetting.getMaximumAttemptBeforelockout()+"\n\t\t");
			root.getChild("PasswordLockoutCount").addContent(ele);
			description = root.getChild("PasswordLockoutCountResetTime").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordLockoutCountResetTime").setText(pwdSetting.getLockedResetTime()+"\n\t\t");
			root.getChild("PasswordLockoutCountResetTime").addContent(ele);
			description = root.getChild("PasswordLockoutDuration").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordLockoutDuration").setText(pwdSetting.getLockoutDuration()+"\n\t\t");
			root.getChild("PasswordLockoutDuration").addContent(ele);
			description = root.getChild("PasswordLengthMinimum").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordLengthMinimum").setText(pwdSetting.getMinimumLength()+"\n\t\t");
			root.getChild("PasswordLengthMinimum").addContent(ele);
			description = root.getChild("PasswordLengthMaximum").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordLengthMaximum").setText(pwdSetting.getMaximumLength()+"\n\t\t");
			root.getChild("PasswordLengthMaximum").addContent(ele);
			description = root.getChild("PasswordComplexityLowercase").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordComplexityLowercase").setText(pwdSetting.getLowerCaseRequired()+"\n\t\t");
			root.getChild("PasswordComplexityLowercase").addContent(ele);
			description = root.getChild("PasswordComplexityNumbers").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordComplexityNumbers").setText(pwdSetting.getNumberRequired()+"\n\t\t");
			root.getChild("PasswordComplexityNumbers").addContent(ele);
			description = root.getChild("PasswordComplexitySymbols").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordComplexitySymbols").setText(pwdSetting.getSymbolRequired()+"\n\t\t");
			root.getChild("PasswordComplexitySymbols").addContent(ele);
			description = root.getChild("PasswordComplexityUppercase").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordComplexityUppercase").setText(pwdSetting.getUpperCaseRequired()+"\n\t\t");
			root.getChild("PasswordComplexityUppercase").addContent(ele);
			description = root.getChild("PasswordComplexityTest").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			// The int is concatenated into its decimal text, which getPasswordSettings reads back
			// with parseInt.
			root.getChild("PasswordComplexityTest").setText(pwdSetting.getNumberOfComplexity()+"\n\t\t");
			root.getChild("PasswordComplexityTest").addContent(ele);
			description = root.getChild("PasswordAllowSequences").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordAllowSequences").setText(pwdSetting.getMinimumSequenceAmount()+"\n\t\t");
			root.getChild("PasswordAllowSequences").addContent(ele);
			description = root.getChild("PasswordDisallowUserID").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			// getPasswordSettings reads this element into setAllowPasswordSameAsUserID, so the
			// value written here reads back unchanged.
			root.getChild("PasswordDisallowUserID").setText(pwdSetting.getAllowPasswordSameAsUserID()+"\n\t\t");
			root.getChild("PasswordDisallowUserID").addContent(ele);
			description = root.getChild("PasswordDictionaryCheck").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordDictionaryCheck").setText(pwdSetting.getUtilizeExternalDictionary()+"\n\t\t");
			root.getChild("PasswordDictionaryCheck").addContent(ele);
			description = root.getChild("PasswordHistory").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordHistory").setText(pwdSetting.getNumberOfSetHistory()+"\n\t\t");
			root.getChild("PasswordHistory").addContent(ele);
			description = root.getChild("PasswordHistoryDelta").getChild("description").getText();
			ele = new Element("description");
			ele.setText(description);
			root.getChild("PasswordHistoryDelta").setText(pwdSetting.getHistory()+"\n\t\t");
			root.getChild("PasswordHistoryDelta").addContent(ele);

			// write xml file
			XMLOutputter outputter = new XMLOutputter();
			// FileWriter truncates the existing file and writes with the platform default
			// encoding.
			FileWriter writer = new FileWriter(filename);
			outputter.output(doc, writer);
			// Closing flushes the buffered output; the file is complete only after this call
			// returns.
			writer.close();
		}catch(Exception ex)
		{
			String msg = "Exception has been caught in PasswordUtils updatePasswordSettings(): " ;
			mLogger.log(Level.SEVERE, msg, ex);
			throw new RuntimeException(msg, ex);
		}
	}

	/**
	 * Same rule as the read path: true only for "true" in any case after trimming; null and any
	 * other text give false.
	 */
	private boolean getBoolean(String value)
	{
		if (value != null && value.trim().toLowerCase().equals("true"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Rereads the file on each call, then appends one sentence per applicable setting. Plain
	 * "<ul>" and "</ul>" entries bracket the complexity criteria so an HTML caller can render them
	 * as a list. The result is a String array and is never null.
	 */
	public String[] getPasswordTips()
	{
		// Passing a zero-length array lets toArray allocate a String[] of exactly the needed size.
		String[] tips = new String[0];
		Vector temp = new Vector();
		pwdSetting = getPasswordSettings();
		if(pwdSetting != null)
		{
			if(getBoolean(pwdSetting.getEnforcePeriodicChange()))
		       temp.add("Password will be expired in " + pwdSetting.getChangePeriod() +" days");

			if(getBoolean(pwdSetting.getEnforceAgeMinimum()))
	           temp.add("You will be able to change your password after " + pwdSetting.getAgeMinimum() +" days since new password takes effect.");

			if(getBoolean(pwdSetting.getDisplayExpirationWarning()))
				temp.add("A warning message of password expiration will be displayed "
						+ pwdSetting.getNumberOfDaysBeforeExpiration() +" days before password expiration date.");

			// These five tips are added whatever the values are, with the raw text copied in
			// untrimmed.
			temp.add("You will have " + pwdSetting.getExpirationGraceLogin() + " grace login after password expires.");

			temp.add("The system will be locked out after " + pwdSetting.getMaximumAttemptBeforelockout()+
					" unsuccessful attempts to login." );

			temp.add("Password lockout duration will be " + pwdSetting.getLockoutDuration() +" minutes.");

			temp.add("Minimum password length is " + pwdSetting.getMinimumLength());

			temp.add("Maximum password length is " + pwdSetting.getMaximumLength());

			int numCom = pwdSetting.getNumberOfComplexity();
			// Example: numCom 3 gives numbers[2], "Three". A count of 0, or of 5 or more, skips
			// the whole criteria block, including both list markers.
			if(numCom > 0 && numCom < 5)
			{
			  temp.add(numbers[numCom -1] + " of the following criteria must be met to set the password");
			  temp.add("<ul>");
			  // Only criteria whose flag is "true" are listed, so the count in the heading can be
			  // larger than the number of items shown.
			  if(getBoolean(pwdSetting.getLowerCaseRequired()))
					  temp.add("Password must consists of at least one lowercase letter.");

			  if(getBoolean(pwdSetting.getUpperCaseRequired()))
				  temp.add("Password must consists of at least one uppercase letter.");

		      if(getBoolean(pwdSetting.getNumberRequired()))
		    	  temp.add("Password must consists of at least one numeric letter.");

		      if(getBoolean(pwdSetting.getSymbolRequired()))
		    	  temp.add("Password must consists of at least one symbol letter.");

		      temp.add("</ul>");
			}

		    // The sequence tip appears only when a positive amount was read from
		    // PasswordAllowSequences.
		    if(getBoolean(pwdSetting.getCheckSequence()))
		    	temp.add("New password cannot contains " + pwdSetting.getMinimumSequenceAmount() + 
		    	" sequence letters from previous passwords.");

		    if(getBoolean(pwdSetting.getAllowPasswordSameAsUserID()))
		        temp.add("Password cannot be the same as user name.");

		    // Both history tips depend on the flag derived from a positive PasswordHistory count.
		    if(getBoolean(pwdSetting.getStoreHistory()))
		    {
		    	temp.add(pwdSetting.getNumberOfSetHistory() + " sets of previous passwords will be stored in History.");
		    	temp.add(pwdSetting.getHistory() + " of characters in a new password that must be different from any password in the history");
		    }
		}
		// The Vector is raw, so the cast is needed; every element added above is a String.
		tips = (String[]) temp.toArray(tips);
		return tips;
	}
}
