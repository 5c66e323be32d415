/*
 * Plain Serializable holder for the system and product configuration values, with every value kept
 * as a String so callers parse or compare it themselves. Most fields start as "", while a few
 * start as "0", and expirydate, modifydate and the last five fields start as null. No
 * serialVersionUID is declared, so the runtime derives one from the class shape and adding,
 * removing or renaming a field stops older serialized instances from being read back.
 */
package com.galnevia.parameter;

import com.galnevia.business.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 用来根据需要保存系统表即产品配置表相关内容
 * 
 */
public class SystemInfo implements Serializable{
    
    /** * 用来保存system表的每天工作小时数 */
    public String hoursofday="";
    
    /** * 用来保存system表的每周工作小时数*/
    public String hourofweek="";
    
    /** * 用来保存system表的工作周期 */
    public String periodyear="";
    
    /** * 用来保存system表的货币单位 */
    public String currentunits="";
    
    /** * 用来保存system表的货币千分位* */ 
    public String costseparator="";
    
    /** * 用来保存system表的用户公司名称*/
    public String companyname="";
    
    /** * 用来保存system表的证书过期日期*/
    public String expirydate=null;
    
    /** * 用来保存system表的证书符号* */
    public String licensesymbol="";
    
    /** * 用来保存system表的货币单位 */
    public String currentheading="";
    
    /** * 用来保存system表的货币小数位精度 */
    public String decimals="";
    
    /** * 用来保存system表的修改日期*/
    public String modifydate=null;
    
    /** * 用来保存system表的修改人 */
    public String modifyperson="";
    
    /** * 用来保存system表的贴现率 */
    public String npvdiscountrate="";
    
    /** * 用来保存system表的显示预算预估年限 */
    public String budgetlookaheadyears="";
    
    /** * 用来保存system表的预算成本等级 */
    public String costlevel="";
    
    /**  预算收益等级 */
    public String benefitlevel="";
    
    /**  实际跟预算成本类型 ，0，不一样，1一样 */
    public String actualsamecosttype="";
    
    /**  预测跟预算成本类型，0，不一样，1一样 */
    public String forecastsamecosttype="";
    
    /**  部门特征串 */
    public String featurestring="";
    
    /**  资源模式 0/1 */
    public String resourcemode="";
    
    /**  任务模式 0/1 */
    public String taskmode="";
    
    /**  工时表模式 0/1 */
    public String timesheetmode="";
    
    /**  有多货币时的显示符号 */
    public String ratecurrentheading = "";
    
    
    /**  分摊型和 独享型 0/1 */
    public String effortmode="";
    
    /**  用户人数 */
    public String resourcenum="";
    
    /**  申请单模块  0/1 */
    public String autoproposal="";
    
    /**  WBS功能模块  0/1 */
    public String autowbsbase="";
    
    /**  启用项目阶段  0/1 */
    public String autophase="";
    
    /**  状态管理模块  0/1 */
    public String autostatus="";
    
    /**  工时间接成本模式 */
    public String nonlaborcostmode = "";
    
    /**  标准时薪模式 */
    public String laborcostmode = "";
    
    /**  支持msp导入导出设置项 */
    public String mspmode = "";
    
    /**  支持角色转化设置项 */
    public String projectmode = "";
    
    /**  预算功能模块设置项 */
    public String portfoliotmode = "";
    
    /**  日期格式设置项 */
    public String dateformat = "";
    
    /**  跟踪模式 */
    public String trackmode = "";
    
    /**  工时审批模式 */
    public String timesheetapprovalmode="";
    
    /**  人力资源模式开关 */
    public String resourceratemode = "";
    
    /**  评价模式开关 */
    public String evaluemode = "";
    
    /**  财务年度显示样式*/
    public String fiscaldateformat = "";
    /**  一年中一星期开始的星期*/
    public String startdayofweek = "";
    /**  每月工作日*/
    public String dayofmonth = "0";
    /**  财务期间的显示样式*/
    public String fiscalPattern = "";
    /**  工时录入时所选用的资源项*/
    public String laborFinanceTypeId = "";
    
    /**
     * These four indicator settings default to "", like most flags here.
     */
    public String pfindicatormode = "";
    public String pjindicatormode = "";
    public String subpjindicatormode = "";
    public String optindicatormode = "";
    
    public String timesheettrackmode="";
    
    public String tasktrackmode="";
    
    /**
     * Defaults to "0" rather than "", so code reading it without loading sees a number.
     */
    public String pptype="0";
    
    public String tracktype="0";
    
    /**
     * Evaluated once when each instance is constructed and never updated afterwards. Field
     * initializers do not run during deserialization, so a deserialized copy keeps the serialized
     * value.
     */
    public String today=DateUtil.getTimeNow(new Date());
    
    public String timesheetcycle="0";
    
    /**
     * Java names are case-sensitive, so laborCostMode is a separate field from laborcostmode
     * above, and setting one leaves the other unchanged.
     */
    public String laborCostMode = "";
    public String laborCountMode = "";
    public String laborFeetMode = "";
    public String materialCostMode = "";
    public String commonCostMode = "";
    public String equipmentCostMode = "";

    /**
     * These six fields repeat the six cost-mode names above with an "actual" prefix and are kept
     * separately from them.
     */
    public String actuallaborCostMode = "";
    public String actuallaborCountMode = "";
    public String actuallaborFeetMode = "";
    public String actualmaterialCostMode = "";
    public String actualcommonCostMode = "";
    public String actualequipmentCostMode = "";
    
    /** 工时费率 */
   	public String resfeetrate = "0";
    
   	/**
   	 * Defaults to "", unlike resfeetrate and fileconfig, which default to "0".
   	 */
   	public String feetrackmode = "";
   	
   	/** 附件参数 */
   	public String fileconfig = "0";
   	
   	/**
   	 * This field and the four below have no initializer, so they are null until assigned, and
   	 * calling equals on one before then throws.
   	 */
   	public String xtjh;
   	
   	public String jhsjld;
   	
   	public String jhxx;
   	
   	public String jhsjly;
   	
   	public String singleTimeSheetApprovalMode;
}
