package org.pentaho.di.core;

/**
 * Stand-in for Pentaho Kettle (PDI 3.x, org.pentaho.di), the ETL engine that report.standard.kettle.Pan
 * drives. The engine is not published where this build can fetch it, so this file holds only the
 * members Pan calls.
 * The result of one transformation run: the number of errors.
 */
public class Result {

	private long nrErrors;

	public long getNrErrors() {
		return nrErrors;
	}

	public void setNrErrors(long nrErrors) {
		this.nrErrors = nrErrors;
	}
}
