/*
 * Answers named actions for two kinds of record, Pj and Tk, by creating an OtherManageDAO for each
 * request and running it against the dbm connection inherited from AbstractService. service reads
 * the action name and input map from the CommandRequest, runs the matching branch, and fills a
 * CommandResponse with a result map and a status message. Save, delete and single-record reads
 * take an OtherManagerVO under the key vo; the two tree reads need no input. Any exception inside
 * the dispatch becomes a response with the fail flag set.
 */
package com.galnevia.process.system.othermanage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.othermanage.bean.OtherManageXML;
import com.galnevia.process.system.othermanage.dao.OtherManageDAO;
import com.galnevia.process.system.othermanage.vo.OtherManagerVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;

public class OtherManageService extends AbstractService {
	
		/**
		 * One static logger shared by all instances, written by the unknown-action branch and both
		 * catch blocks.
		 */
		private static ILogger log = LoggerManager.getInstance().create(OtherManageService.class.getName());
		
		@Override
		public CommandResponse service(Command command) throws CommandException {
			// Assumes every Command is a CommandRequest; any other type throws ClassCastException
			// here, before the try, so it reaches the caller instead of becoming a failed
			// response.
			CommandRequest request = (CommandRequest) command;
			CommandResponse response = new CommandResponse();
			
			String actionName = request.getActionName();
			HashMap inputData = request.getData();
			
			OtherManageDAO dao = null;
			try{
				
				// equals is called on actionName, so a null action name throws
				// NullPointerException inside the try and comes back through the generic catch.
				if(actionName.equals("getTree")) {
					dao = new OtherManageDAO();
					// Loads the level list and the info list and lets OtherManageXML merge them
					// into one XML string; the count in the message is the size of the info list
					// only.
					List lever = dao.getLever(dbm);
					List otherInfo = dao.getOtherInfo(dbm);
					String xmlStr = new OtherManageXML().getXMLData(lever,otherInfo);
					HashMap retData = new HashMap();
					retData.put("xmlStr",xmlStr);
					
					response.setRetMsg("成功查询"+otherInfo.size()+"条记录");
					response.setData(retData);
					
				}else if(actionName.equals("checkAccess")) {
					
				}else if(actionName.equals("getTreeData")) {
					dao=new OtherManageDAO();
					List otherInfo = dao.getOtherInfo(dbm);
					// Skips the level query and returns the info rows as a JSON array under jArr.
					JSONArray jArr = new OtherManageXML().getJsonData(otherInfo);
					HashMap retData = new HashMap();
					retData.put("jArr",jArr);
						
					response.setRetMsg("成功查询"+otherInfo.size()+"条记录");
					response.setData(retData);
				}
				else if(actionName.equals("insertPjinfo")) {
					dao=new OtherManageDAO();
					// The vo entry must be an OtherManagerVO; any other type raises
					// ClassCastException, which the generic catch turns into a failed response.
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					dao.insertPjinfo(dbm,vo);
					// Save actions return an empty map, so a successful save still carries a data
					// map.
					HashMap m = new HashMap();
					response.setData(m);
					response.setRetMsg("成功保存/更新");
				}
				else if(actionName.equals("insertTkinfo")) {
					dao=new OtherManageDAO();
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					dao.insertTkinfo(dbm,vo);
					HashMap retData = new HashMap();
					response.setRetMsg("成功保存/更新");
					response.setData(retData);
				}
				else if(actionName.equals("updatePjinfo")) {
					dao=new OtherManageDAO();
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					dao.updatePjinfo(dbm,vo);
					HashMap retData = new HashMap();
					response.setRetMsg("成功保存/更新");
					response.setData(retData);
				}
				else if(actionName.equals("updateTkinfo")) {
					dao=new OtherManageDAO();
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					dao.updateTkinfo(dbm,vo);
					HashMap retData = new HashMap();
					response.setRetMsg("成功保存/更新");
					response.setData(retData);
				}
				else if(actionName.equals("delPjinfo")) {
					dao=new OtherManageDAO();
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					int flg = dao.delPjinfo(dbm,vo);
					// -100 from the DAO is the refusal code, and the message says the group still
					// holds common activities. The method returns early with the fail flag set and
					// no data map.
					if (flg == -100) {
						response.setRetMsg("该分组下还有公共活动，不能删除");
						response.setFailFlag(true);
						return response;
					}
					HashMap retData = new HashMap();
					response.setRetMsg("成功删除");
					response.setData(retData);
				}
				else if(actionName.equals("delTkinfo")) {
					dao=new OtherManageDAO();
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					int flg= dao.delTkinfo(dbm, vo);
					// The same -100 code here means the activity is still in use; any other value
					// counts as a successful delete.
					if (flg == -100) {
						response.setRetMsg("该公共活动被使用中......，不能删除");
						response.setFailFlag(true);
						return response;
					}
					HashMap retData = new HashMap();
					response.setData(retData);
					response.setRetMsg("成功删除");
				}
				else if(actionName.equals("getPjinfo")) {
					dao=new OtherManageDAO();
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					// Whatever the DAO returns is placed unchanged under rvo.
					OtherManagerVO rvo = dao.getPjinfo(dbm, vo);
					HashMap retData = new HashMap();
					retData.put("rvo",rvo);
					response.setData(retData);
					response.setRetMsg("成功查询");
				}
				else if(actionName.equals("getTkinfo")) {
					dao=new OtherManageDAO();
					OtherManagerVO vo = (OtherManagerVO)inputData.get("vo");
					OtherManagerVO rvo = dao.getTkinfo(dbm, vo);
					HashMap retData = new HashMap();
					retData.put("rvo",rvo);
					response.setRetMsg("成功查询");
					response.setData(retData);
				}
				else {
					log.error("无效的动作名称[" + actionName + "]");
					response.setRetMsg("无效的动作名称[" + actionName + "]");
					response.setFailFlag(true);
				}
				
			}catch(SQLException e){
				log.error("OtherManageService [message]"+e.getMessage()+" [String]"+e.toString());
				response.setRetMsg(e.getMessage());
				response.setFailFlag(true);
				return response;
			}catch(Exception e){
				log.error("OtherManageService [message]"+e.getMessage()+" [String]"+e.toString());
				response.setRetMsg(e.getMessage());
				response.setFailFlag(true);
				return response;
			}		
			return response;
		}

}
