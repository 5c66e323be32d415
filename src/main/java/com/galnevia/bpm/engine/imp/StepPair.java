package com.galnevia.bpm.engine.imp;

/**
 * Definition lookups fill only flowdefid and stepdefid; runtime lookups also set stepid.
 */
public class StepPair {
	public String flowdefid; //流程定义Id
	public String stepdefid; //步骤定义Id
	public String stepid; //步骤Id
}
