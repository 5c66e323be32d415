/*
 * Describes one process of a project phase as a table row: labels for its type and status, the
 * current approver with step progress, and flags for which buttons apply to the viewing user.
 */
package com.galnevia.process.wbs.project.vo;

public class PhaseProcessTableVO {
  public int userid;
  public long phaseid=-1;
  public long pjprocessid; //项目流程id
  public String processname; //流程名称
  public int processtype;   //流程类型（1，评审流程；5，审批流程）
  public int status=0;  //项目阶段审批状态（0，初始；1，发起；2，批准；3，拒绝；4，评审批准；5，评审拒绝；6，完成）
  public int approvaluserid; //审批用户id
  public String approvalusername; //当前审批用户名
  public int stepnum; //审批阶段总数
  public int curstep; //审批当前阶段
  /**
   * Only types 1 and 5 have labels; any other type gives an empty string.
   */
  public String getProcessType(){
    String d="";
    switch (processtype) {
    case 1:
      d="评审流程";
      break;
    case 5:
      d="审批流程";
      break;
    }
    return d;
  }

  /**
   * Example: curstep 2 and stepnum 3 append "(2/3)" to the approver name.
   */
  public String getApprovalUserName(){
    return approvalusername+"("+curstep+"/"+stepnum+")";
  }
public String getStatus(){
  String s="";
  switch (status) {
  case 0:
    s="初始";
    break;
  case 1:
    s="发起";
    break;
  case 2:
    s="批准";
    break;
  case 3:
    s="拒绝";
    break;
  case 4:
    s="评审批准";
    break;
  case 5:
    s="评审拒绝";
    break;
  case 6:
    s="完成";
    break;
  }
  return s;
}

/**
 * Reset needs an existing phase (phaseid above 0; the default is -1) whose status is neither 4 nor
 * 6.
 */
public boolean getResetBtnStat(){
    boolean flag=false;
    if(phaseid>0){
      if(status!=4&&
        status!=6
      )
        flag=true;
    }
    
    return flag;
}

/**
 * Submit needs an existing phase in status 0, 3 or 5.
 */
public boolean getSubmitBtnStat(){
    boolean flag=false;
    if(phaseid>0&&(status==0
      ||status==3
      ||status==5) 
    )
      flag=true;
    return flag;
}

/**
 * getQABtnStat and getQRBtnStat apply the same test: an existing phase whose status is not 0, 4 or
 * 6.
 */
public boolean getQABtnStat(){
  boolean flag=false;

  if(phaseid>0
    &&(
      (status!=0)
      &&(status!=4)
      &&(status!=6)
      )
    )
    flag=true;
  return flag;
}

public boolean getQRBtnStat(){
  boolean flag=false;
  if(phaseid>0
    &&(
      (status!=0)
      &&(status!=4)
      &&(status!=6)
      )
    )
    flag=true;
  return flag;
}

/**
 * getABtnStat and getRBtnStat both need userid to equal approvaluserid and status 1 or 2; phaseid
 * is not checked.
 */
public boolean getABtnStat(){
  boolean flag=false;
  if(userid==approvaluserid&&(status==1||
    status==2)){
    flag=true;
  }
  return flag;
}

public boolean getRBtnStat(){
  boolean flag=false;
  if(userid==approvaluserid&&(status==1||
    status==2)){
    flag=true;
  }
  return flag;
}
}
