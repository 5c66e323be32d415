package com.galnevia.parameter;

import java.io.Serializable;

/**
 * 用来保存项目状态表所有相关内容
 * 
 */
public class ProjectStatusParaInfo implements Serializable{
    
    /** * 保存项目状态ID,cfg_projectstatus表中的ID */    
    public int projectstatusid;
    
    /** * 项目状态种类名称，如项目状态等，给页面显示用*/
    public String projectsetname;

    /** * 状态类型 */
    public int type;

    /** * 状态名称 ,即项目状态值*/    
    public String statusname;

    /** * 状态描述*/     
    public String description;
	
    /** * 是否缺省 */
    public int ifdefault;
	
    /** * 是否显示 */    
    public int isvisible;
	
    /** * 是否参加计分 */
    public int scoreable;
    
    /** * ProjectSet类别，匹配cfg_dictionarypara的paravalue，即对应于所属参数如项目状态项等的ID */  
    public int projectsetid;
    /** * 是否参加工作流 */    
    public int ifworkflow;
    
}
