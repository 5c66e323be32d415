/*
 * Holds one role's summary for display, and identifies the role by roleID alone: equals compares
 * only roleID and hashCode returns it. Two objects with the same ID but different names therefore
 * count as equal, and a HashSet keeps only one of them. Every string field except remark starts as
 * an empty string rather than null, and every int field starts at 0. The int constants name values
 * for principal, namedRole and mandatory, but the setters accept any int. systemRole, namedRole
 * and mandatory each have two readers, an isX method and a getX method, that return the same
 * field.
 */
package com.galnevia.process.org.vo;

//====================================================
//Bean说明：角色在部门中(或个人列表)进行展示的摘要信息
//    角色ID,角色名称,角色描述，是否命名角色,修改人ID，修改人名称，修改日期
//====================================================
public class RoleSummaryVO {
    public static final int PRINCIPAL_YES=1;  
    public static final int PRINCIPAL_NO=0;  
    
    /**
     * NAMEDROLE_YES is 0 and NAMEDROLE_NO is 1, the reverse of the YES=1/NO=0 pattern of PRINCIPAL
     * and MANDATORY; because namedRole starts at 0, a fresh object reads as NAMEDROLE_YES.
     */
    public static final int NAMEDROLE_YES=0;      //命名角色
    public static final int NAMEDROLE_NO=1;       //非命名角色
    public static final int NAMEDROLE_SUMMATION=2;      //累加角色
    public static final int NAMEDROLE_CREATE=3;      //创建者
    
    public static final int MANDATORY_YES=1;      //是强制角色
    public static final int MANDATORY_NO=0;       //不是强制角色
    
	private int roleID;
	private String roleName="";
	private String description="";
	private int systemRole;
	private int namedRole;
	private int mandatory;
	private int roleTypeID;
	private String remark;
	private String modifyPerson="";
	private int modifyPersonID;
	private String modifyDate="";
	private String sequencekey="";
	private int principal=0;		//是否有负责人
	
	public RoleSummaryVO()
	{
		
	}
	
	/**
	 * Sets only the ID and name; every other field keeps its initial value, and equality then
	 * rests on the roleID given here.
	 */
	public RoleSummaryVO(int roleID , String roleName)
	{
		this.roleID = roleID;
		this.roleName = roleName;
	}
	
	public boolean equals(Object obj)
	{
		// A null argument returns false before any cast is tried.
		if(obj == null)
			return false;
		RoleSummaryVO o = null;
		try
		{
			// An argument that is not a RoleSummaryVO throws ClassCastException here, and the
			// catch turns it into false; an instance of a subclass passes the cast and is compared
			// by ID like any other.
			o = (RoleSummaryVO)obj;
		}
		catch(Exception e)
		{
			return false;
		}
		
		return this.getRoleID()==o.getRoleID();
	}
	
	public int hashCode()
	{
		// Returning roleID keeps hashCode consistent with equals: two objects with roleID 7 are
		// equal and both hash to 7.
		return this.getRoleID();
	}
	
	
    //====================================================
    //以下是针对roleID的get和set方法
    //====================================================
    public int getRoleID() {
    	return roleID;
    }
    /**
     * Changing roleID on an object already held in a HashSet, or used as a HashMap key, changes
     * its hash, and lookups for it can then miss.
     */
    public void setRoleID(int roleID) {
    	this.roleID=roleID;
    }
    //====================================================
    //以下是针对roleName的get和set方法
    //====================================================
    public String getRoleName() {
    	return roleName;
    }
    public void setRoleName(String roleName) {
    	this.roleName=roleName;
    }
    //====================================================
    //以下是针对description的get和set方法
    //====================================================
    public String getDescription() {
    	return description;
    }
    public void setDescription(String description) {
    	this.description=description;
    }
    /**
     * Returns an int, not a boolean, even though the name starts with "is"; getSystemRole reads
     * the same field.
     */
    public int isSystemRole()
    {
    	return this.systemRole;
    }
    public void setSystemRole(int systemRole)
    {
    	this.systemRole = systemRole;
    }
    public int isNamedRole()
    {
    	return this.namedRole;
    }
    public void setNamedRole(int namedRole)
    {
    	this.namedRole = namedRole;
    }
    public int isMandatory()
    {
    	return this.mandatory;
    }
    //====================================================
    //以下是针对mandatory的get和set方法
    //====================================================
    public void setMandatory(int mandatory)
    {
    	this.mandatory = mandatory;
    }
    //====================================================
    //以下是针对roleTypeID的get和set方法
    //====================================================
    public int getRoleTypeID() {
    	return roleTypeID;
    }
    public void setRoleTypeID(int roleTypeID) {
    	this.roleTypeID=roleTypeID;
    }
    //====================================================
    //以下是针对remark的get和set方法
    //====================================================
    public String getRemark() {
    	return remark;
    }
    public void setRemark(String remark) {
    	this.remark=remark;
    }
    //====================================================
    //以下是针对modifyPerson的get和set方法
    //====================================================
    public String getModifyPerson() {
    	return modifyPerson;
    }
    public void setModifyPerson(String modifyPerson) {
    	this.modifyPerson=modifyPerson;
    }
    //====================================================
    //以下是针对modifyPersonID的get和set方法
    //====================================================
    public int getModifyPersonID() {
    	return modifyPersonID;
    }
    public void setModifyPersonID(int modifyPersonID) {
    	this.modifyPersonID=modifyPersonID;
    }
    //====================================================
    //以下是针对modifyDate的get和set方法
    //====================================================
    public String getModifyDate() {
    	return modifyDate;
    }
    public void setModifyDate(String modifyDate) {
    	this.modifyDate=modifyDate;
    }
    /**
     * Reads the same field as isMandatory, so the two methods always return the same value.
     */
    public int getMandatory()
    {
    	return this.mandatory;
    }
    
    public int getNamedRole()
    {
    	return this.namedRole;
    }
    
    public int getSystemRole()
    {
    	return this.systemRole;
    }
    
    public int getPrincipal() {
    	return principal;
    }
	
	
	public void setPrincipal(int principal) {
    	this.principal = principal;
    }

    public String getSequencekey() {
        return sequencekey;
    }

    public void setSequencekey(String sequencekey) {
        this.sequencekey = sequencekey;
    }
}
