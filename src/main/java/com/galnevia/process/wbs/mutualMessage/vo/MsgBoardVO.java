/*
 * Serializable value object for one message-board entry: its identity, title, content, publisher,
 * project and problem or accident links, the business data it relates to, and per-user read state.
 * Nearly every member is a plain field with a getter and setter. The one exception is
 * getMsgTypeList, which reloads the "PJ_MSG_TYPE" dictionary on each call. Defaults are set at
 * declaration: relateType 10, taskType -1, empty strings for projectName, phaseOrStep and
 * readMsgID, and an empty msgReturnList. Other int fields start at 0 and other strings at null.
 */
package com.galnevia.process.wbs.mutualMessage.vo;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息管理VO
 */
public class MsgBoardVO implements Serializable {

    /**信息ID*/
	private int msgID;
	
	/**信息标题*/
    private String title;
    
    /**信息发布人ID*/
    private int publishPersonID;
    
    /**信息发布类型*/
    private int msgType;
    
    /**信息发布日期*/
    private String publishDate;
    
    /**信息公布内容*/
    private String publicContent;
    
    /**回复信息ID*/
    private int relateMsgID;
    
    /**回复数目*/
    private int sumReply;
    
    /**相关项目ID*/
    private int projectID;
    
    /**触发类型*/
    private int trigerType;
    
    /**关联问题ID*/
    private int relateProblemID;
    
    /**
     * 关联事故ID
     */
    private int relateAccidentID ;
    
    /**关联项目的回复信息列表*/
    private List msgReturnList = new ArrayList();
    
    /**信息发布类型列表*/
    private List msgTypeList;
    
    /**信息发布人姓名*/
    private String publishPersonName;
    
    /**发送人名字*/
    private String subscribePersonName;
    
    /**用于存放は信息管理,提醒事项(阶段管理中使用)项目名称*/
    private String projectName="";
    
    /**用于查询返回用户阅读状态*/
    private int readFlag;
    
    /**
     * 记录信息的来源
     * 0代表生成信息
     * 1代表从定时任务里生成的项目阶段邮件内容表里获得信息
     * 2代表从定时任务里生成的项目总体计划未生成阶段的信息
     * 3阶段内容完善通知
     * 4,各模板里的内容描述信息
     */
    private int msgfrom;
    
    /**
     * objtype，objid为了删除一个提醒任务所存在的属性，在getOneRemindTask()方法要用。
     */
    private int objtype;
    
    /**
     * Paired with objtype; both stay 0 until set, since neither has an initializer.
     */
    private int objid;
    
    /**
     * 与业务数据关联起来的业务数据类型（10代表5级工作分解的任务，默认为10）:
     * 10,五级
     * 11,项目/阶段组
     * 12,阶段批文
     * 13,项目批文
     * 14,项目附件
     * TODO 20——30的枚举值后改
     */
    private int relateType = 10;
    
    /**
     * 当relateType为10时，记录5级工作分解的类型
     */
    private int taskType =-1;
    
    /** 
     * 主要是用在阶段管理中，在生成阶段邮件和批文概要两个功能中，区分信息的来源。
     * 在保存的时候要带有相应的标识符包括：
     * 阶段目标：PHASE_TARGET
     * 阶段完成标志：PHASE_FLAG
     * 工作要求：PHASE_WORK_NEED
     */
    private String phaseOrStep = "";
    
    /**恢复用，
     * 0代表未恢复
     * 1代表恢复了问题关联的信息
     */
    private int fix;

	/**
	 * Runs only the field initializers, so a new instance carries the defaults listed on each
	 * field and nothing else.
	 */
	public MsgBoardVO(){
    	super();
    }
	
	/**
	 * Starts as an empty string rather than null, so getReadMsgID returns "" until a value is set.
	 */
	private String readMsgID = "";
	
	public String getReadMsgID() {
		return readMsgID;
	}

	public void setReadMsgID(String readMsgID) {
		this.readMsgID = readMsgID;
	}

	
	/**用来区分恢复时候的字段*/
	public int getFix() {
		return fix;
	}
	/**用来区分恢复时候的字段*/
	public void setFix(int fix) {
		this.fix = fix;
	}

	public String getPhaseOrStep() {
		return phaseOrStep;
	}
	
	public void setPhaseOrStep(String phaseOrStep) {
		this.phaseOrStep = phaseOrStep;
	}
    
	public int getMsgfrom() {
		return msgfrom;
	}
	
	public void setMsgfrom(int msgfrom) {
		this.msgfrom = msgfrom;
	}

	/**
	 * Returns 10 unless changed, because the field initializer sets that default.
	 */
	public int getRelateType() {
		return relateType;
	}

	public void setRelateType(int relateType) {
		this.relateType = relateType;
	}

	/**
	 * Has no initializer, so it reads 0 until set; it is read alongside relateType, which gives
	 * the kind of record this ID points to.
	 */
	private int relateID;
	
	public int getRelateID() {
		return relateID;
	}

	public void setRelateID(int relateID) {
		this.relateID = relateID;
	}

	/***
     * 存放DAO表中未对应到字段
     * 信息查询返回方式
    */
    private int type;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPublishPersonID() {
		return publishPersonID;
	}

	public void setPublishPersonID(int publishPersonID) {
		this.publishPersonID = publishPersonID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getPublicContent() {
		return publicContent;
	}

	public void setPublicContent(String publicContent) {
		this.publicContent = publicContent;
	}

	public int getRelateMsgID() {
		return relateMsgID;
	}

	public void setRelateMsgID(int relateMsgID) {
		this.relateMsgID = relateMsgID;
	}

	public int getSumReply() {
		return sumReply;
	}

	public void setSumReply(int sumReply) {
		this.sumReply = sumReply;
	}
	
	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	
	public int getTrigerType() {
		return trigerType;
	}

	public void setTrigerType(int trigerType) {
		this.trigerType = trigerType;
	}

	public int getRelateProblemID() {
		return relateProblemID;
	}

	public void setRelateProblemID(int relateProblemID) {
		this.relateProblemID = relateProblemID;
	}
	
	public int getRelateAccidentID() {
		return relateAccidentID;
	}

	public void setRelateAccidentID(int relateAccidentID) {
		this.relateAccidentID = relateAccidentID;
	}

	/**
	 * Returns the held list itself, so changes made by the caller show up in this object; it is
	 * non-null unless setMsgReturnList was given null.
	 */
	public List getMsgReturnList() {
		return msgReturnList;
	}

	public void setMsgReturnList(List msgReturnList) {
		this.msgReturnList = msgReturnList;
	}

	//得到区域数据中的信息发布类型
	public List getMsgTypeList() {
		// Looks up the dictionary parameter on every call and stores the result in the field
		// before returning it. A list passed to setMsgTypeList is therefore replaced the next time
		// this getter runs.
		msgTypeList = ((DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara"))
		  .getValue("PJ_MSG_TYPE");
        return msgTypeList;
	}

	/**
	 * Whatever is stored here is overwritten by the dictionary lookup the next time getMsgTypeList
	 * is called.
	 */
	public void setMsgTypeList(List msgTypeList) {
		this.msgTypeList = msgTypeList;
	}

	
	public String getPublishPersonName() {
		return publishPersonName;
	}

	public void setPublishPersonName(String publishPersonName) {
		this.publishPersonName = publishPersonName;
	}

	public String getSubscribePersonName() {
		return subscribePersonName;
	}

	public void setSubscribePersonName(String subscribePersonName) {
		this.subscribePersonName = subscribePersonName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
	
	public int getTaskType(){
		return this.taskType;
	}
	
	public void setTaskType(int taskType){
		this.taskType = taskType;
	}


	//返回objid
	public int getObjid(){
		return objid;
	}
	
	//设置objid
	public void setObjid(int objid){
		 this.objid=objid;
	}
	
	//返回objtype
	 public int getObjtype(){
		 return objtype;
	 }
	
	 //设置objtype
	 public void setObjtype(int objtype){
		 this.objtype=objtype;
	 }
    //Enable if need to delete 
	 public boolean isDelete;
}
