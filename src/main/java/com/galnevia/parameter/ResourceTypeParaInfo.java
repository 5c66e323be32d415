package com.galnevia.parameter;

import java.io.Serializable;
import java.util.Date;

/**
 * 用来保存资源类别表所有相关内容
 * 
 */
public class ResourceTypeParaInfo implements Serializable{
    
    /** * 用来保存ResourceType表的ID */    
    public int resourcetypeid;

    /** * 用来保存ResourceType表的资源类别名称*/    
    public String name;

    /** * 用来保存ResourceType表的每天工作小时数*/     
    public float hoursofday;
	
    /** * 用来保存ResourceType表的每周工作小时数*/     
    public float hoursofweek;

    /** * 修改日期 */
    public Date modifydate;
    
    /** * 修改人 */
    public int modifyperson;
    
    /** * 描述相关内容  */
    public String remark;
    
    /** * 财务类型的ID */    
    public long financetypeid;
    
    /** * 开始的财务年度 */    
    public int startyear;
    
    /** * 开始的财务期间 */    
    public int startnumber;
    
    /** * 结束的财务年度 */    
    public int endyear;
    
    /** * 结束的财务期间 */    
    public int endnumber;
}
