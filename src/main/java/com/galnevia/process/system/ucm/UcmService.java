/*
 * Dispatches UCM configuration requests by action name. Each branch reads its inputs from the
 * request's data map and calls UcmDAO (and, for task info, also TaskManageDAO and CharacDAO) on
 * the inherited dbm connection. It returns the results in a new HashMap set as the response data.
 * Some branches look up an ucm_recordlink row by numeric id to get its RECORDTYPE and OBJECTTYPE,
 * which then select the field, characteristic and VP field lists. Every exception is logged and
 * turned into a response with the fail flag set and the exception message as its return message,
 * so callers check the flag rather than catch.
 */
package com.galnevia.process.system.ucm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.linkalm.LifeCycleLinkAdapter;
import com.galnevia.linkalm.LifeCycleLinkFactory;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.system.ucm.bean.UcmXML;
import com.galnevia.process.system.ucm.dao.UcmDAO;
import com.galnevia.process.system.ucm.vo.UcmFieldVO;
import com.galnevia.process.system.ucm.vo.UcmInfoVO;
import com.galnevia.process.system.ucm.vo.UcmPercentVO;
import com.galnevia.process.wbs.task.dao.TaskManageDAO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class UcmService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(UcmService.class.getName());
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = commandRequest.getActionName();
		HashMap params = commandRequest.getData();
		try {
			if (actionName.equals("getUcmPercent")) {
				UcmDAO dao = new UcmDAO();
				String id = (String)params.get("objectid");
				UcmPercentVO vo = dao.getUcmPercentInfo(dbm, id);
				HashMap map = new HashMap();
				map.put("vo", vo);
				response.setData(map);
				return response;
			} else if (actionName.equals("insertUcmPercent")) {
				UcmPercentVO vo = (UcmPercentVO)params.get("vo");
				String objectid = (String) params.get("objectid");
				String type = (String)params.get("type");
				UcmDAO dao = new UcmDAO();
				dao.insertUcmPercentInfo(dbm, vo,objectid);
				response.setData(new HashMap());
				return response;
			} else if (actionName.equals("getUcmField")) {
				String id = (String)params.get("fieldid");
				String objectID = (String)params.get("objectid");
				UcmDAO dao = new UcmDAO();
				UcmFieldVO vo = dao.getUcmFieldInfo(dbm, id);
				// objectid must be a decimal id: a non-numeric value throws NumberFormatException
				// before any query and yields a failed response.
				long recordLinkID = Long.parseLong(objectID);
				String record = dbm.executeQueryString("select RECORDTYPE from ucm_recordlink where id="+recordLinkID);
				String objectType = dbm.executeQueryString("select objecttype from ucm_recordlink where id="+recordLinkID);
				// The record type picks the UCM field list, while the object type picks the
				// characteristic and VP field lists.
				ArrayList fielList = dao.getUcmFieldList(dbm,record);
				ArrayList characList = dao.getCharacList(dbm, objectType);
				ArrayList vpFieldList = dao.getVPFieldList(dbm, objectType);
				HashMap map = new HashMap();
				map.put("vo", vo);
				map.put("objecttype",objectType);
				map.put("ucmfieldlist", fielList);
				map.put("characlist", characList);
				map.put("vpfieldlist", vpFieldList);
				response.setData(map);
				return response;
			} else if (actionName.equals("getUcmFieldView")) {
				UcmDAO dao = new UcmDAO();
				String objectID = (String)params.get("objectid");
				long recordLinkID = Long.parseLong(objectID);
				String record = dbm.executeQueryString("select RECORDTYPE from ucm_recordlink where id="+recordLinkID);
				String objectType = dbm.executeQueryString("select objecttype from ucm_recordlink where id="+recordLinkID);
				// Unlike getUcmField, this branch returns no single field VO. Instead it adds the
				// view list, built from both object type and record type, under fieldlist.
				ArrayList fielList = dao.getUcmFieldView(dbm,objectType,record);
				ArrayList ucmlist = dao.getUcmFieldList(dbm,record);
				ArrayList characList = dao.getCharacList(dbm, objectType);
				ArrayList vpFieldList = dao.getVPFieldList(dbm, objectType);
				HashMap map = new HashMap();
				map.put("ucmfieldlist", ucmlist);
				map.put("fieldlist", fielList);
				map.put("characlist", characList);
				map.put("vpfieldlist", vpFieldList);
				response.setData(map);
				return response;
			}else if (actionName.equals("insertUcmField")) {
				UcmFieldVO vo = (UcmFieldVO)params.get("vo");
				UcmDAO dao = new UcmDAO();
				// The new field's id comes back as a string under fieldid, so the caller can refer
				// to the saved row.
				long fieldId = dao.insertUcmFieldInfo(dbm, vo);
				HashMap map = new HashMap();
				map.put("fieldid", String.valueOf(fieldId));
				response.setData(map);
				return response;
			}else if (actionName.equals("delUcmField")) {
				String fieldId = (String)params.get("fieldid");
				UcmDAO dao = new UcmDAO();
				dao.deleteUcmField(dbm, fieldId);
				response.setData(new HashMap());
				return response;
			}else if (actionName.equals("changeUCMField")) {
				String msg="";
				String id = (String)params.get("objectid");
				LifeCycleLinkAdapter adapter = LifeCycleLinkFactory.getAdapter("UCMAdapter");
				// With no UCMAdapter configured, msg explains that. With one, msg carries the text
				// getAttrList returns and stays empty when that text is empty. The return message
				// is set to the success text in both cases, so the outcome has to be read from
				// msg.
				if(adapter==null){
					msg="没有配置UCM适配器";
				}
				String viewtype = dbm.executeQueryString("select RECORDTYPE from ucm_recordlink where id="+Long.parseLong(id));
				if(adapter!=null){
					String retMsg =adapter.getAttrList(id);
					if(retMsg.length()>0){
						msg = retMsg;
					}
				}
				HashMap map = new HashMap();
				map.put("msg", msg);
				response.setRetMsg("同步成功");
				response.setData(map);
				return response;
			}else if(actionName.equals("getUcminfo")){
				// Both ids are read through toString. A missing taskID or projectID throws
				// NullPointerException and a non-numeric one throws NumberFormatException, each
				// ending in a failed response.
				int taskID=Integer.parseInt(params.get("taskID").toString());
				int projectID=Integer.parseInt(params.get("projectID").toString());
				UcmDAO dao = new UcmDAO();
				TaskManageDAO dao1 = new TaskManageDAO();
				UcmInfoVO vo = dao.getUcmInfo(dbm, String.valueOf(taskID));
				TaskInfoVO vo1 = dao1.getTaskInfo(dbm, taskID, projectID);
				String tableName  = "tk_taskcharac";
				String whereClause = "where taskID="+taskID+" and characid=";
				CharacDAO dao2 = new CharacDAO();
				dao2.getTrait(dbm, "TK", taskID, tableName, whereClause);
				
				ArrayList ucmChanglist = dao.getUcmChangeFile(dbm, String.valueOf(taskID));
				// Project-level settings from pj_baseinfo overwrite fields on the task VO. Each
				// numeric setting is applied only when it is present and non-empty, and a
				// non-numeric one fails the whole request.
				Hashtable ht = dbm.executeQueryHashtable("select TRACKTYPE,checkoutflag,CHECKOUTUSERID,effortmode,timesheetmode from pj_baseinfo where projectid='"+projectID+"'");
				if(ht.get("TIMESHEETMODE")!=null && !ht.get("TIMESHEETMODE").equals("")){
					vo1.timesheetMode = Integer.parseInt((String)ht.get("TIMESHEETMODE"));
				}
				if(ht.get("EFFORTMODE")!=null && !ht.get("EFFORTMODE").equals("")){
					vo1.effortMode = Integer.parseInt((String)ht.get("EFFORTMODE"));
				}
				// The flag is inverted: a stored "0" or a missing value gives checkoutflag 1, and
				// any other value, such as "1", gives 0.
				if(ht.get("CHECKOUTFLAG")!=null&&!ht.get("CHECKOUTFLAG").equals("")){
					if(ht.get("CHECKOUTFLAG").equals("0"))
						vo1.setCheckoutflag(1);
					else
						vo1.setCheckoutflag(0);
				}else
					vo1.setCheckoutflag(1);
				if(ht.get("TRACKTYPE")!=null &&!ht.get("TRACKTYPE").equals("")){
					vo1.tracktype = Integer.parseInt((String)ht.get("TRACKTYPE"));
				}
				HashMap map = new HashMap();
				map.put("taskInfo", vo1);
				map.put("changefile", ucmChanglist);
				map.put("vo", vo);
				response.setData(map);
				return response;
			}else if(actionName.equals("delUcminfo")){
				String taskID=(String)params.get("taskID");
				String projectID=(String)params.get("projectID");
				UcmDAO dao = new UcmDAO();
				dao.deleteUcmInfo(dbm,taskID,projectID);
				response.setData(new HashMap());
				return response;
			}else if (actionName.equals("getVPObjectTree")) {
				UcmDAO dao = new UcmDAO();
				// The same record list that getUcmRecord returns is sent here as one XML string
				// under xmlStr.
				ArrayList list =dao.getRecordList(dbm);
				UcmXML vp = new UcmXML();
				String str =vp.getXMLData(list);
				HashMap map = new HashMap();
				map.put("xmlStr", str);
				response.setRetMsg("查询成功");
				response.setData(map);
				return response;
			}else if (actionName.equals("getUcmRecord")) {
				UcmDAO dao = new UcmDAO();
				ArrayList list =dao.getRecordList(dbm);
				ArrayList rtypelist=dao.getrecordtypeList(dbm);
				HashMap map = new HashMap();
				map.put("recordlist", list);
				map.put("recordtypelist", rtypelist);
				response.setRetMsg("查询成功");
				response.setData(map);
				return response;
			}else if (actionName.equals("updatUcmRecord")) {
				UcmDAO dao = new UcmDAO();
				// The caller must put an ArrayList under list. Any other type fails the cast and
				// comes back as a failed response.
				ArrayList list = (ArrayList)params.get("list");
				dao.updaterecord(dbm, list);
				HashMap map = new HashMap();
				response.setRetMsg("保存成功");
				response.setData(map);
				return response;
			}else if (actionName.equals("getUcmRecordtype")) {
				UcmDAO dao = new UcmDAO();
				ArrayList list = dao.getrecordtypeList(dbm);
				HashMap map = new HashMap();
				map.put("recordlist", list);
				response.setRetMsg("查询成功");
				response.setData(map);
				return response;
			}else if (actionName.equals("updatUcmRecordtype")) {
				UcmDAO dao = new UcmDAO();
				ArrayList list = (ArrayList)params.get("list");
				dao.updaterecordtype(dbm, list);
				HashMap map = new HashMap();
				response.setRetMsg("保存成功");
				response.setData(map);
				return response;
			}
		} catch (SQLException e) {
			log.error("UcmService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		} catch (Exception e) {
			log.error("UcmService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
		return response;
	}
}
