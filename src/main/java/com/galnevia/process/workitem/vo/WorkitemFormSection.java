package com.galnevia.process.workitem.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 表单区域值对象
 */
public class WorkitemFormSection implements Cloneable {
    private int entityid;
    private String name = "";
    private String description = "";
    private String displayName = "";
    private int systype = 0;
    private int viewable = 0;
    private int wrapable = 0;
    /**
     * Defaults to 1, while viewable and wrapable default to 0.
     */
    private int defaultwrap = 1;
    /**
     * Holds WorkitemFormField objects in display order.
     */
    private List fldList = new ArrayList();
    
	/**
	 * Each field is cloned in turn, and each field clones its own events, so a copied form reaches
	 * down to event level. If cloning fails, this same instance is returned.
	 */
	protected Object clone(){
		try {
			//非引用的值
			WorkitemFormSection s = (WorkitemFormSection) super.clone();
			//对象引用的形式
			s.fldList = new ArrayList();
			for(int i=0; i<this.fldList.size(); i++){
				WorkitemFormField f = (WorkitemFormField) this.fldList.get(i);
				s.fldList.add(f.clone());
			}
			return s;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return this;
	}
    
    /**
     * 获取字段列表
     * @return 字段列表
     */
    public List getFieldList(){
    	return this.fldList;
    }
    
    /**
     * 加入字段对象
     * @param field 字段对象
     */
    public void addField(WorkitemFormField field){
    	this.fldList.add(field);
    }
    /**
     * Getter for property 'defaultwrap'.
     * 
     * @return Value for property 'defaultwrap'.
     */
    public int getDefaultwrap() {
        return defaultwrap;
    }

    /**
     * Setter for property 'defaultwrap'.
     * 
     * @param defaultwrap Value to set for property 'defaultwrap'.
     */
    public void setDefaultwrap(int defaultwrap) {
        this.defaultwrap = defaultwrap;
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
     * @param description Value to set for property 'description'.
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
     * @param displayName Value to set for property 'displayName'.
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
     * @param entityid Value to set for property 'entityid'.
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
     * @param name Value to set for property 'name'.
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
     * @param systype Value to set for property 'systype'.
     */
    public void setSystype(int systype) {
        this.systype = systype;
    }

    /**
     * Getter for property 'viewable'.
     * 
     * @return Value for property 'viewable'.
     */
    public int getViewable() {
        return viewable;
    }

    /**
     * Setter for property 'viewable'.
     * 
     * @param viewable Value to set for property 'viewable'.
     */
    public void setViewable(int viewable) {
        this.viewable = viewable;
    }

    /**
     * Getter for property 'wrapable'.
     * 
     * @return Value for property 'wrapable'.
     */
    public int getWrapable() {
        return wrapable;
    }

    /**
     * Setter for property 'wrapable'.
     * 
     * @param wrapable Value to set for property 'wrapable'.
     */
    public void setWrapable(int wrapable) {
        this.wrapable = wrapable;
    }

}
