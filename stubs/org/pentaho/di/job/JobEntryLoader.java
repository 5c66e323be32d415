package org.pentaho.di.job;

import org.pentaho.di.core.exception.KettleException;

/**
 * Stand-in for Pentaho Kettle (PDI 3.x, org.pentaho.di), the ETL engine that report.standard.kettle.Pan
 * drives. The engine is not published where this build can fetch it, so this file holds only the
 * members Pan calls.
 * No job-entry plugins exist without the engine, so there is nothing to load.
 */
public class JobEntryLoader {

	public static boolean init() throws KettleException {
		return true;
	}
}
