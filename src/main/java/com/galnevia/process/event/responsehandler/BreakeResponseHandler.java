/*
 * Keeps the latest handler result and signals a break only when that result is Boolean false; any
 * other value, null included, continues.
 */
package com.galnevia.process.event.responsehandler;

import com.galnevia.process.event.handler.EntityHandler;

// 响应处理：结果为false时中断
public class BreakeResponseHandler implements ResponseHandler {

	private Object result;
	
	
	@Override
	public void newResponse(Object result,EntityHandler handler) {
		this.result = result;
	}

	@Override
	public boolean isBreak() {
		if(this.result instanceof Boolean){
			return !(Boolean)this.result;
		}
		return false;
	}

	@Override
	public Object getResponse() {
		return result;
	}

}
