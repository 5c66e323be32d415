package com.galnevia.business.license;

/**
 * A license parsing exception.
 */

public class LicenseException extends RuntimeException {
  /**
   * Creates a new instance of <tt>LicenseException</tt> without detail message.
   */
  public LicenseException() {
    // This extends RuntimeException, so throwing it needs no throws clause, and callers are not
    // forced to catch it.
    super();
  }

  /**
   * Constructs an instance of <tt>LicenseException</tt> with the specified
   * detail message.
   *
   * @param msg the detail message.
   */
  public LicenseException(String msg) {
    super(msg);
  }

  public LicenseException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public LicenseException(Throwable cause) {
    super(cause);
  }
}
