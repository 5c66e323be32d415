package com.galnevia.parameter;

import java.io.Serializable;

/**
 * 用来保存字典表之类通用参数表相关内容
 * 
 */
public class ParaInfo implements Serializable{
	/** * 用来保存通用参数表的ID */
	public String id="";
    
	/** * 用来保存通用参数表的参数名称*/
    public String name="";
    
    /** * 用来保存通用参数表的参数项目值，可用于动态显示*/
    public String value="";
    
    /** * 用来保存参数项的含义，如名称等*/
    public String description="";
    
    /** * 用来保存参数项目属于哪一项的子项，可用于动态显示，
     * 如新增项目时，客户经理，项目经理是选择状态，项目类型等是选择框等 */
    public String paratypename="";    
    
    /**
     * All fields start as empty strings, never null, which getValueByID relies on for its
     * not-found result.
     */
    public ParaInfo(){}
    
    /**
     * 下拉框中的item
     * @param value 下拉框中的option 对应的value
     * @param description option 对应的显示值。
     */
    public ParaInfo(String value,String description){
    	// The display text is stored in name; description keeps its empty default.
    	this.value = value ;
    	this.name = description ;
    }
}
