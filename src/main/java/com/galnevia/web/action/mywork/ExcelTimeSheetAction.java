/*
 * Imports a timesheet from an uploaded Excel file for the logged-in user and submits it through a
 * command service. The upload is first written into a temporary file under the web root's Upload
 * folder. Within one database connection, ExcelTimeSheetDAO then parses it into rows, per-user
 * totals (worktimeList), the sheet's start and end dates and the project ids. For a seven-day
 * sheet, each user's weekly and daily normal and overtime hours are checked against the configured
 * hours per day and 24-hour limits, with hours already in the system added in. Any collected error
 * stops the import and is shown on the "success" page. Otherwise the data goes to the
 * "excelTimeSheet" command, and the temporary file is deleted on most exits.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.Tools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.dao.ExcelTimeSheetDAO;
import com.galnevia.process.mywork.vo.ErrorVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.ExcelTimeSheetActionForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * excel导入action
 */
public class ExcelTimeSheetAction extends Action {

	/**
	 * Control flows in four stages: read settings, save the upload, validate inside one DB
	 * connection, then submit. Each stage can leave early through the "error" or "success"
	 * forward.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil excute = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		// Day labels used in error messages, indexed by the day position j of a user's per-day
		// list. That index must stay below seven.
		String[] weekName = new String[] { "一", "二", "三", "四", "五", "六", "日" };
		// 默认当前页签为我的个人主页签
		request.setAttribute("displayFlag", new Integer(2));
		ExcelTimeSheetActionForm templatesForm = (ExcelTimeSheetActionForm) form;
	    // Receives errors from both the DAO parse and the hour checks below. A non-empty list
	    // means nothing is submitted.
	    ArrayList<ErrorVO> errorList = new ArrayList<ErrorVO>(); // 保存报错
	    // Collects the task ids of entries already in the system that match imported rows. It is
	    // declared outside the per-user loop, so ids gathered for earlier users stay in it when
	    // later users' totals are queried.
	    ArrayList<Long> TaskIdList = new ArrayList<Long> ();  //查询报工单汇总资源是使用
	    // A missing appBtn defaults to 1, and it is later parsed with new Integer. radioBtn has no
	    // default and is compared by equals below.
	    String appBtn = request.getParameter("appBtn");
	    if ( appBtn == null )
	    	appBtn = "1";
	    String radioBtn = request.getParameter("radioBtn");
	    String timesheetmode = "";
	    String timesheetapprovalmode = "";
	    String startdayofweek = "";
	    String hoursofday = "";
	    String effortmode = "";
	    String timesheettype = "1";
	    String dayofmonth = "";
	    
	    // Every SystemInfo entry overwrites the six settings, so the last entry in the list
	    // decides them. A null or empty field becomes "0". With hoursofday "0", for example, any
	    // positive normal hours fail the checks.
	    List systarr = ((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
	    for (int i = 0; i < systarr.size(); i++) {
			SystemInfo sysinfo = (SystemInfo) systarr.get(i);
			if ( sysinfo.timesheetmode != null && !sysinfo.timesheetmode.equals("")){
				timesheetmode = sysinfo.timesheetmode;
			} else {
				timesheetmode = "0";
			}
			if ( sysinfo.timesheetapprovalmode != null && !sysinfo.timesheetapprovalmode.equals("")){
				timesheetapprovalmode = sysinfo.timesheetapprovalmode;
			} else {
				timesheetapprovalmode = "0";
			}
			if ( sysinfo.startdayofweek != null && !sysinfo.startdayofweek.equals("") ){
				startdayofweek = sysinfo.startdayofweek;
			} else {
				startdayofweek = "0";
			}
			if ( sysinfo.hoursofday != null && !sysinfo.hoursofday.equals("") ){
				hoursofday = sysinfo.hoursofday;
			} else {
				hoursofday = "0";
			}
			if ( sysinfo.effortmode != null && !sysinfo.effortmode.equals("") ){
				effortmode = sysinfo.effortmode;
			} else {
				effortmode = "0";
			}
			if ( sysinfo.dayofmonth != null && !sysinfo.dayofmonth.equals("") ){
				dayofmonth = sysinfo.dayofmonth;
			} else {
				dayofmonth = "0";
			}
		}
	    ExcelTimeSheetDAO excetimesheetdao = new ExcelTimeSheetDAO();
		DBManager dbm = new DBManager();
	    // excel文件地址
	    String realpath = GlobalVariable.realRootPath.concat("/Upload");
	    // Turns Windows backslashes into forward slashes so the directory path is uniform before
	    // File is built.
	    realpath = realpath.replaceAll("\\\\", "/");
	    File filepath = new File(realpath);
	    // Creates the Upload directory, including parents, on first use so createTempFile has
	    // somewhere to write.
	    if (!filepath.exists()){
	    	//判断文件目录是否存在
	    	filepath.mkdirs(); // 如果目录不存在就生成目录
	    }
		FormFile file = templatesForm.getFlie();
		// excel文件名称
		Date date = new Date();
		// The millisecond timestamp prefixes the saved name; createTempFile keeps uploads apart.
		File excelfile = null;
        try {
        	//保存Excel报工文件
			if ( file != null ){
				// The file gets a ".xls" suffix whatever the upload's real format. The DAO
				// receives this File.
				excelfile = File.createTempFile(date.getTime() + "_", ".xls", filepath);
				FileOutputStream fs = null;
				InputStream stream = null;
				try {
					// Append mode has no effect here because createTempFile has just made an empty
					// file.
					fs = new FileOutputStream(excelfile, true);
			        stream = file.getInputStream();
			        int bytesRead = 0;
			        // Copies one byte per read call until end of stream (-1).
			        while ((bytesRead = stream.read()) != -1) {
			        	fs.write(bytesRead);
			        }
				} finally {
					// The nested finally closes the output stream even if closing the input stream
					// throws.
					try {
						if (stream != null) stream.close();
					} finally {
						if (fs != null) fs.close();
					}
				}
			}
		} catch (Exception e) {
			// Removes a partly written file before reporting the exception message.
			if (excelfile != null) excelfile.delete();
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
		
		Date timeSheetDate = null; 
        Date endTimeSheetDate = null;
        ArrayList excelList = null;
        List timesheetInfoList = null;
        ArrayList projectidList = new ArrayList();
        ArrayList weekTimeSheetDate = new ArrayList();
        try {
        	// Opened once for all DAO calls below; the finally block closes it.
        	dbm.newConnection();
        	/*
        	 * 通过后台接口对报工单正确性判断
        	 */
        		//导入数据
        	excelList = excetimesheetdao.getExcelTimeSheet(dbm, excelfile, errorList,effortmode,
        			Integer.parseInt(startdayofweek),weekTimeSheetDate,projectidList,Double.parseDouble(dayofmonth),userinfo.getUserID());
        	// Only the case with no rows and no errors counts as an empty sheet. Rows with errors
        	// fall through to the null-date branch.
        	if (excelList.size() <= 0 && errorList.size() <= 0){
        		//报工单为空不能导入
        		excelfile.delete();
    			request.setAttribute("errorMessage", "报工单为空，不能导入");
    			return mapping.findForward("error");
        	}
        	// Dates are converted only when parsing produced no errors. Otherwise timeSheetDate
        	// stays null, and the next branch shows the errors.
        	if (weekTimeSheetDate != null && weekTimeSheetDate.size() > 0 && errorList.size() <= 0){
        		//转换导出报工单日期
        		timeSheetDate = DateUtil.convertStringToDate((String)weekTimeSheetDate.get(0));
        		// Index 0 holds the sheet's start date and index 1 its end date, both as strings.
        		endTimeSheetDate = DateUtil.convertStringToDate((String)weekTimeSheetDate.get(1));
        	}
			Tools tool = new Tools();
			// Forwards to "success" rather than "error", so the page can list parse errors. With
			// no errors and no dates, it forwards with neither errorList nor the success attribute
			// set.
			if ( timeSheetDate == null || endTimeSheetDate == null){
				excelfile.delete();
				if ( errorList.size() != 0 ){
					request.setAttribute("errorList", errorList);
				}
				return mapping.findForward("success");
			}
			//判断是报工单是否为周报工单
			if ( tool.getCountDay(timeSheetDate, endTimeSheetDate) == 7 ){
				// "0" marks a weekly sheet in the submitted dataMap.
				timesheettype = "0";
				// First pass: weekly totals per user from worktimeList.
				for (int i = 0; i < excetimesheetdao.worktimeList.size(); i++) {
					ExcelTimeSheetDAO.WorkTime worktime = (ExcelTimeSheetDAO.WorkTime) excetimesheetdao.worktimeList.get(i);
					// For radioBtn other than "0" and "2", hours already in the system are added
					// to the imported ones. "0" and "2" check only the imported hours.
					if (!radioBtn.equals("0") && 
							!radioBtn.equals("2") ){
						// The same query runs again for every user with the same arguments.
						timesheetInfoList = excetimesheetdao.getTimeSheetInfo(dbm, projectidList, timeSheetDate, endTimeSheetDate,0);
						for (int j = 0; j < excelList.size(); j++) {
							//从excel取出的报工单
							MyTaskTimesheetVO excelInfo = (MyTaskTimesheetVO) excelList.get(j);
							// Added only for the user in worktimeList who owns the row.
							if (excelInfo.isopitem != 2 && excelInfo.timesheetmode == 0
									&& excelInfo.employeecode.equals(worktime.employeecode)){
								ErrorVO errorVO = new ErrorVO();
								errorVO.employeecode = worktime.employeecode;
								errorVO.userName = worktime.userName;
								errorVO.info = "该用户报工的项目(" + excelInfo.projectcode + ")报工模式为不报工，请核实";
								errorList.add(errorVO);
							}
							for (int k = 0; k < timesheetInfoList.size(); k++) {
								//从系统中已报工信息
								MyTaskTimesheetVO timeSheetInfo = (MyTaskTimesheetVO) timesheetInfoList.get(k);
								// An existing entry matches when project, task code and employee
								// agree and the imported row's timesheet mode is 2 or 4.
								if (excelInfo.projectid == timeSheetInfo.projectid && excelInfo.taskcode.equals(timeSheetInfo.taskcode)
										&& excelInfo.employeecode.equals(timeSheetInfo.employeecode)
										&& (excelInfo.timesheetmode == 2 || excelInfo.timesheetmode == 4)){
									TaskIdList.add(new Long(timeSheetInfo.taskid));  //保存报工单已经报工的资源
								} else if (excelInfo.timesheetmode == 0 && excelInfo.taskid != 0) {
									TaskIdList.add(new Long(timeSheetInfo.taskid));
								}
							}
						}
						// The result must carry Double values under "sumhour" and "sumovertime";
						// they are unboxed in the sums below.
						HashMap totalworkhour = excetimesheetdao.getUserWorkTime(dbm, projectidList, worktime.employeecode, timeSheetDate, endTimeSheetDate, TaskIdList,0);
						Double sumhour = (Double) totalworkhour.get("sumhour");
						Double sumovertime = (Double) totalworkhour.get("sumovertime");
						double totalhour =  sumhour + worktime.normalAll ;  //当前用户正常总工时
						double totalworktime =  totalhour + (sumovertime + worktime.overtimeAll);  //当前用户总工时(正式工时 + 加班工时)
						// Weekly normal-hour limit. For example, with hoursofday 8 the limit is
						// 56, so 40 existing plus 20 imported (60) is rejected.
						double maxhour = Double.parseDouble(hoursofday) * 7;
						
						if ( totalhour > maxhour ){
							ErrorVO errorVO = new ErrorVO();
							errorVO.employeecode = worktime.employeecode;
							errorVO.userName = worktime.userName;
							errorVO.info = "该用户的正常工时总工时(" + totalhour + ")超出正常可报工时,正常可报工时为" + maxhour;
							errorList.add(errorVO);
						}
						// 7 * 24 = 168 hours, the total length of the week.
						if ( totalworktime > 7 * 24 ){
							ErrorVO errorVO = new ErrorVO();
							errorVO.employeecode = worktime.employeecode;
							errorVO.userName = worktime.userName;
							errorVO.info = "该用户的正常工时加上加班工时的总和超出最大报工工时，最大报工工时为" + 7 * 24;
							errorList.add(errorVO);
						}
					} else {
						//附加或覆盖时只判断导入的工时
						if ( worktime.normalAll > (Double.parseDouble(hoursofday) * 7) ){
							ErrorVO errorVO = new ErrorVO();
							errorVO.employeecode = worktime.employeecode;
							errorVO.userName = worktime.userName;
							errorVO.info = "该用户的正常工时总工时(" + worktime.normalAll + ")超出可报工时(" + (Double.parseDouble(hoursofday) * 7) + ")";
							errorList.add(errorVO);
						}
						if ( worktime.overtimeAll > (7 * 24) )
						{
							ErrorVO errorVO = new ErrorVO();
							errorVO.employeecode = worktime.employeecode;
							errorVO.userName = worktime.userName;
							errorVO.info = "该用户的加班工时超出可报工时";
							errorList.add(errorVO);
						}
					}
				}
				
				// Second pass: the same users are checked day by day, using per-day lists.
				for (int i = 0; i < excetimesheetdao.worktimeList.size(); i++) {
					ExcelTimeSheetDAO.WorkTime worktime = (ExcelTimeSheetDAO.WorkTime) excetimesheetdao.worktimeList.get(i);
					if (!radioBtn.equals("0") &&
							 !radioBtn.equals("2") ){
						ArrayList newTaskId = new ArrayList();
						timesheetInfoList = excetimesheetdao.getTimeSheetInfo(dbm, projectidList, timeSheetDate, endTimeSheetDate,0);
						for (int j = 0; j < excelList.size(); j++) {
							MyTaskTimesheetVO excelInfo = (MyTaskTimesheetVO) excelList.get(j);
							for (int k = 0; k < timesheetInfoList.size(); k++) {
								MyTaskTimesheetVO timeSheetInfo = (MyTaskTimesheetVO) timesheetInfoList.get(k);
								if (excelInfo.projectid == timeSheetInfo.projectid && excelInfo.taskcode.equals(timeSheetInfo.taskcode)
										&& excelInfo.employeecode.equals(timeSheetInfo.employeecode)
										&& (excelInfo.timesheetmode == 2 || excelInfo.timesheetmode == 4)){
									newTaskId.add(new Long(timeSheetInfo.taskid));
								} else if (excelInfo.timesheetmode == 0 && excelInfo.taskid != 0) {
									newTaskId.add(new Long(timeSheetInfo.taskid));
								}
							}
						}
						
						//获取用户每天的系统已有工时
						HashMap map = excetimesheetdao.getUserWorkTime(dbm, projectidList, worktime.employeecode, timeSheetDate, endTimeSheetDate, null,0);
						// When non-empty, this list is read by the same index j as worktime.list,
						// so both must hold the same days in the same order.
						ArrayList projectoutlist = (ArrayList) map.get("list");
						Double sumhour = (Double) map.get("sumhour");
						Double sumovertime = (Double) map.get("sumovertime");
						double totalworktime =  sumhour + worktime.normalAll + (sumovertime + worktime.overtimeAll);
						for (int j = 0; j < worktime.list.size(); j++)
						{ //系统已有工时与导入工时判断
							double largeManHour = 0.0;
							double largeManOvertime = 0.0;
							// An empty system list means no existing hours, so only the imported
							// day's hours are compared.
							if ( projectoutlist.size() != 0){
								HashMap sysworktime = (HashMap) projectoutlist.get(j);
								largeManHour = (Double) sysworktime.get("manhour");
								largeManOvertime = (Double) sysworktime.get("manovertime");
							}
							
							HashMap list = (HashMap) worktime.list.get(j); //导入工时
							double manHour = (Double) list.get("manhour");
							double manOvertime = (Double) list.get("manovertime");
							// For example, with hoursofday 8, 5 existing plus 4 imported normal
							// hours gives 9, which is reported under label weekName[j].
							if ( largeManHour + manHour > Double.parseDouble(hoursofday) ){
								ErrorVO errorVO = new ErrorVO();
								errorVO.employeecode = worktime.employeecode;
								errorVO.userName = worktime.userName;
								errorVO.info = "该用户星期" + weekName[j] + "的正常工时(" + (largeManHour + manHour) + ")超出" + hoursofday + "小时,系统已有" + largeManHour + "工时";
								errorList.add(errorVO);
							}
							// The day's normal plus overtime hours, existing and imported, may not
							// exceed 24.
							if ( largeManHour + largeManOvertime + manHour + manOvertime > 24 ){
								ErrorVO errorVO = new ErrorVO();
								errorVO.employeecode = worktime.employeecode;
								errorVO.userName = worktime.userName;
								errorVO.info = "该用户星期" + weekName[j] + "的正常工时加上加班工时(" + (largeManHour + largeManOvertime + manHour + manOvertime) + ")超出24小时";
								errorList.add(errorVO);
							}
						}
					} else {
						// For radioBtn "0" or "2", existing hours come from getNotPorjectWorkTime.
						// The weekly check and the per-day check both run in this branch.
						HashMap notportjectworktime = excetimesheetdao.getNotPorjectWorkTime(dbm, projectidList, worktime.employeecode, timeSheetDate, endTimeSheetDate,0);
						ArrayList notportjectworklist = (ArrayList) notportjectworktime.get("list");  //每天的报工时间
						Double sumhour = (Double) notportjectworktime.get("sumhour"); //总正常工时
						Double sumovertime = (Double) notportjectworktime.get("sumovertime");  //总加班工时
						double totalhour =  sumhour + worktime.normalAll ;  //当前用户正常总工时
						double totalworktime =  totalhour + (sumovertime + worktime.overtimeAll);  //当前用户总工时(正式工时 + 加班工时)
						double maxhour = Double.parseDouble(hoursofday) * 7;
						// The same value as maxhour, which is used in the message.
						if ( totalhour > Double.parseDouble(hoursofday) * 7 ){
							ErrorVO errorVO = new ErrorVO();
							errorVO.employeecode = worktime.employeecode;
							errorVO.userName = worktime.userName;
							errorVO.info = "该用户的正常工时总工时(" + totalhour + ")超出本周正常可报工时，本周的正常可报工时为" + maxhour;
							errorList.add(errorVO);
						}
						if ( totalworktime > 7 * 24 ){
							ErrorVO errorVO = new ErrorVO();
							errorVO.employeecode = worktime.employeecode;
							errorVO.userName = worktime.userName;
							errorVO.info = "该用户的正常工时加上加班工时的总和" + "(" + totalworktime + ")超出本周最大报工工时，本周最大报工工时为" + 7 * 24;
							errorList.add(errorVO);
						}		
						for (int j = 0; j < worktime.list.size(); j++)
						{ 
							double largeManHour = 0.0;
							double largeManOvertime = 0.0;
							
							// As above, an empty list counts the existing hours as zero, and a
							// non-empty one must line up with worktime.list by day.
							if (notportjectworklist.size() != 0 ){
								HashMap sysworktime = (HashMap) notportjectworklist.get(j);
								largeManHour = (Double) sysworktime.get("manhour");
								largeManOvertime = (Double) sysworktime.get("manovertime");
							}
							
							HashMap list = (HashMap) worktime.list.get(j); //导入工时
							double manHour = (Double) list.get("manhour");
							double manOvertime = (Double) list.get("manovertime");
							double totaldayhour = largeManHour + manHour;  //正式工时总和
							double tatolTime = largeManHour + largeManOvertime + manHour + manOvertime; //正式工时与加班工时总和
							if ( totaldayhour > Double.parseDouble(hoursofday) ){
								ErrorVO errorVO = new ErrorVO();
								errorVO.employeecode = worktime.employeecode;
								errorVO.userName = worktime.userName;
								errorVO.info = "该用户星期" + weekName[j] + "的正常工时(" + totaldayhour + ")超出可报工时(" + hoursofday + "),系统已有工时(" + largeManHour + ")";
								errorList.add(errorVO);
							}
							if ( tatolTime > 24 ){
								ErrorVO errorVO = new ErrorVO();
								errorVO.employeecode = worktime.employeecode;
								errorVO.userName = worktime.userName;
								errorVO.info = "该用户星期" + weekName[j] + "的正常工时加上加班工时(" + tatolTime + ")超出24小时";
								errorList.add(errorVO);
							}
						}
					}
				}
			}
			
        } catch (Exception e) {
			if (excelfile != null) excelfile.delete();
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		} finally {
			// Runs on every exit from the try, including the early returns inside it.
			dbm.closeConnection();
		}
        
        
        // Failed checks return to the "success" page with the error list, and the upload is
        // discarded.
        if ( errorList.size() != 0 ){
        	excelfile.delete();
			request.setAttribute("errorList", errorList);
			return mapping.findForward("success");
        } else {
        	//导入数据通过后台接口判断提交报工单
        	HashMap dataMap = new HashMap();
        	// These values must be integer strings; hoursofday is passed as a double, as the checks
        	// above parse it.
        	dataMap.put("radioBtn", new Integer(radioBtn));
        	dataMap.put("appBtn", new Integer(appBtn));
        	// Same parsing applies: the settings loop turns an empty setting into "0" before it
        	// gets here.
        	dataMap.put("timesheetmode", new Integer(timesheetmode));
        	dataMap.put("timesheetapprovalmode", new Integer(timesheetapprovalmode));
        	dataMap.put("startDate", timeSheetDate);
        	dataMap.put("endDate", endTimeSheetDate);
        	dataMap.put("excelList", excelList);
        	// "0" for a seven-day sheet, otherwise "1". Passed as a String, not an Integer.
        	dataMap.put("timesheettype", timesheettype);
        	dataMap.put("projectidList", projectidList);
        	// Passed as the raw String, although it was parsed with Integer.parseInt for the DAO
        	// call.
        	dataMap.put("startdayofweek", startdayofweek);
        	dataMap.put("hoursofday", new Double(hoursofday));
        	CommandResponse cmdRes;
			try {
				// Hands all collected data to the command and service names shown, together with
				// the user.
				cmdRes = excute.doProcess(dataMap, "excelTimeSheet", "excelTimeSheetService",
						userinfo);
				// A null response, a fail flag and an exception flag each delete the file and
				// forward to "error" with their own message.
				if (cmdRes == null) {
					excelfile.delete();
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}
				if (cmdRes.getFailFlag()) {
					excelfile.delete();
					request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
					return mapping.findForward("error");
				}
				if (cmdRes.getIsException()) {
					excelfile.delete();
					request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
					return mapping.findForward("error");
				}
				cmdRes.getData();
				// The file is deleted once the command has succeeded, and the "success" attribute
				// tells the page the import went through.
				excelfile.delete();
				request.setAttribute("success", "success");
				return mapping.findForward("success");
			} catch (CommandException e) {
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			}
        }
	}
}
