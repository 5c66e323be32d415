/*
 * Contract for receiving handler results, deciding whether processing breaks, and returning the
 * kept response.
 */
package com.galnevia.process.event.responsehandler;

import com.galnevia.process.event.handler.EntityHandler;

// 响应处理
public interface ResponseHandler {
	
	public void newResponse(Object result,EntityHandler handler);
	
	public boolean isBreak();
	
	public Object getResponse();
}
