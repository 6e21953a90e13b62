/*
 * Pre-upgrade check returning pass or fail; the writer may be null.
 */
package com.ixrotia.sql.schema.conversions;

import java.io.PrintWriter;

public interface Validator {

  public boolean validate(String toVersion, String fromVersion, PrintWriter writer);

}
