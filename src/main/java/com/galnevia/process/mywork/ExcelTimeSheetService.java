/*
 * Imports spreadsheet timesheet rows, already turned into MyTaskTimesheetVO objects, for a set of
 * projects over a date range. With radioBtn 0 or 2, existing entries for the imported employees
 * are deleted first and every row is inserted. With any other value, rows are matched against
 * stored entries and split into updates and inserts. The DAO's timesheet list is then run as a
 * single batch, after the update and insert calls. When the system setting checked at the end
 * equals 1, each imported project is rescheduled.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.ExcelTimeSheetDAO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.wbs.task.TaskManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ExcelTimeSheetService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(ExcelTimeSheetService.class.getName());

	/*
	 * (non-Javadoc)
	 * @see com.galnevia.business.service.AbstractService#service(com.galnevia.command.Command)
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException
	{
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		// Parsed outside the try, so a non-numeric user ID escapes as an exception rather than a
		// failure response.
		int userID = Integer.parseInt(request.getUserInfo().getUserID());
		//得到所有请求数据
		HashMap data = request.getData();
		try {
			ExcelTimeSheetDAO dao = new ExcelTimeSheetDAO();
			if (actionName.equals("excelTimeSheet")) {
	
				// Values must arrive as boxed Integer, Double and Date objects; a missing value
				// fails on unboxing and is caught below.
				int radioBtn = (Integer) data.get("radioBtn");
	
				int timesheetmode = (Integer) data.get("timesheetmode");
	
				int timesheetapprovalmode = (Integer) data.get("timesheetapprovalmode");
	
				Date startDate = (Date) data.get("startDate");

				Date endDate = (Date) data.get("endDate");				

				String timesheettype = (String) data.get("timesheettype");
				
				String startdayofweek = (String) data.get("startdayofweek");	
	
				int appBtn=(Integer) data.get("appBtn");
	
				double hoursofday =(Double) data.get("hoursofday");
	
				ArrayList excelList=(ArrayList) data.get("excelList");				
				
				ArrayList projectidList=(ArrayList) data.get("projectidList");	

				if (radioBtn == 0 || radioBtn == 2)//删除原有工时信息 
				{ 
					// Starting from "-1" keeps the ID list non-empty; users 5 and 7 give "-1,5,7".
					String employeeIDS = "-1";
					for (int i = 0; i < excelList.size(); i++) {
						MyTaskTimesheetVO mttVO= (MyTaskTimesheetVO) excelList.get(i);
						employeeIDS = employeeIDS + "," + mttVO.userid;
					}
					dao.delPorjectTimeSheet(
							dbm,
							projectidList,
							startDate,
							endDate,					
							timesheettype,
							employeeIDS,
							radioBtn
							);					
				  }	

				// appBtn 0 marks imported entries as approved (1); any other value leaves them at
				// 0.
				int isapproved = 0;				    
				
				if (appBtn == 0) //选择工时信息审批通过
					isapproved = 1;
	
				ArrayList updateList = new ArrayList(); //修改工时信息
				ArrayList insertList =new ArrayList(); //追加工时信息
				
				// timesheettype must be numeric here, though the string form is what the delete
				// and insert calls receive.
				ArrayList timesheetList =dao.getTimeSheetInfo(dbm,projectidList, startDate, endDate,Integer.parseInt(timesheettype));
				if (radioBtn == 0 || radioBtn == 2)
					insertList = (ArrayList) excelList.clone();
				else {
					for (int i = 0; i < excelList.size(); i++) {
						MyTaskTimesheetVO mttVO = (MyTaskTimesheetVO)excelList.get(i);
			            for(int j=0;j<timesheetList.size();j++)
			            {
			            	MyTaskTimesheetVO tmpVO= (MyTaskTimesheetVO)timesheetList.get(j);
			            	// A row matches only within the same project, and for isopitem 2 only
			            	// within the same task.
			            	if(mttVO.projectid  != tmpVO.projectid) continue;
			            	if(mttVO.isopitem==2 && mttVO.taskid != tmpVO.taskid) continue;
			            	// Otherwise it also needs equal task and employee codes, with a
			            	// non-empty task code or isopitem 2, and timesheet mode 2 or 4 unless
			            	// isopitem is 2.
			            	if( (mttVO.taskcode.length()>0||mttVO.isopitem==2) && mttVO.taskcode.equals(tmpVO.taskcode) &&	mttVO.employeecode.equals(tmpVO.employeecode) 
			            		&& (mttVO.timesheetmode==2||mttVO.timesheetmode==4 ||mttVO.isopitem==2)
			            	   )
			            	{
			            		// The matched row takes the stored identifiers, so the update
			            		// targets the existing entry.
			            		mttVO.timesheetid = tmpVO.timesheetid;
			            		mttVO.taskid = tmpVO.taskid;
			            		mttVO.projectid = tmpVO.projectid;
			            		mttVO.userid = tmpVO.userid;
			            		updateList.add(mttVO);
			            		excelList.remove(i);
			            		// Stepping i back makes the outer loop's increment land on the row
			            		// that slid into this index.
			            		i--;
			            		// 当前行已移出，不再与其他记录匹配
			            		break;
			            	}
			            }
					}
						// Rows left after matching have no stored entry and are inserted; the
						// request's list itself has been shortened.
						insertList = (ArrayList) excelList.clone();
				}
				dao.updateTimeSheet(
						dbm,
						updateList,
						userID,
						isapproved,
						startDate,
						endDate,
						radioBtn);	
									
				dao.insertTimeSheet(
						dbm,
						insertList,
						userID,
						isapproved,
						startDate,
						endDate,
						timesheettype,
						Integer.parseInt(startdayofweek),
						hoursofday,
						radioBtn);	
				
				dbm.executeBatch(dao.timesheet);
	 
	
				// The batch is executed before this check, so rescheduling sees the imported
				// hours.
				if (dbm.executeQueryInt("select jhsjly from cfg_system") == 1) {
					if(projectidList != null && projectidList.size() > 0){
						
						//导入完成之后重新计算项目工时
						TaskManager tk = new TaskManager(dbm);
						// Project IDs may be any type whose toString gives a number.
						for(int i=0; i<projectidList.size(); i++)
							tk.ScheduleProject(Integer.parseInt(projectidList.get(i).toString()));
					}
				}
				
				HashMap retData = new HashMap();
				response.setData(retData);
			}     
			
			else          
			{
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
