/*
 * Routes an event to a public method of this class or a subclass named after the event type's
 * event name and taking one Object[]. handle first copies the event's entity id, instance id,
 * DBManager and user info into fields, so the invoked method can read them through the Lombok
 * getters.
 */
package com.galnevia.process.event.handler;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.vo.Event;
import com.galnevia.web.action.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.Getter;

// 调度处理类：按事件名反射调用同名方法
@Getter
public class DispatchHandler implements EntityHandler {
     
	private int entityId;
	
	private int instanceId;
	
	private DBManager dBManager;
	
	private UserInfo userInfo;

	public DispatchHandler() {
		
	}
	
	
	
	public Object handle(Event event,Object...req) throws HandleException{
		entityId = event.getEntityId();
		instanceId = event.getInstanceId();
		dBManager = event.getDBManager();
		userInfo = event.getUserInfo();		
		String funcName = event.getEventType().getEventName();
		Object obj = null;
		try {
			// getMethod finds public methods only, inherited ones included; a varargs method such
			// as eventName matches the Object[] signature.
			Method method = this.getClass().getMethod(funcName, Object[].class);
			// req is wrapped in another array so invoke passes it as the single Object[] argument
			// instead of spreading its elements.
			obj=method.invoke(this, new Object[]{req});
		
		} catch (SecurityException e) {
			throw new HandleException("方法无访问权限："+funcName+"。 ");
			
		} catch (NoSuchMethodException e) {
			// 未实现的事件处理器，应该不阻断正常的进度！
			return null;
		} catch (IllegalArgumentException e) {
			throw new HandleException("在执行方法："+funcName+"时发生错误，参数错误。");
			
		} catch (IllegalAccessException e) {
			throw new HandleException("方法无访问权限："+funcName+"。 ");
		} catch (InvocationTargetException e) {			
			// Only the target exception's message is kept, not the exception itself.
			throw new HandleException(e.getCause().getMessage());
		}
		return obj;
	}
	
	/**
	 * Empty sample target: an event named eventName lands here and handle returns null.
	 */
	public void eventName(Object... req) throws HandleException{
		
	}
	
}
