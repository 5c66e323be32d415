package org.pentaho.di.core.logging;

/**
 * Stand-in for Pentaho Kettle (PDI 3.x, org.pentaho.di), the ETL engine that report.standard.kettle.Pan
 * drives. The engine is not published where this build can fetch it, so this file holds only the
 * members Pan calls.
 * Writes the engine's log lines to standard error.
 */
public class LogWriter {

	private static LogWriter instance;

	private int level;

	private LogWriter(int level) {
		this.level = level;
	}

	public static void setConsoleAppenderDebug() {
	}

	public static synchronized LogWriter getInstance(int level) {
		if (instance == null) {
			instance = new LogWriter(level);
		}
		instance.level = level;
		return instance;
	}

	public void logError(String subject, String message, Throwable e) {
		System.err.println(subject + " - " + message + (e == null ? "" : " : " + e.getMessage()));
	}
}
