/*
 * JUnit 3 tests for ProjectSummaryVO; setUp gives every test a fresh VO with plan, history and
 * actual start and end dates. A test without assertions passes whenever its calls complete without
 * throwing.
 */
package com.galnevia.process.wbs.project.summary.vo;

import junit.framework.TestCase;

public class ProjectSummaryVOTest extends TestCase {
	
	ProjectSummaryVO vo;
	
	public ProjectSummaryVOTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		vo = new ProjectSummaryVO();
		
		vo.setPlanstartdate("2007-9-25 17:00:00");
		vo.setPlanenddate("2007-9-26 17:00:00");
		vo.setHisplanstartdate("2007-9-25 17:00:00");
		vo.setHisplanenddate("2007-9-28 17:00:00");
		vo.setActualstartdate("2007-9-25 17:00:00");
		vo.setActualenddate("2007-9-25 17:00:00");
		
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testBuildIndicatorGraph() {
		fail("Not yet implemented");
	}

	public void testCompute4PjTkPlan() {

		vo.setPlanstartdate("2007-9-25 17:00:00");
		vo.setPlanenddate("2007-9-26 17:00:00");
		vo.setHisplanstartdate("2007-9-25 17:00:00");
		vo.setHisplanenddate("2007-9-28 17:00:00");
		
		// fistplanenddate and baseplanenddate keep their empty defaults, so minus4Days returns "0"
		// for both gaps.
		vo.compute4PjPlan();
	}

	public void testMinus4Days() {
		
	}

}
