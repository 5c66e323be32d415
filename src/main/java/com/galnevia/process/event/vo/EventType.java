/*
 * Holds one event type: the entity it belongs to, its name, a description and a synchronous
 * setting.
 */
package com.galnevia.process.event.vo;

/**
 * 事件类型（event_type）
 */
public class EventType {
	private Integer entityId;
	private String eventName;
	private String description;
	/** 0: 该事件的监听器全部异步执行 */
	private int synchronous = 1;

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSynchronous() {
		return synchronous;
	}

	public void setSynchronous(int synchronous) {
		this.synchronous = synchronous;
	}
}
