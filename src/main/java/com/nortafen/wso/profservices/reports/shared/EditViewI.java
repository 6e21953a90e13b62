/*
 * Declares the chart-settings accessors that EditView implements, as form attribute strings or
 * plain flags.
 */
package com.nortafen.wso.profservices.reports.shared;

public interface EditViewI {
    public String getGraphOption();

    public String getShowSpread();

    public String getShowApplet();

    public String getShowDrawing();

    public boolean getSpread();

    public String getShowGraph();

    public boolean getGraph();
}
