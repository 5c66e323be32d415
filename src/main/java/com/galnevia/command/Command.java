/*
 * Common contract for request and response objects that carry a HashMap payload.
 */
package com.galnevia.command;

import java.util.HashMap;

public interface Command {
	public void setData(HashMap data);
	public HashMap getData();
	
}
