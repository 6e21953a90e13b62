package com.ixrotia.template;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.navigation.MenuItem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;

import java.awt.Color;

import javax.servlet.http.HttpServletRequest;

/**
 * A collection of utility methods used to get the branding associated
 * with a request according to the branding algorithm.
 */
public class BrandingUtils {
    private static final LogWrapper LOG = new LogWrapper(BrandingUtils.class, "com.ixrotia.template");

    /** Default constructor */
    public BrandingUtils() {}

    /**
     * This method maps the VUI size values 1 to 7 to CSS font-size keywords,
     * choosing the keyword table by browser type (1 selects the IE table).
     * @param value size from 1 (smallest) to 7 (largest)
     * @param browerType browser type
     * @return CSS font-size keyword, or "medium" if the size is non-numeric or out of range.
     */

    public static String remapSize(String value, int browerType) {
        String retVal = value;
        String[] NN = {"x-small", "small", "medium", "medium", "large", "x-large", "xx-large"};
        String[] IE = {"xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"};

        try {
            Integer convert = new Integer(value);
            // Size "4" gives index 3. "0" or "8" fall outside the tables and a null or blank value
            // fails parsing, and all of these return "medium". The non-IE table maps both 3 and 4
            // to "medium".
            int size = convert.intValue()-1;    // minus one because NN & IE arrays start with 0

            if (browerType == 1) {
                retVal = IE[size];
            } else {
                retVal = NN[size];
            }
        } catch (NumberFormatException nfe){
            LOG.error("BrandingUtils, size "+value+ " is non-numeric." );
            retVal = "medium";
        } catch (ArrayIndexOutOfBoundsException aioobe){
            LOG.error("BrandingUtils, size "+value+ " must be between 1 and 7 inclusive." );
            retVal = "medium";
        }


        return retVal;
    }

    /**
     * This method will take the "aColor" hex string and adjust luminance
     * by the grd value to create a new hex string for the color.
     * @param aColor, grd
     * @return value of a modified color for given gradient
     */

    public static String getColorByGradient(String aColor, double grd){
        String retVal = aColor;


        // Integer.decode reads a leading "#" as hex, so a bare "336699" gets the prefix first. On
        // a parse failure the returned string keeps that added "#", while a successful result
        // never has one.
        if (! aColor.startsWith("#")) {
            aColor = new StringBuffer().append("#").append(aColor).toString();
        }

        try {
            int intColor = Integer.decode(aColor).intValue();
            // Color(int) keeps only the low 24 bits as RGB. Values past Integer.MAX_VALUE, such as
            // "#FFFFFFFF", already fail decode and go to the catch.
            Color awtColor = new Color(intColor);
            if(awtColor != null)
                {
                    //convert to HSB
                    float[] hsb = Color.RGBtoHSB( awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue(), null);

                    //adjust the brightness by grd/10
                    hsb[2] = hsb[2] + (((float)grd)/10f);

                    //make sure brightess is between 0(0%) and 1(100%)
                    if(hsb[2] > 1)
                        hsb[2] = 1f;
                    if(hsb[2] < 0)
                        hsb[2] = 0f;

                    //create a new color (imutable)
                    Color tmpColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);

                    //calculate the rgb
                    intColor = (tmpColor.getRed() * 16 * 16 * 16 * 16) + (tmpColor.getGreen()*16 * 16) + (tmpColor.getBlue());

                    //convert back to a hex string
                    retVal = Integer.toString(intColor, 16);

                    //Pad if necessary
                    while(retVal.length() < 6)
                        retVal = new StringBuffer().append("0").append(retVal).toString();
                }
        } catch(NumberFormatException e) {
            retVal = aColor;
        }

        return retVal;
    }

    /**
     * Get the request Branding (branding for a particular request). If the request holds no
     * branding yet, it is resolved by cascading precedence and stored in the request and session.
     *
     * @param portalContext
     * @return request branding.
     */
    public static Branding getRequestBranding(PortalContext portalContext) {
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
        Branding branding = (Branding) request.getAttribute("epi_branding");

        if (branding == null)
        {
            Template template = TemplateUtils.getRequestSecondaryPageType(portalContext);
            // Without a template nothing is cached, so every call in this request repeats the
            // lookup and returns null.
            if (template != null)
            {
                MenuItemNode menuItemNode = MenuItemUtils.getSelectedMenuItemNode(portalContext);
                MenuItem menuItem = null;
                if (menuItemNode != null)
                {
                    // menuItem stays null when no menu item is selected, and the cascade receives
                    // it as is.
                    menuItem = menuItemNode.getMenuItem();
                }

                // Get the branding from the cascading precedence
                branding = BrandingManager.getInstance().getBrandingByCascadingPrecedence(portalContext.getCurrentSite(), menuItem, template, portalContext.getResolvedPortletPage(), portalContext.getCurrentUser());
                // Once set, the request attribute stops the cascade from running again in this
                // request.
                request.setAttribute("epi_branding", branding);
                // setSessionBranding throws IllegalArgumentException if the cascade returns null.
                setSessionBranding(portalContext, branding);
            }
            else
            {
                LOG.error("Cannot get template in BrandingUtils.getRequestBranding");
            }
        }

        return branding;
    }

    /**
     * Get the user branding (branding for a particular user).
     *
     * @param portalContext
     * @return user branding.
     */
    public static Branding getUserBranding(PortalContext portalContext) {
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
        Branding branding = (Branding) request.getAttribute("epi_branding");

        if (branding == null)
        {
            // Lookup order is request, then session, then the full cascade. The cascade also
            // writes the session, so it runs only until a session branding exists.
            branding = getSessionBranding(portalContext);

            if (branding == null)
            {
                // Fall back to using Request-Based Branding (only the first time
                // during this session).
                branding = getRequestBranding(portalContext);
            }
            else
            {
                request.setAttribute("epi_branding", branding);
            }
        }

        return branding;
    }


    /**
     * Get the Session branding.
     *
     * @param portalContext
     * @return session branding.
     */
    private static Branding getSessionBranding(PortalContext portalContext) {
        BrandingSessionIdentifier brandingID = (BrandingSessionIdentifier) SessionUtils.getNamespacedAttribute(portalContext.getPortalRequest().getSession(), "epi_branding", null);
        if (brandingID != null) {
            // A new CascadingPrecedenceBranding is built from the stored identifier on each call,
            // and getUserBranding caches it in the request.
            return new CascadingPrecedenceBranding(brandingID);
        }
        return null;
    }

    /**
     * Set the Session branding.
     *
     * @param portalContext
     * @param branding
     */
    private static void setSessionBranding(PortalContext portalContext, Branding branding) {
        if (branding != null) {
            // Only the identifier goes into the session, under the same "epi_branding" name the
            // request uses, with a null namespace.
            SessionUtils.setNamespacedAttribute(portalContext.getPortalRequest().getSession(), "epi_branding", null, branding.getBrandingSessionIdentifier());
        } else {
            throw new IllegalArgumentException("BrandingUtils.setSessionBranding: no Branding to set.");
        }
    }
}
