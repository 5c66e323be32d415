/*
 * Public-field record for one requirement change: planned and actual workload, approval date,
 * phase, change type and the number of sub-functions changed.
 */
package com.galnevia.process.cmmi.report.change;

import java.util.Date;

public class CMMIReqChgInfo {
   public double planworkload=0;//计划工作量
   public double actualworkload=-1;//实际工作量，-1表示未开始；0表示已开始但未完成；>0实际工作量。
   public boolean phasedone=false;
   public Date approvaldate; //起始日期：批准对需求基线的变更日期。
   public long changephase=-1;//需求规格说明文档本次的修改在哪个项目阶段。-1表示默认值。
   public int changetype;//0:增加需求；1:删除需求；2:修改需求。
   public int funcnum=1;//一次变更中发生变更的子功能数
   public String functioncode;
    public CMMIReqChgInfo() {
    }
}
