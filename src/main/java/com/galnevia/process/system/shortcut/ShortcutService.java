/*
 * Dispatches shortcut, guide, guide-step and project-guide commands. The service method reads the
 * action name from the incoming CommandRequest and picks one branch by exact string match. That
 * branch calls ShortcutDAO, and WorkFlowDAO for status lists, with dbm, then puts the results in a
 * fresh HashMap that becomes the response data, along with a return message. Each matched branch
 * returns at once, so at most one branch runs per call. Any exception inside the try is logged and
 * turned into a failed response that carries the exception message, rather than being thrown to
 * the caller.
 */
package com.galnevia.process.system.shortcut;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.shortcut.dao.ShortcutDAO;
import com.galnevia.process.system.shortcut.vo.GuideStepVO;
import com.galnevia.process.system.shortcut.vo.GuideVO;
import com.galnevia.process.system.shortcut.vo.PjGuideVO;
import com.galnevia.process.system.shortcut.vo.ShortcutVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;

import java.util.ArrayList;
import java.util.HashMap;

public class ShortcutService extends AbstractService {

	/**
	 * Shared by all instances and used only by the catch block to record a failure before it is
	 * turned into a failed response.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ShortcutService.class.getName()); 
	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The cast happens before the try, so a Command that is not a CommandRequest throws
		// ClassCastException to the caller instead of producing a failed response.
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap data = request.getData();

		HashMap map = null;
		request.getUserInfo();
		ArrayList list;
		try{

			ShortcutDAO dao = new ShortcutDAO();
			if (action.equals("getshortcutList")){ 
				list = dao.getShortcutList(dbm);

				map = new HashMap();
				map.put("shortcutList", list);
				response.setData(map);	
				response.setRetMsg("成功查询"+list.size()+"条记录");
				return response;
			}else if (action.equals("getShortcutInfo")){ 
				// toString accepts an id of any type, but parseInt then needs digits; a value like
				// "abc" throws NumberFormatException and ends in the catch block.
				String shortcutid = data.get("shortcutid").toString();

				ShortcutVO vo = dao.getShortcutVO(dbm,Integer.parseInt(shortcutid));
				map = new HashMap();
				map.put("vo", vo);
				response.setData(map);	
				response.setRetMsg("获取快捷信息");
				return response;
			}else if (action.equals("insertShortcutInfo")){ 
				ShortcutVO vo = (ShortcutVO)data.get("vo");
				map = new HashMap();
				// The id returned by the insert is sent back as a String, so 42 becomes "42" under
				// the key shortcutid.
				map.put("shortcutid",String.valueOf(dao.insertShortcutVO(dbm,vo)));
				response.setData(map);	
				response.setRetMsg("保存快捷信息成功");
				return response;
			}else if (action.equals("delShortcut")){
				// This branch casts to String instead of calling toString, so a non-String id
				// throws ClassCastException, which the catch block handles.
				String shortcutid = (String) data.get("shortcutid");
				map = new HashMap();
				dao.delShortcut(dbm, shortcutid);
				response.setData(map);	
				response.setRetMsg("删除设备池成功");
				return response;
			}else if (action.equals("getUrlList")){ 
				String searchObject = (String)data.get("searchObject");
				list = dao.getUrlList(dbm,searchObject);
				map = new HashMap();
				map.put("listurl", list);
				response.setData(map);	
				response.setRetMsg("成功查询"+list.size()+"条记录");
				return response;
			}else if (action.equals("getGuideList")){ 
				list = dao.getGuideList(dbm);
				map = new HashMap();
				map.put("guideList", list);
				response.setData(map);	
				response.setRetMsg("成功查询"+list.size()+"条记录");
				return response;
			}else if (action.equals("insertGuideInfo")){ 
				GuideVO vo = (GuideVO)data.get("vo");
				String type = (String)data.get("type");
				String guidestepid = (String)data.get("guidestepid");
				String shortcutid = "0";
				String stepname = "";
				String descrip = "";
				// Only type "1" reads shortcutid, stepname and descrip from data; for any other
				// type they keep the defaults "0", "" and "". A null type throws
				// NullPointerException here.
				if (type.equals("1")){
					 shortcutid = (String)data.get("shortcutid");
					 stepname = (String)data.get("stepname");
					 descrip = (String)data.get("descrip");
				}
				map = new HashMap();
				long guideid = 0;
				// Type "0" inserts a new guide and ignores the step fields. Any other type goes to
				// updateGuideVO, so type "2" updates with shortcutid "0".
				if (type.equals("0")){
					guideid = dao.insertGuideVO(dbm,vo);
				}else{
					guideid=dao.updateGuideVO(dbm,vo,type,shortcutid,stepname,descrip,guidestepid);
				}
				
				map.put("guideid",String.valueOf(guideid));
				response.setData(map);	
				response.setRetMsg("保存快捷信息成功");
				return response;
			}else if (action.equals("getGuideInfo")){ 
				String guideid = data.get("guideid").toString();

				GuideVO vo = dao.getGuideVO(dbm,guideid);
				map = new HashMap();
				map.put("vo", vo);
				response.setData(map);	
				response.setRetMsg("获取快捷信息");
				return response;
			}else if (action.equals("getGuideStepInfo")){ 
				String guidestepid = data.get("guidestepid").toString();
				String type = data.get("objtype").toString();
				GuideStepVO vo = dao.getGuideStepVO(dbm,guidestepid);
				// The shortcut list filtered by objtype is loaded along with the step, and both
				// are returned in one response under vo and list.
				list = dao.getShortcutList(dbm,type);
				map = new HashMap();
				map.put("vo", vo);
				map.put("list", list);
				response.setData(map);	
				response.setRetMsg("获取快捷信息");
				return response;
			}else if (action.equals("getPjGuideList")){ 
				String type = data.get("type").toString();
				// The same type value goes to the DAO as an int and to WorkFlowDAO as a String, so
				// it must be numeric for both calls to run.
				list = dao.getPjGuideList(dbm,Integer.parseInt(type));
				WorkFlowDAO wfdao = new WorkFlowDAO();
				ArrayList statlist = wfdao.getStatuslist(dbm,type);
				map = new HashMap();
				map.put("shortcutList", list);
				map.put("statlist", statlist);
				response.setData(map);	
				response.setRetMsg("成功查询"+list.size()+"条记录");
				return response;
			}else if (action.equals("insertPjGuideInfo")){ 
				PjGuideVO vo = (PjGuideVO)data.get("vo");
				map = new HashMap();
				map.put("pjguideid",String.valueOf(dao.insertPjGuideVO(dbm,vo)));
				response.setData(map);	
				response.setRetMsg("保存快捷操作及向导成功");
				return response;
			}else if (action.equals("getObjList")){ 
				String shortcuttype = data.get("shortcuttype").toString();
				String type = data.get("type").toString();
				ArrayList list1 = new ArrayList();
				// A shortcuttype of "0" selects shortcuts, and any other value selects guides. The
				// empty list made above is replaced in both cases.
				if (shortcuttype.equals("0")){
					list1 = dao.getShortcutList1(dbm,type);
				}else{
					list1 = dao.getGuideList1(dbm,type);
				}
				map = new HashMap();
				map.put("list", list1);
				response.setData(map);	
				response.setRetMsg("获取快捷信息");
				return response;
			}else if (action.equals("getPjGuideInfo")){ 
				String pjguideid = data.get("pjguideid").toString();
				String type = data.get("type").toString();
				PjGuideVO vo = dao.getPjGuideVO(dbm,pjguideid);
				WorkFlowDAO wfdao = new WorkFlowDAO();
				// type 3 uses the status list of type 1
				ArrayList statlist = wfdao.getStatuslist(dbm,type.equals("3")?"1":type);
				map = new HashMap();
				map.put("vo", vo);
				map.put("statlist", statlist);
				response.setData(map);	
				response.setRetMsg("获取快捷信息");
				return response;
			}else if (action.equals("delPjGuide")){ 
				String pjguideid = data.get("pjguideid").toString();
				String type = data.get("objtype").toString();
				String stype = data.get("type").toString();
				// Deleting a project guide goes through updatePjGuideVO, which is passed objtype
				// before type, so the order of the two arguments matters.
				dao.updatePjGuideVO(dbm,pjguideid,type,stype);
				map = new HashMap();				
				response.setData(map);	
				response.setRetMsg("获取项目主页");
				return response;
			}else if (action.equals("delGuide")){ 
				String guideid = data.get("guideid").toString();
				dao.delGuide(dbm,guideid);
				map = new HashMap();				
				response.setData(map);	
				response.setRetMsg("获取向导成功");
				return response;
			}else if (action.equals("getMainPage")){ 
				String shortcutid = data.get("shortcutid").toString();
				// The list of guide steps for this numeric shortcut id is returned under the key
				// list.
				ArrayList guidestepid = dao.getGuidestepList(dbm,Integer.parseInt(shortcutid));
				map = new HashMap();		
				map.put("list", guidestepid);
				response.setData(map);	
				response.setRetMsg("获取快捷信息");
				return response;
			}



	} catch (Exception e) {
		// getMessage can be null, and then the failed response carries a null message.
		log.error("EquipmentService [message]"+e.getMessage()+" [String]"+e.toString());
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
		return response;
	}
	// Reached only when no action matches. The response then fails with no data and no message.
	response.setFailFlag(true);
	return response;

	}
}
