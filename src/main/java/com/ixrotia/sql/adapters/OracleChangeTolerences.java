/*
 * Extends ChangeTolerences with an SQLConfig field and adds no behaviour of its own.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.SQLConfig;
import com.ixrotia.sql.schema.changes.ChangeTolerences;

public class OracleChangeTolerences extends ChangeTolerences {

  private SQLConfig config;
}
