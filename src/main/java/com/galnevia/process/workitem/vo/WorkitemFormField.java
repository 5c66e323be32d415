package com.galnevia.process.workitem.vo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 工作项表单字段值对象
 */
public class WorkitemFormField implements Cloneable {
	private int entityid;
	private String name = "";
	private String description = "";
	private String displayName = "";
	/**
	 * Defaults to one column.
	 */
	private int dspcol = 1;
	/**
	 * Defaults to input type 1.
	 */
	private int inputtype = 1;
	private String width = "";
	private String value = "";
	private String hidvalue = "";
	/**
	 * This is set only through setDefValue and decides how setValue treats empty input.
	 */
	private int datatype = 0;
	private int defintval = 0;
	private String richTextVal ="";
	private Hashtable eventList = new Hashtable();
	
	public WorkitemFormEvent getEvent(String funname) {
		return (WorkitemFormEvent) eventList.get(funname);
	}

	public void addEvent(String key, WorkitemFormEvent event) {
		eventList.put(key, event);
	}

	/**
	 * Getter for property 'description'.
	 * 
	 * @return Value for property 'description'.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Setter for property 'description'.
	 * 
	 * @param description
	 *            Value to set for property 'description'.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Getter for property 'displayName'.
	 * 
	 * @return Value for property 'displayName'.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Setter for property 'displayName'.
	 * 
	 * @param displayName
	 *            Value to set for property 'displayName'.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Getter for property 'dspcol'.
	 * 
	 * @return Value for property 'dspcol'.
	 */
	public int getDspcol() {
		return dspcol;
	}

	/**
	 * Setter for property 'dspcol'.
	 * 
	 * @param dspcol
	 *            Value to set for property 'dspcol'.
	 */
	public void setDspcol(int dspcol) {
		this.dspcol = dspcol;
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
	 * Getter for property 'eventList'.
	 * 
	 * @return Value for property 'eventList'.
	 */
	public Hashtable getEventList() {
		return eventList;
	}

	/**
	 * Setter for property 'eventList'.
	 * 
	 * @param eventList
	 *            Value to set for property 'eventList'.
	 */
	public void setEventList(Hashtable eventList) {
		this.eventList = eventList;
	}

	/**
	 * Getter for property 'inputtype'.
	 * 
	 * @return Value for property 'inputtype'.
	 */
	public int getInputtype() {
		return inputtype;
	}

	/**
	 * Setter for property 'inputtype'.
	 * 
	 * @param inputtype
	 *            Value to set for property 'inputtype'.
	 */
	public void setInputtype(int inputtype) {
		this.inputtype = inputtype;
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

	/**
	 * Getter for property 'width'.
	 * 
	 * @return Value for property 'width'.
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Setter for property 'width'.
	 * 
	 * @param width
	 *            Value to set for property 'width'.
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Getter for property 'value'.
	 * 
	 * @return Value for property 'value'.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Setter for property 'value'.
	 * 
	 * @param value
	 *            Value to set for property 'value'.
	 */
	public void setValue(String value) {
		this.value = value;
		if(value == null || value.length() == 0){
			if(this.datatype == WorkitemFieldType.TYPE_MONEY || datatype == WorkitemFieldType.TYPE_NUMBER){
				this.value = String.valueOf(defintval);
			}
			if(this.datatype == WorkitemFieldType.TYPE_RICHTEXT){
				this.value = richTextVal;
			}			
		}
		
	}

	/**
	 * Getter for property 'hidvalue'.
	 * 
	 * @return Value for property 'hidvalue'.
	 */
	public String getHidvalue() {
		return hidvalue;
	}

	/**
	 * Setter for property 'hidvalue'.
	 * 
	 * @param hidvalue
	 *            Value to set for property 'hidvalue'.
	 */
	public void setHidvalue(String hidvalue) {
		this.hidvalue = hidvalue;
	}
	
	/**
	 * Sets the datatype and the numeric default together; setValue reads both.
	 */
	public void setDefValue(int datatype,int defintval){
		this.datatype = datatype;
		this.defintval = defintval;
	}
	
	public void setRichTextVal(String s){
		this.richTextVal = s;
	}
	public String getRichTextVal(){
		return this.richTextVal;
	}
	
	/**
	 * Events are copied one by one, so copies share no event objects. Values must be
	 * WorkitemFormEvent. If cloning fails, this same instance is returned.
	 */
	public WorkitemFormField clone(){
		try {
			//非引用的值
			WorkitemFormField f = (WorkitemFormField) super.clone();
			//对象引用的形式
			f.eventList = new Hashtable();
			for(Enumeration em = this.eventList.keys(); em.hasMoreElements();){
				String key = (String)em.nextElement();
				Object event = this.eventList.get(key);
				f.eventList.put(key, ((WorkitemFormEvent)event).clone());
			}
			return f;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return this;
	}
}
