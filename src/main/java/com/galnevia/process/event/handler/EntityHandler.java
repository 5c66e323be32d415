/*
 * Contract for handlers that take an event plus variable request arguments and return any result.
 */
package com.galnevia.process.event.handler;

import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.vo.Event;

// 控制器接口
public interface EntityHandler {
	
	public Object handle(Event event,Object... req) throws HandleException;
	
}
