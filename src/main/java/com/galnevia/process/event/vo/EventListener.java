/*
 * Describes one event listener: the entity, scope and instance it watches, its type and event
 * name, a class name, a synchronous setting, a sequence key, an in-use flag and its last change.
 * The public int constants name the values that the scope, type and inuse fields take.
 */
package com.galnevia.process.event.vo;

import java.util.Date;

/**
 * 事件监听器（event_listener）
 */
public class EventListener {
	/** 范围：entity的所有实例 */
	public static final int EVENT_SCOPE_ENTITY = 0;
	/** 范围：指定实例 */
	public static final int EVENT_SCOPE_INSTANCE = 1;
	/** 类型：按事件名监听 */
	public static final int LISTENER_TYPE_EVENT = 0;
	/** 类型：集成监听器，监听entity的所有事件 */
	public static final int LISTENER_TYPE_INTEGERTED = 1;
	/** 启用 */
	public static final int LISTENER_INUSE_YES = 1;
	/** 停用 */
	public static final int LISTENER_INUSE_NO = 0;

	private int id;
	private String name;
	private String description;
	/**
	 * Integer rather than int, so it can be null, unlike scope and type.
	 */
	private Integer entityId;
	/**
	 * Defaults to 0, which equals EVENT_SCOPE_ENTITY.
	 */
	private int scope;
	/**
	 * Nullable like entityId; nothing here requires it to be set when scope is
	 * EVENT_SCOPE_INSTANCE.
	 */
	private Integer instanceId;
	/**
	 * Defaults to 0, which equals LISTENER_TYPE_EVENT.
	 */
	private int type;
	private String eventName;
	private String className;
	private int synchronous;
	private int sequenceKey;
	/**
	 * Defaults to 0, which equals LISTENER_INUSE_NO, so a freshly built listener counts as stopped
	 * until it is set to LISTENER_INUSE_YES (1).
	 */
	private int inuse;
	private Date modifyDate;
	private int modifyperson;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public Integer getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(Integer instanceId) {
		this.instanceId = instanceId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getSynchronous() {
		return synchronous;
	}

	public void setSynchronous(int synchronous) {
		this.synchronous = synchronous;
	}

	public int getSequenceKey() {
		return sequenceKey;
	}

	public void setSequenceKey(int sequenceKey) {
		this.sequenceKey = sequenceKey;
	}

	public int getInuse() {
		return inuse;
	}

	public void setInuse(int inuse) {
		this.inuse = inuse;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getModifyperson() {
		return modifyperson;
	}

	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
}
