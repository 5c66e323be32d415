package com.galnevia.business.license;

import java.util.Collection;

/**
 * A license initialization exception that carries a collection of nested
 * exceptions.
 */

public class LicenseInitializationException extends LicenseException {
  private Collection exceptions;

  /**
   * Creates a new instance of <tt>LicenseInitializationException</tt> with the
   * specified detail message and collection of nested exceptions.
   *
   * @param msg the detail message.
   */
  public LicenseInitializationException( String msg, Collection exceptions ) {
    super(msg);
    // The collection is stored as passed, not copied, and it may be null.
    this.exceptions = exceptions;
  }

  /**
   * Returns the nested exceptions for details on this exception.
   * @return Collection
   */
  public Collection getExceptions() {
    return exceptions;
  }
}
