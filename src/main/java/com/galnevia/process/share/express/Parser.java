/*
 * Contract for evaluating a rule expression for a project into a float array, which SimpleParser
 * implements.
 */
package com.galnevia.process.share.express;

public interface Parser {

	public float[] assessExp(long projectId, String command) throws Exception;

}
