/*
 * Builds viewer URLs for an object, with or without a project id.
 */
package com.galnevia.report.selfreport.graph;

public abstract interface IURL {
	    
	public String loadURL(int objectType, int objectId, String objName);
	
	public String loadURL(int objectType, int objectId, String objName, int projectId);
	
}
