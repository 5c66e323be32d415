/*
 * Handles message-board commands for a project, choosing the work by the request's action name.
 * The actions list messages for the current user, save a new message with its subscription, fetch
 * a message and mark it read, delete messages or the user's subscriptions, load a project's role
 * list, and step to the previous or next message. Each recognised action reads inputs from the
 * request's data map and calls a new MutualMessageDAO with the inherited dbm. Results go into the
 * response's data map with a status message. Any exception inside the dispatch is logged and
 * returned as a failed response carrying the exception message.
 */
package com.galnevia.process.wbs.mutualMessage;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.mutualMessage.dao.MutualMessageDAO;
import com.galnevia.process.wbs.mutualMessage.vo.MsgBoardVO;
import com.galnevia.process.wbs.mutualMessage.vo.MsgSubscribeVO;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

public class MutualMessageService extends AbstractService{
	private static ILogger log 			= LoggerManager.getInstance().create(MutualMessageService.class.getName());
	@Override
	public CommandResponse service(Command command) throws CommandException {		
		// This cast happens before the try block, so a command that is not a CommandRequest throws
		// ClassCastException to the caller instead of becoming a failed response.
		CommandRequest request = (CommandRequest) command;	
		CommandResponse res = new CommandResponse();
		String actionName = request.getActionName();
		// A missing key makes get(...).toString() throw NullPointerException, which the catch
		// below turns into a failed response.
		HashMap data = request.getData();
		
		try {
			if(actionName.equals("getMsgList")){
				UserInfo userInfo = request.getUserInfo();
				String projectID = data.get("projectID").toString();
				MutualMessageDAO msgDao = new MutualMessageDAO();
				List list = msgDao.searchMsgList(dbm, projectID, userInfo.getUserID());
				
				HashMap returnData = new HashMap ();
				returnData.put("msgList", list);
				res.setData(returnData);
				// The message reports the number of rows the DAO returned.
				res.setRetMsg("成功查询"+list.size()+"条记录");
			}else if(actionName.equals("addMsg")){
				
				MsgBoardVO vo = (MsgBoardVO) data.get("msgBoardVO");
				MsgSubscribeVO subscribeVO = (MsgSubscribeVO) data.get("msgSubscribeVO");
				UserInfo userInfo=request.getUserInfo();
				// The publisher ID is parsed from the string user ID; a non-numeric ID throws
				// NumberFormatException before anything is saved.
				vo.setPublishPersonID(Integer.parseInt(userInfo.getUserID()));//发送人ID
				vo.setPublishPersonName(userInfo.getUserName());
				MutualMessageDAO messageDAO = new MutualMessageDAO();				
				//1、更新消息主题表
				messageDAO.saveMsg(dbm, vo, subscribeVO);

				res.setData(new HashMap());
				res.setRetMsg("成功保存");
			}else if(actionName.equals("getMsgInfo")){
				UserInfo userInfo = request.getUserInfo();
				String msgID = data.get("msgID").toString();
				String readMsgID = data.get("readMsgID").toString();
				MutualMessageDAO msgDao = new MutualMessageDAO();
				MsgBoardVO msgInfo = msgDao.searchMsgInfo(dbm, msgID);
				
				// The read state is updated only after the message loads, and readMsgID must parse
				// as an int.
				msgDao.updateReadState(dbm, Integer.parseInt(readMsgID),userInfo.getUserID());
		        
				HashMap returnData = new HashMap ();
				returnData.put("msgInfo", msgInfo);
				res.setData(returnData);
				res.setRetMsg("成功查询");
			}else if(actionName.equals("deleteMsg")){
				List msgIDList = (List)data.get("msgIDList");
				MutualMessageDAO msgDao = new MutualMessageDAO();
				msgDao.deleteMsg(dbm, msgIDList);
				
				res.setData(new HashMap());
				// The count is the size of the submitted ID list, not a count confirmed by the
				// DAO.
				res.setRetMsg("成功删除"+msgIDList.size()+"条记录");
			}else if (actionName.equals("deleteSubscribe")){
				List msgIDList = (List)data.get("msgIDList");
				UserInfo userInfo = request.getUserInfo();
				MutualMessageDAO msgDao = new MutualMessageDAO();
				msgDao.deleteSubscibe(dbm,msgIDList,userInfo.getUserID());
				// No return message is set for this action, only an empty data map.
				res.setData(new HashMap());
			}else if(actionName.equals("initAddMsg")){
				String projectID = data.get("projectID").toString();
				MutualMessageDAO msgDao = new MutualMessageDAO();
				List list = msgDao.getProjectRoleList(dbm, Integer.parseInt(projectID));
				HashMap returnData = new HashMap ();
				returnData.put("roleList", list);
				res.setData(returnData);
				res.setRetMsg("成功查询");
			}else if(actionName.equals("getSelectMsgInfo")){
				UserInfo userInfo = request.getUserInfo();
				String msgID = data.get("msgID").toString();
				String readMsgID = data.get("readMsgID").toString();
				// Only "1" is treated as previous; any other value takes the next-message wording
				// in the not-found case.
				String type = data.get("type").toString(); //取前一条为1,后一条为2
				// The value under key "userID" is held in projectId, passed first to the DAO
				// lookup and later parsed as the int userID for the new-flag call.
				String projectId=data.get("userID").toString();
				String readFlag=data.get("trigerType").toString();
				MutualMessageDAO msgDao = new MutualMessageDAO();
				//从数据库中查询出前一条或后一条数据
				MsgBoardVO msgInfo = msgDao.searchMsgInfo(dbm,projectId,readFlag,type,msgID, readMsgID);
				
				// A null result and a message ID of 0 both mean there is no neighbouring message;
				// the early return skips the read-state update.
				if(msgInfo==null || msgInfo.getMsgID()==0){
					//未查询到
					if(type.equals("1")){
						res.setRetMsg("当前消息为最新主题,没有前一主题.请重新选择");
					}else{
						res.setRetMsg("当前消息为最后主题,没有后一主题.请重新选择");
					}
					res.setFailFlag(true);
					return res;
				}else{
				// 更新阅读状态
				msgDao.updateReadState(dbm, Integer.parseInt(readMsgID),userInfo.getUserID());
		        // 设置未读消息的标示
		        int newDisplay=1;
		        int userID=Integer.parseInt(projectId);
		        // DisplayFlag and newDisplay both start at 1; the DAO returns the new value, sent
		        // back as a string under "newDisplayFlag".
		        int DisplayFlag=1;
		        AccessChecker ac = AccessChecker.getInstance();
		    	// The shared AccessChecker instance is given this service's dbm before the DAO
		    	// uses it, with the project ID wrapped as a Long under "project".
		    	ac.setDBM(dbm);
		    	HashMap map = new HashMap();
		    	map.put("project", new Long(msgInfo.getProjectID()));
		        newDisplay=msgDao.setNewDisplayFlag(dbm,DisplayFlag,userID,msgInfo.getProjectID(),newDisplay,ac,map);
				HashMap returnData = new HashMap ();
				returnData.put("msgInfo", msgInfo);
				//设置是否显示new标示
				returnData.put("newDisplayFlag", String.valueOf(newDisplay));
				res.setData(returnData);
				// On success no return message is set.
				return res;
				}
			}else{
				// An unrecognised action is logged and returned as a failure naming the action.
				log.error("无效的动作名称["  + actionName + "]");
				res.setRetMsg("无效的动作名称["  + actionName + "]");
				res.setFailFlag(true);
			}
		} catch (Exception e) {
			log.error("MutualMessageService [message]"+e.getMessage()+" [String]"+e.toString());
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		}
		return res;
	}
}
