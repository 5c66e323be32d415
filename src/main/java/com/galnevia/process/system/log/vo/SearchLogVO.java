/*
 * Holds the criteria of one log search, with the ID, module, operator, IP address and description
 * fields, and a time range whose start is modifyDate1 and whose end is modifyDate2. Each setter
 * stores its argument as given and each getter returns the stored value, with no checks or
 * conversion. The dates are kept as strings, so their format is set by whatever code fills and
 * reads this object. The ID is a primitive long, so it reads 0 until setId is called.
 */
package com.galnevia.process.system.log.vo;

//查询列表VO
public class SearchLogVO 
{
	//ID
	private long m_id;
	//时间
	private String m_modifyDate1;
	//模块类别
	private String m_moduleType;
	//模块名称
	private String m_moduleName;
	//操作登陆名
	private String m_loginName;
	//操作姓名
	private String m_userName;
	//操作者IP
	private String m_ipAddress;
	//描述信息
	private String m_content;
	//查询终止时间
	private String m_modifyDate2;
	
	//SETER
	public void setContent(String content) {
		m_content = content;
	}
	public void setIpAddress(String ipAddress) {
		m_ipAddress = ipAddress;
	}
	public void setLoginName(String loginName) {
		m_loginName = loginName;
	}
	public void setModifyDate1(String modifyDate1) {
		m_modifyDate1 = modifyDate1;
	}
	public void setModuleType(String moduleType) {
		m_moduleType = moduleType;
	}
	public void setUserName(String userName) {
		m_userName = userName;
	}
	public void setId(long Id) {
		m_id = Id;
	}
	public void setModuleName(String moduleName) {
		m_moduleName = moduleName;
	}
	public void setModifyDate2(String modifyDate2) {
		m_modifyDate2 = modifyDate2;
	}
	//GETER
	/** 获得描述信息 */
    public String getContent() 
    {
      return m_content;
    }
    /** 得到操作者IP*/
    public String getIpAddress() 
    {
      return m_ipAddress;
    }
    /** 得到操作员登录名*/
    public String getLoginName() 
    {
      return m_loginName;
    }
    /** 得到操作开始时间*/
    public String getModifyDate1() 
    {
      return m_modifyDate1;
    }
    /** 得到模块类型*/
    public String getModuleType() 
    {
      return m_moduleType;
    }
    /** 得到姓名*/
    public String getUserName() 
    {
      return m_userName;
    }
    /** 得到ID*/
    public long getId() 
    {
      return m_id;
    }
    /** 得到模块名称*/
    public String getModuleName() 
    {
      return m_moduleName;
    }
    /** 得到操作结束时间*/
    public String getModifyDate2() 
    {
      return m_modifyDate2;
    }

}
