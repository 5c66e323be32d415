/*
 * Handles project and task progress-tracking commands. service picks a private handler by the
 * request's action name; each handler reads its inputs from the request data map, works through
 * DAOs built on the inherited dbm, and returns its results in a HashMap set on the response. An
 * action name with no handler returns the empty response unchanged, and any exception from a
 * handler is caught and turned into an error response. addProgressmsg is the only handler that
 * writes: it updates up to four indicators, builds a readable log from message-type templates,
 * stores it as an interaction message and links uploaded attachments to that message.
 */
package com.galnevia.process.wbs.projectSummary;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.service.ServiceManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.mywork.dao.InteractMsgDao;
import com.galnevia.process.mywork.dao.TaskTrackDao;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.mywork.vo.MsgInteractVO;
import com.galnevia.process.mywork.vo.MsgRelateObjVO;
import com.galnevia.process.wbs.project.summary.dao.ProjectSumaryDAO;
import com.galnevia.process.wbs.project.summary.vo.ProjectSummaryVO;
import com.galnevia.process.wbs.projectSummary.dao.ProjectSummaryTrackDAO;
import com.galnevia.process.wbs.projectSummary.vo.ProjectSummaryInfoVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ProjectSummaryServiceNew extends AbstractService{
	
	private static ILogger log=LoggerManager.getInstance().create(ProjectSummaryServiceNew.class.getName());
	
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		
		String mActionName = request.getActionName();
		// 操作人
		String userID = request.getUserInfo().getUserID();
		HashMap ermsgInfo = new HashMap();
		HashMap data = request.getData();
		Object omsg=null;
		
		// Handlers return their own response; any exception they throw ends up in the catch below
		// instead of reaching the caller.
		try {
			if(("getProjectSummaryTrackInfo").equals(mActionName)){
				//项目总进展菜单
				return getProjectSummaryTrackInfo(data,response,userID);
			}else if(("addProgressmsg").equals(mActionName)){
		    	return addProgressmsg(data,response,userID);
		    }else if(("getProjectSummaryInfo").equals(mActionName)){//项目进展跟踪
		    	return getProjectSummaryInfo(data,response,userID);
		    }else if(("getTaskSummaryInfo").equals(mActionName)){//任务进展跟踪
		    	return getTaskSummaryInfo(data,response);
		    }
		}catch (Exception ex) {
			ex.printStackTrace();
			// The exception object is stored under errorMsg, and its message is used as both the
			// error code and the return message.
			ermsgInfo.put("errorMsg", ex);
			response.setData(ermsgInfo);
			response.setIsException(true);
			response.setErrorCode(ex.getMessage());
			response.setRetMsg(ex.getMessage());
    	}
		
		
		// Reached when no action name matched or after an exception was recorded.
		return response;
	}
	
	/**
	 * Saves a progress note and indicator changes for one object. projectID, typeID, msgcontent
	 * and all four progressMenu values must be present in data, because calling toString on a
	 * missing key throws NullPointerException.
	 */
	private CommandResponse addProgressmsg(HashMap data,CommandResponse response,String userID) throws Exception{
		String objectid = data.get("projectID").toString();
		String objectype = data.get("typeID").toString();
		String msgcontent = data.get("msgcontent").toString();
		String progressMenu1value=data.get("progressMenu1value").toString();
		String progressMenu2value=data.get("progressMenu2value").toString();
		String progressMenu3value=data.get("progressMenu3value").toString();
		String progressMenu4value=data.get("progressMenu4value").toString();
		//先得到对象全部类型描述
		TaskTrackDao trackDao = new TaskTrackDao(dbm);
		// Message-type templates: key 1 wraps the free-text note and key 11 wraps an indicator
		// change, and each has a #{p} placeholder that is replaced below.
		Hashtable human_Disposity = trackDao.getMsgType();
		StringBuffer theLog=new StringBuffer("");
		if(msgcontent!=null && !"".equals(msgcontent)){
			theLog.append("说"+human_Disposity.get("1").toString().replace("#{p}", msgcontent))
			.append("。");
		}
		ProjectSumaryDAO dao = new ProjectSumaryDAO(this.dbm);
		if(progressMenu1value!=null && !"".equals(progressMenu1value)){
			// Each menu value has the form sortType;;;flag. For example, 3;;;1 gives sortType 3
			// and flag 1, so the log reads 指示灯为黄灯. A value without ;;; makes index 1 throw
			// ArrayIndexOutOfBoundsException.
			String sortType=progressMenu1value.split(";;;")[0];
			String flag=progressMenu1value.split(";;;")[1];
			theLog.append(human_Disposity.get("11").toString().replace("#{p}", this.getIndName(sortType, objectype)))
			.append("指示灯为"+(this.getIconStr(flag)))
			.append("。");
			
			// The indicator is updated in the database at the same point its change is added to
			// the log text.
			dao.updateprojectIndicator(this.dbm, objectid, sortType, "0", flag,"");
		}
		// Menu slots 2 to 4 repeat the same parsing, logging and indicator update as slot 1.
		if(progressMenu2value!=null && !"".equals(progressMenu2value)){
			String sortType=progressMenu2value.split(";;;")[0];
			String flag=progressMenu2value.split(";;;")[1];
			theLog.append(human_Disposity.get("11").toString().replace("#{p}", this.getIndName(sortType, objectype)))
			.append("指示灯为"+(this.getIconStr(flag)))
			.append("。");
			dao.updateprojectIndicator(this.dbm, objectid, progressMenu2value.split(";;;")[0], "0", progressMenu2value.split(";;;")[1],"");
		}
		if(progressMenu3value!=null && !"".equals(progressMenu3value)){
			String sortType=progressMenu3value.split(";;;")[0];
			String flag=progressMenu3value.split(";;;")[1];
			theLog.append(human_Disposity.get("11").toString().replace("#{p}", this.getIndName(sortType, objectype)))
			.append("指示灯为"+(this.getIconStr(flag)))
			.append("。");
			dao.updateprojectIndicator(this.dbm, objectid, progressMenu3value.split(";;;")[0], "0", progressMenu3value.split(";;;")[1],"");
		}
		if(progressMenu4value!=null && !"".equals(progressMenu4value)){
			String sortType=progressMenu4value.split(";;;")[0];
			String flag=progressMenu4value.split(";;;")[1];
			theLog.append(human_Disposity.get("11").toString().replace("#{p}", this.getIndName(sortType, objectype)))
			.append("指示灯为"+(this.getIconStr(flag)))
			.append("。");
			dao.updateprojectIndicator(this.dbm, objectid, progressMenu4value.split(";;;")[0], "0", progressMenu4value.split(";;;")[1],"");
		}
		int msgtype=1;
		HashMap lastTrackVo = new HashMap();
		long msgid = 0;
		List fileuploadS=(List)data.get("fileList");
		if(fileuploadS!=null && fileuploadS.size()!=0){
			// A single space makes the log non-empty, so a message is still inserted and the
			// attachments have a message id to link to.
			theLog.append(" ");
		}
		// If there is no note, no indicator change and no file, no message is inserted and msgid
		// stays 0.
		if(!theLog.toString().equals("")) {
			MsgInteractVO vo = new MsgInteractVO();
			vo.setMsgtype(msgtype);
			vo.setMsgcontent(theLog.toString());
			vo.setSender(Integer.parseInt(userID));
			MsgRelateObjVO relatevo = new MsgRelateObjVO();
			relatevo.setObjectID(Integer.parseInt(objectype));
			relatevo.setObjecttype(Integer.parseInt(objectid));
			InteractMsgDao ts=new InteractMsgDao(dbm);
			msgid = ts.insertMsg(vo, relatevo);
		}
		//上传附件资料时,在进展日志(进展跟踪IM消息)中显示附件信息
		FileUploadDAO fileuploadDao=new FileUploadDAO(dbm, "2");
		// Links the uploaded files to the new message, passing the id as text.
		fileuploadDao.saveFileRelMsg(fileuploadS, msgid+"");
		
		// The new message id goes back to the caller.
		lastTrackVo.put("msgid", msgid);
		
		response.setData(lastTrackVo);
		return response;
	}
	/**
	 * Looks up the display name of an indicator sort for an object type. Both ids are trimmed and
	 * parsed as long before they go into the query, so non-numeric input throws
	 * NumberFormatException.
	 */
	private String getIndName(String sorttype,String objectypeid) throws SQLException, Exception{
		             
		long objecttype = Long.parseLong(objectypeid.trim());
		long sortTypeValue = Long.parseLong(sorttype.trim());
		return this.dbm.executeQueryString("select sortname from obj_indicator_sort where objecttype="+objecttype+" and sorttype="+sortTypeValue);
	}
	
	/**
	 * Maps 0 to 绿灯 and 1 to 黄灯; any other value, including null, gives 红灯.
	 */
	private String getIconStr(String str){
		if("0".equals(str)){
			return "绿灯";
		}else if("1".equals(str)){
			return "黄灯";
		}else {
			return "红灯";
		}
	}
	
	private String convertFinishDate(String date) throws Exception{
		StringBuffer sb = new StringBuffer(date);
		if(date.length()>1&&date.length()<=10){
			sb.append(" 23:59:59");
		}
		return sb.toString();
	}
	private String convertStartDate(String date){
		StringBuffer sb = new StringBuffer(date);
		if(date.length()>1&&date.length()<=10){
			sb.append(" 00:00:00");
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns the track info, assignee name and flags for one task. An empty track result throws
	 * CommandException, which service turns into an error response.
	 */
	private CommandResponse getTaskSummaryInfo(HashMap data,CommandResponse response) throws Exception{
		String TaskID = (String)data.get("taskid");
		TaskTrackDao dao = new TaskTrackDao(dbm);
		Hashtable info = dao.getTaskTrackInfo(TaskID);
		
		if(info.size()<1){
			throw new CommandException("没有此任务或任务已被删除!");
		}
		
		String resname = new WbsElementDAO(dbm).getResname(TaskID);//分配给了谁
		String flags = dao.getFlags(TaskID);//获取旗帜
		
		HashMap lastTrackVo = new HashMap();
		
		lastTrackVo.put("resname", resname);
		lastTrackVo.put("flags", flags);
		lastTrackVo.put("taskTrackInfo", info);
		
		response.setData(lastTrackVo);
    	return response;
	}
	
	/*项目进展跟踪*/
	private CommandResponse getProjectSummaryInfo(HashMap data,CommandResponse response, String operUserId) throws Exception{
		String objectypeid = (String)data.get("typeID");
		String objectid = (String)data.get("projectID");
		ProjectSummaryTrackDAO trackDAO = new ProjectSummaryTrackDAO(this.dbm);
		//项目基本数据
		ProjectSummaryInfoVO projectInfo = trackDAO.getProjectSummaryInfoVO(objectid, objectypeid);
		
		
		//进展跟踪信息,和指示灯
		ProjectSumaryDAO summaryDao=new ProjectSumaryDAO(this.dbm);
		// The summary is read for the operating user, so userID must parse as an int, and so must
		// projectID.
		ProjectSummaryVO summary = summaryDao.getSummary(Integer.parseInt(objectid), objectypeid, Integer.parseInt(operUserId));
		
		// Child projects of the same object are added so the page can show them next to the
		// project's own summary.
		List chidProjectList = trackDAO.getChildProjectList(objectid,objectypeid);
		
		HashMap lastTrackVo = new HashMap();
		lastTrackVo.put("projectSummaryInfoVO", projectInfo);
		lastTrackVo.put("projectSummaryVO", summary);
		lastTrackVo.put("chidProjectList", chidProjectList);
		response.setData(lastTrackVo);
		return response;
	}
	
	/**
	 * 项目总进展菜单
	 * @param data
	 * @param response
	 * @param operUserId
	 * @return
	 * @throws Exception 
	 */
	private CommandResponse getProjectSummaryTrackInfo(HashMap data,CommandResponse response, String operUserId) throws Exception{
		String objectypeid = (String)data.get("typeID");
		String objectid = (String)data.get("projectID");
		//进展跟踪信息,和指示灯
		ProjectSumaryDAO summaryDao=new ProjectSumaryDAO(this.dbm);
		ProjectSummaryVO summary = summaryDao.getSummary(Integer.parseInt(objectid), objectypeid, Integer.parseInt(operUserId));
		
		HashMap lastTrackVo = new HashMap();
		lastTrackVo.put("projectSummaryVO", summary);
		
		ServiceManager sm = new ServiceManager();
		HashMap ipidSubMap = new HashMap();
		ipidSubMap.put("projectID", objectid);
		//展示权限，最低为1
		int displayflag=sm.ObjectDisPlayFlag(this.dbm, operUserId, ipidSubMap, "0:30101or1:40104");
		if(displayflag<1){
			displayflag=1;
		}
		response.setDisplayFlag(displayflag);
		
		response.setData(lastTrackVo);
		return response;
	}
}
