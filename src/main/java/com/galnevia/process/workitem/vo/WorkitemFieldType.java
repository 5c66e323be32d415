/*
 * Describes one work item field's data type as an int code, with the owning entity, a name and a
 * list of (int, display text) options. getDataTypeSQL maps the code to a column type, and the
 * static is…Type checks sort raw codes into groups. The same constants drive both, so a field's
 * storage type and its group always come from one code, and none of the checks needs an instance.
 */
package com.galnevia.process.workitem.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 工作项字段类型值对象
 */
public class WorkitemFieldType {
	/**
	 * Starts at 0, TYPE_CHAR, so getDataTypeSQL returns VARCHAR2(120) until setDatatype is called.
	 */
	private int datatype = 0;
	
	/**
	 * The codes are not contiguous and are matched by exact value in getDataTypeSQL and every
	 * is…Type check, so renumbering one changes which branch it takes everywhere.
	 */
	public static final int TYPE_CHAR = 0; // 字符串
	public static final int TYPE_MULTILINE = 1; // 多行字符串
	public static final int TYPE_MONEY = 2; // 货币
	public static final int TYPE_NUMBER = 4; // 数字
	public static final int TYPE_DATE = 8; // 日期
	public static final int TYPE_SEL_LIST = 11; //列表框
	public static final int TYPE_MULTISEL_LIST = 12; // 多选列表
	public static final int TYPE_RADIO = 15;	//单选按钮
	public static final int TYPE_CHECK = 16; // 多选框
	public static final int TYPE_RICHTEXT = 30; 	//多行文字
	
	
	/**
	 * Single-object codes sit at 91 to 98 and multi-value ones at 81 to 85; for example TYPE_USER
	 * 91 pairs with TYPE_MULTIUSER 81 and TYPE_FILE 95 with TYPE_MULTFILE 85.
	 */
	public static final int TYPE_USER = 91; //用户
	public static final int TYPE_PROJECT = 92; // 项目
	public static final int TYPE_DEPARTMENT = 93; // 部门
	public static final int TYPE_FILE = 95; //单个文件
	public static final int TYPE_CONTRACT = 97; //合同
    public static final int TYPE_PROJECTGROUP = 98; //项目族
	
	public static final int TYPE_RELATE = 94; // 子表参考主表

	public static final int TYPE_MULTIUSER = 81; // 多用户
	public static final int TYPE_MULTIPROJECT = 82; //多项目
    public static final int TYPE_MULTIDEPARTMENT = 83; //多部门
	public static final int TYPE_MULTFILE = 85; //多文件
	
	private int entityid;
	private String name = "";

	/**
	 * Defaults until set: one row, a default int of 0.
	 */
	private int rownum = 1;
	private int defintval = 0;
	/**
	 * -1 until setRelateEntityId is called, and likewise modifydate below.
	 */
	private int relateEntityId = -1;
	private long modifydate = -1;
	
	/**
	 * Holds WorkitemFieldList options in insertion order.
	 */
	private List listVal = new ArrayList();
	
	public List getListVal() {
		return listVal;
	}
	/**
	 * No duplicate check is made, so the same intval can be added twice.
	 */
	public void addListVal(int intval,String dspval) {
		listVal.add(new WorkitemFieldList(intval, dspval));
	}
	/**
	 * Scans in insertion order and returns the first match; with (1,"A") and (1,"B") added,
	 * getListDspVal(1) gives "A", and an absent intval gives "".
	 */
	public String getListDspVal(int intval) {
		String result = "";
		for(int i = 0;i < listVal.size();i++) {
			WorkitemFieldList p = (WorkitemFieldList)listVal.get(i);
			if(p.getIntval() == intval) {
				result = p.getDspval();
				break;
			}
		}
		return result;
	}
	
	/**
	 * Several codes share one column type, and unknown codes fall to the default branch.
	 */
	public String getDataTypeSQL(){
		String result ="";
		switch(datatype){
			case TYPE_CHAR: 
				result = "VARCHAR2(120)";
				break;
			case TYPE_MULTILINE: 
				result = "VARCHAR2(4000)";
				break; 	
			// Money and number both map to DECIMAL(18,2): 18 digits in all, 2 after the point.
			case TYPE_MONEY: 		
				result = "DECIMAL(18,2)";
				break; 			
			case TYPE_NUMBER: 
				result = "DECIMAL(18,2)";
				break; 			
			case TYPE_DATE: 
				result = "DATE";
				break; 	
			// Single-choice lists and radios store one INTEGER, while the multi-select kinds below
			// store text in VARCHAR2(120).
			case TYPE_SEL_LIST: 				
				result = "INTEGER";
				break; 	
			case TYPE_MULTISEL_LIST: 
				result = "VARCHAR2(120)";            
				break;
			case TYPE_RADIO: 
				result = "INTEGER";
				break;
			case TYPE_CHECK: 
				result = "VARCHAR2(120)";         
				break; 

			case TYPE_RICHTEXT : 
				result = "CLOB";                
				break; 
			// Single-object codes, single file and relate all store one INTEGER.
			case TYPE_USER: 				
				result = "INTEGER";
				break; 
			case TYPE_PROJECTGROUP: 				
                result = "INTEGER";
                break;
			case TYPE_PROJECT: 				
				result = "INTEGER";
				break; 
			case TYPE_DEPARTMENT: 				
                result = "INTEGER";
                break; 
			case TYPE_FILE: 				
				result = "INTEGER";
				break;   
			case TYPE_CONTRACT: 				
				result = "INTEGER";           
				break;                 
			case TYPE_RELATE: 				
				result = "INTEGER";	  
				break;       
			// Multi-value object and file codes get VARCHAR2(400).
			case TYPE_MULTIUSER: 				
				result = "VARCHAR2(400)";
				break;  
			case TYPE_MULTIPROJECT: 				
				result = "VARCHAR2(400)";
				break;   
            case TYPE_MULTIDEPARTMENT: 				
                result = "VARCHAR2(400)";
                break;   
			case TYPE_MULTFILE: 				
				result = "VARCHAR2(400)";
				break;                                     
			// Any other code, such as 99 or -1, gets VARCHAR2(4000), the same type as
			// TYPE_MULTILINE.
			default: 
				result = "VARCHAR2(4000)";
		}
		return result;
	}
	
	/**
	 * Compares column types, not codes, so TYPE_MONEY and TYPE_NUMBER match, as do TYPE_CHAR,
	 * TYPE_MULTISEL_LIST and TYPE_CHECK; a null argument throws NullPointerException.
	 */
	public boolean isSameDataTypeSQL(WorkitemFieldType type){
		String s0 = this.getDataTypeSQL();
		String s1 = type.getDataTypeSQL();
		return s0.equalsIgnoreCase(s1);
	}
	/**
	 * TYPE_MULTILINE is left out here and is tested on its own by isMulType.
	 */
	public static boolean isBaseType(int datatype){
		boolean result = false;
		if(datatype == TYPE_CHAR || datatype == TYPE_NUMBER || datatype == TYPE_MONEY || datatype == TYPE_DATE || datatype == TYPE_RICHTEXT){
			result = true;
		}
		return result;
	}
	public static boolean isNumType(int datatype){
		boolean result = false;
		if(datatype == TYPE_NUMBER || datatype == TYPE_MONEY){
			result = true;
		}
		return result;
	}
	public static boolean isDateType(int datatype){
		boolean result = false;
		if(datatype == TYPE_DATE){
			result = true;
		}		
		return result;
	}
	public static boolean isMulType(int datatype){
		boolean result = false;
		if(datatype == TYPE_MULTILINE){
			result = true;
		}		
		return result;
	}
	public static boolean isSingleSelType(int datatype){
		boolean result = false;
		if(datatype == TYPE_SEL_LIST || datatype == TYPE_RADIO){
			result = true;
		}		
		return result;
	}
	public static boolean isMultiSelType(int datatype){
		boolean result = false;
		if(datatype == TYPE_MULTISEL_LIST || datatype == TYPE_CHECK){
			result = true;
		}		
		return result;
	}
	/**
	 * TYPE_FILE is not counted as a single object; it belongs to isFileType.
	 */
	public static boolean isSingleObjType(int datatype){
		boolean result = false;
		if(datatype == TYPE_RELATE || datatype == TYPE_USER || datatype == TYPE_PROJECT || datatype == TYPE_DEPARTMENT || datatype == TYPE_CONTRACT || datatype == TYPE_PROJECTGROUP)
		{
			result = true;
		}		
		return result;
	}
	/**
	 * TYPE_MULTFILE is left out here and is counted by isFileType.
	 */
	public static boolean isMultiObjType(int datatype){
		boolean result = false;
		if(datatype == TYPE_MULTIDEPARTMENT || datatype == TYPE_MULTIUSER || datatype == TYPE_MULTIPROJECT){
			result = true;
		}		
		return result;
	}
	public static boolean isFileType(int datatype){
		boolean result = false;
		if(datatype == TYPE_FILE || datatype == TYPE_MULTFILE){
			result = true;
		}		
		return result;
	}
 	/**
	 * Getter for property 'datatype'.
	 * 
	 * @return Value for property 'datatype'.
	 */
	public int getDatatype() {
		return datatype;
	}

	/**
	 * Setter for property 'datatype'.
	 * 
	 * @param datatype
	 *            Value to set for property 'datatype'.
	 */
	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}



	/**
	 * Getter for property 'defintval'.
	 * 
	 * @return Value for property 'defintval'.
	 */
	public int getDefintval() {
		return defintval;
	}

	/**
	 * Setter for property 'defintval'.
	 * 
	 * @param defintval
	 *            Value to set for property 'defintval'.
	 */
	public void setDefintval(int defintval) {
		this.defintval = defintval;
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
	 * Getter for property 'rownum'.
	 * 
	 * @return Value for property 'rownum'.
	 */
	public int getRownum() {
		return rownum;
	}

	/**
	 * Setter for property 'rownum'.
	 * 
	 * @param rownum
	 *            Value to set for property 'rownum'.
	 */
	public void setRownum(int rownum) {
		this.rownum = rownum;
	}
	public long getModifydate(){
		return this.modifydate;
	}
	public void setModifydate(long modifydate){
		this.modifydate = modifydate;
	}
	public int getRelateEntityId() {
		return relateEntityId;
	}

	public void setRelateEntityId(int relateEntityId) {
		this.relateEntityId = relateEntityId;
	}

}
