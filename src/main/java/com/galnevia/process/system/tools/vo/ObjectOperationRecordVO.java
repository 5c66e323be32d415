/*
 * Holds one logged operation: an operation code from the constants below, the acting user and IP,
 * the entity id, the affected instance ids and a success value, all set through plain getters and
 * setters.
 */
package com.galnevia.process.system.tools.vo;

import java.util.ArrayList;
import java.util.List;

public class ObjectOperationRecordVO {

	/**
	 * Codes run from 0 to 30 without gaps or repeats, grouped as project (0 to 2), phase (3 to
	 * 12), contract (13 to 25) and work (26 to 30) operations.
	 */
	public static final int OPR_PJ_C=0;				//新建项目
	public static final  int OPR_PJ_U=1;			//维护项目
	public static final  int OPR_PJ_D=2;			//删除项目
	
	public static final  int OPR_PHASE_C=3;			//新建阶段
	public static final  int OPR_PHASE_U=4;			//维护阶段
	public static final  int OPR_PHASE_D=5;			//删除阶段
	public static final int OPR_PHASE_GEN=6;		//依据模板生成阶段的开始或结束阶段动作
	public static final int OPR_PHASE_TOTASK=7;		//将阶段转为任务
	public static final int OPR_PHASE_CLEAR=8;		//清除阶段
	
	public static final  int OPR_PHASE_UP=9;		//阶段关联
	public static final  int OPR_PHASE_DOWN=10;		//阶段取消关联
	public static final  int OPR_PHASE_NOWPHASE=11;		//项目定位
	public static final  int OPR_PHASE_CLEARNOWPHASE=12;	//清除项目定位
	
	public static final  int OPR_CON_CREATE=13;		//新建合同文件中
	public static final  int OPR_CON_UPDATE=14;		//更新合同
	public static final  int OPR_CON_DELETE=15;		//删除合同
	public static final  int OPR_CON_INCOME_PLAN_C=16;  //新建合同收入计划
	public static final  int OPR_CON_INCOME_PLAN_U=17;  //更新合同收入计划
	public static final  int OPR_CON_INCOME_PLAN_D=18;  //删除合同收入计划
	public static final  int OPR_CON_INCOME_ACU_C=19;   //新建合同实际到账
	public static final  int OPR_CON_INCOME_ACU_U=20;   //更新合同实际到账
	public static final  int OPR_CON_INCOME_ACU_D=21;   //删除合同实际到账
	public static final  int OPR_CON_DOC_C=22;          //新建合同相关文档
	public static final  int OPR_CON_DOC_D=23;          //删除合同相关文档	
	public static final  int OPR_CON_RELPJ=24;          //合同关联项目
	public static final  int OPR_CON_DELRELPJ=25;          //合同删除关联项目
	
	
	public static final  int OPR_WK_C=26;          		//新建工作
	public static final  int OPR_WK_U=27;          		//更新工作
	public static final  int OPR_WK_D=28;          		//删除工作
	public static final  int OPR_WK_RELPJ=29;          		//关联项目
	public static final  int OPR_WK_DELRELPJ=30;          		//取消关联项目
	
	/**
	 * Stays -1 until setEntityID is called; isSuccess below has the same default.
	 */
	private int entityID = -1;
	
	/**
	 * Starts as an empty list, so the getter returns null only if a caller has set null.
	 */
	private List entityInstanceID = new ArrayList();
	
	/**
	 * Defaults to 0, which equals OPR_PJ_C, so a record whose type is never set reads as a project
	 * creation.
	 */
	private int oprType;
	
	private int oprUser;
	
	private String oprIP;
	
	private int isSuccess = -1;

	public int getEntityID() {
		return entityID;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	/**
	 * Returns the held list itself, so adding to it changes this record.
	 */
	public List getEntityInstanceID() {
		return entityInstanceID;
	}

	/**
	 * Stores the given list reference, not a copy.
	 */
	public void setEntityInstanceID(List entityInstanceID) {
		this.entityInstanceID = entityInstanceID;
	}

	public int getOprType() {
		return oprType;
	}

	public void setOprType(int oprType) {
		this.oprType = oprType;
	}

	public int getOprUser() {
		return oprUser;
	}

	public void setOprUser(int oprUser) {
		this.oprUser = oprUser;
	}

	public String getOprIP() {
		return oprIP;
	}

	public void setOprIP(String oprIP) {
		this.oprIP = oprIP;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
	
}
