package org.pentaho.di.trans;

import org.pentaho.di.core.Result;
import org.pentaho.di.core.exception.KettleException;

/**
 * Stand-in for Pentaho Kettle (PDI 3.x, org.pentaho.di), the ETL engine that report.standard.kettle.Pan
 * drives. The engine is not published where this build can fetch it, so this file holds only the
 * members Pan calls.
 * Running a transformation needs the engine itself: execute is where this stand-in ends, with a
 * KettleException that Pan reports as return code 2.
 */
public class Trans {

	private TransMeta transMeta;

	private Result result = new Result();

	public Trans(TransMeta transMeta) {
		this.transMeta = transMeta;
	}

	public TransMeta getTransMeta() {
		return transMeta;
	}

	public void initializeVariablesFrom(Trans parent) {
	}

	public void execute(String[] arguments) throws KettleException {
		throw new KettleException("the Kettle engine is not installed on this machine; transformation "
				+ transMeta.getFilename() + " was not run");
	}

	public void waitUntilFinished() {
	}

	public void endProcessing(String status) throws KettleException {
	}

	public Result getResult() {
		return result;
	}

	public void printStats(int seconds) {
	}
}
