/*
 * Holds shared report settings as static fields: a datasource JNDI name, a date pattern, four
 * report-period labels and strings named as colors.
 */
package com.nortafen.wso.profservices.reports.utils;

/**
 * Summary Report Constants
 */
public class Constants {
    /**
     * Read once from a system property when the class loads; it is null when the property is
     * unset, and it is not final, so other code can reassign it.
     */
    public static String REPORT_JNDI_NAME = System.getProperty("uma.datasourcename");

    public static final String DB_DATE_FORMAT = "MM/dd/yy kk:mm:ss";

    public static final String MONTHLY_REPORT = "Monthly";

    public static final String WEEKLY_REPORT = "Weekly";

    public static final String DAILY_REPORT = "Daily";

    public static final String HOURLY_REPORT = "Hourly";

    public static final String[] groupColors = { "354B65", "8AA3C3", "46743C", "C9C9B8", "8C863B", "CBC689", "7D9779",
            "ADC3AA", "7E7E66", "9E9EB3", "816883", "B0AFAF" };

    public static final String usageColor = "354B65";

    public static final String sessionColor = "7E7E66";

    public static final String linColor = "46743C";
}
