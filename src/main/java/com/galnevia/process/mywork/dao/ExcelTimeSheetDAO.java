/*
 * Imports an uploaded spreadsheet of reported hours, in either a weekly or a monthly template, and
 * turns it into timesheet rows and queued SQL. getExcelTimeSheet reads the sheet with jxl and
 * checks every data row through the small query helpers below. It appends ErrorVO entries to the
 * caller's error list, returns one MyTaskTimesheetVO per row read and stores per-employee totals
 * in worktimeList. The write methods (insertTimeSheet, updateTimeSheet, delPorjectTimeSheet,
 * insertTaskID) run nothing themselves: they append SQL text to the shared timesheet list, which
 * is also handed to TimeSheetDataDAO.saveApprovalInfo, so the caller must run that list in order
 * afterwards. The getUserWorkTime and getNotPorjectWorkTime queries total an employee's stored
 * hours for a period, limited to or excluding given projects or tasks.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.Tools;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.vo.ErrorVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.timesheet.dao.TimeSheetDataDAO;
import com.galnevia.process.timesheet.vo.ApprovalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Holds no connection of its own, since every method receives a DBManager; the two public lists
 * grow with each call and nothing here clears them, so reusing an instance keeps adding to earlier
 * results.
 */
public class ExcelTimeSheetDAO {
  public Date timSheetDate = null;
  /**
   * Filled only at the end of getExcelTimeSheet, with one WorkTime per distinct employee code in
   * the sheet, in HashMap iteration order.
   */
  public ArrayList worktimeList = new ArrayList();
  /**
   * Statement queue built by the write methods and also passed to saveApprovalInfo; order matters,
   * because detail deletes must come before header deletes and a header insert comes before its
   * day rows.
   */
  public ArrayList timesheet = new ArrayList();

  public ExcelTimeSheetDAO() {
  }

  /**
   * Reads the first sheet of f: row index 2 picks the template and period, and data starts at row
   * index 6. sDate is a weekday in Date.getDay numbering. dateList receives the period's start and
   * end text, and prjidList gets each distinct project id as text. maxDays is used only by the
   * monthly check. userID is the importing user's id as decimal text, used for access checks. Rows
   * are returned even when they raised errors, so callers must inspect err before writing
   * anything.
   */
  public ArrayList getExcelTimeSheet(DBManager dbm, File f,ArrayList err, String fileName, int sDate,
                                     ArrayList dateList, ArrayList prjidList, double maxDays, String userID) throws Exception {

    // Stays empty when the template label in row index 2 is not recognised.
    ArrayList ret = new ArrayList();
    Workbook book = null;
    try {
      Date from = null;
      Date to = null;
      int timesheetMode = 0;
      // jxl reads the legacy binary Excel format; the finally block closes the workbook on every
      // exit path.
      book = Workbook.getWorkbook(f);
      // 获得第一个工作表对象
      Sheet sheet = book.getSheet(0);
      // 得到行数
      int rows = sheet.getRows();
      //得到开始时间信息行的数组
      Cell[] cell_Date = sheet.getRow(2);
      // In the third sheet row, column 0 carries the label that names the template and column 3
      // holds the period's date.
      String dateTmp = cell_Date[3].getContents().trim();
      String taskTypeName=cell_Date[0].getContents().trim();
      // With no date, an error without a row number is recorded but reading goes on: timesheetMode
      // stays 0, so the weekly loop runs with from and to still null and nothing added to
      // dateList.
      if (dateTmp.equals("")) {
        //报工开始日期为空,报错
        ErrorVO exc = new ErrorVO();
        exc.info = taskTypeName + "不能为空";
        err.add(exc);
      } else if (taskTypeName.equals("周报工开始日期:")) {
        //周报工,记录开始日期和结束日期
        if (timesheetMode == 0) {
          //模版读取到周报工模版,存储开始日期,和结束日期
          Date firstDate = new Date();
          dateTmp = com.galnevia.web.utils.ExcelUtil.getDateText(cell_Date[3], "yyyy-MM-dd").trim();
          //Date中格式不正确,报错
          try {
            // Slashes become dashes and a midnight time is appended, so text in yyyy/MM/dd form
            // parses the same as yyyy-MM-dd.
            firstDate = DateUtil.convertStringToDate(dateTmp.replaceAll("/", "-") + " 00:00:00");
          }
          catch (Exception e) {
            // On a parse failure firstDate keeps its initial value, the current moment, so the
            // weekday check and the from/to range below are still computed, from today.
            ErrorVO exc = new ErrorVO();
            exc.rowNumber = "3";
            exc.info = "周报工开始日期格式不正确";
            err.add(exc);
          }
          // Date.getDay numbers Sunday 0 through Saturday 6, and sDate must use the same scale;
          // for example, sDate 1 requires the sheet's week to start on a Monday. A mismatch is
          // only reported, and from and to are still set.
          if (firstDate.getDay() != sDate) {
            //开始日期与数据库配置不相符,报错
            ErrorVO exc = new ErrorVO();
            exc.rowNumber = "3";
            exc.info = "周开始日期于系统配置的周开始日期不符";
            err.add(exc);
          }
          from = firstDate;
          //得到结束日期
          to = DateUtil.addDays(firstDate, 6);
          // dateList receives exactly two strings, start then end, so callers read them by
          // position.
          dateList.add(DateUtil.convertDateToString(from).toString());
          dateList.add(DateUtil.convertDateToString(to).toString());
        }
      } else if (taskTypeName.equals("月报工时段:")) {
        //月报工,逻辑与周报工一样.
        timesheetMode = 1;
        Date firstDate = new Date();
        dateTmp = com.galnevia.web.utils.ExcelUtil.getDateText(cell_Date[3], "yyyy-MM").trim();
        //Date中格式不正确,报错
        try {
          // The month text gets "-01" appended, so the period starts on the first day of the
          // month.
          firstDate = DateUtil.convertStringToDate(dateTmp.replaceAll("/", "-") + "-01 00:00:00");
        }
        catch (Exception e) {
          ErrorVO exc = new ErrorVO();
          exc.rowNumber = "3";
          exc.info = "月报工时段格式不正确";
          err.add(exc);
        }
        from = firstDate;
        // One month later minus one day gives the month's last day: the first of a 30-day month
        // moves to the first of the next month, then back to day 30.
        to = DateUtil.addDays(DateUtil.addMonths(firstDate, 1), -1);
        dateList.add(DateUtil.convertDateToString(from));
        dateList.add(DateUtil.convertDateToString(to));
      } else {
        //模版不正确,报错
        ErrorVO exc = new ErrorVO();
        exc.info = "模版不正确,请重新选择模版";
        err.add(exc);
        // Returns before any data row is read; the finally block still closes the workbook.
        return ret;

      }
      //用于存放用户名和周报工.
      HashMap htWorkTime = new HashMap();
      //读取每行
      if (timesheetMode == 0) { //周报工
          // The TK_TASKTYPE dictionary lists ParaInfo entries whose name is matched against column
          // 10 and whose value becomes taskType.
          DictionaryPara dp = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
          List lisTaskType = dp.getValue("TK_TASKTYPE");
          // Keys of rows already read in this call, used by the duplicate check below.
          Set taskCheckList = new HashSet();
          // Data starts at row index 6; rowNumber is i + 1, so errors use the 1-based row numbers
          // shown in the spreadsheet.
          for (int i = 6; i < rows; i++) {
              // Every column of the sheet is fetched with getCell, so the fixed indices below
              // resolve even when a row ends in blank cells; Sheet.getRow would return only the
              // populated ones.
              Cell[] cellTmp = new Cell[sheet.getColumns()];
              for (int c = 0; c < cellTmp.length; c++) cellTmp[c] = sheet.getCell(c, i);
              // The label in column 11 marks the summary row under the data, and reading stops
              // there.
              String sumHour = cellTmp[11].getContents().trim();
              //读取到汇总工时时,认为表已经输入结束
              if (sumHour.equals("汇总工时")) {
                  i = rows;
                  break;
              }
              MyTaskTimesheetVO tempVO = new MyTaskTimesheetVO();
              // -1 means no activity type; it is replaced only when a dictionary entry matches
              // below.
              tempVO.taskType = -1;
              tempVO.rowNumber = String.valueOf(i + 1);
              //读取单元格内容
              //员工编号
              tempVO.employeecode = cellTmp[0].getContents().trim();
              //项目名称
              tempVO.projectname = cellTmp[3].getContents().trim();
              // Blank defaults keep these fields non-null for addError2List when the
              // required-field check stops the loop before they are read.
              tempVO.username = "";
              //项目编号
              tempVO.projectcode = "";
              //任务编号
              tempVO.taskcode = "";
              //任务名称
              tempVO.taskname = "";

              //员工编号,用户名称,项目名称都为空的行跳过
              if ((cellTmp[0].getContents().trim() == null || cellTmp[0].getContents().trim().equals(""))
                      && (cellTmp[1].getContents().trim() == null || cellTmp[1].getContents().trim().equals(""))
                      && (cellTmp[3].getContents().trim() == null || cellTmp[3].getContents().trim().equals(""))) {
                  // A row with no employee code, no user name and no project name is skipped
                  // without an error.
                  continue;
              }
              // At least one of the three columns is filled here, but the employee code or the
              // project name is missing.
              if (cellTmp[0].getContents().trim() == null || cellTmp[0].getContents().trim().equals("")
                      || cellTmp[3].getContents().trim() == null || cellTmp[3].getContents().trim().equals("")) {
                  //员工编号不能为空
                  //项目名称不能为空
                  addError2List(err, tempVO, "有必输项为空");

                  // break, not continue: after this error no later row is read, validated or
                  // returned.
                  break;
              }
              //用户名称
              tempVO.username = cellTmp[1].getContents().trim();
              //项目编号
              tempVO.projectcode = cellTmp[2].getContents().trim();
              //任务编号
              tempVO.taskcode = cellTmp[4].getContents().trim();
              //任务名称
              tempVO.taskname = cellTmp[5].getContents().trim();
              // Task code and task name are joined without a separator, so employee E1, project
              // P1, task code T and name Design give the key "E1_P1_TDesign".
              String checkKey = tempVO.employeecode + "_" + tempVO.projectcode + "_" + tempVO.taskcode+tempVO.taskname;
              // A repeated key is reported, but the row is still validated and returned like any
              // other.
              if(taskCheckList.contains(checkKey)){
                addError2List(err, tempVO, "存在重复报工");
              }
              else
                taskCheckList.add(checkKey);

              //验证员工编号和用户名称是否正确
              int userid = getUserID(dbm, tempVO.employeecode, tempVO.username);
              //员工编号或员工名字填写错误,报错
              if (userid == 0) {
                  //员工编号，员工名称填写错误
                  addError2List(err, tempVO, "用户不存在或者编号和名字不一致");

              }
              // userid stays 0 when code and name match no non-deleted user, and the later queries
              // run with that 0.
              tempVO.userid = userid;

              //如果为项目编号为空,说明为公共活动,不为空,说明为项目
              if (tempVO.projectcode.equals("")) {
                  // An empty project code means column 3 names a public activity, looked up by
                  // name among type 0, isopitem 2 records.
                  tempVO.projectid = getActyivityID(dbm, tempVO.projectname);
                  //公共活动taskid
                  tempVO.taskid = dbm.executeQueryInt("select taskid from tk_baseinfo where delflag=0 and taskname='" + sqlText(tempVO.taskname) + "'");
                  // isopitem 2 marks the row on the VO as a public activity.
                  tempVO.isopitem = 2;
                  if (tempVO.taskid == 0) {
                      //公共活动填写错误
                      addError2List(err, tempVO, "公共活动(" + tempVO.projectname + "-" + tempVO.taskname + ")不存在，请核对");

                  }
              } else {
                  // For a project row, projectid comes from the project code; 0 means no such
                  // project, and that is reported further down.
                  tempVO.projectid = getProjectID(dbm, tempVO.projectcode);
              }
              //返回输入的阶段
              tempVO.taskPhase = getPhaseID(dbm, cellTmp[9].getContents().trim(), tempVO.projectid);
              // The phase column is optional; only a filled phase name that does not resolve
              // within the project raises an error.
              if (!cellTmp[9].getContents().trim().equals("")) {
                  if (tempVO.taskPhase <= 0) {
                      //输入阶段不存在
                      addError2List(err, tempVO, "输入阶段不存在，请核对");
                  }
              }

              //获取这个项目的报工方式是针对整个项目报工还是针对任务报工
              if (tempVO.projectid != 0) {
                  // timesheetmode and effortmode choose the task checks below; when projectid is 0
                  // they keep their MyTaskTimesheetVO defaults.
                  tempVO.timesheetmode = getProjectTimesheetmode(dbm, tempVO.projectid);
                  tempVO.effortmode = getProjectEffortmode(dbm, tempVO.projectid);
              }
              //得到taskid
              if (tempVO.taskid == 0) {
                  // Skipped when the public-activity lookup already found a task; otherwise
                  // project, WBS code and name must all match.
                  tempVO.taskid = getTaskID(dbm, tempVO.projectid, tempVO.taskcode, tempVO.taskname);
              }
              //taskType
              for (int cc = 0; cc < lisTaskType.size(); cc++) {
                  // Every entry is compared, so if two entries share a name the later one's value
                  // wins; the value must parse as an int.
                  ParaInfo pa = (ParaInfo) lisTaskType.get(cc);
                  if (pa.name.equals(cellTmp[10].getContents().trim())) {
                      tempVO.taskType = Integer.parseInt(pa.value);
                  }
              }
              //输入活动分类不存在
              if (!cellTmp[10].getContents().trim().equals("")) {
                  // A filled type column that matched nothing leaves taskType at -1 and is
                  // reported.
                  if (tempVO.taskType <= 0) {

                      addError2List(err, tempVO, "输入活动分类不存在，请核对");
                  }
              }

              //判断是否含有当前项目
              if (prjidList != null) {
                  // Ids are kept as text without duplicates; an unresolved project adds "0".
                  if (!prjidList.contains(String.valueOf(tempVO.projectid))) {
                      prjidList.add(String.valueOf(tempVO.projectid));
                  }
              } else {
                  prjidList.add(String.valueOf(tempVO.projectid));

              }
              //下面是各项校验
              if (tempVO.employeecode.equals("")) {
                  //员工编号不能为空
                  addError2List(err, tempVO, "员工编号不能为空");

              }
              // Employee code and user name are both required to be non-empty.
              if (tempVO.username.equals("")) {
                  //员工名称不能为空
                  addError2List(err, tempVO, "员工名称不能为空");

              }
              if (tempVO.taskname.equals("")) {
                  //任务名称不能为空
                  addError2List(err, tempVO, "任务名称不能为空");

              }

              // Existence is checked again here so that the message tells a missing public
              // activity apart from a missing project.
              if (tempVO.projectcode.equals("")) {
                  //判断公共活动的正确性
                  if (getActyivityID(dbm, tempVO.projectname) == 0) {
                      ErrorVO excTmp = new ErrorVO();
                      addError2List(err, tempVO, "如果为项目,则项目编号不能为空.如果为公共活动,则公共活动不存在");

                  } else {
                      // For a public activity with a known user, the importing user's department
                      // scope from AccessChecker must contain the department the target user is
                      // attached to.
                      if(userid!=0){
                        AccessChecker pAccess = AccessChecker.getInstance();
                        pAccess.setDBM(dbm);

                        // userID must be decimal text: Integer.parseInt throws otherwise, and the
                        // whole import fails.
                        List attdecompany = pAccess.getAllCol(dbm,
                          Integer.parseInt(userID), "department", false);
                        int departmentid = 0;
                        departmentid = dbm.executeQueryInt("select ATTACHDEPARTMENTID from org_userinfo where userid="+userid);
                        // List.contains compares with equals, so the scope list must hold Integer
                        // values for a match.
                        if(!attdecompany.contains(new Integer(departmentid))){
                          addError2List(err, tempVO, "没有权限导入该用户报工到公共活动信息");
                        }
                       }
                    }
              } else {
                  //项目编号
                  if (getProjectID(dbm, tempVO.projectcode) == 0) {
                      //该项目不存在
                      addError2List(err, tempVO, "该项目不存在");

                  }
              }
              //判断不同项目类型的权限
              if(getProjectID(dbm, tempVO.projectcode)!=0){
                // Runs only when the row's project code resolves to a project. Types 1, 3 and 4
                // each check their own right code; any other type gets no check here.
                int type = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+tempVO.projectid);
                AccessChecker pAccess = AccessChecker.getInstance();
                pAccess.setDBM(dbm);
                if(type==1){
                   //普通项目
                   String strUserCol = "-1";
                   ArrayList rightID = new ArrayList();
                   rightID.add("40901");
                   // getAccessLevel returns a map keyed by the requested right code, and any level
                   // other than the text "2" refuses the row; a missing key would throw on
                   // toString.
                   if(!pAccess.getAccessLevel(Integer.parseInt(userID),rightID,String.valueOf(tempVO.projectid),"80101").get("40901").toString().equals("2")){
                     addError2List(err, tempVO, "没有权限向该项目导入报工数据");
                   }
                }
                else if(type==3){
                   //子项目;
                   String strUserCol = "-1";
                   ArrayList rightID = new ArrayList();
                   rightID.add("90901");
                   // Same rule as the type 1 branch, with its own right code and the same scope
                   // code.
                   if(!pAccess.getAccessLevel(Integer.parseInt(userID),rightID,String.valueOf(tempVO.projectid),"80101").get("90901").toString().equals("2")){
                     addError2List(err, tempVO, "没有权限向子项目导入报工数据");
                   }

                }
                else if(type==4){
                   //日常运作
                   String strUserCol = "-1";
                   ArrayList rightID = new ArrayList();
                   rightID.add("100901");
                   // Same rule again, but with a scope code different from the other two branches.
                   if(!pAccess.getAccessLevel(Integer.parseInt(userID),rightID,String.valueOf(tempVO.projectid),"80105").get("100901").toString().equals("2")){
                     addError2List(err, tempVO, "没有权限向该日常运作导入报工数据");
                   }

                }

              }

              //判断任务的正确性
              //报工方式
              if (tempVO.timesheetmode == 2) {
                  //报工到任务,任务编号必须填写,且任务必须存在
                  if (tempVO.taskcode.equals("")) {
                      // Mode 2 books hours against a task, so a row without a task code is
                      // rejected.
                      addError2List(err, tempVO, "任务编号不能为空");

                  } else {
                      // The task must exist and must not be a summary task (one with non-deleted
                      // children); when effortmode is 2 it must also be assigned to the user with
                      // an approved assignment.
                      if (getTaskID(dbm, tempVO.projectid, tempVO.taskcode, tempVO.taskname) == 0) {
                          addError2List(err, tempVO, "该项目中无此任务");

                      } else if (!whetherBrief(dbm, tempVO.projectid, tempVO.taskcode)) {
                          //判断是否为摘要任务
                          if (tempVO.effortmode == 2) {
                              //为项目的人力投入方式
                              //判断任务是否已分配给该用户
                              if (getAssignmentID(dbm, tempVO.projectid, tempVO.userid, tempVO.taskid) != tempVO.taskid) {
                                  // getAssignmentID returns the task id itself when an approved
                                  // assignment exists and 0 otherwise, so a mismatch with the
                                  // row's taskid means there is no assignment.
                                  addError2List(err, tempVO, "该用户没有分配到该任务无法报工");

                              }
                          }
                      } else {
                          addError2List(err, tempVO, "该任务为摘要任务不能报工");

                      }
                  } //end if
              } //end if(timesheetmode==2)
              else if (tempVO.timesheetmode == 4) { //按工时报工同时计算人力的情况的处理方式
                  if (tempVO.taskcode.equals("")) {
                    // Mode 4 accepts a blank task code: the task is found by name within the
                    // project, and if none is found taskid stays 0; insertTimeSheet creates a task
                    // for such rows.
                    tempVO.taskid = getActivityTaskID(dbm,tempVO.projectid,tempVO.taskname);
                  }
                  else{
                    if (getTaskID(dbm, tempVO.projectid, tempVO.taskcode, tempVO.taskname) == 0) {
                        addError2List(err, tempVO, "该项目中无此任务");

                    } else if (!whetherBrief(dbm, tempVO.projectid, tempVO.taskcode)) {
                        //判断是否为摘要任务
                        if (tempVO.effortmode == 2) {
                            //为项目的人力投入方式
                            //判断任务是否已分配给该用户
                            if (getAssignmentID(dbm, tempVO.projectid, tempVO.userid, tempVO.taskid) != tempVO.taskid) {
                                addError2List(err, tempVO, "该用户没有分配到该任务无法报工");

                            }
                        }
                    } else {
                        addError2List(err, tempVO, "该任务为摘要任务不能报工");

                    }
                  }
              }
              //不按照工时报工
              else {
                  //活动分组时的taskcode为空, 顺便把taskid存起来,存在返回taskid,不存在返回0
                  if (tempVO.projectcode.equals("")) {
                    // In other modes only public-activity rows resolve their task here, by name;
                    // project rows keep the taskid from getTaskID, and for mode 1 insertTimeSheet
                    // creates a new task.
                    if (getActivityTaskID(dbm, tempVO.projectid, tempVO.taskname) == 0) {
                      addError2List(err, tempVO, "该活动分组中无此活动");

                    } else {
                      tempVO.taskid = getActivityTaskID(dbm, tempVO.projectid, tempVO.taskname);
                    }
                  }
              }
              //自定义
              //自定义列表起始列号
              int udCol_Start = 12;
              //自定义部分的列数目
              int udCol_Count = 10;
              // Up to ten user-defined classification columns, 12 through 21, map to the
              // dictionary keys WORKTIME_USERDEFINE01 through WORKTIME_USERDEFINE10.
              String udKey = "WORKTIME_USERDEFINE";
              MyworkDAO mdao = new MyworkDAO(dbm);
              // The list of enabled user-defined fields is read once per row; a column is handled
              // only if its two-digit suffix occurs as a substring of the list's printed form.
              List udList = mdao.getWorktimeUserdefines();
              Map udMap = new HashMap();
              // udMap is rebuilt for each row and keyed by the full field name, which is also the
              // wk_Timesheet column the write methods set.
              for (int j = udCol_Start; j < udCol_Start + udCol_Count; j++) {
                int up = j - udCol_Start + 1;
                // The 1-based position is padded to two digits: column 12 gives "01" and column 21
                // gives "10".
                String udUp = (up >= 10) ? Integer.toString(up) : "0" + Integer.toString(
                  up);
                String udKeyTmp = null;
                if (udList.toString().indexOf(udUp) >= 0) {
                  if (cellTmp[j].getContents().trim() != null &&
                      !cellTmp[j].getContents().trim().equals("")) {
                    String name = cellTmp[j].getContents();
                    udKeyTmp = udKey + udUp;
                    List udValue = dp.getValue(udKeyTmp);
                    String value = null;
                    for (int cc = 0; cc < udValue.size(); cc++) {
                      ParaInfo pa = (ParaInfo) udValue.get(cc);
                      if (pa.name.equals(name)) {
                        value = pa.value;
                      }
                    }
                    if (value != null) {
                      // Only recognised names are kept, each stored as its dictionary value rather
                      // than the cell text.
                      udMap.put(udKeyTmp, value);
                    } else {
                      // The error quotes the column header from row index 4 together with the
                      // unmatched cell text.
                      addError2List(err, tempVO,
                                    "分类字段[" + sheet.getCell(j, 4).getContents() + "]中无此定义[" + name + "]");

                    }
                  }
                }
              }
              // insertTimeSheet and updateTimeSheet turn this map into extra column=value pairs.
              tempVO.worktimeUserdefine=udMap;
              //manhour
              //每天的周报工列,每天占两列
              int dayManHour = 10 + udCol_Count;
              //每天周加班工时列
              int dayManOverTime = 11 + udCol_Count;
              //总共的周报工工时
              double allNorMalTime = 0;
              //总共的周加班工时
              double allOverTime = 0;
              //用来存放每天的工时
              ArrayList listWork = new ArrayList();
              // Day columns follow the ten user-defined ones, two per day. Each step adds 2 before
              // reading, so day 1 reads normal hours from column 22 and overtime from 23, and day
              // 7 reads columns 34 and 35.
              for (int j = 1; j < 8; j++) {
                  dayManHour += 2;
                  dayManOverTime += 2;
                  double fNorMal = 0;
                  // An empty cell counts as 0. Non-numeric text makes Double.parseDouble throw,
                  // which ends the whole import with an exception instead of a row error.
                  if (cellTmp[dayManHour].getContents().trim() != null && !cellTmp[dayManHour].getContents().trim().equals("")) { //如果有,相加就完了
                      //标准报工工时
                      fNorMal = Double.parseDouble(cellTmp[dayManHour].getContents().trim());
                      allNorMalTime = allNorMalTime + fNorMal;
                  }
                  //标准加班工时
                  double fOver = 0;
                  if (cellTmp[dayManOverTime].getContents().trim() != null && !cellTmp[dayManOverTime].getContents().trim().equals("")) { //如果有,相加就完了
                      //加班报工工时
                      fOver = Double.parseDouble(cellTmp[dayManOverTime].getContents().trim());
                      allOverTime = allOverTime + fOver;
                  }
                  //每天的工时
                  HashMap htTmp = new HashMap();
                  // One map per day with the keys manhour and manovertime; the employee totals
                  // below add these by position.
                  htTmp.put("manhour", new Double(fNorMal));
                  htTmp.put("manovertime", new Double(fOver));
                  //这只是一行的一天
                  listWork.add(htTmp);
                  // Days are indexed 1 to 7 on the VO; insertTimeSheet and updateTimeSheet read
                  // them back with the same indices.
                  tempVO.addTimeSheet(j, fNorMal, fOver, -1, "");
              } //j
              //判断,正常工时,加班工时,都为空
              if (allNorMalTime + allOverTime == 0) {
                  //报工工时不能为空
                  addError2List(err, tempVO, "报工工时不能为空");

              }
              //判断员工是否分配到本项目,公共活动不判断
              if (getUserID(dbm, tempVO.projectid, tempVO.employeecode, tempVO.username) == 0) {
                  //不是公共活动
                  if (!tempVO.projectcode.equals("")) {
                      //员工编号或员工姓名填写错误或没有分配到本项目
                      addError2List(err, tempVO, "员工编号或员工姓名填写错误或没有分配到本项目");

                  }
              }

              //更新htTime,同时存入到这一天的ArrayList。
              WorkTime htTime = (WorkTime) htWorkTime.get(tempVO.employeecode);
              // The first row of an employee seeds the totals, and later rows add to them day by
              // day. For example, 8 normal hours on day 1 in one project and 2 in another give day
              // 1 a total of 10, and both rows add to normalAll.
              if (htTime == null) {
                  WorkTime worktime = new WorkTime();
                  worktime.employeecode = tempVO.employeecode;
                  worktime.userName = tempVO.username;
                  worktime.normalAll = allNorMalTime;
                  worktime.overtimeAll = allOverTime;
                  // A shallow copy; the day maps are created fresh for each row, so nothing else
                  // holds them.
                  worktime.list = (ArrayList) listWork.clone();
                  htWorkTime.put(tempVO.employeecode, worktime);
              } else {
                  // The loop below reads the stored list by the same positions as listWork, which
                  // in weekly mode holds seven entries on both sides.
                  htTime.normalAll = htTime.normalAll + allNorMalTime;
                  htTime.overtimeAll = htTime.overtimeAll + allOverTime;
                  ArrayList listNew = new ArrayList();
                  for (int j = 0; j < listWork.size(); j++) {
                      HashMap ht = (HashMap) listWork.get(j);
                      double dNorTime = ((Double) ht.get("manhour")).
                          doubleValue();
                      double dOverTime = ((Double) ht.get("manovertime")).
                          doubleValue();
                      HashMap htNow = (HashMap) htTime.list.get(j);
                      double dNorTimeNow = ( (Double) htNow.get("manhour")).
                          doubleValue();
                      double dOverTimeNow = ( (Double) htNow.get("manovertime")).
                          doubleValue();
                      dNorTime += dNorTimeNow;
                      dOverTime += dOverTimeNow;
                      HashMap BSht = new HashMap();
                      BSht.put("manhour", new Double(dNorTime));
                      BSht.put("manovertime", new Double(dOverTime));
                      listNew.add(BSht);
                  }
                  htTime.list = (ArrayList) listNew.clone();
                  htWorkTime.put(tempVO.employeecode, htTime);
              }

              //任务百分比
              double PercentTmp = 0;
              // Column 6 is the completion percent and column 7 the expected remaining effort;
              // blank means 0, and non-numeric text throws.
              if (cellTmp[6].getContents().trim() != null && !cellTmp[6].getContents().trim().equals("")) {
                  PercentTmp = Double.parseDouble(cellTmp[6].getContents().trim());
              }
              tempVO.percent = PercentTmp;

              //预计剩余人力
              double reTime = 0;
              if (cellTmp[7].getContents().trim() != null && !cellTmp[7].getContents().trim().equals("")) {
                  reTime = Double.parseDouble(cellTmp[7].getContents().trim());
              }
              tempVO.remainwork = reTime;
              //预计完成日
              Date endDate = null;
              if (cellTmp[8].getContents().trim() != null && !cellTmp[8].getContents().trim().equals("")) {
                  // Only a true date cell gives a forecast finish; text that merely looks like a
                  // date leaves it null.
                  if(cellTmp[8].getType()==CellType.DATE){
                    DateCell dc=(DateCell)cellTmp[8];
                    endDate=dc.getDate();
                  }
              }
              tempVO.forecastfinish = endDate;
              // The remark sits in column 39, past the seven day pairs in columns 22 to 35.
              tempVO.remark = cellTmp[29+udCol_Count].getContents().trim();
              // Added whatever errors the row raised.
              ret.add(tempVO);
          }
      } //end if (timesheetMode == 0) { //周报工
      else {
          // The monthly reader fills ret and htWorkTime the same way, using the from and to taken
          // from row index 2.
          timesheetByMonth(dbm, err, prjidList, maxDays, ret, from, to, sheet, rows, htWorkTime);

      }

      // Closing here and setting book to null stops the finally block from closing it a second
      // time.
      book.close();
      book = null;
      // The employee totals are copied into worktimeList only after every row has been read.
      Iterator it = htWorkTime.keySet().iterator();
      //收集每个员工的工时
      while (it.hasNext()) {
          String key = (String) it.next();
          WorkTime htT = (WorkTime) htWorkTime.get(key);
          worktimeList.add(htT);
      }
      return ret;
    }
    catch (Exception e) {
      // Any failure, including a bad number in a cell, reaches the caller as a plain Exception
      // that carries only the message.
      throw new Exception(e.getMessage());
    }
    finally {
      if (book != null) {
        book.close();
      }
    }

  }

  /**
   * Doubles each single quote so the text can sit inside a single-quoted SQL literal; for example,
   * it's becomes it''s. A null input returns null, which string concatenation writes as null
   * inside the quotes.
   */
  private static String sqlText(String value) {
    return value == null ? null : value.replaceAll("'", "''");
  }

  /**
   * Copies the row's identifying fields into the error so the caller can show which line and task
   * failed.
   */
  private void addError2List(ArrayList err, MyTaskTimesheetVO vo, String info) {
    ErrorVO exc = new ErrorVO();
    exc.rowNumber = vo.rowNumber;
    exc.employeecode = vo.employeecode;
    exc.projectName = vo.projectname;
    exc.userName = vo.username;
    exc.taskCode = vo.taskcode;
    exc.taskName = vo.taskname;
    exc.info = info;
    err.add(exc);
  }

  /*
   * 按月报工
   */
  private void timesheetByMonth(DBManager dbm, ArrayList err, ArrayList prjidList,
                                double maxDays,
                                ArrayList ret, Date from, Date to, Sheet sheet,
                                int rows,
                                HashMap htWorkTime) throws Exception {
    // Monthly layout: columns 0 to 4 hold employee code, user name, project code, project name and
    // task name, and columns 5 and 6 hold the month's normal and overtime days. Unlike the weekly
    // reader, a row missing its employee code or project name is skipped without an error, and
    // reading continues.
    for (int i = 6; i < rows; i++) {
      Cell[] cellTmp = new Cell[sheet.getColumns()];
      for (int c = 0; c < cellTmp.length; c++) cellTmp[c] = sheet.getCell(c, i);
      // The summary-row label is looked for in column 4 here, not in column 11 as in the weekly
      // sheet.
      if (cellTmp[4].getContents().trim().equals("汇总工时")) {
        i = rows;
        break;
      }
      if (cellTmp[0].getContents().trim() == null ||
          cellTmp[0].getContents().trim().equals("")
          || cellTmp[3].getContents().trim() == null ||
          cellTmp[3].getContents().trim().equals("")
          ) {
        continue;
      }
      MyTaskTimesheetVO tempVO = new MyTaskTimesheetVO();
      tempVO.rowNumber = String.valueOf(i + 1);
      //员工编号
      tempVO.employeecode = cellTmp[0].getContents().trim();
      //用户名称
      tempVO.username = cellTmp[1].getContents().trim();
      //项目编号
      tempVO.projectcode = cellTmp[2].getContents().trim();
      //项目名称
      tempVO.projectname = cellTmp[3].getContents().trim();
      //任务名称
      tempVO.taskname = cellTmp[4].getContents().trim();
      //任务编号(按月模板无此列)
      tempVO.taskcode = "";
      // A failed user lookup leaves userid at 0 without an error here; only the project membership
      // check further down can report it.
      tempVO.userid = getUserID(dbm, tempVO.employeecode, tempVO.username);
      //如果为项目编号为空,说明为公共活动,不为空,说明为项目
      if (tempVO.projectcode.equals("")) {
        tempVO.projectid = getActyivityID(dbm, tempVO.projectname);
      }
      else {
        tempVO.projectid = getProjectID(dbm, tempVO.projectcode);
      }
      //判断是否含有当前项目
      if (prjidList != null) {
        if (!prjidList.contains(String.valueOf(tempVO.projectid))) {
          prjidList.add(String.valueOf(tempVO.projectid));
        }
      }
      else {
        prjidList.add(String.valueOf(tempVO.projectid));

      }

      // For an unresolved project, timesheetmode keeps its default value.
      if (tempVO.projectid != 0) {
        tempVO.timesheetmode = getProjectTimesheetmode(dbm, tempVO.projectid);
      }
      // Booking against tasks needs a task code, and this layout sets it to blank, so rows of mode
      // 2 projects are refused.
      if (tempVO.timesheetmode == 2) {
        addError2List(err, tempVO, "该项目报工方式为报工到任务,不能按月批量离线报工");

      }
      //员工编号不能为空
      if (tempVO.employeecode.equals("")) {
        addError2List(err, tempVO, "员工编号不能为空");

      }
      //员工名称不能为空
      if (tempVO.username.equals("")) {
        addError2List(err, tempVO, "员工名称不能为空");

      }
      //任务名称不能为空
      if (tempVO.taskname.equals("")) {
        addError2List(err, tempVO, "任务名称不能为空");

      }
      //活动
      else if (tempVO.projectcode.equals("")) {
        //得到taskid
        if (getActivityTaskID(dbm, tempVO.projectid, tempVO.taskname) == 0) {
          // The activity task is looked up twice: once for this check and once to store it.
          addError2List(err, tempVO, "活动不存在");

        }
        else {
          tempVO.taskid = getActivityTaskID(dbm, tempVO.projectid, tempVO.taskname);
        }
      }
      //判断公共活动的正确性
      if (tempVO.projectcode.equals("")) {
        if (getActyivityID(dbm, tempVO.projectname) == 0) {
          ErrorVO excTmp = new ErrorVO();
          addError2List(err, tempVO, "如果为项目,则项目编号不能为空.如果为公共活动,则公共活动不存在");

        }
      }
      else {
        //项目编号
        if (getProjectID(dbm, tempVO.projectcode) == 0) {
          addError2List(err, tempVO, "该项目不存在");

        }
      }

      //manhour
      //月报工工时所在列
      int dayManHour = 5;
      //月加班工时所在列
      int dayManOverTime = 6;
      //总共的报工工时
      double allNorMalTime = 0;
      //总共的加班工时
      double allOverTime = 0;
      //用来存放工时
      ArrayList listWork = new ArrayList();
      // A single pass with j = 1 stores the whole month in slot 1, which insertTimeSheet reads
      // back with getNormalTime(1) and getOverTime(1).
      for (int j = 1; j < 2; j++) {
        double fNorMal = 0;
        if (cellTmp[dayManHour].getContents().trim() != null && !cellTmp[dayManHour].getContents().trim().equals("")) { //如果有,相加就完了
          //标准报工工时
          fNorMal = Double.parseDouble(cellTmp[dayManHour].getContents().trim());
          allNorMalTime = allNorMalTime + fNorMal;
        }
        //标准加班工时
        double fOver = 0;
        if (cellTmp[dayManOverTime].getContents().trim() != null && !cellTmp[dayManOverTime].getContents().trim().equals("")) { //如果有,相加就完了
          //加班报工工时
          fOver = Double.parseDouble(cellTmp[dayManOverTime].getContents().trim());
          allOverTime = allOverTime + fOver;
        }

        HashMap htTmp = new HashMap();
        htTmp.put("manhour", new Double(fNorMal));
        htTmp.put("manovertime", new Double(fOver));
        listWork.add(htTmp);
        tempVO.addTimeSheet(j, fNorMal, fOver, -1, "");
      } //j
      //判断,正常工时,加班工时,都为空
      if (allNorMalTime + allOverTime == 0) {
        //报工工时不能为空
        addError2List(err, tempVO, "报工工时不能为空");

      }

      //超出最大工作天数
      if (allNorMalTime > maxDays) {
        // Only normal days are compared with maxDays. With maxDays 22, a row of 23 normal days is
        // rejected, while 20 normal plus 5 overtime passes this check.
        addError2List(err, tempVO, "报工天数大于系统配置的每月正常工作天数.");

      }
      // The next check adds overtime to the day count that Tools.getCountDay gives for the month.
      // With a count of 30, 20 normal plus 12 overtime makes 32 and is rejected.
      long iSum = new Tools().getCountDay(from, to);
      if ((allNorMalTime + allOverTime) > iSum) {
        addError2List(err, tempVO, "有效工作天数加上加班天数大于本月天数.");

      }
      //更新htTime,同时存入到这一天的ArrayList。
      WorkTime htTime = (WorkTime) htWorkTime.get(tempVO.employeecode);
      // Membership is checked only for an employee's first row, and a totals entry is created only
      // when the check passes. Public-activity projects match no row in the membership query,
      // which requires isopitem 0 or 1, so their rows raise no error and create no totals, and
      // that employee's next row is checked again.
      if (htTime == null) {
        if (getUserID(dbm, tempVO.projectid, tempVO.employeecode, tempVO.username) == 0) {
          //不是公共活动
          if (!tempVO.projectcode.equals("")) {
            //员工编号或员工姓名填写错误或没有分配到本项目
            addError2List(err, tempVO, "员工编号或员工姓名填写错误或没有分配到本项目");

          }
        }
        else {
          WorkTime worktime = new WorkTime();
          worktime.employeecode = tempVO.employeecode;
          worktime.userName = tempVO.username;
          worktime.normalAll = allNorMalTime;
          worktime.overtimeAll = allOverTime;
          worktime.list = (ArrayList) listWork.clone();
          htWorkTime.put(tempVO.employeecode, worktime);
        }
      }
      else {
        // Later rows of the same employee add to both totals, and the single slot is summed by
        // position.
        htTime.normalAll = htTime.normalAll + allNorMalTime;
        htTime.overtimeAll = htTime.overtimeAll + allOverTime;
        ArrayList listNew = new ArrayList();
        for (int j = 0; j < listWork.size(); j++) {
          HashMap ht = (HashMap) listWork.get(j);
          double dNorTime = ( (Double) ht.get("manhour")).doubleValue();
          double dOverTime = ( (Double) ht.get("manovertime")).doubleValue();
          HashMap htNow = (HashMap) htTime.list.get(j);
          double dNorTimeNow = ( (Double) htNow.get("manhour")).doubleValue();
          double dOverTimeNow = ( (Double) htNow.get("manovertime")).doubleValue();
          dNorTime += dNorTimeNow;
          dOverTime += dOverTimeNow;
          HashMap BSht = new HashMap();
          BSht.put("manhour", new Double(dNorTime));
          BSht.put("manovertime", new Double(dOverTime));
          listNew.add(BSht);
        }
        htTime.list = (ArrayList) listNew.clone();
        htWorkTime.put(tempVO.employeecode, htTime);
      }
      // Every row that was not skipped is returned, whether or not it raised errors.
      ret.add(tempVO);
    }
  }

  /**
   * Exact match on the project code; callers treat 0 as no such project.
   */
  public long getProjectID(DBManager dbm, String projectCode) throws Exception {
    long projectid = 0;
    try {
      String sql = "SELECT projectid FROM pj_baseinfo WHERE projectcode = '" +
          sqlText(projectCode) + "'";
      return dbm.executeQueryLong(sql);
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  /*
   *是否为本项目的的人员..
   */
  public int getUserID(DBManager dbm, long projectID, String employeeCode,
                       String userName) throws Exception {
    // A user counts as a member when assigned to the project itself or, for a type 3 project, to
    // its parent project. Only projects with isopitem 0 or 1 qualify.
    int user = 0;
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select pa.userid from pj_assignment pa, pj_baseinfo pb, org_userinfo ou");
      sql.append(" where 1=1 and pa.userid = ou.userid and ( pb.projectid=pa.projectid or (pb.type=3 and pb.parentprojectid=pa.projectid))and (pb.isopitem=0 or pb.isopitem=1)");
      sql.append(" and pb.projectid=" + projectID);
      sql.append(" and ou.employeecode='" + sqlText(employeeCode) + "'");

      user = dbm.executeQueryInt(sql.toString());
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    //未分配到此项目时返回0
    return user;
  }

  /*
   * 查询此项目中有无此任务,返回taskid或者0
   */
  public long getTaskID(DBManager dbm, long projectID, String wbsCode,
                        String taskName) throws Exception {
    // Project id, WBS code and task name must all match exactly; 0 means no such task.
    long taskID = 0;
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select taskID from tk_baseinfo where projectID=");
      sql.append(projectID);
      sql.append(" and wbsCode='");
      sql.append(sqlText(wbsCode));
      sql.append("'").append(" and taskname = '").append(sqlText(taskName)).append("'");

      taskID = dbm.executeQueryLong(sql.toString());
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return taskID;
  }

  /*
   * 判断taskid 是否为摘要
   *
   */
  public boolean whetherBrief(DBManager dbm, long projectID, String wbsCode) throws
      Exception {
    // A task is a summary task when any non-deleted task in the project names it as parent; the
    // parent is found by its WBS code within the same project.
    boolean ret = false;
    try {
      StringBuffer sql = new StringBuffer();
      //查询以此任务为父任务的子任务
      sql.append("select taskid from tk_baseinfo where projectid=");
      sql.append(projectID);
      sql.append(" and parenttaskid=");
      sql.append("(select taskid from tk_baseinfo where projectid=");
      sql.append(projectID);
      sql.append(" and wbscode='");
      sql.append(sqlText(wbsCode));
      sql.append("') and delflag=0");

      // Any positive child id gives true; no child gives false.
      long longTaskCode = dbm.executeQueryLong(sql.toString());
      if (longTaskCode > 0) {
        ret = true;
      }
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return ret;
  }

  /*
   * 通过projectID和时段获取报工表信息
   */
  public ArrayList getTimeSheetInfo(DBManager dbm, long prjId, java.util.Date from,
                                    java.util.Date to) throws Exception {
    // Finds stored headers whose period equals from and to exactly, joined to the user and task
    // tables for the employee code and WBS code.
    DateUtil dt = new DateUtil();
    ArrayList listTimeSheet = new ArrayList();
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT org_userinfo.employeeCode,tk_baseinfo.wbscode,wk_Timesheet.* ");
      sql.append("FROM wk_Timesheet,org_userinfo,tk_baseinfo ");
      sql.append("WHERE wk_Timesheet.userid=org_userinfo.userid ");
      sql.append("and wk_Timesheet.projectid=tk_baseinfo.projectid ");
      sql.append("and wk_Timesheet.taskid=tk_baseinfo.taskid ");
      sql.append("and wk_Timesheet.projectid =").append(prjId);
      sql.append(" AND wk_Timesheet.timestartdate = ");
      sql.append(DateUtil.convertDate(from));
      sql.append(" AND wk_Timesheet.timeenddate = ");
      sql.append(DateUtil.convertDate(to));
      sql.append("");

      // Result rows are maps whose keys are read in upper case, so every lookup below upper-cases
      // the column name; a null column value would throw on toString.
      Vector v = dbm.executeQueryVector3(sql.toString());

      for (Iterator iter = v.iterator(); iter.hasNext(); ) {
        Hashtable ht = (Hashtable) iter.next();
        MyTaskTimesheetVO worktime = new MyTaskTimesheetVO();
        worktime.userid = Integer.parseInt(ht.get("userid".toUpperCase()).
                                           toString());
        worktime.employeecode = ht.get("employeecode".toUpperCase()).toString();
        worktime.username = ht.get("username".toUpperCase()).toString();
        worktime.projectid = Long.parseLong(ht.get("projectid".toUpperCase()).toString());
        worktime.taskid = Long.parseLong(ht.get("taskid".toUpperCase()).toString());
        worktime.taskcode = ht.get("wbscode".toUpperCase()).toString();
        worktime.timesheetid = Long.parseLong(ht.get("timesheetid".toUpperCase()).toString());
        listTimeSheet.add(worktime);
      }
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return listTimeSheet;
  }

  /**
   * Matches the given text against projectName among type 0, isopitem 2 records, which are the
   * public activities here.
   */
  public long getActyivityID(DBManager dbm, String projectCode) throws Exception {
    long projectid = 0;
    try {
      String sql = "SELECT projectid FROM pj_baseinfo WHERE  type=0 and isopitem=2 and projectName = '" +
          sqlText(projectCode) + "'";
      return dbm.executeQueryLong(sql);

    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }

  }

  /*
   * 用于判断index条中的项目的报工方式
   */
  public int getProjectTimesheetmode(DBManager dbm, long projectID) throws
      Exception {
    // The mode steers validation and writing: 2 requires an existing leaf task, 4 allows a task
    // name without a code, and 1 makes weekly inserts create a task. Monthly inserts create tasks
    // for any value other than 0.
    int timesheetMode = 0; //timesheetmode
    try {
      String sql = "SELECT timesheetmode FROM pj_baseinfo WHERE projectID = " +
          projectID;
      timesheetMode = dbm.executeQueryInt(sql);
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return timesheetMode;
  }

  /*
   * 用于判断index条中的项目的人力投入方式
   */
  public int getProjectEffortmode(DBManager dbm, long projectID) throws
      Exception {
    // Effort mode 2 adds the approved-assignment requirement to the weekly task checks.
    int effortmode = 0;
    try {
      String sql = "SELECT effortmode FROM pj_baseinfo WHERE projectID = " +
          projectID;
      effortmode = dbm.executeQueryInt(sql);
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return effortmode;
  }

  /**
   * 判断此项目中有无此阶段
   *
   * @param dbm
   * @param projectCode 阶段名称
   * @param projectID
   * @return
   * @throws Exception
   */
  public int getPhaseID(DBManager dbm, String projectCode, long projectID) throws
      Exception {

    // The phase is matched by name among the project's non-deleted phases; the parameter called
    // projectCode carries that phase name.
    int phaseID = 0;
    try {
      String sql = "SELECT phaseid FROM pj_phase WHERE delflag=0 and  phaseName = '" +
          sqlText(projectCode) + "' and projectid=" + projectID;
      return dbm.executeQueryInt(sql);
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 此用户ID对于此员工号和姓名是否相匹配
   *
   */
  public int getUserID(DBManager dbm, String employeeCode,
                       String userName) throws Exception {
    // Employee code and user name must both match the same non-deleted user; 0 means no match,
    // which also covers a mismatched pair.
    int user = 0;
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select userid from org_userinfo where delflag=0 and EmployeeCode='");
      sql.append(sqlText(employeeCode));
      sql.append("' and userName='");
      sql.append(sqlText(userName) + "'");

      user = dbm.executeQueryInt(sql.toString());
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    //如果无此用户，返回0
    return user;
  }

  /**
   * 判断任务是否已经分配并已经审批
   *
   * @param dbm
   * @param projectID
   * @param userID
   * @param taskID
   * @return
   * @throws Exception
   */
  public long getAssignmentID(DBManager dbm, long projectID, int userID,
                              long taskID) throws Exception {
    // Only assignments with approvalstatus 1 count; the result is the task id when such an
    // assignment exists.
    long taskid = 0;
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select taskid from tk_assignment where userid =" + userID +
                 " and taskid=" + taskID + " and approvalstatus=1 and projectid=" + projectID);
      taskid = dbm.executeQueryLong(sql.toString());
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return taskid;
  }

  public long getActivityTaskID(DBManager dbm, long projectID,
                                String taskName) throws
      Exception {
    // Matches by name only within the project, with no WBS code, as used for public activities and
    // for mode 4 rows without a task code.
    long taskID = 0;
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select taskID from tk_baseinfo where projectID=");
      sql.append(projectID);
      sql.append(" and taskname='");
      sql.append(sqlText(taskName));
      sql.append("'");

      taskID = dbm.executeQueryLong(sql.toString());
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    //如果无此任务名称，返回0
    return taskID;
  }

  public void delPorjectTimeSheet(DBManager dbm, ArrayList projectList,
                                  java.util.Date from, java.util.Date to, String delValue, String userId,
                                  int userAttr) throws Exception {
    // Only queues statements; nothing is executed here.
    try {
      DateUtil dt = new DateUtil();

      String proIdSql = "";
      // Ids are joined into a comma list, for example [12, 15] becomes "12,15"; a null or empty
      // list gives "0", which keeps the IN clause valid.
      if (projectList != null && projectList.size() > 0) {
        for (int ai = 0; ai < projectList.size(); ai++) {
          if (proIdSql.equals("")) {
            proIdSql = projectList.get(ai).toString();
          }
          else {
            proIdSql = proIdSql + "," + projectList.get(ai).toString();
          }
        }
      }
      else{
        proIdSql = "0";
      }
      StringBuffer sql = null;

      // delValue "0" deletes the exact period; any other value only zeroes the hours of
      // overlapping periods inside from..to.
      if (delValue.equals("0")) {
        String proList = getProjectIdList(dbm, proIdSql);
        sql = new StringBuffer();
        // Details are deleted first because their subquery finds headers in wk_timesheet; once the
        // headers were gone it would match nothing and the details would remain.
        sql.append("delete from wk_timesheetdetail ");
        sql.append("where timesheetid in (");
        sql.append("select timesheetid from wk_timesheet where projectID in (");
        sql.append(proIdSql+")");
        sql.append(" and timestartdate=");
        sql.append(DateUtil.convertDate(from));
        sql.append(" and timeenddate=");
        sql.append(DateUtil.convertDate(to));
        // With userAttr 2 the deletes are limited to userId, which is inserted as a comma list of
        // ids.
        if(userAttr == 2){
          sql.append(" and userid in (")
             .append(userId)
             .append(") ");
        }
        sql.append(")");
        timesheet.add(sql.toString());

        sql = new StringBuffer();
        sql.append("delete from wk_timesheet where projectID in (");
        sql.append(proIdSql+")");
        sql.append(" and timestartdate=");
        sql.append(DateUtil.convertDate(from));
        sql.append(" and timeenddate=");
        sql.append(DateUtil.convertDate(to));
        if(userAttr == 2){
          sql.append(" and userid in (").append(userId).append(") ");
        }
        timesheet.add(sql.toString());

        // Removes import-created tasks (timesheetflag 1, as written by insertTaskID) in mode 1 or
        // 4 projects once no header refers to them. It is queued after the header delete, so tasks
        // of the removed headers count as unreferenced.
        sql = new StringBuffer();
        sql.append("delete from tk_baseinfo tb where tb.projectid in (");
        sql.append(proList+")");
        sql.append(" and not exists(");
        sql.append("select wt.taskid from wk_timesheet wt where wt.projectID in (");
        sql.append(proList+")");
        sql.append(" and wt.taskid=tb.taskid");
        sql.append(")");
        sql.append(" and tb.timesheetflag=1");
        timesheet.add(sql.toString());
      }
      else{
        // The list is "-1" when no project is in mode 1 or 4, which keeps the IN clauses valid.
        String proList = getProjectIdList(dbm, proIdSql);
        sql = new StringBuffer();
        // Headers are kept and only day rows are zeroed, so periods that cross from or to keep
        // their hours outside the range.
        sql.append("update wk_timesheetdetail set manhour=0,manovertime=0 ");
        sql.append("where timesheetid in (");
        sql.append("select timesheetid from wk_timesheet where projectID in (");
        sql.append(proIdSql+")");
        // A header overlaps when it starts before from and ends on or after it, lies inside the
        // range, or starts before to and ends on or after it. A week that starts two days before
        // from is caught by the first test.
        sql.append(" and ((timestartdate<"+DateUtil.convertDate(from)+" and timeenddate>="+DateUtil.convertDate(from)+")");
        sql.append(" or (timestartdate>="+DateUtil.convertDate(from)+" and timeenddate<="+DateUtil.convertDate(to)+")");
        sql.append(" or (timestartdate<"+DateUtil.convertDate(to)+" and timeenddate>="+DateUtil.convertDate(to)+")");
        sql.append(")");
        // Only day rows dated from through to are zeroed; in that week, the two days before from
        // keep their hours.
        sql.append(" and timesheetdate>="+DateUtil.convertDate(from));
        sql.append(" and timesheetdate<="+DateUtil.convertDate(to));
        sql.append(")");
        timesheet.add(sql.toString());

        sql = new StringBuffer();
        // No header is deleted in this branch, so this only removes import-created tasks that were
        // already unreferenced.
        sql.append("delete from tk_baseinfo tk where tk.projectid in (");
        sql.append(proList+")");
        sql.append(" and not exists (");
        sql.append("select wk.taskid from wk_timesheet wk where wk.projectID in (");
        sql.append(proList+")");
        sql.append(" and wk.taskid=tk.taskid");
        sql.append(")");
        sql.append(" and tk.timesheetflag=1");
        timesheet.add(sql.toString());
      }
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 更新数据
   *
   * @param tasks
   * @throws Exception
   */
   public void updateTimeSheet(DBManager dbm, ArrayList tasks, int userId,
                               int taskstate, java.util.Date from, java.util.Date to,
                               int isRewrite) throws Exception {

    // For each VO, queues one header update, optional approval records and seven day-row updates;
    // each VO must already carry its timesheetid, projectid and taskid.
    try {
      for (int i = 0; i < tasks.size(); i++) {

        MyTaskTimesheetVO worktime = (MyTaskTimesheetVO) tasks.get(i);
        // A null forecastfinish is appended as the bare word null, which writes SQL NULL.
        String forecastfinish = null;
        if (worktime.forecastfinish != null &&
            !worktime.forecastfinish.equals("")) {
          forecastfinish = "" +
              DateUtil.convertDate(worktime.forecastfinish) + "";
        }


        //自定义
        Map udMap = worktime.
            worktimeUserdefine;
        // Builds ",COLUMN='value'" pairs from the user-defined map; an empty map adds nothing.
        String udSql = "";
        for (Iterator iter = udMap.entrySet().iterator();
             iter.hasNext(); ) {
          Map.Entry en = (Map.Entry) iter.next();
          String udKey = (String) en.getKey();
          String udValue = (String) en.getValue();
          udSql += "," + udKey + "='" + sqlText(udValue) + "'";
        }

        StringBuffer p = new StringBuffer();

        // userid is derived again from the employee code inside the statement, not taken from the
        // VO.
        p.append("Update wk_Timesheet Set ");
        p.append(" userid=(select userid from org_userinfo where delflag=0 and employeecode='");
        p.append(sqlText(worktime.employeecode));
        p.append("'),username='");
        p.append(sqlText(worktime.username));
        p.append("',completepercent=");
        p.append(worktime.percent);
        p.append(",remark='");
        p.append(sqlText(worktime.remark));
        p.append("',submitstate=1");
        p.append(",approvalstate=");
        p.append(taskstate);
        p.append(",forecastfinish=");
        p.append(forecastfinish);
        p.append(",approvaluserid=");
        p.append(userId);
        p.append(",forecastremainwork=");
        p.append(worktime.remainwork);
        p.append(",taskphase=");
        p.append(worktime.taskPhase);
        p.append(",tasktype=");
        p.append(worktime.taskType);
        p.append(udSql);
        p.append(",submitdate=sysdate");
        // The b-prefixed columns record the submitted values; the a-prefixed ones below are set
        // only when taskstate is 1.
        p.append(",bcompletepercent="+worktime.percent+"");
        p.append(",bforecastremainwork="+worktime.remainwork+"");
        p.append(",bforecastfinish="+forecastfinish+"");
        // taskstate 1 also stamps the approval date.
        if (taskstate == 1) {
          p.append(",approvaldate=sysdate");
          p.append(",acompletepercent="+worktime.percent+"");
          p.append(",aforecastremainwork="+worktime.remainwork+"");
          p.append(",aforecastfinish="+forecastfinish+"");
        }
        // The header must match project, task, id and the exact period; a header for any other
        // period is left unchanged.
        p.append(" where projectID=");
        p.append(worktime.projectid);
        p.append(" and taskID=");
        p.append(worktime.taskid);
        p.append(" and timesheetid=");
        p.append(worktime.timesheetid);
        p.append(" and timestartdate=");
        p.append(DateUtil.convertDate(DateUtil2.toString(from, false)));
        p.append(" and timeenddate=");
        p.append(DateUtil.convertDate(DateUtil2.toString(to, false)));
        p.append("");
        /*填写评阅结果*/
        if(taskstate>0){

          // For a positive taskstate, saveApprovalInfo receives the statement list before this
          // header update is added to it; both approval levels get the same state, user and time.
          ApprovalInfo info = new ApprovalInfo();

          Date ctf = new Date();

          info.setTimesheetid(new Long(worktime.timesheetid).intValue());
          info.setPjMgrApproval(taskstate);
          info.setPjMgrApprovalPerson(userId);
          info.setPjMgrApprovalDate(ctf);
          info.setDptMgrApproval(taskstate);
          info.setDptMgrApprovalPerson(userId);
          info.setDptMgrApprovalDate(ctf);

          TimeSheetDataDAO dao = new TimeSheetDataDAO();
          dao.saveApprovalInfo(dbm, info, timesheet);
        }

        // taskstate also sets the approval state of the day rows below: 1 approves them, and any
        // other value sets 0.
        timesheet.add(p.toString());
        Calendar calendarTmp = Calendar.getInstance();
        calendarTmp.setTime(from);

        // Day j is dated from plus j - 1 days, matching the seven day rows that insertTimeSheet
        // writes.
        for (int j = 1; j <= 7; j++) {
          StringBuffer timeSQL = new StringBuffer();
          timeSQL.append("Update wk_timesheetdetail Set manhour=");
          // isRewrite 1 adds the imported hours to the stored ones instead of replacing them: 4
          // stored and 3 imported give 7, otherwise 3.
          if (isRewrite == 1) {
            timeSQL.append("manhour+" + worktime.getNormalTime(j));
          }
          else {
            timeSQL.append(worktime.getNormalTime(j));
          }

          timeSQL.append(",manovertime=");
          if (isRewrite == 1) {
            timeSQL.append("manovertime+" + worktime.getOverTime(j));
          }
          else {
            timeSQL.append(worktime.getOverTime(j));
          }

          timeSQL.append(",remark='").append(sqlText(worktime.remark)).append("'");
          timeSQL.append(",submitstate=1").append(",submitdate=sysdate");
          if (taskstate == 1) {
            timeSQL.append(",approvalstate=1");
            timeSQL.append(",approvaluserid=").append(userId);
            timeSQL.append(",approvaldate=sysdate");
          }
          else {
            timeSQL.append(",approvalstate=0");
          }

          timeSQL.append(" Where timesheetid=");
          timeSQL.append(worktime.timesheetid);
          timeSQL.append(" and timesheetdate=");
          timeSQL.append(DateUtil.convertDate(calendarTmp.getTime()));
          timeSQL.append("");
          timesheet.add(timeSQL.toString());
          calendarTmp.add(Calendar.DATE, 1);
        }
      }
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }

  }

  /*
   * 插入任务号码
   */
   private void insertTaskID(long taskId, long projid, String taskname,String description,
                            int userId) throws
       Exception {

     // The new task is not marked deleted and carries timesheetflag 1, which delPorjectTimeSheet
     // uses to find import-created tasks; callers pass the row's remark as its description.
     try {
       StringBuffer sql = new StringBuffer();
       sql.append("Insert Into tk_baseinfo(taskid,projectid,taskname,description,modifydate,modifyperson,delflag,timesheetflag) ");
       sql.append("values(");
       sql.append(taskId);
       sql.append(",");
       sql.append(projid);
       sql.append(",'");
       sql.append(sqlText(taskname));
       sql.append("','");
       sql.append(sqlText(description));
       sql.append("',");
       sql.append("sysdate");
       sql.append(",");
       sql.append(userId);
       sql.append(",");
       sql.append(0);
       sql.append(",");
       sql.append(1);
       sql.append(")");
       timesheet.add(sql.toString());
     }
     catch (Exception e) {
       throw new Exception(e.getMessage());
     }
   }

   /**
    * 判断该用户报工已经存在
    * @param list
    * @param user
    * @return
    */
   public boolean addTimeSheetList(ArrayList list, MyTaskTimesheetVO user) {
     // Only tests, and the list is not changed: returns true when some VO has the same employee
     // code, user name and task code.
     for(int i = 0;i < list.size();i++){
       MyTaskTimesheetVO vo = (MyTaskTimesheetVO)list.get(i);
       if(vo.employeecode.equals(user.employeecode) && vo.username.equals(user.username)
        && vo.taskcode.equals(user.taskcode)){
         return true;
       }
     }
     return false;
   }

  /*
   *  获取非此项目的标准工时
   */
   public HashMap getNotPorjectWorkTime(DBManager dbm, long projectID,
                                        String employeeCode,
                                        java.util.Date from, java.util.Date to) throws Exception {
     // Sums the employee's stored hours for the exact period across all other projects.
     ArrayList normalList = new ArrayList();
     HashMap htReturn = new HashMap();
     DateUtil dt = new DateUtil();

     try {
       StringBuffer sql = new StringBuffer();
       sql.append("select sum(manhour) as manhour,sum(manovertime) as manovertime ");
       sql.append("from wk_timesheetdetail where timesheetid in (");
       sql.append("select timesheetid from wk_timesheet ");
       sql.append("where userID=(select userID from org_userinfo ");
       sql.append("where delflag=0 and EmployeeCode='");
       sql.append(sqlText(employeeCode));
       sql.append("') ");
       sql.append("and timestartdate=");
       sql.append(DateUtil.convertDate(from));
       sql.append(" and timeenddate=");
       sql.append(DateUtil.convertDate(to));
       sql.append("");
       sql.append(" and projectid!=");
       sql.append(projectID);
       sql.append(") ");
       // Grouping by timesheetdetailid gives one total per day slot, because imported day rows use
       // 1 to 7 as that id; day 2 of every other project's timesheet adds into the same group.
       // With no ORDER BY, the database decides the order of the groups.
       sql.append("group by timesheetdetailid");

       Vector vb = dbm.executeQueryVector3(sql.toString());
       double vsum = 0 ;
       double ossum = 0;
       for (Iterator it = vb.iterator(); it.hasNext(); ) {
         Hashtable ht = (Hashtable) it.next();
         double t = 0 ;
         // SUM yields null when every value is null; a null or empty value counts as 0.
         if (ht.get("manhour".toUpperCase())!=null&&!ht.get("manhour".toUpperCase()).equals("")) {
           t = Double.parseDouble(ht.get("manhour".toUpperCase()).toString());
         }
         vsum = vsum + t ;
         double os = 0 ;
         if (ht.get("manovertime".toUpperCase())!=null&&!ht.get("manovertime".toUpperCase()).equals("")) {
           os = Double.parseDouble(ht.get("manovertime".toUpperCase()).toString());
         }
         ossum = ossum + os;
         HashMap htWorkTime = new HashMap();
         htWorkTime.put("manhour",new Double(t));
         htWorkTime.put("manovertime",new Double(os));
         normalList.add(htWorkTime);
       }
       // The returned map holds list, with one manhour/manovertime map per group, plus the totals
       // sumhour and sumovertime.
       htReturn.put("list",normalList);
       htReturn.put("sumhour",new Double(vsum));
       htReturn.put("sumovertime",new Double(ossum));
     }
     catch (Exception e) {
       throw new Exception(e.getMessage());
     }
     return htReturn;
   }

   public HashMap getUserWorkTime(DBManager dbm, long projectID,
                                  String employeeCode, java.util.Date from,
                                  java.util.Date to,ArrayList exTaskid) throws Exception {

     // Gives the same totals, but for one project, or for all projects when projectID is 0, and
     // leaving out the tasks in exTaskid.
     ArrayList normalList = new ArrayList();
     HashMap htReturn = new HashMap();
     DateUtil dt = new DateUtil();
     try {

       StringBuffer sql = new StringBuffer();
       sql.append("select sum(manhour) as manhour,sum(manovertime) as manovertime ");
       sql.append("from wk_timesheetdetail where timesheetid in (");
       sql.append("select timesheetid from wk_timesheet ");
       sql.append("where userID=(select userID from org_userinfo ");
       sql.append("where delflag=0 and EmployeeCode='");
       sql.append(sqlText(employeeCode));
       sql.append("') ");
       sql.append("and timestartdate=");
       sql.append(DateUtil.convertDate(from));
       sql.append(" and timeenddate=");
       sql.append(DateUtil.convertDate(to));
       sql.append("");
       // When projectID is set there is no GROUP BY below, so the query returns a single overall
       // total row.
       if(projectID!=0){
         sql.append(" and projectid=");
         sql.append(projectID);
       }
       if(exTaskid.size()!=0){
         sql.append(" and taskid not in(");
         for(int k=0;k<exTaskid.size();k++)
         {
           // Elements must be Long values; for example, [5, 9] gives "taskid not in(5,9)".
           Long bk=(Long)exTaskid.get(k);
           if(k+1==exTaskid.size())
             sql.append(bk.longValue());
           else{
             sql.append(bk.longValue());
             sql.append(",");
           }
         }
         sql.append(")");
       }
       sql.append(")");
       // With projectID 0 the totals are grouped per day slot, as in getNotPorjectWorkTime.
       if(projectID==0){
         sql.append("group by timesheetdetailid");
       }
       Vector vb = dbm.executeQueryVector3(sql.toString());
       double vsum = 0 ;
       double ossum = 0;
       for (Iterator it = vb.iterator(); it.hasNext(); ) {
         Hashtable ht = (Hashtable) it.next();
         double t = 0 ;
         if (ht.get("manhour".toUpperCase())!=null&&!ht.get("manhour".toUpperCase()).equals("")) {
           t = Double.parseDouble(ht.get("manhour".toUpperCase()).toString());
         }
         vsum = vsum + t ;
         double os = 0 ;
         if (ht.get("manovertime".toUpperCase())!=null&&!ht.get("manovertime".toUpperCase()).equals("")) {
           os = Double.parseDouble(ht.get("manovertime".toUpperCase()).toString());
         }
         ossum = ossum + os;
         HashMap htWorkTime = new HashMap();
         htWorkTime.put("manhour",new Double(t));
         htWorkTime.put("manovertime",new Double(os));
         normalList.add(htWorkTime);
       }
       htReturn.put("list",normalList);
       htReturn.put("sumhour",new Double(vsum));
       htReturn.put("sumovertime",new Double(ossum));
     }
     catch (Exception e) {
       throw new Exception(e.getMessage());
     }
     return htReturn;
   }

   public HashMap getNotPorjectWorkTime(DBManager dbm, ArrayList projectIDList,
                                        String employeeCode,
                                        java.util.Date from, java.util.Date to,int timeMode) throws Exception {
     // timeMode 0 matches the exact period and groups by day slot; any other value matches every
     // overlapping period and groups by calendar date within from..to.
     ArrayList normalList = new ArrayList();
     HashMap htReturn = new HashMap();
     DateUtil dt = new DateUtil();

     try {
       StringBuffer sql = new StringBuffer();
       String proIdSql = "";
       if (projectIDList != null && projectIDList.size() > 0) {
         for (int ai = 0; ai < projectIDList.size(); ai++) {
           if (proIdSql.equals("")) {
             proIdSql = "" + projectIDList.get(ai).toString() + "";
           }
           else {
             proIdSql = proIdSql + "," + projectIDList.get(ai).toString();
           }
         }
       }
       else{
         proIdSql = "0";
       }
       // An empty project list becomes "0", which keeps the NOT IN clause valid.
       if(timeMode== 0){
       sql.append("select sum(manhour) as manhour,sum(manovertime) as manovertime ");
       sql.append("from wk_timesheetdetail where timesheetid in (");
       sql.append("select timesheetid from wk_timesheet ");
       sql.append("where userID=(select userID from org_userinfo ");
       sql.append("where delflag=0 and EmployeeCode='");
       sql.append(sqlText(employeeCode));
       sql.append("') ");
       sql.append("and timestartdate=");
       sql.append(DateUtil.convertDate(from));
       sql.append(" and timeenddate=");
       sql.append(DateUtil.convertDate(to));
       sql.append("");
       sql.append(" and projectid not in (");
       sql.append(proIdSql).append(")) ");
       sql.append("group by timesheetdetailid order by timesheetdetailid");
       }
       else{
         // Grouping by timesheetdate sums, for each date in from..to, the hours of every stored
         // period that overlaps the range.
         sql.append("select sum(manhour) as manhour,sum(manovertime) as manovertime, timesheetdate");
         sql.append(" from wk_timesheetdetail where timesheetid in (");
         sql.append("select timesheetid from wk_timesheet ");
         sql.append("where userID=(select userID from org_userinfo ");
         sql.append("where delflag=0 and EmployeeCode='");
         sql.append(sqlText(employeeCode));
         sql.append("') ");
         sql.append("and ((timestartdate<"+DateUtil.convertDate(from)+" and timeenddate>="+DateUtil.convertDate(from)+")");
         sql.append(" or (timestartdate>="+DateUtil.convertDate(from)+" and timeenddate<="+DateUtil.convertDate(to)+")");
         sql.append(" or (timestartdate<"+DateUtil.convertDate(to)+" and timeenddate>="+DateUtil.convertDate(to)+")");
         sql.append(")");
         sql.append(" and projectid not in (");
         sql.append(proIdSql).append(")) ");
         sql.append(" and timesheetdate>="+DateUtil.convertDate(from));
         sql.append(" and timesheetdate<="+DateUtil.convertDate(to));
         // Rows come back in date order, so list position i is the i-th date that has day rows,
         // not necessarily day i of the range.
         sql.append(" group by timesheetdate order by timesheetdate");
       }
       Vector vb = dbm.executeQueryVector3(sql.toString());
       double vsum = 0 ;
       double ossum = 0;
       for (Iterator it = vb.iterator(); it.hasNext(); ) {
         Hashtable ht = (Hashtable) it.next();
         double t = 0 ;
         if (ht.get("manhour".toUpperCase())!=null&&!ht.get("manhour".toUpperCase()).equals("")) {
           t = Double.parseDouble(ht.get("manhour".toUpperCase()).toString());
         }
         vsum = vsum + t ;
         double os = 0 ;
         if (ht.get("manovertime".toUpperCase())!=null&&!ht.get("manovertime".toUpperCase()).equals("")) {
           os = Double.parseDouble(ht.get("manovertime".toUpperCase()).toString());
         }
         ossum = ossum + os;
         HashMap htWorkTime = new HashMap();
         htWorkTime.put("manhour",new Double(t));
         htWorkTime.put("manovertime",new Double(os));
         // timesheetdate is "" in mode 0 and the date's text otherwise.
         if(timeMode==0){
           htWorkTime.put("timesheetdate","");
         }
         else{
           htWorkTime.put("timesheetdate",ht.get("timesheetdate".toUpperCase()).toString());
         }
         normalList.add(htWorkTime);
       }
       htReturn.put("list",normalList);
       htReturn.put("sumhour",new Double(vsum));
       htReturn.put("sumovertime",new Double(ossum));
     }
     catch (Exception e) {
       throw new Exception(e.getMessage());
     }
     return htReturn;
   }

   public HashMap getUserWorkTime(DBManager dbm, ArrayList projectIDList,
                                  String employeeCode, java.util.Date from,
                                  java.util.Date to,ArrayList exTaskid,int timeMode) throws Exception {

     // The employee's own hours, with the same layout as the list variant of
     // getNotPorjectWorkTime. projectIDList filters neither query; in mode 0 a non-empty list only
     // turns on per-slot grouping, and otherwise one total row comes back.
     ArrayList normalList = new ArrayList();
     HashMap htReturn = new HashMap();
     DateUtil dt = new DateUtil();
     try {
       StringBuffer sql = new StringBuffer();
       String proIdSql = "";
       if (projectIDList != null && projectIDList.size() > 0) {
         for (int ai = 0; ai < projectIDList.size(); ai++) {
           if (proIdSql.equals("")) {
             proIdSql = "" + projectIDList.get(ai).toString() + "";
           }
           else {
             proIdSql = proIdSql + "," + projectIDList.get(ai).toString();
           }
         }
       }
       else{
         proIdSql = "0";
       }
       if(timeMode== 0){
       sql.append("select sum(manhour) as manhour,sum(manovertime) as manovertime ");
       sql.append("from wk_timesheetdetail where timesheetid in (");
       sql.append("select timesheetid from wk_timesheet ");
       sql.append("where userID=(select userID from org_userinfo ");
       sql.append("where delflag=0 and EmployeeCode='");
       sql.append(sqlText(employeeCode));
       sql.append("') ");
       sql.append("and timestartdate=");
       sql.append(DateUtil.convertDate(from));
       sql.append(" and timeenddate=");
       sql.append(DateUtil.convertDate(to));
       sql.append("");
       // Excluded task ids are joined as in the single-project variant; in this branch a null list
       // is accepted.
       if(exTaskid!=null&&exTaskid.size()!=0){
         sql.append(" and taskid not in(");
         for(int k=0;k<exTaskid.size();k++)
         {
           Long bk=(Long)exTaskid.get(k);
           if(k+1==exTaskid.size())
             sql.append(bk.longValue());
           else{
             sql.append(bk.longValue());
             sql.append(",");
           }
         }
         sql.append(")");
       }
       sql.append(")");
       if(!proIdSql.equals("0")){
         sql.append("group by timesheetdetailid order by timesheetdetailid ");
       }
       }
       else{
         sql.append("select sum(manhour) as manhour,sum(manovertime) as manovertime,timesheetdate");
         sql.append(" from wk_timesheetdetail where timesheetid in (");
         sql.append("select timesheetid from wk_timesheet ");
         sql.append("where userID=(select userID from org_userinfo ");
         sql.append("where delflag=0 and EmployeeCode='");
         sql.append(sqlText(employeeCode));
         sql.append("') ");
         // Uses the same overlap test as delPorjectTimeSheet, with the columns qualified by
         // wk_Timesheet.
         sql.append(" and ((wk_Timesheet.timestartdate<"+DateUtil.convertDate(from)+" and wk_Timesheet.timeenddate>="+DateUtil.convertDate(from)+")");
         sql.append(" or (wk_Timesheet.timestartdate>="+DateUtil.convertDate(from)+" and wk_Timesheet.timeenddate<="+DateUtil.convertDate(to)+")");
         sql.append(" or (wk_Timesheet.timestartdate<"+DateUtil.convertDate(to)+" and wk_Timesheet.timeenddate>="+DateUtil.convertDate(to)+")");
         sql.append(")");
         if(exTaskid.size()!=0){
           sql.append(" and taskid not in(");
           for(int k=0;k<exTaskid.size();k++)
           {
             Long bk=(Long)exTaskid.get(k);
             if(k+1==exTaskid.size())
               sql.append(bk.longValue());
             else{
               sql.append(bk.longValue());
               sql.append(",");
             }
           }
           sql.append(")");
         }
         sql.append(")");
         sql.append(" and timesheetdate>="+DateUtil.convertDate(from));
         sql.append(" and timesheetdate<="+DateUtil.convertDate(to));
         sql.append(" group by timesheetdate order by timesheetdate");
       }

       Vector vb = dbm.executeQueryVector3(sql.toString());
       double vsum = 0 ;
       double ossum = 0;
       for (Iterator it = vb.iterator(); it.hasNext(); ) {
         Hashtable ht = (Hashtable) it.next();
         double t = 0 ;
         if (ht.get("manhour".toUpperCase())!=null&&!ht.get("manhour".toUpperCase()).equals("")) {
           t = Double.parseDouble(ht.get("manhour".toUpperCase()).toString());
         }
         vsum = vsum + t ;
         double os = 0 ;
         if (ht.get("manovertime".toUpperCase())!=null&&!ht.get("manovertime".toUpperCase()).equals("")) {
           os = Double.parseDouble(ht.get("manovertime".toUpperCase()).toString());
         }
         ossum = ossum + os;
         HashMap htWorkTime = new HashMap();
         htWorkTime.put("manhour",new Double(t));
         htWorkTime.put("manovertime",new Double(os));
         if(timeMode==0){
           htWorkTime.put("timesheetdate","");
         }
         else{
           htWorkTime.put("timesheetdate",ht.get("timesheetdate".toUpperCase()).toString());
         }
         normalList.add(htWorkTime);
       }
       htReturn.put("list",normalList);
       htReturn.put("sumhour",new Double(vsum));
       htReturn.put("sumovertime",new Double(ossum));
     }
     catch (Exception e) {
       throw new Exception(e.getMessage());
     }
     return htReturn;
   }


   /**
    * 返回指定项目在该时段内已存在的报工
    * @param dbm
    * @param projectIDList
    * @param from
    * @param to
    * @param userAttr
    * @return
    * @throws Exception
    */
   public ArrayList getTimeSheetInfo(DBManager dbm, ArrayList projectIDList, java.util.Date from,
                                     java.util.Date to,int userAttr) throws Exception {
     // userAttr 0 returns headers whose period equals from and to; any other value returns every
     // header that overlaps from..to, such as the weeks around a month's edges.
     DateUtil dt = new DateUtil();
     ArrayList listTimeSheet = new ArrayList();
     try {
       String proIdSql = "";
       if (projectIDList != null && projectIDList.size() > 0) {
         for (int ai = 0; ai < projectIDList.size(); ai++) {
           if (proIdSql.equals("")) {
             proIdSql = "" + projectIDList.get(ai).toString() + "";
           }
           else {
             proIdSql = proIdSql + "," + projectIDList.get(ai).toString();
           }
         }
       }else{
         proIdSql = "0";
       }
       StringBuffer sql = new StringBuffer();
       if(userAttr == 0){
         sql.append("SELECT org_userinfo.employeeCode,tk_baseinfo.wbscode,wk_Timesheet.* ");
         sql.append("FROM wk_Timesheet,org_userinfo,tk_baseinfo ");
         sql.append("WHERE wk_Timesheet.userid=org_userinfo.userid ");
         sql.append("and wk_Timesheet.projectid=tk_baseinfo.projectid ");
         sql.append("and wk_Timesheet.taskid=tk_baseinfo.taskid ");
         sql.append("and wk_Timesheet.projectid in (").append(proIdSql).append(")");
         sql.append(" AND wk_Timesheet.timestartdate = ");
         sql.append(DateUtil.convertDate(from));
         sql.append(" AND wk_Timesheet.timeenddate = ");
         sql.append(DateUtil.convertDate(to));
         sql.append("");
       }
       else{
         sql.append("SELECT org_userinfo.employeeCode,tk_baseinfo.wbscode,wk_Timesheet.* ");
         sql.append("FROM wk_Timesheet,org_userinfo,tk_baseinfo ");
         sql.append("WHERE wk_Timesheet.userid=org_userinfo.userid ");
         sql.append("and wk_Timesheet.projectid=tk_baseinfo.projectid ");
         sql.append("and wk_Timesheet.taskid=tk_baseinfo.taskid ");
         sql.append("and wk_Timesheet.projectid in (");
         sql.append(proIdSql).append(")");
         sql.append(" and ((wk_Timesheet.timestartdate<"+DateUtil.convertDate(from)+" and wk_Timesheet.timeenddate>="+DateUtil.convertDate(from)+")");
         sql.append(" or (wk_Timesheet.timestartdate>="+DateUtil.convertDate(from)+" and wk_Timesheet.timeenddate<="+DateUtil.convertDate(to)+")");
         sql.append(" or (wk_Timesheet.timestartdate<"+DateUtil.convertDate(to)+" and wk_Timesheet.timeenddate>="+DateUtil.convertDate(to)+")");
         sql.append(")");
       }

       Vector v = dbm.executeQueryVector3(sql.toString());
       for (Iterator iter = v.iterator(); iter.hasNext(); ) {
         Hashtable ht = (Hashtable) iter.next();
         MyTaskTimesheetVO worktime = new MyTaskTimesheetVO();
         worktime.userid = Integer.parseInt(ht.get("userid".toUpperCase()).
                                            toString());
         worktime.employeecode = ht.get("employeecode".toUpperCase()).toString();
         worktime.username = ht.get("username".toUpperCase()).toString();
         worktime.projectid = Long.parseLong(ht.get("projectid".toUpperCase()).toString());
         worktime.taskid = Long.parseLong(ht.get("taskid".toUpperCase()).toString());
         worktime.taskcode = ht.get("wbscode".toUpperCase()).toString();
         worktime.timesheetid = Long.parseLong(ht.get("timesheetid".toUpperCase()).toString());
         listTimeSheet.add(worktime);
       }

     }
     catch (Exception e) {
       throw new Exception(e.getMessage());
     }
     return listTimeSheet;

   }

  /*
   * 获取报工方式为1或4的项目id,没有时返回-1
   */
  public String getProjectIdList(DBManager dbm,String projectIdText) throws Exception {
    // Returns a comma list of those ids, for example "3,8", or "-1" when none qualifies, ready for
    // an IN clause; projectIdText is inserted unchanged, so it must already be a comma list of
    // ids.
    String ret = "";
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select projectid from pj_baseinfo where projectid in (" + projectIdText + ") and (timesheetmode=1 or timesheetmode=4)");
      Vector v = dbm.executeQueryVector3(sql.toString());
      for (Iterator iter = v.iterator(); iter.hasNext(); ) {
        Hashtable ht = (Hashtable) iter.next();
        if (ret.equals("")) {
          ret = ht.get("projectid".toUpperCase()).toString();
        }
        else {
          ret = ret + "," + ht.get("projectid".toUpperCase()).toString();
        }
      }
      if (ret.equals(""))
        ret = "-1";
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return ret;
  }

  /*
   * 获取公共活动(ISOPITEM=2)的项目id,没有时返回-1
   */
  public String getProjectIdListGGHD(DBManager dbm,String projectIdText) throws Exception {
    // Same shape as getProjectIdList, but selects the public activities (ISOPITEM 2).
    String ret = "";
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select projectid from pj_baseinfo where projectid in (" + projectIdText + ") and ISOPITEM=2");
      Vector v = dbm.executeQueryVector3(sql.toString());
      for (Iterator iter = v.iterator(); iter.hasNext(); ) {
        Hashtable ht = (Hashtable) iter.next();
        if (ret.equals("")) {
          ret = ht.get("projectid".toUpperCase()).toString();
        }
        else {
          ret = ret + "," + ht.get("projectid".toUpperCase()).toString();
        }
      }
      if (ret.equals(""))
        ret = "-1";
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return ret;
  }

  /**
   * timeMode "0" writes one seven-day timesheet per VO for the week from..to; any other value
   * spreads each VO's monthly totals over every week that touches the month. sDate uses
   * Date.getDay numbering, weekMaxDay scales the monthly daily average, and isRewrite is passed on
   * for weekly rows that already exist. Statements are only queued in timesheet.
   */
  public void insertTimeSheet(DBManager dbm, ArrayList worktimes, int uId,
                              int taskstate, java.util.Date from, java.util.Date to, String timeMode, int sDate, double weekMaxDay,int isRewrite) throws
      Exception {

    try {
      //周报工
      if (timeMode.equals("0")) {
        // Each id block is requested once per call, sized rows + 1. Row i takes UID - size + i +
        // 1, so with 3 rows and UID 1000 the rows use 998, 999 and 1000.
        long UID = new UIDGenerator().getNewID(dbm, "timesheetid", worktimes.size() + 1);
        long UID2 = 0;
        // Task ids come from a second block with the same arithmetic and are used only by rows
        // that need a new task.
        UID2 = new UIDGenerator().getNewID(dbm, "taskid", worktimes.size() + 1);
        for (int i = 0; i < worktimes.size(); i++) {

          MyTaskTimesheetVO worktime = (MyTaskTimesheetVO) worktimes.get(i);
          if (worktime.remark == null) {
            worktime.remark = "";
          }
          String forecastfinish = null;
          if (worktime.forecastfinish != null &&
              !worktime.forecastfinish.equals("")) {
            forecastfinish = "" +
                DateUtil.convertDate(worktime.forecastfinish) + "";
          }
          // Mode 1 projects get a new task for every row; mode 4 projects get one only when the
          // row has no task code.
          if(worktime.timesheetmode == 1){
            worktime.taskid = UID2 - worktimes.size() + i + 1;
            insertTaskID(worktime.taskid,worktime.projectid,worktime.taskname,worktime.remark,uId);
          }
          if(worktime.timesheetmode == 4 && worktime.taskcode.equals("")){
            worktime.taskid = UID2 - worktimes.size() + i + 1;
            insertTaskID(worktime.taskid,worktime.projectid,worktime.taskname,worktime.remark,uId);
          }
          //如果已存在则更新
          worktime.timesheetid = getTimesheetID(dbm, worktime.userid, from, to, worktime.projectid, worktime.taskid);
          if (worktime.timesheetid > 0) {
            ArrayList tempArray = new ArrayList();
            tempArray.add(worktime);
            updateTimeSheet(dbm, tempArray, uId, taskstate, from, to, isRewrite);
          } else {
            //自定义
            Map udMap = worktime.worktimeUserdefine;
            String udName = "";
            String udSql = "";
            for (Iterator iter = udMap.entrySet().iterator(); iter.hasNext(); ) {
              Map.Entry en = (Map.Entry) iter.next();
              String key = (String) en.getKey();
              String value = (String) en.getValue();
              udName += "," + key;
              udSql += ",'" + sqlText(value) + "'";
            }
            //新ID
            worktime.timesheetid = UID - worktimes.size() + i + 1;
            StringBuffer p = new StringBuffer();
            // INSERT ... SELECT from org_userInfo takes userid from the non-deleted user with this
            // employee code; if none matches, the select yields no row and no header is inserted.
            p.append("Insert Into wk_Timesheet(userid,username,completepercent,remark,submitstate,timesheetid,projectid,taskid,forecastfinish,approvalstate,approvaluserid,forecastremainwork,timestartdate,timeenddate,taskphase,tasktype");
            p.append(", submitdate, approvaldate, bcompletepercent, bforecastremainwork, bforecastfinish, acompletepercent, aforecastremainwork, aforecastfinish"
                + udName + ") ");
            p.append("select org_userInfo.userid,'");
            p.append(sqlText(worktime.username));
            p.append("','");
            p.append(worktime.percent);
            p.append("','");
            p.append(sqlText(worktime.remark));
            p.append("','");
            p.append(1);
            p.append("','");
            p.append(worktime.timesheetid);
            p.append("','");
            p.append(worktime.projectid);
            p.append("',");
            p.append(worktime.taskid);
            p.append(",");
            p.append(forecastfinish);
            p.append(",'");
            p.append(taskstate);
            p.append("','");
            p.append(uId);
            p.append("','");
            p.append(worktime.remainwork);
            p.append("',");
            p.append(DateUtil.convertDate(DateUtil2.toString(from, false)));
            p.append(",");
            p.append(DateUtil.convertDate(DateUtil2.toString(to, false)));
            p.append(",");
            p.append(worktime.taskPhase);
            p.append(",");
            p.append(worktime.taskType);
            p.append(",");
            p.append(DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)));
            p.append(",");
            // The approval date and the a-prefixed values are filled only when taskstate is 1;
            // otherwise null and 0.0 are written.
            p.append(taskstate == 1 ? DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) : " null");
            p.append(",'" + worktime.percent + "'");
            p.append(",'" + worktime.remainwork + "'");
            p.append("," + forecastfinish + "");
            p.append(",'" + (taskstate == 1 ? worktime.percent : 0.0) + "'");
            p.append(",'" + (taskstate == 1 ? worktime.remainwork : 0.0) + "'");
            p.append("," + (taskstate == 1 ? forecastfinish : "null"));
            p.append(udSql);
            p.append(" from org_userInfo where org_userInfo.delflag=0 and org_userInfo.employeecode='");
            p.append(sqlText(worktime.employeecode));
            p.append("'");
            Calendar calendarTmp = Calendar.getInstance();
            calendarTmp.setTime(from);

            timesheet.add(p.toString());
            /*插入评阅记录*/
            if(taskstate>0){
              // For a positive taskstate, the approval data goes to saveApprovalInfo after the
              // header insert is queued and before its day rows.
              Date ctf = new Date();
              ApprovalInfo info = new ApprovalInfo();
              info.setTimesheetid(new Long(worktime.timesheetid).intValue());
              info.setPjMgrApproval(taskstate);
              info.setPjMgrApprovalPerson(uId);
              info.setPjMgrApprovalDate(ctf);
              info.setDptMgrApproval(taskstate);
              info.setDptMgrApprovalPerson(uId);
              info.setDptMgrApprovalDate(ctf);

              TimeSheetDataDAO dao = new TimeSheetDataDAO();
              dao.saveApprovalInfo(dbm, info, timesheet);
            }

            for (int j = 1; j <= 7; j++) {
              StringBuffer timeSQL = new StringBuffer();
              timeSQL.append("Insert Into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,timesheetdate ");
              timeSQL.append(", submitstate, approvalstate, approvaluserid, submitdate, approvaldate, remark)");
              timeSQL.append("values(");
              // timesheetdetailid is the day index 1 to 7, the value the per-slot totals group on;
              // dates run one per day starting at from.
              timeSQL.append(j);
              timeSQL.append(",");
              timeSQL.append(UID - worktimes.size() + i + 1);
              timeSQL.append(",");
              timeSQL.append(worktime.getNormalTime(j));
              timeSQL.append(",");
              timeSQL.append(worktime.getOverTime(j));
              timeSQL.append(",");
              timeSQL.append(DateUtil.convertDate(calendarTmp.getTime()));
              timeSQL.append(", 1");
              timeSQL.append(", " + taskstate);
              timeSQL.append(", " + uId);
              timeSQL.append(",");
              timeSQL.append(DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)));
              timeSQL.append(",");
              timeSQL.append(taskstate == 1 ? DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) : "null");
              timeSQL.append(", '" + sqlText(worktime.remark) + "'");
              timeSQL.append(")");
              timesheet.add(timeSQL.toString());
              calendarTmp.add(Calendar.DATE, 1);
            }
          }
        }
      } else //月报工
      {
        // The month's day count from Tools, used as the divisor of the daily average below.
        long countDay = new Tools().getCountDay(from, to);
        int weekTime = 0;
        DateUtil dt = new DateUtil();
        java.util.Date dateFrom = from;
        java.util.Date timeFrom;

        //找到月开始日所在周的周开始日
        int cDate = from.getDay();
        // Steps back one day at a time until the weekday equals sDate. With sDate 1 and a month
        // starting on a Wednesday (getDay 3), it goes back two days to the Monday.
        if (cDate == sDate) {
          dateFrom = from;
          timeFrom = from;
        } else {
          while (cDate != sDate) {
            dateFrom = DateUtil.addDays(dateFrom, -1);
            cDate = dateFrom.getDay();
          }
          timeFrom = dateFrom;
        }
        //计算本月涉及的周数
        while (!dateFrom.after(to)) {
          // Counts weeks from that start while the week start is not after to. For a 31-day month
          // starting on a Wednesday with Monday weeks, weeks start on days -1, 6, 13, 20 and 27,
          // so weekTime is 5.
          weekTime = weekTime + 1;
          dateFrom = DateUtil.addDays(dateFrom, 7);
        }
        // The id for row i and week w is UID - size*weekTime + i*weekTime + w. With 2 rows, 5
        // weeks and UID 1000, the ids run from 990 (row 0, week 0) to 999 (row 1, week 4).
        long UID = new UIDGenerator().getNewID(dbm, "timesheetid", worktimes.size() * weekTime + 1);
        long UID2 = 0;
        UID2 = new UIDGenerator().getNewID(dbm, "taskid", worktimes.size() * weekTime + 1);
        for (int i = 0; i < worktimes.size(); i++) {
          // Week bounds restart for each row and move seven days at a time after the first week.
          java.util.Date dateTo = DateUtil.addDays(timeFrom, 6);
          java.util.Date weekFrom = timeFrom;
          for (int w = 0; w < weekTime; w++) {
            if (w > 0) {
              weekFrom = DateUtil.addDays(weekFrom, 7);
              dateTo = DateUtil.addDays(dateTo, 7);
            }
            MyTaskTimesheetVO worktime = (MyTaskTimesheetVO) worktimes.get(i);
            String forecastfinish = null;
            // For any mode other than 0, a week with no header for the current task gets a new
            // task; the VO's taskid is replaced, and the following weeks look up that new id.
            if (worktime.timesheetmode != 0
                && getTimesheetID(dbm, worktime.userid, weekFrom, dateTo, worktime.projectid, worktime.taskid) == 0) {
              worktime.taskid = UID2 - worktimes.size() * weekTime + i * weekTime + w;
              insertTaskID(worktime.taskid, worktime.projectid, worktime.taskname, worktime.remark, uId);
            }
            //如果已存在则更新
            if (getTimesheetID(dbm, worktime.userid, weekFrom, dateTo, worktime.projectid, worktime.taskid) > 0) {
              worktime.timesheetid = getTimesheetID(dbm, worktime.userid, weekFrom, dateTo, worktime.projectid, worktime.taskid);
              StringBuffer p = new StringBuffer();
              p.append("Update wk_Timesheet Set ");
              p.append(" userid=(select userid from org_userinfo where delflag=0 and employeecode='");
              p.append(sqlText(worktime.employeecode));
              p.append("'),username='");
              p.append(sqlText(worktime.username));
              p.append("',completepercent=");
              p.append(worktime.percent / 100.0);
              p.append(",remark='");
              p.append(sqlText(worktime.remark));
              p.append("',submitstate=1");
              p.append(",approvalstate=");
              p.append(taskstate);
              p.append(",forecastfinish=");
              // forecastfinish is still null in this branch, so the header gets
              // forecastfinish=null.
              p.append(forecastfinish);
              p.append(",approvaluserid=");
              p.append(uId);
              p.append(",forecastremainwork=");
              p.append(worktime.remainwork);
              p.append(" where projectID=");
              p.append(worktime.projectid);
              p.append(" and taskID=");
              p.append(worktime.taskid);
              p.append(" and timesheetid=");
              p.append(worktime.timesheetid);
              p.append(" and timestartdate=");
              p.append(DateUtil.convertDate(DateUtil2.toString(weekFrom, false)));
              p.append(" and timeenddate=");
              p.append(DateUtil.convertDate(DateUtil2.toString(dateTo, false)));
              // Matches only headers with no phase and tasktype -1, which is how the monthly
              // insert below writes them.
              p.append(" and taskphase is null");
              p.append(" and tasktype=");
              p.append(-1);
              timesheet.add(p.toString());

              if(taskstate>0){
                Date ctf = new Date();
                ApprovalInfo info = new ApprovalInfo();
                info.setTimesheetid(new Long(worktime.timesheetid).intValue());
                info.setPjMgrApproval(taskstate);
                info.setPjMgrApprovalPerson(uId);
                info.setPjMgrApprovalDate(ctf);
                info.setDptMgrApproval(taskstate);
                info.setDptMgrApprovalPerson(uId);
                info.setDptMgrApprovalDate(ctf);

                TimeSheetDataDAO dao = new TimeSheetDataDAO();
                dao.saveApprovalInfo(dbm, info, timesheet);
              }
              Calendar calendarTmp = Calendar.getInstance();
              calendarTmp.setTime(weekFrom);

              for (int j = 1; j <= 7; j++) {
                // Only days inside from..to are updated; days of the week outside the month keep
                // their stored hours.
                if (!calendarTmp.getTime().before(from) &&
                    !calendarTmp.getTime().after(to)) {
                  StringBuffer timeSQL = new StringBuffer();
                  timeSQL.append("Update wk_timesheetdetail Set manhour=");
                  //按月报工取平均值
                  timeSQL.append(worktime.getNormalTime(1) * weekMaxDay / countDay);
                  timeSQL.append(",manovertime=");
                  timeSQL.append(worktime.getOverTime(1) * weekMaxDay / countDay);
                  timeSQL.append(",submitstate=1,approvalstate=").append(taskstate);
                  timeSQL.append(" Where timesheetid=");
                  timeSQL.append(worktime.timesheetid);
                  timeSQL.append(" and timesheetdate=");
                  timeSQL.append(DateUtil.convertDate(calendarTmp.getTime()));
                  timeSQL.append("");
                  timesheet.add(timeSQL.toString());
                }
                calendarTmp.add(Calendar.DATE, 1);
              }
            }
            else {
              // A new header takes its id from the block, and every day of its week gets a day
              // row.
              worktime.timesheetid = UID - worktimes.size() * weekTime + i * weekTime + w;
              StringBuffer p = new StringBuffer();
              p.append("Insert Into wk_Timesheet(userid,username,completepercent,remark,submitstate,timesheetid,projectid,taskid,forecastfinish,approvalstate,approvaluserid,forecastremainwork,timestartdate,timeenddate,tasktype) ");
              p.append("select org_userInfo.userid,'");
              p.append(sqlText(worktime.username));
              p.append("','");
              p.append(worktime.percent);
              p.append("','");
              p.append(sqlText(worktime.remark));
              p.append("','");
              p.append(1);
              p.append("','");
              p.append(worktime.timesheetid);
              p.append("','");
              p.append(worktime.projectid);
              p.append("',");
              p.append(worktime.taskid);
              p.append(",");
              p.append(forecastfinish);
              p.append(",'");
              p.append(taskstate);
              p.append("','");
              p.append(uId);
              p.append("','");
              p.append(worktime.remainwork);
              p.append("',");
              p.append(DateUtil.convertDate(DateUtil2.toString(weekFrom, false)));
              p.append(",");
              p.append(DateUtil.convertDate(DateUtil2.toString(dateTo, false)));
              // tasktype -1 is the value the update branch above matches on.
              p.append(",-1");
              p.append(" from org_userInfo where org_userInfo.delflag=0 and org_userInfo.employeecode='");
              p.append(sqlText(worktime.employeecode));
              p.append("'");
              timesheet.add(p.toString());
              /*插入评阅记录*/
              if(taskstate>0){
                Date ctf = new Date();
                ApprovalInfo info = new ApprovalInfo();
                info.setTimesheetid(new Long(worktime.timesheetid).intValue());
                info.setPjMgrApproval(taskstate);
                info.setPjMgrApprovalPerson(uId);
                info.setPjMgrApprovalDate(ctf);
                info.setDptMgrApproval(taskstate);
                info.setDptMgrApprovalPerson(uId);
                info.setDptMgrApprovalDate(ctf);

                TimeSheetDataDAO dao = new TimeSheetDataDAO();
                dao.saveApprovalInfo(dbm, info, timesheet);
              }
              // Days outside the month get 0, so each week still has seven day rows.
              Date todayTmp = weekFrom;
              Calendar calendarTmp = Calendar.getInstance();
              calendarTmp.setTime(todayTmp);
              for (int j = 1; j <= 7; j++) {
                //本月内的日期取平均值,本月外的日期记0
                if (!calendarTmp.getTime().before(from) &&
                    !calendarTmp.getTime().after(to)) {
                  // Uses the same average as the update path; the detail id is again the day index
                  // 1 to 7.
                  StringBuffer timeSQL = new StringBuffer();
                  timeSQL.append("Insert Into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,timesheetdate,submitstate,approvalstate) ");
                  timeSQL.append("values(");
                  timeSQL.append(j);
                  timeSQL.append(",");
                  timeSQL.append(UID - worktimes.size() * weekTime + i * weekTime + w);
                  timeSQL.append(",");
                  timeSQL.append(worktime.getNormalTime(1) * weekMaxDay / countDay);
                  timeSQL.append(",");
                  timeSQL.append(worktime.getOverTime(1) * weekMaxDay / countDay);
                  timeSQL.append(",");
                  timeSQL.append(DateUtil.convertDate(calendarTmp.getTime()));
                  timeSQL.append(",1," + taskstate + ")");
                  timesheet.add(timeSQL.toString());
                  calendarTmp.add(Calendar.DATE, 1);
                } else {
                  StringBuffer timeSQL = new StringBuffer();
                  timeSQL.append("Insert Into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,timesheetdate,submitstate,approvalstate) ");
                  timeSQL.append("values(");
                  timeSQL.append(j);
                  timeSQL.append(",");
                  timeSQL.append(UID - worktimes.size() * weekTime + i * weekTime + w);
                  timeSQL.append(",");
                  timeSQL.append(0);
                  timeSQL.append(",");
                  timeSQL.append(0);
                  timeSQL.append(",");
                  timeSQL.append(DateUtil.convertDate(calendarTmp.getTime()));
                  timeSQL.append(",1," + taskstate + ")");
                  timesheet.add(timeSQL.toString());
                  calendarTmp.add(Calendar.DATE, 1);
                }
              }
            }
          }
        }
      }
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Exact match on project, period start and end, task and user; 0 means no header, and callers
   * treat a positive value as an existing row to update.
   */
  public int getTimesheetID(DBManager dbm, int userID, java.util.Date from,
                            java.util.Date to, long projectID,
                            long taskID) throws Exception {
    int timesheetID = 0;
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("select timesheetid from wk_timesheet where projectID =");
      sql.append(projectID);
      sql.append(" and timestartdate=");
      sql.append(DateUtil.convertDate(from));
      sql.append(" and timeenddate=");
      sql.append(DateUtil.convertDate(to));
      sql.append(" and taskid="+taskID);
      sql.append(" and userid="+userID);

      timesheetID = dbm.executeQueryInt(sql.toString());
    }
    catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return timesheetID;
  }

  /**
   * Per-employee totals for one import: normalAll and overtimeAll add up every row of that
   * employee, and list holds one manhour/manovertime map per slot, seven for weekly sheets and one
   * for monthly sheets.
   */
  public class WorkTime {
    public String employeecode = "";
    public String userName = "";
    public double normalAll = 0;
    public double overtimeAll = 0;
    public ArrayList list = new ArrayList();
  }

}
