/*
 * Fires a named event for one entity instance. It builds an Event from the manager's entity id,
 * instance id, user info and parameters, then looks up the event type and the matching listeners
 * in EventCfgs; it returns null when no type is configured. Listeners with synchronous == 1 run in
 * sorted order on the calling thread with the caller's DBManager, and each result goes to a
 * BreakeResponseHandler that can stop the chain. The other listeners run on a new thread with a
 * copy of the event and their own connection. When no DBManager was supplied, fire opens one for
 * the call, then closes it and resets the fields in finally.
 */
package com.galnevia.process.event;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.event.exceptions.FireException;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.responsehandler.BreakeResponseHandler;
import com.galnevia.process.event.responsehandler.ResponseHandler;
import com.galnevia.process.event.vo.Event;
import com.galnevia.process.event.vo.EventListener;
import com.galnevia.web.action.UserInfo;

import java.util.LinkedList;
import java.util.Queue;

public class EventManager {
	private ILogger log=LoggerManager.getInstance().create(EventManager.class.getName());
	private int entityId;
	private int instanceId;
	private DBManager dbm;
	private UserInfo userInfo;
	private boolean ownerConnection = false;
	
	public EventManager(DBManager dbm,int entityId, int instanceId, UserInfo userInfo){
		this.dbm = dbm;
		this.entityId = entityId;
		this.instanceId = instanceId;
		this.userInfo = userInfo;
	}
	public Object fire(String eventName, Object ... params)throws FireException,HandleException{
		try{
			Event evt = new Event();
			try {
				if(dbm == null){
					// The flag makes the finally block close and drop only a connection this call
					// opened, so dbm is null again for the next fire.
					ownerConnection = true;
					dbm = new DBManager();
					dbm.newConnection();
				}
				evt.setEntityId(entityId);
				evt.setInstanceId(instanceId);
				evt.setParams(params);
				evt.setUserInfo(userInfo);
				evt.setEventType(EventCfgs.getInstance().getEventType(entityId, eventName));
				evt.setResponseHandler(new BreakeResponseHandler());
				// An unknown event name returns null without running any listener; finally still
				// closes an owned connection.
				if(evt.getEventType() == null){
					return null;
				}else{
					evt.setAllListener(EventCfgs.getInstance().getEventListener(evt));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Setup failures are wrapped here, then caught below, logged and wrapped once
				// more.
				throw new FireException(e);
			}
			return handleEvent(evt);
		}catch(HandleException e){
			throw e;
		}catch(FireException e){
			e.printStackTrace();
			log.error("事件触发异常！entityId:"+entityId+"; instanceId:"+instanceId+"; eventName:"+eventName+". 异常信息: "+e.getMessage());
			throw new FireException(e);
		}finally{
			if(ownerConnection){
				try {
					dbm.closeConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dbm = null;
				ownerConnection = false;
			}
		}
	}
	
	private Object handleEvent(Event evt)throws HandleException{
		if(evt.getAllListener() == null){
			return null;
		}
		AsynchronousThread at = new AsynchronousThread(evt);
		SynchronousThread st = new SynchronousThread(evt,dbm);
		ListenerInvoker inv;
		int size = evt.getAllListener().size();
		for(int i = 0; i < size; i++){
			EventListener listener = evt.getAllListener().get(i);
			inv = new ListenerInvoker(listener);
			// Only the value 1 selects the synchronous queue; each queue keeps the sorted order of
			// the listeners it gets.
			if(listener.getSynchronous() == 1){
				st.addInvoker(inv);
			}else{
				at.addInvoker(inv);
			}
		}
		// The asynchronous thread is started before the synchronous listeners run, and fire does
		// not wait for it.
		at.start();
		return st.start();
	}
	
	
	private class SynchronousThread {
		private Event evt;
		private ResponseHandler responseHanlder;
		private Queue<ListenerInvoker> queue = new LinkedList<ListenerInvoker>();
		public SynchronousThread(Event evt,DBManager dbm) {
			this.evt = evt;
			this.responseHanlder = evt.getResponseHandler();
			//同步不用新建connection，必须在同一个transaction(同一个connection)中执行
			evt.setDBManager(dbm);
		}
		public void addInvoker(ListenerInvoker invoker){
			queue.offer(invoker);
		}
		public Object start() throws HandleException{
			return run();
		}
		public Object run() throws HandleException{
			ListenerInvoker invoker;
			boolean isBreak = false;
			// Stops when the queue is empty or the response handler reports a break; the returned
			// value is whatever the handler has gathered.
			while((invoker = queue.poll()) != null && !isBreak){
				Object obj = invoker.invoke(evt);
				responseHanlder.newResponse(obj,invoker.getHandler());
				isBreak = responseHanlder.isBreak();
			}
			return responseHanlder.getResponse();
		}
	}
	
	
	private class AsynchronousThread extends Thread {
		/**
		 * Opened when run starts and closed at the end, apart from the caller's transaction.
		 */
		private DBManager dbm = new DBManager();
		private Event evt;
		private Queue<ListenerInvoker> queue = new LinkedList<ListenerInvoker>();
		public void addInvoker(ListenerInvoker invoker){
			queue.offer(invoker);
		}
		public AsynchronousThread(Event evt) {
			// Copies the event's fields but not its response handler or listener list.
			Event event = new Event();	
			event.setEntityId(evt.getEntityId());
			event.setInstanceId(evt.getInstanceId());
			//异步线程与同步线程使用不同connection
			event.setDBManager(dbm); 
			event.setEventType(evt.getEventType());
			event.setUserInfo(evt.getUserInfo());
			event.setParams(evt.getParams()); 
			this.evt = event;
		}
		@Override
		public void run() {
			try {
				dbm.newConnection();
				ListenerInvoker invoker;
				while((invoker = queue.poll()) != null){
					try {
						invoker.invoke(evt);
					} catch (Exception e) {
						e.printStackTrace();
						log.info("执行异步监听器时出现异常! "+e.getMessage());
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally{
				dbm.closeConnection();
			}
		}
	}
}
