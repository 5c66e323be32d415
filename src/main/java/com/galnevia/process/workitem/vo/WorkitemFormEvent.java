package com.galnevia.process.workitem.vo;

/**
 * 
 * 工作项表单事件值对象
 */
public class WorkitemFormEvent implements Cloneable{
	/**
	 * All fields are primitives or Strings, so the shallow copy from super.clone() is enough.
	 */
	private int entityid;
	private String name = "";
	private int eventid;
	private String eventinfo = "";
	private int openstat = 0; //	0: 正常的状态 1 取消的状态
	
	/**
	 * If cloning is refused, the same instance is returned, and the caller then shares it.
	 */
	protected Object clone(){
		Object o = null;
		try{
			o = super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
			o = this;
		}
		return o;
	}
	
	public int getOpenstat() {
		return openstat;
	}

	public void setOpenstat(int openstat) {
		this.openstat = openstat;
	}

	/**
	 * Getter for property 'entityid'.
	 * 
	 * @return Value for property 'entityid'.
	 */
	public int getEntityid() {
		return entityid;
	}

	/**
	 * Setter for property 'entityid'.
	 * 
	 * @param entityid
	 *            Value to set for property 'entityid'.
	 */
	public void setEntityid(int entityid) {
		this.entityid = entityid;
	}

	/**
	 * Getter for property 'eventid'.
	 * 
	 * @return Value for property 'eventid'.
	 */
	public int getEventid() {
		return eventid;
	}

	/**
	 * Setter for property 'eventid'.
	 * 
	 * @param eventid
	 *            Value to set for property 'eventid'.
	 */
	public void setEventid(int eventid) {
		this.eventid = eventid;
	}

	/**
	 * Getter for property 'eventinfo'.
	 * 
	 * @return Value for property 'eventinfo'.
	 */
	public String getEventinfo() {
		return eventinfo;
	}

	/**
	 * Setter for property 'eventinfo'.
	 * 
	 * @param eventinfo
	 *            Value to set for property 'eventinfo'.
	 */
	public void setEventinfo(String eventinfo) {
		this.eventinfo = eventinfo;
	}

	/**
	 * Getter for property 'name'.
	 * 
	 * @return Value for property 'name'.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter for property 'name'.
	 * 
	 * @param name
	 *            Value to set for property 'name'.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
