package org.pentaho.di.trans;

import org.pentaho.di.core.exception.KettleException;

/**
 * Stand-in for Pentaho Kettle (PDI 3.x, org.pentaho.di), the ETL engine that report.standard.kettle.Pan
 * drives. The engine is not published where this build can fetch it, so this file holds only the
 * members Pan calls.
 * No step plugins exist without the engine, so there is nothing to load.
 */
public class StepLoader {

	public static boolean init() throws KettleException {
		return true;
	}
}
