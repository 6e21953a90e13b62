package com.ixrotia.portalbeans.adminbean;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableString;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a module's current location: its title, the trail link leading up to it, the link to it and the trail
 * size derived from the trail key. All of the data in a AdminLocation object is immutable after the object's
 * construction.
 */
public class AdminLocation implements Serializable {

    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Indicates that this module's size is "small".
     */
    public static final int TRAIL_SIZE_SMALL = 1;

    /**
     * Indicates that this module's size is "medium".
     */
    public static final int TRAIL_SIZE_MEDIUM = 2;

    /**
     * Indicates that this module's size is "large".
     */
    public static final int TRAIL_SIZE_LARGE = 3;

    /**
     * A Formattable representing the location title.
     */
    private Formattable title;

    /**
     * The trail link that leads right up to this location within the module, but does not include this location.
     */
    private String trailLink;

    /**
     * The link that leads to this location within the module.
     */
    private String bodyLink;

    /**
     * The trail size, used for scaling the module.
     */
    private int trailSize;

    /**
     * Constructs a new AdminLocation for the given values.
     * 
     * @param title
     * @param trailLink
     * @param bodyLink
     * @param trailKey
     */
    public AdminLocation(String title, String trailLink, String bodyLink, int trailKey) {
        // The plain title is always wrapped with Locale.US; use the Formattable constructor to
        // give a title with another locale.
        this(new FormattableString(title, Locale.US), trailLink, bodyLink, trailKey);
    }

    /**
     * Constructs a new AdminLocation for the given values.
     * 
     * @param title
     * @param trailLink
     * @param bodyLink
     * @param trailKey
     */
    public AdminLocation(Formattable title, String trailLink, String bodyLink, int trailKey) {
        // Only the derived size is kept, not the trail key, so the key cannot be read back later.
        this.title = title;
        this.trailLink = trailLink;
        this.bodyLink = bodyLink;

        // TRAIL_TITLE (0) gives small. TRAIL_MENU (1), TRAIL_PAGINATION (8), TRAIL_SEARCH (2) and
        // 10 give medium. Every other key, including TRAIL_SEARCH_ADVANCED (6) and negative
        // values, gives large.
        if (trailKey == AdminBean.TRAIL_TITLE) {
            trailSize = TRAIL_SIZE_SMALL;
        } else if (trailKey == AdminBean.TRAIL_MENU || trailKey == AdminBean.TRAIL_PAGINATION) {
            trailSize = TRAIL_SIZE_MEDIUM;
        } else if (trailKey == AdminBean.TRAIL_SEARCH || trailKey == 10) {
            trailSize = TRAIL_SIZE_MEDIUM;
        } else {
            trailSize = TRAIL_SIZE_LARGE;
        }
    }

    /**
     * Returns a Formattable representing the location title.
     * 
     * @return a Formattable representing the location title
     */
    public Formattable getTitle() {
        return title;
    }

    /**
     * Returns the trail link that leads right up to this location within the module, but does not include this
     * location.
     * 
     * @return the trail link that leads right up to this location within the module, but does not include this location
     */
    public String getTrailLink() {
        return trailLink;
    }

    /**
     * Returns the link that leads to this location within the module.
     * 
     * @return the link that leads to this location within the module
     */
    public String getBodyLink() {
        return bodyLink;
    }

    /**
     * Returns the trail size, used for scaling the module: TRAIL_SIZE_SMALL, TRAIL_SIZE_MEDIUM or TRAIL_SIZE_LARGE.
     * 
     * @return the trail size, used for scaling the module
     */
    public int getTrailSize() {
        return trailSize;
    }
}
