/*
 * Dispatches maintenance commands by action name to MaintenanceDAO calls and wraps the results in
 * a CommandResponse. The request's data map carries the inputs as strings, value objects or id
 * lists. Results go into a new map under fixed keys such as maintenanceList, vo, maintimesheetList
 * and maintenanceid. Every action runs against the inherited dbm field. Any exception becomes a
 * failed response that carries its message instead of propagating.
 */
package com.galnevia.process.maintenance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.maintenance.dao.MaintenanceDAO;
import com.galnevia.process.maintenance.vo.MaintenanceVO;
import com.galnevia.process.maintenance.vo.MaintimesheetVO;

import java.util.ArrayList;
import java.util.HashMap;

public class MaintenanceService extends AbstractService{

	private static ILogger  cat=LoggerManager.getInstance().create(MaintenanceService.class.getName());
	
	/**
	 * Each known action returns from its own branch; only an unknown action or an exception
	 * reaches the final return, and both set the fail flag.
	 */
	public CommandResponse service(Command command)  throws CommandException {
		CommandRequest req = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		HashMap paramsMap = req.getData(); 
		String maptainid="";
		String actionName = req.getActionName();
		String whereToString = "";
		String identifyperson="";
		try{
			MaintenanceDAO  maintenanceDAO = new MaintenanceDAO();
			if(actionName.equals("getMaintenanceList")){
				whereToString = (String)paramsMap.get("whereToString");
				// Both values go to the DAO as given; a missing key passes null.
				identifyperson = (String)paramsMap.get("identifyperson");
				ArrayList maintenanceList = maintenanceDAO.getMaintenanceList(this.dbm, identifyperson, whereToString);
				HashMap infoMap = new HashMap();
				infoMap.put("maintenanceList",maintenanceList);
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
			}else if(actionName.equals("getMaintenanceInfo")){
				maptainid = (String)paramsMap.get("maintenanceid");
				// The id arrives as a string and is parsed once for each DAO call; for example
				// "42" loads record 42 and its timesheet rows. A missing or non-numeric value
				// makes parseInt throw, and the catch turns that into a failed response.
				MaintenanceVO vo = maintenanceDAO.getMaintenanceInfo(this.dbm, Integer.parseInt(maptainid));
				ArrayList maintimesheetList = maintenanceDAO.getMaintimesheetList(this.dbm, Integer.parseInt(maptainid));
				HashMap infoMap = new HashMap();
				infoMap.put("vo", vo);
				infoMap.put("maintimesheetList", maintimesheetList);
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
			}else if(actionName.equals("updateMaintenanceInfo")){
				MaintenanceVO  maintenanceVO = (MaintenanceVO)paramsMap.get("vo");
				String actionParam  = (String)paramsMap.get("type");
				// The type value is parsed the same way; the returned long id is sent back as a
				// string, so 15 becomes "15".
				long maintenanceid = maintenanceDAO.updateMaintenanceInfo(this.dbm,maintenanceVO,Integer.parseInt(actionParam));
				HashMap infoMap = new HashMap();
				infoMap.put("maintenanceid", maintenanceid+"");
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
			}else if(actionName.equals("getMaintimesheetInfo")){
				String  msgid = (String)paramsMap.get("maintimesheetid");
				MaintimesheetVO vo = maintenanceDAO.getMaintimesheetInfo(this.dbm, Integer.parseInt(msgid));
				HashMap infoMap = new HashMap();
				infoMap.put("vo", vo);
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
			}else if(actionName.equals("updateMaintimesheetInfo")){
				MaintimesheetVO  msgvo = (MaintimesheetVO)paramsMap.get("vo");
				maintenanceDAO.updateMaintimesheetInfo(this.dbm, msgvo);
				HashMap infoMap = new HashMap();
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
			}else if(actionName.equals("deleteMaintimesheet")){
				// The id list is cast without a type check; a value of another type fails with
				// ClassCastException and ends in the catch.
				ArrayList  maintimesheetidList = (ArrayList)paramsMap.get("maintimesheetidList");
				maintenanceDAO.deleteMaintimesheet(this.dbm, maintimesheetidList);
				HashMap infoMap = new HashMap();
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
			}else if(actionName.equals("deleteMaintenance")){
				ArrayList  maintenanceidList = (ArrayList)paramsMap.get("maintenanceidList");
				maintenanceDAO.deleteMaintenance(this.dbm, maintenanceidList);
				HashMap infoMap = new HashMap();
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
				
			}else if(actionName.equals("insertMsgAction")){
				String  maintenancename = (String)paramsMap.get("maintenancename");
				String  maintenanceid = (String)paramsMap.get("maintenanceid");
				// userID must be a numeric string; null or non-numeric text makes parseInt throw
				// NumberFormatException before any insert runs.
				int  msgPerson = Integer.parseInt((String)paramsMap.get("userID"));
				// dbm here is the same inherited field that the other branches reach through this.
				maintenanceDAO.insertMSG(dbm, 1,Integer.parseInt(maintenanceid), maintenancename, msgPerson,0);
				HashMap infoMap = new HashMap();
				response.setData(infoMap);
				response.setRetMsg("维护管理信息查询成功");
				return response;
				
			}else{
				// No return here: control falls through to the final return with the fail flag
				// set.
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
			
		
		}catch(Exception e){
			// getMessage can be null, for example for a NullPointerException, so the response
			// message can be null.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

}
