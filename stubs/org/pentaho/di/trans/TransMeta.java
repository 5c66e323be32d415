package org.pentaho.di.trans;

import java.io.File;

import org.pentaho.di.core.exception.KettleException;

/**
 * Stand-in for Pentaho Kettle (PDI 3.x, org.pentaho.di), the ETL engine that report.standard.kettle.Pan
 * drives. The engine is not published where this build can fetch it, so this file holds only the
 * members Pan calls.
 * The definition of a transformation read from a .ktr file: here only its file is checked.
 */
public class TransMeta {

	private String filename;

	public TransMeta(String filename) throws KettleException {
		if (!new File(filename).isFile()) {
			throw new KettleException("transformation file not found: " + filename);
		}
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setInternalKettleVariables(Trans trans) {
	}
}
