/*
 * JUnit 3 test case whose testStart runs the full StdReportMgr.start() batch on a new manager,
 * with isLastWeek and isMonthRpt left false; the timeout field is only stored.
 */
package com.galnevia.report.standard;

import junit.framework.TestCase;

public class StdReportMgrTest extends TestCase {

    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void testStart() {
    	StdReportMgr std = new StdReportMgr();
		setTimeout(10800);
		System.out.println("Start StdReportScheduleWeek");
		std.start();
		System.out.println("End StdReportScheduleWeek");
	}

	public void testStartStringBooleanStringDate() {
		fail("Not yet implemented");
	}

	public void testStartStringBooleanStringHashMapHashMapDate() {
		fail("Not yet implemented");
	}

}
