/*
 * Serves task-tracking commands by action name, reading a task's tracking record through
 * TaskTrackDao or writing progress updates to it. Every handler first loads the record and throws
 * CommandException when it is empty, so no query result or update is produced for an unknown task.
 * The read handlers add resource names, flags, predecessor names or the work-status table, and put
 * everything in a HashMap set as the response data. addProgressmsg is the write path: from one
 * request it builds both a map of changed task fields and a message sentence, saves the task,
 * records an interaction message and links uploaded files to it. Any exception from a handler is
 * caught in service and returned as an error response instead of being thrown.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.finance.bean.ContractTrack;
import com.galnevia.process.mywork.dao.InteractMsgDao;
import com.galnevia.process.mywork.dao.TaskTrackDao;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.mywork.vo.MsgInteractVO;
import com.galnevia.process.mywork.vo.MsgRelateObjVO;
import com.galnevia.process.wbs.task.TaskManager;
import com.galnevia.process.wbs.task.dao.TaskPlanDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 任务跟踪service
 *
 */
public class TaskTrackService extends AbstractService {
	
	/**
	 * 定义日志对象
	 */
	private static ILogger log = LoggerManager.getInstance().create(TaskTrackService.class.getName());
	
	/**
	 * 主方法
	 * @param command
	 * @return CommandResponse
	 */
	public  CommandResponse service(Command command) throws CommandException{
        // The action checks are separate ifs, not else-if, but the names differ, so at most one
        // runs; an unknown action returns the fresh, empty CommandResponse.
        CommandRequest request = (CommandRequest)command;
        CommandResponse cmdResp = new CommandResponse();
        String userID = request.getUserInfo().getUserID();
        String actionName = request.getActionName();
        
        HashMap exceptionMap = new HashMap();
        
        HashMap hmSource = request.getData();
        try {
            if("getTaskTrackInfo".equals(actionName))
            	cmdResp = getTaskTrackInfo(hmSource, cmdResp);
            if("addProgressmsg".equals(actionName))
            	cmdResp = addProgressmsg(hmSource, cmdResp, userID);
            if("getTaskInfo".equals(actionName))
            	cmdResp = getTaskInfo(hmSource,cmdResp);
            if("getTaskSummaryInfo".equals(actionName))
            	cmdResp = getTaskSummaryInfo(hmSource,cmdResp);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception object itself goes in the data, and its message is used as both error
            // code and return message, including the missing-task CommandException.
            exceptionMap.put("errorMsg",e);
            cmdResp.setData(exceptionMap);
            cmdResp.setIsException(true);
            cmdResp.setErrorCode(e.getMessage());
            cmdResp.setRetMsg(e.getMessage());
        }
        
        return cmdResp;
    }

	/**
	 * objectID and taskid must hold numeric strings; projectID and userID must parse as ints
	 * whenever any task field is updated.
	 */
	private CommandResponse addProgressmsg(HashMap hmSource, CommandResponse cmdResp, String userID) throws Exception {
		int objectcode=Integer.parseInt(hmSource.get("objectID").toString());
		long taskID = Long.parseLong(hmSource.get("taskid").toString());
		String projectID = (String)hmSource.get("projectID");
		String msgcontent = (String)hmSource.get("msgcontent");
		String taskstatus = (String)hmSource.get("taskstatus");
		String workstat = (String)hmSource.get("workstat");
		String mspstartdate = (String)hmSource.get("planstartdate");
		String mspfinishdate = (String)hmSource.get("planenddate");
		String actualstartdate = (String)hmSource.get("actualstartdate");
		String actualenddate = (String)hmSource.get("actualenddate");
		String completepercent = (String)hmSource.get("completepercent");	
		StringBuffer msgText = new StringBuffer("");
		TaskTrackDao tasktrackdao = new TaskTrackDao(dbm);
		// 判断任务是否存在
		Hashtable taskTrackInfo = tasktrackdao.getTaskTrackInfo(String.valueOf(taskID));
		// The existence check runs before any field is read or written.
		if(taskTrackInfo.size()<1)
			throw new CommandException("没有此任务或任务已被删除!");		
		// msgType maps keys "1" to "7" to templates containing "#{p}"; each provided field fills
		// its template and appends the result with a "。" separator, so one request can produce
		// several sentences.
		Hashtable msgType = tasktrackdao.getMsgType();
		// MsgType ends as the type of the last field handled in the order below, and is forced
		// back to 1 whenever msgcontent is present; for example, taskstatus plus completepercent
		// yields 7, but adding msgcontent yields 1.
		int MsgType = 1;
		HashMap tasktrackmap = new HashMap();
		// 存储信息		
		if(msgcontent!=null && !"".equals(msgcontent)){					
			msgText.append(msgType.get("1").toString().replace("#{p}", msgcontent)).append("。");
			MsgType = 1;
		}
		if(taskstatus!=null && !"".equals(taskstatus)){
			// Only "1" and "2" get their own labels; any other status code falls back to the first
			// label, while the raw code is what gets stored.
			String strStat= "未开始";
			if("1".equals(taskstatus))
				strStat= "进行中";
			if("2".equals(taskstatus))
				strStat= "已完成";
			tasktrackmap.put("taskstatus", taskstatus);
			msgText.append(msgType.get("3").toString().replace("#{p}", strStat)).append("。");
			MsgType = 3;
		}
		if(workstat!=null && !"".equals(workstat)){
			// The work-status code is translated through the getTaskWorkStat table for the message
			// text; the code itself is stored.
			String strWorkStat = (String)tasktrackdao.getTaskWorkStat().get(workstat);
			tasktrackmap.put("workstat", workstat);
			msgText.append(msgType.get("2").toString().replace("#{p}", strWorkStat)).append("。");
			MsgType = 2;
		}
		// A planned start date changes the record but adds no message text.
		if(mspstartdate!=null && !"".equals(mspstartdate))
			tasktrackmap.put("planstartdate", convertStartDate(mspstartdate));
		if(actualstartdate!=null && !"".equals(actualstartdate)){
			// The value "0" clears the actual start date by storing an empty string.
			if("0".equals(actualstartdate))
				tasktrackmap.put("actualstartdate","");
			else
				tasktrackmap.put("actualstartdate", convertStartDate(actualstartdate));
		}
		if(mspfinishdate!=null && !"".equals(mspfinishdate)){
			// For objectcode 32 the planned finish date sets both planned start and end to its
			// start-of-day form, overwriting any planned start set above; otherwise only the
			// planned end is set, with end-of-day time.
			if(objectcode == 32){
				msgText.append(msgType.get("5").toString().replace("#{p}", mspfinishdate)).append("。");
				tasktrackmap.put("planstartdate", convertStartDate(mspfinishdate));	
				tasktrackmap.put("planenddate", convertStartDate(mspfinishdate));
				MsgType = 5;
			}else{
				msgText.append(msgType.get("5").toString().replace("#{p}", mspfinishdate)).append("。");			
				tasktrackmap.put("planenddate", convertFinishDate(mspfinishdate));
				MsgType = 5;
			}
		}
		if(actualenddate!=null && !"".equals(actualenddate)){
			// For objectcode 32 an actual end also sets the actual start; "0" clears both and adds
			// no message text.
			if(objectcode == 32){
				if("0".equals(actualenddate)){
					tasktrackmap.put("actualstartdate","");	
					tasktrackmap.put("actualenddate","");
				}else{
					tasktrackmap.put("actualstartdate", convertStartDate(actualenddate));
					tasktrackmap.put("actualenddate", convertStartDate(actualenddate));	
					msgText.append(msgType.get("6").toString().replace("#{p}", actualenddate)).append("。");
					MsgType = 6;
				}
			}else{
				// Otherwise "0" clears only the actual end, again without message text.
				if("0".equals(actualenddate))
					tasktrackmap.put("actualenddate","");				
				else{
					tasktrackmap.put("actualenddate", convertFinishDate(actualenddate));
					msgText.append(msgType.get("6").toString().replace("#{p}", actualenddate)).append("。");
					MsgType = 6;
				}
			}
		}
		if(completepercent!=null && !"".equals(completepercent)){			
			tasktrackmap.put("completepercent", completepercent);
			// completepercent is a fraction: "0.456" becomes 45.6, rounds to 46 and shows as
			// "46%", while the raw string is stored.
			double x = Double.valueOf(String.valueOf(completepercent))*100;	
			msgText.append(msgType.get("7").toString().replace("#{p}", Math.round(x) + "%")).append("。");
			MsgType = 7;
		}
		
		// The update and the TaskManager save happen only when at least one field changed; a
		// message-only request writes no task fields.
		if(tasktrackmap.size()>0){		
			tasktrackdao.updateTaskInfo(tasktrackmap, String.valueOf(taskID));			
			TaskManager tsmgr = new TaskManager(dbm);
			tsmgr.saveTaskInfo(Integer.parseInt(projectID), (int)taskID, Integer.parseInt(userID));
			// 合同收入预测时间变更
			if(tasktrackmap.containsKey("planenddate")){			
				// The end date passed on is the converted string, so a date-only input arrives
				// with its time part already appended.
				ContractTrack.changeContractForecastDateAndSendIncomeMsg(dbm, String.valueOf(taskID), userID, DateUtil.convertStringToDate((String)(tasktrackmap.get("planenddate"))));
			}
		}
		// 有进度报告内容时，消息类型为进度报告
		if(msgcontent!=null && !"".equals(msgcontent))
			MsgType = 1;
		// 添加附件信息
		List fileList = (List)hmSource.get("fileList");
		// 如果内容为空，但附件不为空，则保存消息的内容为空格
		if((msgText.toString().equals("")) && (fileList.size() != 0)){
			msgText.append(" ");
		}
		HashMap retMap = new HashMap();
		// msgId stays 0 when no message was recorded, and that 0 is what the file link and the
		// response receive.
		long msgId = 0;
		if(!msgText.toString().equals("")){
			// 记录消息
			MsgInteractVO msgInfo = new MsgInteractVO();
			msgInfo.setMsgtype(MsgType);
			msgInfo.setMsgcontent(msgText.toString());
			msgInfo.setSender(Integer.parseInt(userID));
			MsgRelateObjVO objInfo = new MsgRelateObjVO();
			objInfo.setObjectID(objectcode);
			objInfo.setObjecttype(taskID);
			InteractMsgDao msgDao = new InteractMsgDao(dbm);
			msgId = msgDao.insertMsg(msgInfo, objInfo);				
		}

		FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "2");
		// Files are linked to the message id as a string after the message insert, since the id
		// comes from it.
		fileUploadDAO.saveFileRelMsg(fileList, msgId+ "");	
		
		retMap.put("msgid", msgId);
		cmdResp.setData(retMap);		
		return cmdResp;
	}
	// 日期结束日期不完全格式处理
	 private String convertFinishDate(String inputdate) throws Exception{
				
		// Values of 2 to 10 characters are treated as date-only and get " 23:59:59" appended, so a
		// 10-character date becomes 19 characters; longer values and values of 0 or 1 character
		// come back unchanged.
		StringBuffer workDate = new StringBuffer(inputdate);
		if (inputdate.length()>1 && inputdate.length() <= 10){
			workDate.append(" 23:59:59");
		}
		return workDate.toString();			
	}
	 // 日期开始日期不完全格式处理
	private String convertStartDate(String inputdate) {
		
		// Same length rule as convertFinishDate, but appends " 00:00:00" to mark the start of the
		// day.
		StringBuffer workDate = new StringBuffer(inputdate);
		if (inputdate.length()>1 && inputdate.length() <= 10){
			workDate.append(" 00:00:00");
		}
		return workDate.toString();	
	}

	/**
	 * Returns the tracking record with the resource names and flags as separate keys of the
	 * response map.
	 */
	private CommandResponse getTaskSummaryInfo(HashMap hmSource, CommandResponse cmdResp) throws Exception {
		Hashtable tasktrackinfo;
		String taskid = (String)hmSource.get("taskid");
		TaskTrackDao trackdao = new TaskTrackDao(dbm);		
		tasktrackinfo = trackdao.getTaskTrackInfo(taskid);		
		if(tasktrackinfo.size()<1)
			throw new CommandException("没有此任务或任务已被删除!");
		WbsElementDAO wbselementdao = new WbsElementDAO(dbm);
		String resname = wbselementdao.getResname(taskid);
		String flags = trackdao.getFlags(taskid);
		
		HashMap returnhmap = new HashMap();
		returnhmap.put("resname", resname);
		returnhmap.put("flags", flags);	
		returnhmap.put("taskTrackInfo", tasktrackinfo);			
		cmdResp.setData(returnhmap);
		
		return cmdResp;
	}
	
	private CommandResponse getTaskInfo(HashMap hmSource, CommandResponse cmdResp) throws Exception {
		Hashtable tasktrackinfo;
		String taskid = (String)hmSource.get("taskid");
		String projectID = (String)hmSource.get("projectID");
		TaskTrackDao trackdao = new TaskTrackDao(dbm);		
		tasktrackinfo = trackdao.getTaskTrackInfo(taskid);
		if(tasktrackinfo.size()<1)
			throw new CommandException("没有此任务或任务已被删除!");
		// Here the flags are stored inside the tracking record itself instead of as a separate
		// response key.
		tasktrackinfo.put("flags", trackdao.getFlags(taskid));
		WbsElementDAO wbselementdao = new WbsElementDAO(dbm);
		String resname = wbselementdao.getResname(taskid);
		TaskPlanDAO taskplandao = new TaskPlanDAO(dbm);
		
			// Predecessor rows keep their list order, and rows without a PRETASKNAME are skipped.
			List pretaskinfo = taskplandao.getPreTaskList1(projectID, taskid);
			List pretaskname = new ArrayList();
			for(int i =0;i <pretaskinfo.size();i++){
				Hashtable pretask = (Hashtable)pretaskinfo.get(i);
				if(pretask.get("PRETASKNAME")!=null)
					pretaskname.add((String)pretask.get("PRETASKNAME"));
			}
		
		HashMap returnhmap = new HashMap();
		returnhmap.put("resname", resname);
		returnhmap.put("pretaskname", pretaskname);	
		returnhmap.put("taskTrackInfo", tasktrackinfo);			
		cmdResp.setData(returnhmap);
		
		return cmdResp;
	}

	private CommandResponse getTaskTrackInfo(HashMap hmSource, CommandResponse cmdResp) throws Exception {
		Hashtable taskTrackInfo;
		String taskID = (String)hmSource.get("taskid");
		TaskTrackDao tasktrackdao = new TaskTrackDao(dbm);		
		taskTrackInfo = tasktrackdao.getTaskTrackInfo(taskID);
		if(taskTrackInfo.size()<1)
			throw new CommandException("没有此任务或任务已被删除!");
		
		// The work-status table is the same one addProgressmsg uses to turn a workstat code into
		// message text.
		Hashtable taskworkstat = tasktrackdao.getTaskWorkStat();
		HashMap returnhmap = new HashMap();
		returnhmap.put("taskWorkStat", taskworkstat);	
		returnhmap.put("taskTrackInfo", taskTrackInfo);			
		cmdResp.setData(returnhmap);
		
		return cmdResp;
		
	}
}
