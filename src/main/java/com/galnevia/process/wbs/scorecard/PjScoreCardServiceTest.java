/*
 * Spring dependency-injection test base that loads the WBS context from
 * project/WEB-INF/tranconfig-wbs.xml and declares no test methods.
 */
package com.galnevia.process.wbs.scorecard;

import org.springframework.test.AbstractDependencyInjectionSpringContextTests;

/**
 * 项目KPI决策指标系统Service类的测试类。
 */
public class PjScoreCardServiceTest extends AbstractDependencyInjectionSpringContextTests{

	public PjScoreCardServiceTest() {
		super();
	}

	protected String[] getConfigLocations() {
		String[] configLocations = { "project/WEB-INF/tranconfig-wbs.xml" };
		return configLocations;
	}
}
