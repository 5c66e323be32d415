package com.galnevia.process.workitem.vo;

import com.galnevia.process.system.workitem.vo.EntityFilter;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * 工作项类型值对象
 */
public class WorkItem {
	/**
	 * -1 until a history version is assigned.
	 */
	public long hisver = -1;

	private int entityid;
	private int etype = 0;
	private String name = "";
	private String description = "";
	private String displayname = "";
	private int systype = 0;
	private int sequencekey = 0;
	private String codePrefix;
	private String codeClass;
	private int autoCode = 0;
	
	private String sysTableName = "";
	private String fldTableName = "";
	
	
	/**
	 * Never null by default; setStat can replace it with any instance, including null.
	 */
	private WorkitemStat stat = new WorkitemStat(); // 工作项状态

	/**
	 * 表字段值对象列表（String,WorkitemField）
	 */
	private Hashtable fldList = new Hashtable();

	/**
	 * 表单值对象列表（String,WorkitemForm）
	 */
	private Hashtable formList = new Hashtable();

	/**
	 * 列表每一列的字段信息列表（String,WorkitemView）
	 */
	private Hashtable viewList = new Hashtable();
	
	/**
	 * 统计表单值对象列表（String,WorkitemForm）
	 */
	private Hashtable statformList = new Hashtable();
	
	/**
	 * Keyed by filter id. LinkedHashMap keeps the order in which ids were first added; re-adding
	 * an id replaces the filter but keeps its position.
	 */
	private LinkedHashMap<Integer,EntityFilter> filterList = new LinkedHashMap<Integer,EntityFilter>();

	/**
	 * 返回工作项id
	 * 
	 * @return 工作项id
	 */
	public String getKey() {
		return String.valueOf(this.entityid);
	}

	/**
	 * 得到工作项状态
	 * 
	 * @return 工作项状态表值对象
	 */
	public WorkitemStat getStat() {
		return stat;
	}

	/**
	 * 添加一个字段
	 * 
	 * @param key
	 *            键值
	 * @param fld
	 *            表字段表值对象
	 */
	public void addField(String key, WorkitemField fld) {
		fldList.put(key, fld);
	}

	/**
	 * 取得字段列表
	 * 
	 * @return 表字段Hashtable（词典）
	 */
	public Hashtable getField() {
		return fldList;
	}

	/**
	 * 取得字段
	 * 
	 * @param key
	 *            键值
	 * @return 表字段（WorkitemField）
	 */
	public WorkitemField getField(String key) {
		return (WorkitemField) fldList.get(key);
	}
	public String getSysTableName(){
		return this.sysTableName;
	}
	/**
	 * Returns the field-table name, not the main table (see getSysTableName).
	 */
	public String getTableName(){
		return fldTableName;
	}

	/**
	 * 添加一个表单
	 * 
	 * @param key
	 *            键值
	 * @param form
	 *            表单值对象
	 */
	public void addForm(String key, WorkitemForm form) {
		formList.put(key, form);
	}

	/**
	 * 取得表单值对象
	 * 
	 * @param key
	 *            键值
	 * @return 表单值对象
	 */
	public WorkitemForm getForm(String key) {		
		return getForm(key,true);
	}

	/**
	 * 取得表单值对象
	 * @param key  键值
	 * @param clone 是否复制对象而返回 
	 * @return
	 */
	public WorkitemForm getForm(String key,boolean clone) {
		WorkitemForm f = (WorkitemForm) this.formList.get(key);
		if(f != null && clone){
			f = (WorkitemForm)f.clone();
		}
		return f;
	}
	/**
	 * 添加一个列表显示
	 * 
	 * @param key
	 *            键值
	 * @param view
	 *            列表显示值对象
	 */
	public void addView(String key, WorkitemView view) {
		viewList.put(key, view);
	}

	/**
	 * 取得列表显示值对象
	 * 
	 * @param key
	 *            键值
	 * @return 列表显示值对象
	 */
	public WorkitemView getView(String key) {
		return (WorkitemView) viewList.get(key);
	}
	
	public void addStatForm(String key, WorkitemForm form) {
		statformList.put(key, form);
	}
	
	/**
	 * Unlike getForm, the stored instance is returned without copying.
	 */
	public WorkitemForm getStatForm(String key) {
		return (WorkitemForm) statformList.get(key);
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
	 * Getter for property 'displayname'.
	 * 
	 * @return Value for property 'displayname'.
	 */
	public String getDisplayname() {
		return displayname;
	}

	/**
	 * Setter for property 'displayname'.
	 * 
	 * @param displayname
	 *            Value to set for property 'displayname'.
	 */
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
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
	 * Getter for property 'etype'.
	 * 
	 * @return Value for property 'etype'.
	 */
	public int getEtype() {
		return etype;
	}

	/**
	 * Setter for property 'etype'.
	 * 
	 * @param etype
	 *            Value to set for property 'etype'.
	 */
	public void setEtype(int etype) {
		this.etype = etype;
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

	/**
	 * Setter for property 'stat'.
	 * 
	 * @param stat
	 *            Value to set for property 'stat'.
	 */
	public void setStat(WorkitemStat stat) {
		this.stat = stat;
	}

	/**
	 * Getter for property 'sequencekey'.
	 * 
	 * @return Value for property 'sequencekey'.
	 */
	public int getSequencekey() {
		return sequencekey;
	}

	/**
	 * Setter for property 'sequencekey'.
	 * 
	 * @param sequencekey
	 *            Value to set for property 'sequencekey'.
	 */
	public void setSequencekey(int sequencekey) {
		this.sequencekey = sequencekey;
	}
	public int getAutoCode(){
		return this.autoCode;
	}
	public void setAutoCode(int autoCode){
		this.autoCode = autoCode;
	}

	/**
	 * 得到工作项编码的前缀
	 * @return the codePrefix
	 */
	public String getCodePrefix() {
		return codePrefix;
	}

	/**
	 * 设置工作项编码的前缀
	 * @param codePrefix the codePrefix to set
	 */
	public void setCodePrefix(String codePrefix) {
		this.codePrefix = codePrefix;
	}

	/**
	 * 设置工作项对应的表信息
	 * @param fldtable 
	 */
	public void setFldTableName(String fldtable){
		this.fldTableName = fldtable;
	}
	
	public void setSysTableName(String maintable){
		this.sysTableName = maintable;
	}	

	/**
	 * 将过滤器加入表中
	 * @param filter 过滤器
	 */
	public void addFilter(EntityFilter filter){
		this.filterList.put(filter.getFilterId(), filter);
	}
	/**
	 * 得到工作项的过滤器列表
	 * @return  <filterId,EntityFilter>
	 */
	public LinkedHashMap<Integer,EntityFilter> getFilterList(){
		return filterList;
	}
	/**
	 * 取得到对应的工作项过滤器
	 * @param filterId  过滤器ID
	 * @return 过滤器
	 */
	public EntityFilter getFilter(int filterId){
		return this.filterList.get(filterId);
	}

	/**
	 * @param filterList the filterList to set
	 */
	public void setFilterList(LinkedHashMap<Integer,EntityFilter> filterList) {
		this.filterList = filterList;
	}

	/**
	 * 编码类
	 * @return the codeClass
	 */
	public String getCodeClass() {
		return codeClass;
	}

	/**
	 * 编码类
	 * @param codeClass the codeClass to set
	 */
	public void setCodeClass(String codeClass) {
		this.codeClass = codeClass;
	}
	
	
}
