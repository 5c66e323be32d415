/*
 * Holds one logged operation on a process step: its date, action, operator id and name, remark,
 * process id and step number.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.Date;

public class OperInfoVO {
  public Date operDate; //操作日期
  public String oper;//操作
  public int operpersonid; //操作人id
  public String operperson; //操作人
  public String remark; //备注
  public long processid;
  public int stepnum;

}
