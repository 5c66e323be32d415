/*
 * Reads and writes event listener and event type rows through a DBManager. It turns each query's
 * rows, keyed by upper-case column names, into EventListener and EventType objects, and turns a
 * listener back into column values for insert and update SQL. Listener lookups build a where
 * clause from entity, scope, instance, type and event name, ordered by scope, type and sequence
 * key. Each write runs its SQL batch first and only then updates the EventCfgs singleton, so a
 * failed batch leaves the in-memory listeners untouched.
 */
package com.galnevia.process.event.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.event.EventCfgs;
import com.galnevia.process.event.handler.EntityHandler;
import com.galnevia.process.event.vo.Event;
import com.galnevia.process.event.vo.EventListener;
import com.galnevia.process.event.vo.EventType;
import com.galnevia.process.system.report.utils.CommonUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class EventCfgDao {
	private DBManager dbm = null;
	/**
	 * Captured once when the DAO is built; every update and insert through this instance stamps
	 * this same time as the modify date, so a long-lived instance keeps writing its creation time.
	 */
	private Date now = new Date();

	public EventCfgDao(DBManager dbm){
		this.dbm = dbm;
	}
	public EventListener getListenerById(int id) throws Exception {
		// No event type is passed, so each listener keeps its stored synchronous flag; an id with
		// no row gives an empty list and thus null.
		List<EventListener> l = parseVector(null, this.getListenersByIdAsVector(new int[]{id}));
		if((l==null)||(l.size()==0)){
			return null;
		}
		return l.get(0);
	}
	public List<EventListener> getListenersById(int[] ids) throws Exception {
		return parseVector(null, this.getListenersByIdAsVector(ids));
	}
	private Vector<Hashtable<String, String>> getListenersByIdAsVector(int[] ids) throws Exception{
		// The ids are joined with commas into an IN list; rows come back in scope, type, sequence
		// order, not in the order of the ids array.
		return dbm.executeQueryVector3("select * from event_listener where id in("+
				CommonUtils.StringUtil.concatSequence(ids, ",")
				+") order by scope, type, sequencekey");
	}
	public List<EventListener> getListeners(Event event) throws Exception {
		// Scope and type are left null, so both entity-wide and this instance's rows, and both
		// catch-all and name-matched rows, are returned; only rows with inuse=1 qualify. Passing
		// the event type lets a non-synchronous event type force each listener's synchronous flag
		// to 0.
		return parseVector(event.getEventType(), this.getListenersAsVector(event.getEntityId(), null, event.getInstanceId(), null, event.getEventType().getEventName(), 1));
	}
	public List<EventListener> getListeners(int entityId, Integer scope, Integer instanceId, Integer type, String eventName, Integer inuse) throws Exception {
		return parseVector(null, this.getListenersAsVector(entityId, scope, instanceId, type, eventName, inuse));
	}
	public List<EventListener> getAllListeners() throws Exception {
		return parseVector(null, this.getAllListenersAsVector());
	}
	private Vector<Hashtable<String, String>> getAllListenersAsVector() throws Exception{
		return dbm.executeQueryVector3("select * from event_listener");
	}
	private Vector<Hashtable<String, String>> getListenersAsVector(int entityId, Integer scope, Integer instanceId, Integer type, String eventName, Integer inuse) throws Exception{
		StringBuffer buff = new StringBuffer("select * from event_listener");
		buff.append(" where entityid=" + entityId);
		// Scope 1 means instance-level rows; with no instance id nothing can match, so an empty
		// result is returned without querying.
		if((scope!=null)&&(scope.intValue()==1)){
			if(instanceId==null){
				return new Vector<Hashtable<String, String>>();
			}
			buff.append(" and scope=1 and instanceid=" + instanceId);
		}else if((scope!=null)&&(scope.intValue()==0)){
			buff.append(" and scope=0");
		}else if(instanceId!=null){
			buff.append(" and (scope=0 or instanceid=" + instanceId +")");
		}else{
			buff.append(" and scope=0");
		}
		// Type 0 rows must match the event name, while type 1 rows match regardless of name; with
		// type null both kinds are taken, e.g. eventName save gives (type=1 or eventName='save').
		if((type!=null)&&(type.intValue()==0)){
			buff.append(" and type=0 and eventName='" + escapeSql(eventName)+"'");
		}else if((type!=null)&&(type.intValue()==1)){
			buff.append(" and type=1");
		}else{
			buff.append(" and (type=1 or eventName='" + escapeSql(eventName)+"')");
		}
		if(inuse!=null){
			buff.append(" and inuse=" + inuse);
		}
		// Scope 0 rows sort before scope 1 and type 0 before type 1, then by sequence key within
		// each.
		buff.append(" order by scope, type, sequencekey");
		return dbm.executeQueryVector3(buff.toString());
	}

	public List<EventType> getEventTypes() throws Exception {
		return this.parseEventTypeVector(getEventTypesAsVector());
	}
	private Vector<Hashtable<String, String>> getEventTypesAsVector() throws Exception {
		return dbm.executeQueryVector3("select * from event_type");
	}
	public EventType getEventType(int entityId, String eventName) throws Exception {
		// Yields null when the fetched table is null or has no EVENTNAME value.
		return parseEventTypeHashtable(getEventTypeAsHashtable(entityId, eventName));
	}
	private Hashtable<String, String> getEventTypeAsHashtable(int entityId, String eventName) throws Exception {
		return dbm.executeQueryHashtable("select * from event_type where entityid="+entityId+" and eventName='"+escapeSql(eventName)+"'");
	}


	public void updateListener(EventListener listener, int modifyPerson) throws Exception{
		listener.setModifyDate(now);
		listener.setModifyperson(modifyPerson);
		// The listener object is already stamped with the modify date and person; the cache is
		// refreshed only after the batch succeeds.
		dbm.executeBatch(updateListenerSql(listener));
		EventCfgs.getInstance().readEventListener(listener);
	}
	/**
	 * Removes the row, then drops the id from EventCfgs; any failure is printed and rethrown
	 * unchanged.
	 */
	public void delListener(int id) throws Exception{
		try {
			dbm.executeBatch(delListenerSql(id));
			EventCfgs.getInstance().removeListener(id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	private List delListenerSql(int id){
		List l = new ArrayList();
		l.add("delete from event_listener where id="+id);
		return l;
	}
	/**
	 * Synchronized on this DAO so two adds through the same instance cannot interleave between
	 * reading the maximum sequence key and inserting. The new id comes from UIDGenerator for the
	 * event_listener table.
	 */
	public synchronized void addListener(EventListener listener, int modifyPerson) throws Exception{
		try {
			listener.setId(Long.valueOf(new UIDGenerator().getNewID(dbm, "event_listener")).intValue());
			// A sequence key of 0 means unset: the listener goes after the current last one in its
			// group, e.g. a maximum of 4 gives 5.
			if(listener.getSequenceKey()==0){
				int sequenceKey = maxSequence(listener.getEntityId(), listener.getScope(), listener.getInstanceId(), listener.getType(), listener.getEventName());
				sequenceKey++;
				listener.setSequenceKey(sequenceKey);
			}
			listener.setModifyDate(now);
			listener.setModifyperson(modifyPerson);
			dbm.executeBatch(insertListenerSql(listener));
			EventCfgs.getInstance().readEventListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public void setInuse(int id, int inuse, int modifyPerson) throws Exception{
		EventListener listener = this.getListenerById(id);
		listener.setInuse(inuse);
		this.updateListener(listener, modifyPerson);
		// updateListener has already reloaded the listener into EventCfgs; this also sets the flag
		// on the cached object itself.
		EventCfgs.getInstance().getEventListener(id).setInuse(inuse);
	}
	/**
	 * Positions are one-based by array index, e.g. ids {12, -1, 5} give 12 key 1 and 5 key 3;
	 * negative ids are skipped but still use up a position.
	 */
	public void changePosition(int[] ids) throws Exception{
		List l = new ArrayList();
		for(int i=0, len=ids.length; i<len; i++){
			int id = ids[i];
			if(id>=0){
				l.add("update event_listener set sequencekey="+(i+1)+" where id="+id);
			}
		}
		dbm.executeBatch(l);
		// The cached listeners are renumbered only after the whole batch succeeds.
		for(int i=0, len=ids.length; i<len; i++){
			int id = ids[i];
			if(id>=0){
				EventCfgs.getInstance().getEventListener(id).setSequenceKey(i+1);
			}
		}
	}
	/**
	 * Sequence keys count within entity and scope, also within instance for scope 1 and within
	 * event name for type 0; e.g. scope 1, type 0 filters and groups by entityid, scope,
	 * instanceid and eventName.
	 */
	private int maxSequence(int entityId, int scope, Integer instanceId, int type, String eventName) throws Exception{
		StringBuffer buff = new StringBuffer("select max(SEQUENCEKEY) from event_listener");
		buff.append(" where entityid=" + entityId + " and scope=" + scope);
		StringBuffer buff2 = new StringBuffer(" group by entityid, scope");
		if(scope==1){
			buff.append(" and instanceid=" + instanceId);
			buff2.append(", instanceid");
		}
		if(type==0){
			buff.append(" and eventName='" + escapeSql(eventName)+"'");
			buff2.append(", eventName");
		}
		buff.append(buff2);
		return dbm.executeQueryInt(buff.toString());
	}

	private List updateListenerSql(EventListener listener) throws Exception{
		List sql = new ArrayList();
		StringBuffer buff = new StringBuffer();
		// ID is left out of the SET list because it is the where-clause key.
		Set excepts = new HashSet();
		excepts.add("ID");
		String s1 = CommonUtils.SQLUtils.concatFieldForUpdate(listenerToSqlFieldMap(listener), excepts, false);
		buff.append("update event_listener set "+s1+" where id=" + listener.getId());
		sql.add(buff.toString());
		return sql;
	}
	private List insertListenerSql(EventListener listener) throws Exception{
		List sql = new ArrayList();
		StringBuffer buff = new StringBuffer();
		String[] s = CommonUtils.SQLUtils.concatFieldForInsert(listenerToSqlFieldMap(listener), null, false);
		buff.append("insert into event_listener("+s[0]+") values("+s[1]+")");
		sql.add(buff.toString());
		return sql;
	}
	/**
	 * Null input gives null rather than an empty list; the same event type is applied to every
	 * row.
	 */
	private List<EventListener> parseVector(EventType eventType, Vector<Hashtable<String, String>> vector) throws ParseException{
		if(vector==null){
			return null;
		}
		List<EventListener> list = new ArrayList<EventListener>();
		for(int i=0, len=vector.size(); i<len; i++){
			list.add(parseHashtable(eventType, vector.get(i)));
		}
		return list;
	}
	private EventListener parseHashtable(EventType eventType, Hashtable<String, String> hashtable) throws ParseException{
		if(hashtable==null){
			return null;
		}
		EventListener listener = new EventListener();
		listener.setId(MapUtils.getInteger(hashtable, "ID"));
		listener.setName(MapUtils.getString(hashtable, "NAME"));
		listener.setDescription(MapUtils.getString(hashtable, "DESCRIPTION"));
		listener.setEntityId(MapUtils.getInteger(hashtable, "ENTITYID"));
		listener.setScope(MapUtils.getInteger(hashtable, "SCOPE"));
		listener.setInstanceId(MapUtils.getInteger(hashtable, "INSTANCEID"));
		listener.setType(MapUtils.getInteger(hashtable, "TYPE"));
		listener.setEventName(MapUtils.getString(hashtable, "EVENTNAME"));
		listener.setClassName(MapUtils.getString(hashtable, "CLASSNAME"));
		listener.setSynchronous(MapUtils.getInteger(hashtable, "SYNCHRONOUS"));
		listener.setSequenceKey(MapUtils.getInteger(hashtable, "SEQUENCEKEY"));
		listener.setInuse(MapUtils.getInteger(hashtable, "INUSE"));
		// MODIFYDATE arrives as text; a ParseException on any row aborts the whole list.
		listener.setModifyDate(DateUtil.convertStringToDate(MapUtils.getString(hashtable, "MODIFYDATE")));
		listener.setModifyperson(MapUtils.getInteger(hashtable, "MODIFYPERSON"));
		// An event type with synchronous 0 overrides the listener's own flag; any other value
		// keeps the stored flag.
		if((eventType!=null)&&(eventType.getSynchronous()==0)){
			listener.setSynchronous(0);
		}
		return listener;
	}
	private List<EventType> parseEventTypeVector(Vector<Hashtable<String, String>> vector){
		if(vector==null){
			return null;
		}
		List<EventType> list = new ArrayList<EventType>();
		for(int i=0, len=vector.size(); i<len; i++){
			list.add(parseEventTypeHashtable(vector.get(i)));
		}
		return list;
	}
	private EventType parseEventTypeHashtable(Hashtable<String, String> hashtable){
		// A table without EVENTNAME is treated as no row.
		if((hashtable==null)||(hashtable.get("EVENTNAME")==null)){
			return null;
		}
		EventType eventType = new EventType();
		eventType.setEntityId(MapUtils.getInteger(hashtable, "ENTITYID"));
		eventType.setEventName(MapUtils.getString(hashtable, "EVENTNAME"));
		eventType.setDescription(MapUtils.getString(hashtable, "DESCRIPTION"));
		eventType.setSynchronous(MapUtils.getInteger(hashtable, "SYNCHRONOUS"));
		return eventType;
	}
	private Map listenerToSqlFieldMap(EventListener listener) throws IllegalArgumentException{
		// Only listeners being put in use are validated: an empty name, or a class that is absent,
		// cannot be instantiated through its no-argument constructor, or is not an EntityHandler,
		// is rejected with IllegalArgumentException before any SQL is built. The check creates an
		// instance, so the class's constructor runs here.
		if(listener.getInuse()==EventListener.LISTENER_INUSE_YES){
			if("".equals(listener.getName()))throw new IllegalArgumentException("名称不能为空！");
			try {
				if(!(Class.forName(listener.getClassName()).newInstance() instanceof EntityHandler)){
					throw new IllegalArgumentException(listener.getClassName()+"应该是一个EntityHandler的实现类！");
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(listener.getClassName()+"类不存在。");
			} catch (InstantiationException e) {
				throw new IllegalArgumentException(listener.getClassName()+"类无法实例化。");
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(listener.getClassName()+"类无法实例化。");
			}
		}
		// Insertion order fixes the column order of the generated SQL. Text columns are wrapped in
		// single quotes here and numeric ones go in raw; a null text value becomes the quoted
		// literal 'null'.
		Map m = new LinkedHashMap();
		m.put("ID", listener.getId());
		m.put("NAME", "'"+escapeSql(listener.getName())+"'");
		m.put("DESCRIPTION", "'"+escapeSql(listener.getDescription())+"'");
		m.put("ENTITYID", listener.getEntityId());
		m.put("SCOPE", listener.getScope());
		m.put("INSTANCEID", listener.getInstanceId());
		m.put("TYPE", listener.getType());
		m.put("EVENTNAME", "'"+escapeSql(listener.getEventName())+"'");
		m.put("CLASSNAME", "'"+escapeSql(listener.getClassName())+"'");
		m.put("SYNCHRONOUS", listener.getSynchronous());
		m.put("SEQUENCEKEY", listener.getSequenceKey());
		m.put("INUSE", listener.getInuse());
		m.put("MODIFYDATE", DateUtil.convertDate(listener.getModifyDate()));
		m.put("MODIFYPERSON", listener.getModifyperson());
		return m;
	}
	// doubles single quotes so a value can sit inside a quoted SQL literal; null stays null
	private static String escapeSql(String value){
		return value==null ? null : value.replace("'", "''");
	}

}
