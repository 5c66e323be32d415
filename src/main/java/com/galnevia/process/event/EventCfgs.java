/*
 * Keeps one shared, in-memory copy of event types and event listeners loaded from the database
 * through EventCfgDao, both grouped by entity id. The first init loads everything, using its own
 * connection when none is given. If loading fails, both caches are emptied and inited stays false,
 * so the next getInstance tries the full load again. The single-item read methods refresh one
 * entry, or drop it when the DAO returns null. getEventListener(Event) picks the in-use listeners
 * of an event's entity that match its instance and event name, then sorts them. A reverse map from
 * listener id to entity id lets lookup and removal by listener id find the right bucket.
 */
package com.galnevia.process.event;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.event.dao.EventCfgDao;
import com.galnevia.process.event.vo.Event;
import com.galnevia.process.event.vo.EventListener;
import com.galnevia.process.event.vo.EventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 所有节点事件定义
 */
public class EventCfgs {
	/**
	 * Created when the class loads, so the constructor's init runs then; getInstance calls init
	 * again, but it only loads while inited is still false.
	 */
	private static final EventCfgs me=new EventCfgs();
	/**关系：entityId--事件类型*/
	private Map<Integer,Map<String,EventType>> EVENTTYPES = Collections.synchronizedMap(new HashMap<Integer,Map<String,EventType>>());
	/**关系：entityId--事件*/
	private Map<Integer,Map<Integer,EventListener>> LISTENERS = Collections.synchronizedMap(new HashMap<Integer,Map<Integer,EventListener>>());
	/**关系：listenerId--entityId */
	private Map<Integer,Integer> MAP_LISTENER_ENTITY = Collections.synchronizedMap(new HashMap<Integer,Integer>());
	/**
	 * Set only after both loads succeed; read and written inside the synchronized init.
	 */
	private boolean inited = false;
	
	private EventCfgs(){
		init(null);
	}
	
	public static EventCfgs getInstance(){
		me.init(null);
		return me;
	}
	public void readEventType(EventType et)throws Exception{
		if(et != null){
			eventTypeIntoMap(et);
		}
	}
	/**
	 * A null from the DAO means the type no longer exists, so the cached entry is removed instead
	 * of being kept.
	 */
	public void readEventType(DBManager dbm, int entityid, String eventName)throws Exception{
		EventCfgDao dao = new EventCfgDao(dbm);
		EventType et = dao.getEventType(entityid, eventName);
		if(et == null){
			removeEventType(entityid,eventName);
		}else{
			readEventType(et);
		}
	}
	/**
	 * Clears first so that types deleted in the database do not survive a full reload.
	 */
	public void readAllEventType(DBManager dbm)throws Exception{
		clearEventType();
		EventCfgDao dao = new EventCfgDao(dbm);
		List eventTypes = dao.getEventTypes();
		if(eventTypes != null){
			for(int i = 0, size = eventTypes.size(); i < size; i++){
				eventTypeIntoMap((EventType)eventTypes.get(i));
			}
		}
	}
	public void removeEventType(int entityid, String eventName){
		Map<String,EventType> map = EVENTTYPES.get(entityid);
		if(map != null){
			map.remove(eventName);
		}
	}
	/**
	 * Creates the per-entity map on first use; a type with the same entity id and event name
	 * replaces the earlier one.
	 */
	private void eventTypeIntoMap(EventType et){
		Map<String,EventType> map = EVENTTYPES.get(et.getEntityId());
		if( map == null){
			map = Collections.synchronizedMap(new Hashtable<String,EventType>());
			EVENTTYPES.put(et.getEntityId(),map);
		}
		map.put(et.getEventName(), et);
	}
	public EventType getEventType(int entityid, String eventname){
		Map<String,EventType> map = EVENTTYPES.get(entityid);
		return (map == null) ? null : map.get(eventname);
	}
	
	public void readEventListener(EventListener el)throws Exception{
		if(el != null){
			listenerIntoMap(el);
		}
	}
	/**
	 * Same refresh-or-remove rule as for event types, but keyed by listener id.
	 */
	public void readEventListener(DBManager dbm, int listnerId)throws Exception{
		EventCfgDao dao = new EventCfgDao(dbm);
		EventListener el = dao.getListenerById(listnerId);
		if(el == null){
			removeListener(listnerId);
		}else{
			readEventListener(el);
		}
	}
	public void readAllEventListener(DBManager dbm)throws Exception{
		clearEventListener();
		EventCfgDao dao = new EventCfgDao(dbm);
		List el = dao.getAllListeners();
		if(el != null){
			for(int i = 0, size = el.size(); i < size; i++){
				listenerIntoMap((EventListener)el.get(i));
			}
		}
	}
	public void removeListener(int listenerid){
		Integer entityid = MAP_LISTENER_ENTITY.get(listenerid);
		if(entityid != null){
			Map<Integer, EventListener> el = LISTENERS.get(entityid);
			el.remove(listenerid);
		}
	}
	private void listenerIntoMap(EventListener el){
		// Drops any earlier copy first, so a listener whose entity id changed does not stay in its
		// old entity's bucket.
		removeListener(el.getId());
		Map<Integer,EventListener> map = LISTENERS.get(el.getEntityId());
		if( map == null){
			map = Collections.synchronizedMap(new HashMap<Integer,EventListener>());
			LISTENERS.put(el.getEntityId(),map);
		}
		map.put(el.getId(), el);
		MAP_LISTENER_ENTITY.put(el.getId(), el.getEntityId());
	}
	
	/**
	 * A null dbm makes init open a connection and close it afterwards; both callers pass null.
	 */
	private synchronized void init(DBManager dbm) {
		if(!inited){
			boolean ownerConnection = false;
			try {
				if(dbm == null){
					dbm = new DBManager();
					ownerConnection = true;
					dbm.newConnection();
				}
				readAllEventType(dbm);
				readAllEventListener(dbm);
				inited = true;
			} catch (Exception e) {
				e.printStackTrace();
				clearEventType();
				clearEventListener();
			} finally {
				if(ownerConnection){
					// A RuntimeException thrown while closing is discarded.
					try {
						dbm.closeConnection();
					} catch (RuntimeException ex) {
					}
				}
			}
		}
	}
	private void clearEventType() {
		EVENTTYPES.clear();
	}
	private void clearEventListener() {
		LISTENERS.clear();
		MAP_LISTENER_ENTITY.clear();
	}
	
	
	/**
	 * 取事件所有监听器
	 * @param evt
	 * @return
	 */
	public List<EventListener> getEventListener(Event evt){
		Map<Integer,EventListener> el = LISTENERS.get(evt.getEntityId());
		List<EventListener> result = new ArrayList<EventListener>();
		if(el == null){
			return result;
		}
		for(EventListener listener : el.values()){
			// Rechecks the entity id stored on the listener itself; a listener with a null entity
			// id is skipped.
			if(listener.getEntityId() == null || listener.getEntityId().intValue() != evt.getEntityId()){
				continue;
			}
			if(listener.getInuse() != EventListener.LISTENER_INUSE_YES){
				continue;
			}
			if(!isMyInstance(listener,evt)){
				continue;
			}
			if(!isMyEvent(listener,evt)){
				continue;
			}
			result.add(listener);
		}
		
		// Order: higher synchronous value first, then higher scope, then lower type, then lower
		// sequence key. For example, listeners with synchronous 1 and 0 come out with the 1 first.
		Collections.sort(result, new Comparator<EventListener>(){
			public int compare(EventListener o1, EventListener o2) {
				if(o1.getSynchronous() != o2.getSynchronous()){
					return o2.getSynchronous() - o1.getSynchronous();
				}else if(o1.getScope() != o2.getScope()){
					return o2.getScope() - o1.getScope();
				}else if(o1.getType() != o2.getType()){
					return o1.getType() - o2.getType();
				}else if(o1.getSequenceKey() != o2.getSequenceKey()){
					return o1.getSequenceKey() - o2.getSequenceKey();
				}else{
					return 0;
				}
			}
		});
		return result;
	}
	/**
	 * 监听器是否属于更人的事件所在的entity/instance
	 * @param listener
	 * @param evt
	 * @return
	 */
	private boolean isMyInstance(EventListener listener, Event evt){
		// An entity-scoped listener matches every instance. Otherwise the listener's instance id
		// must equal the event's, and a null instance id never matches.
		if(listener.getScope() == EventListener.EVENT_SCOPE_ENTITY){//所有Instance
			return true;
		}else if(listener.getInstanceId() != null && evt.getInstanceId() == listener.getInstanceId().intValue()){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 监听器是否是处理该事件的监听器 
	 * @param listener
	 * @param evt
	 * @return
	 */
	private boolean isMyEvent(EventListener listener, Event evt){
		// An integrated-type listener matches every event of its entity; any other type needs its
		// event name to equal the event type's name exactly.
		if(listener.getType() == EventListener.LISTENER_TYPE_INTEGERTED){//集成监听器
			return true;
		}else if(evt.getEventType().getEventName().equals(listener.getEventName())){//eventname相同
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 取监听器
	 * @param listenerid
	 * @return
	 */
	public EventListener getEventListener(int listenerid) {
		// Returns null if the listener id is not in the reverse map or its entity bucket is
		// missing.
		Integer entityid = MAP_LISTENER_ENTITY.get(listenerid);
		if(entityid != null){
			Map<Integer,EventListener> map = LISTENERS.get(entityid);
			if(map != null){
				return map.get(listenerid);
			}
		}
		return null;
	}
}
