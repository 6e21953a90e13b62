package com.ixrotia.site;

/**
 * This class represents an exception that occured
 * during a {@link SiteTransaction#commit}.
 *
 */
public class SiteTransactionException extends SiteException {

  public SiteTransactionException () {
  }

  /**
   * commit uses this to wrap repository, site creation and site deletion failures.
   */
  public SiteTransactionException (Exception nestedException) {
    super(nestedException);
  }

  public SiteTransactionException (String s) {
    super(s);
  }

  public SiteTransactionException (String s, Exception nestedException) {
    super(s, nestedException);
  }
}
