/*
 * Wraps one configured listener. Each invoke builds a new instance of the class named by the
 * listener with a no-argument constructor, runs it as an EntityHandler with the event and its
 * params, and keeps that instance for getHandler. It returns null when the class is not an
 * EntityHandler, or when loading or instantiating it fails; those failures are logged.
 */
package com.galnevia.process.event;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.handler.EntityHandler;
import com.galnevia.process.event.vo.Event;
import com.galnevia.process.event.vo.EventListener;

public class ListenerInvoker {
	private ILogger log=LoggerManager.getInstance().create(ListenerInvoker.class.getName());
	private EventListener listener;
	private EntityHandler handler;
	public ListenerInvoker(EventListener listener) {
		this.listener = listener;
	}
	/**
	 * Null until an invoke creates an EntityHandler; the synchronous loop reads it right after
	 * invoke to pair the handler with its result.
	 */
	public EntityHandler getHandler(){
		return handler;
	}
	public Object invoke(Event evt)throws HandleException{
		try {
			// A fresh instance on every call, so no handler state carries over from one event to
			// the next.
			Object ins = Class.forName(listener.getClassName()).newInstance();
			if(!(ins instanceof EntityHandler)){
				return null;
			}else{
				this.handler = (EntityHandler)ins;
				return handler.handle(evt,evt.getParams());
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			log.error("实例化类失败！类不存在，class："+listener.getClassName()+". ");
		} catch (InstantiationException e) {
			e.printStackTrace();
			log.error("实例化类失败！class："+listener.getClassName()+". "+e.getMessage()+". ");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			log.error("实例化类失败！class："+listener.getClassName()+". "+e.getMessage()+". ");
		}
		return null;
	}
}
