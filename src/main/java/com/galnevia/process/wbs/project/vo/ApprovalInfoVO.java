/*
 * Holds one approval step of a process as public fields, and turns the numeric status into a
 * display label.
 */
package com.galnevia.process.wbs.project.vo;

public class ApprovalInfoVO {
  public long approvalid;
  public int sequencenumber; //审批阶段数
  public String stepname=""; //审批阶段名称
  public String remark=""; //备注
  public int approvaluserid=-1; //审批用户id
  public String approvalusername = ""; //审批人
  public String approvaluserdescription = ""; //审批用户角色
  public boolean fixperson=false; //是否固定人员
  public int status; //项目阶段审批状态（0，初始；1，待批准；2，批准；3，拒绝）

  /**
   * Maps status 1, 2 and 3 to their labels; status 0 and any other value give an empty string.
   */
  public String getStatus(){
    String d="";
    switch (status) {
    case 1:
      d="待批准";
      break;
    case 2:
      d="批准";
      break;
    case 3:
      d="拒绝";
      break;
    }
    return d;
  }

}
