/*
 * Services an installer step receives: the install root, info and debug logging, a debug writer
 * and a progress percentage setter.
 */
package com.ixrotia.installer.generic;

import java.io.IOException;
import java.io.PrintWriter;

public interface GenericActionContext {
    public String getInstallRoot();

    public void log(String message);

    public void debug(String message);

    public void debug(Exception e, String message);

    public PrintWriter getDebugWriter() throws IOException;

    public void setPercentComplete(int percent);
}
