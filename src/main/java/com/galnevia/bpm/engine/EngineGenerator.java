/*
 * Supplies a process engine by delegating to VPProcessEngineImpl.build.
 */
package com.galnevia.bpm.engine;

public class EngineGenerator {

	public static VPProcessEngine genEngine() {
		return VPProcessEngineImpl.build();
	}
	
}
