/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import java.util.Date;

/** One set of dates of a task, as seen by the scheduler. */
public interface IMetaData {
	void setSchdType(int schdtype);

	Date getPossibleFirstStart();

	Date getPossibleFirstFinish();

	Date getPossibleLastStart();

	Date getPossibleLastFinish();
}
