/*
 * Orders theme-property groups, and the properties within a group, for display in either the
 * console view (view code 2) or the end-user view. Both ordering methods read live data from the
 * ThemePropertyManager singleton and merge it with name lists fixed in this class. For groups and
 * console properties, the known entries come first in a set order and any remaining entries
 * follow, sorted. For end-user properties, the group's properties are sorted by where their
 * end-user description sits in a fixed list. Each call builds fresh lists and returns an Iterator
 * over them; the only state shared between calls is the static lists and the collator.
 */
package com.ixrotia.template;

import com.garderen.portal.util.StringUtils;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static methods; the two nested comparators carry the sorting rules.
 */
public class ThemePropertyUtils {

    /**
     * Shared collator built for the JVM default locale when the class loads. It is used only to
     * sort the console descriptions of extra properties, so their order follows locale rules
     * rather than raw character codes.
     */
    private static Collator collator = Collator.getInstance();

    /**
     * View code for end users. The code tests only for 2 to mean console, so in both ordering
     * methods every value other than 2 takes the end-user path.
     */
    public final static int END_USER_VIEW = 1;

    /**
     * Console group names in display order. getGroupOrdering lists all nine first even if the
     * manager reports none of them. getThemePropertyOrdering matches the same strings to pick a
     * fixed property order.
     */
    private static final String[] GROUPS_ORDER_FOR_CONSOLE =
        { "Fonts Face and Size", //
            "General Font Colors", //
            "Link Colors and Options", //
            "Portlet Chrome Colors", //
            "Data Table Colors", //
            "Other Colors", //
            "Form Field Colors", //
            "Generic Font Faces and Size (used only in custom styles)", //
            "Generic Colors (used only in custom styles)" //
    };

    /**
     * End-user group names in display order. They lead the getGroupOrdering result for any view
     * other than 2, and the same strings select the comparator in the end-user branch of
     * getThemePropertyOrdering.
     */
    private static final String[] GROUPS_ORDER_FOR_ENDUSER =
        { "General Text", //
            "Pages and Portlets", //
            "Data Tables", //
            "Form Element", //
            "Generic Colors" //
    };

    /**
     * End-user descriptions for the "General Text" group, in display order.
     * PropertyOrderComparator matches them with List.indexOf, so a property takes its position
     * from here only if its end-user description equals an entry exactly, case included.
     */
    private static final List THEMES_ORDER_FOR_ENDUSER_GENERIC_TEXT = Arrays.asList(new String[] { "Body Text", "Titles", "Navigation Trail: Normal",
        "Navigation Trail: Active", "Confirmation Text", "Error Text", "De-emphasized Text", "Normal Links: Normal", "Normal Links: Visited",
        "Normal Links: Hover", "Menus and Other Links: Normal, Visited", "Menus and Links: Hover" });

    /**
     * Display order for the "Pages and Portlets" end-user group, matched exactly against end-user
     * descriptions.
     */
    private static final List THEMES_ORDER_FOR_ENDUSER_PAGES_PORTLETS = Arrays.asList(new String[] { "Page Background", "Portlet Header Text",
        "Portlet Header Background", "Portlet Body Background", "Portlet Border", "Content Block Background", "Content Block Border" });

    /**
     * Display order for the "Data Tables" end-user group: thirteen descriptions, matched exactly.
     */
    private static final List THEMES_ORDER_FOR_ENDUSER_DATA_TABLES = Arrays.asList(new String[] { "Table Border", "Column Header Text",
        "Column Header Background", "Sorted Column Header Text", "Sorted Column Header Background", "Special Row Text", "Special Row Background",
        "Highlighted Row Text", "Highlighted Row Background", "Footer Row Text", "Footer Row Background", "Odd Row Background", "Even Row Background" });

    /**
     * Display order for the "Form Element" end-user group.
     */
    private static final List THEMES_ORDER_FOR_ENDUSER_FORM_ELEMENT = Arrays.asList(new String[] { "Button Text", "Button Background", "Input Field Text",
        "Input Field Background" });

    /**
     * Display order for the "Generic Colors" end-user group; it interleaves link states and ends
     * with the four backgrounds.
     */
    private static final List THEMES_ORDER_FOR_ENDUSER_GENERIC_COLORS = Arrays.asList(new String[] { "Font 1 Color", "Font 2 Color", "Font 3 Color",
        "Font 4 Color", "Link 1 Color: Link, Visited", "Link 1 Color: Active, Hover", "Link 2 Color: Link, Visited", "Link 2 Color: Active, Hover",
        "Link 3 Color: Link, Visited", "Link 3 Color: Active, Hover", "Link 4 Color: Link, Visited", "Link 4 Color: Active, Hover", "Background 1",
        "Background 2", "Background 3", "Background 4" });

    /**
     * Returns group names: first the fixed list for the view, then every non-empty group name from
     * the manager that is not in that list, sorted by String.compareTo. That sort is
     * case-sensitive, so "Zeta" comes before "alpha". Example: console groups {"Other Colors",
     * "Extras", "Branding"} give the nine console names, then "Branding", then "Extras"; "Other
     * Colors" is not repeated.
     */
    public static Iterator getGroupOrdering(int view) {
        ThemePropertyManager tpm = ThemePropertyManager.getInstance();

        Enumeration existingGroups = null;
        String[] defaultOrdering = null;

        // view 2 is the console view
        if (view == 2) {
            existingGroups = tpm.getConsoleGroups();
            defaultOrdering = GROUPS_ORDER_FOR_CONSOLE;
        } else {
            existingGroups = tpm.getEndUserGroups();
            defaultOrdering = GROUPS_ORDER_FOR_ENDUSER;
        }

        // Defaults are copied into a new list, so appending user names never touches the static
        // arrays.
        LinkedList sortedOrder = new LinkedList();
        for (int i = 0; i < defaultOrdering.length; i++) {
            sortedOrder.add(defaultOrdering[i]);
        }

        LinkedList userDefinedGroups = new LinkedList();
        while (existingGroups.hasMoreElements()) {
            String s = (String) existingGroups.nextElement();
            // Names that StringUtils.isEmptyIgnoreWhitespace reports as empty are skipped, so they
            // never reach the result.
            if (!StringUtils.isEmptyIgnoreWhitespace(s)) {
                userDefinedGroups.add(s);
            }
        }
        // removeAll drops every manager name equal to a default, so a built-in group appears once,
        // in its fixed slot. Duplicates among the remaining names are kept.
        userDefinedGroups.removeAll(sortedOrder);

        // Uses natural String order here, unlike the collator used for property titles.
        Collections.sort(userDefinedGroups);

        Iterator iter = userDefinedGroups.iterator();
        while (iter.hasNext()) {
            sortedOrder.add(iter.next());
        }

        return sortedOrder.iterator();
    }

    /**
     * Returns the properties of one group in display order. In the console view (2), a fixed list
     * of properties fetched by class name and key comes first for the nine known console groups;
     * the group's other properties follow, sorted by console description. In any other view, the
     * end-user group's properties are sorted by the position of their end-user description in the
     * matching THEMES_ORDER list. An unknown end-user group comes back in the manager's
     * enumeration order.
     */
    public static Iterator getThemePropertyOrdering(String groupName, int view) {
        ThemePropertyManager tpm = ThemePropertyManager.getInstance();

        Enumeration themeProperties = null;
        LinkedList sortedOrder = new LinkedList();
        // Starts empty, so a console group not named below contributes no fixed entries and all
        // its properties go through the title sort.
        ThemeProperty[] defaultOrdering = new ThemeProperty[0];

        if (view == 2) {
            themeProperties = tpm.getThemePropertiesInConsoleGroup(groupName);

            // Each branch looks up properties by implementing class name and key, and the array
            // order is the display order. These entries come from getThemeProperty whether or not
            // they appear in the group's enumeration.
            if ("Fonts Face and Size".equals(groupName)) {
                ThemeProperty bodyFontFace = tpm.getThemeProperty("com.ixrotia.template.Font", "font.body.face");
                ThemeProperty bodyFontSizeNormal = tpm.getThemeProperty("com.ixrotia.template.Font", "font.body.normal");
                ThemeProperty bodyFontSizeSmall = tpm.getThemeProperty("com.ixrotia.template.Font", "font.body.small");
                ThemeProperty bodyFontSizeLarge = tpm.getThemeProperty("com.ixrotia.template.Font", "font.body.large");
                ThemeProperty titleFontFace = tpm.getThemeProperty("com.ixrotia.template.Font", "font.title.face");
                ThemeProperty titleFontSizePage = tpm.getThemeProperty("com.ixrotia.template.Font", "font.title.page");
                ThemeProperty titleFontSizeSection = tpm.getThemeProperty("com.ixrotia.template.Font", "font.title.section");
                ThemeProperty titleFontSizeTrail = tpm.getThemeProperty("com.ixrotia.template.Font", "font.title.trail");
                defaultOrdering =
                    new ThemeProperty[] { bodyFontFace, bodyFontSizeNormal, bodyFontSizeSmall, bodyFontSizeLarge, titleFontFace, titleFontSizePage,
                        titleFontSizeSection, titleFontSizeTrail };
            } else if ("General Font Colors".equals(groupName)) {
                ThemeProperty colorBodyText = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.bodyText");
                ThemeProperty colorTitle = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.title");
                ThemeProperty colorTrail = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.trail");
                ThemeProperty colorTrailActive = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.trailActive");
                ThemeProperty colorConfirmation = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.confirmation");
                ThemeProperty colorError = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.error");
                ThemeProperty colorDim = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.dim");
                defaultOrdering =
                    new ThemeProperty[] { colorBodyText, colorTitle, colorTrail, colorTrailActive, colorConfirmation, colorError, colorDim };
            } else if ("Link Colors and Options".equals(groupName)) {
                ThemeProperty colorLinkNormal = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.linkNormal");
                ThemeProperty colorLinkVisited = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.linkVisited");
                ThemeProperty colorLinkHover = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.linkHover");
                ThemeProperty colorMenu = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.menu");
                ThemeProperty colorMenuActive = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.menuActive");
                ThemeProperty textDecorationLinkNormal = tpm.getThemeProperty("com.ixrotia.template.Color", "textDecoration.linkNormal");
                ThemeProperty textDecorationLinkMenu = tpm.getThemeProperty("com.ixrotia.template.Color", "textDecoration.linkMenu");
                ThemeProperty textDecorationHeadlineNormal = tpm.getThemeProperty("com.ixrotia.template.Color", "textDecoration.headlineNormal");
                ThemeProperty textDecorationLinkButton = tpm.getThemeProperty("com.ixrotia.template.Color", "textDecoration.linkButton");

                defaultOrdering =
                    new ThemeProperty[] { colorLinkNormal, colorLinkVisited, colorLinkHover, colorMenu, colorMenuActive, textDecorationLinkNormal,
                        textDecorationLinkMenu, textDecorationHeadlineNormal, textDecorationLinkButton };
            } else if ("Portlet Chrome Colors".equals(groupName)) {
                ThemeProperty colorChromeHeader = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.chromeHeader");
                ThemeProperty bgColorChromeHeader = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.chromeHeader");
                ThemeProperty bgColorChrome = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.chrome");
                ThemeProperty colorChromeBorder = tpm.getThemeProperty("com.ixrotia.template.Color", "color.chromeBorder");
                defaultOrdering = new ThemeProperty[] { colorChromeHeader, bgColorChromeHeader, bgColorChrome, colorChromeBorder };
            } else if ("Data Table Colors".equals(groupName)) {
                ThemeProperty bgColorDataTable = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.dataTable");
                ThemeProperty colorRowHead = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.rowHead");
                ThemeProperty bgColorRowHead = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.rowHead");
                ThemeProperty colorRowHeadSorted = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.rowHeadSorted");
                ThemeProperty bgColorRowHeadSorted = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.rowHeadSorted");
                ThemeProperty colorRowSpecial1 = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.rowSpecial1");
                ThemeProperty bgColorRowSpecial1 = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.rowSpecial1");
                ThemeProperty colorRowHighlight = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.rowHighlight");
                ThemeProperty bgColorRowHighlight = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.rowHighlight");
                ThemeProperty colorRowSpecial2 = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.rowSpecial2");
                ThemeProperty bgColorRowSpecial2 = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.rowSpecial2");
                ThemeProperty bgColorRowOdd = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.rowOdd");
                ThemeProperty bgColorRowEven = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.rowEven");
                defaultOrdering =
                    new ThemeProperty[] { bgColorDataTable, colorRowHead, bgColorRowHead, colorRowHeadSorted, bgColorRowHeadSorted, colorRowSpecial1,
                        bgColorRowSpecial1, colorRowHighlight, bgColorRowHighlight, colorRowSpecial2, bgColorRowSpecial2, bgColorRowOdd, bgColorRowEven };
            } else if ("Other Colors".equals(groupName)) {
                ThemeProperty bgColorPage = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.page");
                ThemeProperty bgColorContentBlock = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.contentBlock");
                ThemeProperty colorContentBorder = tpm.getThemeProperty("com.ixrotia.template.Color", "color.contentBorder");
                ThemeProperty colorHR = tpm.getThemeProperty("com.ixrotia.template.Color", "color.hr");
                defaultOrdering = new ThemeProperty[] { bgColorPage, bgColorContentBlock, colorContentBorder, colorHR };
            } else if ("Form Field Colors".equals(groupName)) {
                ThemeProperty colorButton = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.button");
                ThemeProperty bgColorButton = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.button");
                ThemeProperty colorFormField = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.formField");
                ThemeProperty bgColorFormField = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.formField");
                defaultOrdering = new ThemeProperty[] { colorButton, bgColorButton, colorFormField, bgColorFormField };
            } else if ("Generic Font Faces and Size (used only in custom styles)".equals(groupName)) {
                ThemeProperty font1FontFace = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font1.face");
                ThemeProperty font1FontSize = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font1.size");
                ThemeProperty font2FontFace = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font2.face");
                ThemeProperty font2FontSize = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font2.size");
                ThemeProperty font3FontFace = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font3.face");
                ThemeProperty font3FontSize = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font3.size");
                ThemeProperty font4FontFace = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font4.face");
                ThemeProperty font4FontSize = tpm.getThemeProperty("com.ixrotia.template.Font", "font.font4.size");
                defaultOrdering =
                    new ThemeProperty[] { font1FontFace, font1FontSize, font2FontFace, font2FontSize, font3FontFace, font3FontSize, font4FontFace,
                        font4FontSize };
            } else if ("Generic Colors (used only in custom styles)".equals(groupName)) {
                ThemeProperty colorFont1 = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.font1");
                ThemeProperty colorFont2 = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.font2");
                ThemeProperty colorFont3 = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.font3");
                ThemeProperty colorFont4 = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.font4");
                ThemeProperty colorLink1Link = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link1Link");
                ThemeProperty colorLink1Active = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link1Active");
                ThemeProperty colorLink2Link = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link2Link");
                ThemeProperty colorLink2Active = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link2Active");
                ThemeProperty colorLink3Link = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link3Link");
                ThemeProperty colorLink3Active = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link3Active");
                ThemeProperty colorLink4Link = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link4Link");
                ThemeProperty colorLink4Active = tpm.getThemeProperty("com.ixrotia.template.Color", "fontColor.link4Active");
                ThemeProperty bgColorBg1 = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.bg1");
                ThemeProperty bgColorBg2 = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.bg2");
                ThemeProperty bgColorBg3 = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.bg3");
                ThemeProperty bgColorBg4 = tpm.getThemeProperty("com.ixrotia.template.Color", "bgColor.bg4");

                defaultOrdering =
                    new ThemeProperty[] { colorFont1, colorFont2, colorFont3, colorFont4, colorLink1Link, colorLink1Active, colorLink2Link,
                        colorLink2Active, colorLink3Link, colorLink3Active, colorLink4Link, colorLink4Active, bgColorBg1, bgColorBg2, bgColorBg3,
                        bgColorBg4 };
            }

            // Fixed entries are added first, unconditionally, whatever getThemeProperty returned.
            for (int i = 0; i < defaultOrdering.length; i++) {
                sortedOrder.add(defaultOrdering[i]);
            }

            ThemeProperty tp;
            LinkedList userDefinedProperties = new LinkedList();
            // Drains the group's enumeration into a list so it can be filtered and sorted.
            while (themeProperties.hasMoreElements()) {
                userDefinedProperties.add(themeProperties.nextElement());
            }
            // removeAll relies on ThemeProperty.equals to recognise the fixed entries. Each one
            // then appears once, at its fixed position, rather than again among the sorted extras.
            userDefinedProperties.removeAll(sortedOrder);

            if (view != 2) {
                LinkedList endUserProperties = new LinkedList();

                Iterator iter = userDefinedProperties.iterator();
                while (iter.hasNext()) {
                    tp = (ThemeProperty) iter.next();
                    if (tp.displayToEndUsers()) {
                        endUserProperties.add(tp);
                    }
                }

                userDefinedProperties = endUserProperties;
            }

            // Extras sort by console description through the shared collator; a null description
            // compares as an empty string.
            Collections.sort(userDefinedProperties, new ThemePropertyTitleComparator());

            Iterator iter2 = userDefinedProperties.iterator();
            while (iter2.hasNext()) {
                sortedOrder.add(iter2.next());
            }

            return sortedOrder.iterator();
        } else {
            // from this point on down is related to end-user treatment
            List props = parseEnumToList(tpm.getThemePropertiesInEndUserGroup(groupName));
            // Stays null for an unknown group name, which leaves props in enumeration order.
            Comparator c = null;

            // Group names are matched exactly. Each branch picks that group's description list and
            // always builds the comparator in END_USER_VIEW mode.
            if ("General Text".equals(groupName)) {
                c = new PropertyOrderComparator(THEMES_ORDER_FOR_ENDUSER_GENERIC_TEXT, END_USER_VIEW);
            } else if ("Pages and Portlets".equals(groupName)) {
                c = new PropertyOrderComparator(THEMES_ORDER_FOR_ENDUSER_PAGES_PORTLETS, END_USER_VIEW);
            } else if ("Data Tables".equals(groupName)) {
                c = new PropertyOrderComparator(THEMES_ORDER_FOR_ENDUSER_DATA_TABLES, END_USER_VIEW);
            } else if ("Form Element".equals(groupName)) {
                c = new PropertyOrderComparator(THEMES_ORDER_FOR_ENDUSER_FORM_ELEMENT, END_USER_VIEW);
            } else if ("Generic Colors".equals(groupName)) {
                c = new PropertyOrderComparator(THEMES_ORDER_FOR_ENDUSER_GENERIC_COLORS, END_USER_VIEW);
            }
            // Collections.sort is stable, so properties whose descriptions are not listed keep
            // their enumeration order, after every listed one. Example with the Form Element list:
            // descriptions "Input Field Text", "Other", "Button Text" sort to "Button Text" (index
            // 0), "Input Field Text" (index 2), "Other" (-1).
            if (c != null) {
                Collections.sort(props, c);
            }

            return props.iterator();
        }
    }

    /**
     * Copies an Enumeration into a modifiable LinkedList so Collections.sort can reorder it.
     */
    private static List parseEnumToList(Enumeration e) {
        List list = new LinkedList();
        while (e.hasMoreElements()) {
            list.add(e.nextElement());
        }
        return list;
    }

    /**
     * Orders ThemeProperty objects by the index of their description in a fixed list. Listed
     * descriptions come first in list order; unlisted ones go after and count as equal to each
     * other.
     */
    private static class PropertyOrderComparator implements Comparator {
        List nameStrOrders = null;
        /**
         * Defaults to comparing console descriptions. Only the exact value END_USER_VIEW switches
         * to end-user descriptions, so any other constructor argument keeps 2.
         */
        int view = 2;

        protected PropertyOrderComparator(List nameOrders, int view) {
            nameStrOrders = nameOrders;
            if (view == END_USER_VIEW) {
                this.view = END_USER_VIEW;
            }
        }

        /**
         * Compares positions from List.indexOf, where -1 means not listed. Example: positions 3
         * and 0 return 1, which puts the second argument first; -1 and 5 also return 1; -1 and -1
         * return 0.
         */
        public int compare(Object o1, Object o2) {
            // Nulls and objects that are not ThemeProperty compare as equal to everything instead
            // of throwing.
            if (o1 == null || o2 == null || !(o1 instanceof ThemeProperty) || !(o2 instanceof ThemeProperty)) {
                return 0;
            }
            ThemeProperty t1 = (ThemeProperty) o1;
            ThemeProperty t2 = (ThemeProperty) o2;
            int t1_pos = -1;
            int t2_pos = -1;
            if (view == END_USER_VIEW) {
                t1_pos = nameStrOrders.indexOf(t1.getEndUserDescription());
                t2_pos = nameStrOrders.indexOf(t2.getEndUserDescription());
            } else {
                t1_pos = nameStrOrders.indexOf(t1.getConsoleDescription());
                t2_pos = nameStrOrders.indexOf(t2.getConsoleDescription());
            }
            // An unlisted t1 sorts after a listed t2; two unlisted properties tie.
            if (t1_pos < 0) {
                if (t2_pos >= 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                // A listed t1 sorts before an unlisted t2. Between two listed properties, the
                // lower index comes first.
                if (t2_pos < 0) {
                    return -1;
                } else {
                    if (t1_pos == t2_pos)
                        return 0;
                    else if (t1_pos < t2_pos)
                        return -1;
                    else
                        return 1;
                }
            }
        }
    }

    /**
     * Sorts by console description with the shared collator. Null elements and null descriptions
     * both count as the empty string. A non-null element that is not a ThemeProperty throws
     * ClassCastException at the cast.
     */
    private static class ThemePropertyTitleComparator implements Comparator {

        public int compare(Object first, Object second) {
            String s1 = first == null ? null : ((ThemeProperty) first).getConsoleDescription();
            String s2 = second == null ? null : ((ThemeProperty) second).getConsoleDescription();
            s1 = s1 != null ? s1 : "";
            s2 = s2 != null ? s2 : "";
            return collator.compare(s1, s2);
        }
    }

}
