/*
 * Returns a new, unshared ConditionService on every call.
 */
package com.galnevia.bpm.engine.service;

public class ConditionServiceFactory {
	
	public static ConditionService getInstance(){
		return new ConditionService();
	}
}
