package com.galnevia.process.workitem.vo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * 工作项表单值对象
 */
public class WorkitemForm implements Cloneable {
	private int entityid;
	private String name = "";
	private String description = "";
	private String displayName = "";
	private int systype = 0;
	private Hashtable eventList = new Hashtable();
	private List sectionList = new ArrayList();
	

	/**
	 * The result shares no sections, fields or events with this form, so editing the copy leaves
	 * the cached form unchanged. If any step fails, this same instance is returned instead.
	 */
	public Object clone() {
		try {
			//非引用的值
			WorkitemForm f = (WorkitemForm) super.clone();
			//对象引用的形式
			/***************************
			 * 不能引用为深度复制, 必须重新清空之后再复制
			 *****************************/
			f.sectionList = new ArrayList();
			int size = this.sectionList.size();
			for(int i=0; i< size; i++){
				WorkitemFormSection obj = (WorkitemFormSection)this.sectionList.get(i);
				f.sectionList.add(obj.clone());				
			}			
			f.eventList = new Hashtable();
			// Event keys must be Strings and values WorkitemFormEvent; anything else throws inside
			// the try, and the original is returned.
			for(Enumeration em = this.eventList.keys(); em.hasMoreElements();){
				String key = (String)em.nextElement();
				Object event = this.eventList.get(key);
				f.eventList.put(key, ((WorkitemFormEvent)event).clone());
			}
			return f;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public WorkitemFormEvent getEvent(String funname) {
		return (WorkitemFormEvent) eventList.get(funname);
	}

	public void addEvent(String key, WorkitemFormEvent event) {
		eventList.put(key, event);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getSections() {
		return sectionList;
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
	 * Getter for property 'systype'.
	 * 
	 * @return Value for property 'systype'.
	 */
	public int getSystype() {
		return systype;
	}

	/**
	 * Setter for property 'systype'.
	 * 
	 * @param systype
	 *            Value to set for property 'systype'.
	 */
	public void setSystype(int systype) {
		this.systype = systype;
	}

	public void addSection(WorkitemFormSection section) {
		sectionList.add(section);
	}
}
