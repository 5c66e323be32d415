package org.pentaho.di.core.util;

/**
 * Stand-in for Pentaho Kettle (PDI 3.x, org.pentaho.di), the ETL engine that report.standard.kettle.Pan
 * drives. The engine is not published where this build can fetch it, so this file holds only the
 * members Pan calls.
 */
public class EnvUtil {

	public static void environmentInit() {
	}
}
