/*
 * Reads one installation's licence from an entitlement answer and judges whether it is in force.
 * parse fills the fields from the first licence element under the given element. isLicenseValid
 * then decides from the type, the expiration date and, when one was supplied, the answering
 * server's current date instead of the local clock. One static date formatter serves every
 * instance, so parseDate locks it around each parse.
 */
package com.ixrotia.entitlement;

import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The licence of one installation, as the entitlement answers carry it: the "ebns:license"
 * element of an "ebns:entitlement" document, with its type (LicenseTypes), the serial number it
 * belongs to, the number of users, cluster support, the expiration date of a periodic licence
 * and the current date of the answering server. An answer without a licence element leaves the
 * licence unregistered, which is not valid.
 */
public class License implements XMLParsable, Serializable
{
    private static final long serialVersionUID = -2871655283451236709L;

    private static final String LICENSE_TAG = "ebns:license";
    private static final String TYPE_ATTR = "type";
    private static final String ID_ATTR = "id";
    private static final String NO_USERS_ATTR = "numberofusers";
    private static final String CLUSTER_ATTR = "clustersupport";
    private static final String EXPIRATIONDATE_ATTR = "expirationdate";
    private static final String CURRENTDATE_ATTR = "currentdate";

    /**
     * SimpleDateFormat keeps parse state in the instance and is not thread-safe, so each use of
     * this shared formatter is synchronized on it. The pattern reads a two-digit month and day, a
     * four-digit year, 24-hour time and a time zone, using US locale rules.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);

    /**
     * Starts unregistered, which isLicenseValid rejects, until parse or setLicenseType changes it.
     */
    private int licenseType = LicenseTypes.TYPE_UNREGISTERED;
    private String id;
    /**
     * -1 stands for no user count given; parse keeps it when isEmptyIgnoreWhitespace reports the
     * attribute empty.
     */
    private int licensedNumberOfUsers = -1;
    private boolean clusterSupport;
    private Date expirationDate;
    /**
     * The answering server's date; when set, isLicenseValid measures expiry against it instead of
     * new Date().
     */
    private Date coloCurrentDate;

    public License()
    {
    }

    public void parse(Element element) throws InvalidDataException
    {
        if (element == null)
        {
            throw new InvalidDataException("License element to parse is null");
        }
        // getElementsByTagName searches all descendants and only the first match is read. With no
        // match, parse returns and every field keeps its current value.
        NodeList licenses = element.getElementsByTagName(LICENSE_TAG);
        if (licenses == null || licenses.getLength() == 0)
        {
            return;
        }
        Element licenseElement = (Element) licenses.item(0);
        try
        {
            // The type is checked before any field changes, so a bad type leaves the object
            // untouched. A failure in a later step, such as a non-numeric user count or an
            // unparseable date, leaves the fields assigned before that step with their new values.
            int type = Integer.parseInt(licenseElement.getAttribute(TYPE_ATTR));
            if (!LicenseTypes.isTypeValid(type))
            {
                throw new InvalidDataException("License type " + type + " is not valid.");
            }
            licenseType = type;
            id = licenseElement.getAttribute(ID_ATTR);
            String users = licenseElement.getAttribute(NO_USERS_ATTR);
            if (!StringUtils.isEmptyIgnoreWhitespace(users))
            {
                licensedNumberOfUsers = Integer.parseInt(users);
            }
            // Boolean.valueOf gives true only for "true" in any letter case; any other value gives
            // false.
            clusterSupport = Boolean.valueOf(licenseElement.getAttribute(CLUSTER_ATTR)).booleanValue();
            // An empty date attribute yields null; a null expirationDate makes a periodic licence
            // invalid.
            expirationDate = parseDate(licenseElement.getAttribute(EXPIRATIONDATE_ATTR));
            coloCurrentDate = parseDate(licenseElement.getAttribute(CURRENTDATE_ATTR));
        }
        catch (InvalidDataException e)
        {
            // Rethrown unchanged so its message is not wrapped a second time.
            throw e;
        }
        catch (Exception e)
        {
            // Other failures, such as NumberFormatException or ParseException, become an
            // InvalidDataException that carries only their message; the original exception is not
            // attached.
            throw new InvalidDataException(e.getMessage());
        }
    }

    private static Date parseDate(String date) throws java.text.ParseException
    {
        if (StringUtils.isEmptyIgnoreWhitespace(date))
        {
            return null;
        }
        synchronized (formatter)
        {
            return formatter.parse(date);
        }
    }

    /**
     * A permanent licence is valid; a periodic one until its expiration date (by the answering
     * server's date when it gave one); an unregistered, deactivated or retired one never.
     */
    public boolean isLicenseValid()
    {
        // Permanent types pass without any date being consulted.
        if (licenseType == LicenseTypes.TYPE_PRODUCTION_PERMANENT || licenseType == LicenseTypes.TYPE_DEVELOPMENT_PERMANENT)
        {
            return true;
        }
        // Example: a periodic licence whose expiration lies after the server-supplied current date
        // is valid even if the local clock has already passed it. A periodic licence with no
        // expiration date falls through to false.
        if (LicenseTypes.isPeriodic(licenseType) && expirationDate != null)
        {
            Date now = (coloCurrentDate != null) ? coloCurrentDate : new Date();
            // before is strict, so a current date equal to the expiration counts as expired.
            return now.before(expirationDate);
        }
        return false;
    }

    public int getLicenseType()
    {
        return licenseType;
    }

    public void setLicenseType(int licenseType)
    {
        this.licenseType = licenseType;
    }

    public String getLicenseTypeString()
    {
        return LicenseTypes.getString(licenseType);
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public int getLicensedNumberOfUsers()
    {
        return licensedNumberOfUsers;
    }

    public void setLicensedNumberOfUsers(int licensedNumberOfUsers)
    {
        this.licensedNumberOfUsers = licensedNumberOfUsers;
    }

    public boolean getClusterSupport()
    {
        return clusterSupport;
    }

    public void setClusterSupport(boolean clusterSupport)
    {
        this.clusterSupport = clusterSupport;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public Date getColoCurrentDate()
    {
        return coloCurrentDate;
    }

    public void setColoCurrentDate(Date coloCurrentDate)
    {
        this.coloCurrentDate = coloCurrentDate;
    }

    public String toString(String whiteSpace)
    {
        // Passes "NORMAL", which, like any value other than "HTML", gives plain newlines.
        return toString(whiteSpace, "NORMAL");
    }

    /**
     * "HTML" adds a <BR> after each newline, and null takes the plain branch. Null fields print as
     * "null", and the server's current date is not included.
     */
    public String toString(String whiteSpace, String displayType)
    {
        String carriageReturn = "HTML".equals(displayType) ? "\n<BR>" : "\n";
        StringBuffer sb = new StringBuffer();
        sb.append(whiteSpace).append("License Data:").append(carriageReturn);
        sb.append(whiteSpace).append(" ID: ").append(id).append(carriageReturn);
        sb.append(whiteSpace).append(" License Type: ").append(getLicenseTypeString()).append(carriageReturn);
        sb.append(whiteSpace).append(" Number Of Users: ").append(licensedNumberOfUsers).append(carriageReturn);
        sb.append(whiteSpace).append(" Cluster support: ").append(clusterSupport).append(carriageReturn);
        sb.append(whiteSpace).append(" Expiration Date: ").append(expirationDate).append(carriageReturn);
        return sb.toString();
    }
}
