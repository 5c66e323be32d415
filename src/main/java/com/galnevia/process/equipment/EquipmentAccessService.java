/*
 * Dispatches visitor access-control requests for an equipment group by action name: deleting
 * entries, adding one, or listing them along with a display level for the requesting user. The
 * work is handed to EquipmentAccessDAO with the service's dbm, and results and messages return in
 * a CommandResponse. Unknown actions and any exception set the fail flag instead of throwing, so
 * callers must check the response.
 */
package com.galnevia.process.equipment;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.dao.EquipmentAccessDAO;
import com.galnevia.process.equipment.vo.RoleAccessVO;

import java.util.ArrayList;
import java.util.HashMap;

public class EquipmentAccessService extends AbstractService{
	
	private static ILogger log = LoggerManager.getInstance().create(EquipmentAccessService.class.getName());
	
	/**
	 * cmd must be a CommandRequest. Any other type fails the cast before the try, so it escapes as
	 * a ClassCastException rather than becoming a failed response.
	 */
	public CommandResponse service(Command cmd) throws CommandException{
		CommandRequest request = (CommandRequest)cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap dataMap = request.getData();
		EquipmentAccessDAO equipDAO = new EquipmentAccessDAO();
		try {
			// A null action name throws inside the try and so becomes a failed response.
			if (actionName.equals("delVisitorAccess")) {
				// info is expected as a String[] of the entries to remove. A missing
				// equipmentgroupID makes toString throw, which ends in the catch.
				String[] tmp = (String[]) dataMap.get("info");
				String equipmentGroupId = dataMap.get("equipmentgroupID").toString();
				// 删除访问控制
				equipDAO.delVisitorAccess(this.dbm, equipmentGroupId, tmp);
				response.setRetMsg("删除访客访问控制成功");
			} else if (actionName.equals("addVisitorAccess")) {
				RoleAccessVO roleAccessVO = (RoleAccessVO) dataMap.get("roleAccessVO");
				String equipmentGroupId = dataMap.get("equipmentgroupID").toString();
				// 增加访问控制
				equipDAO.addVisitorAccess(this.dbm, equipmentGroupId, roleAccessVO);
				response.setRetMsg("添加访客访问控制成功");
			} else if(actionName.equals("getVisitorAccess")) {
				String equipmentGroupId = dataMap.get("equipmentgroupID").toString();
				String userId = dataMap.get("userID").toString();
				
				// 判断页面是否显示
				AccessChecker ac = AccessChecker.getInstance();
				// The checker is handed this service's dbm before the level lookup runs.
				ac.setDBM(this.dbm);
				int displayFlag = -1;
				HashMap deviceMap = new HashMap();
				deviceMap.put("device", new Integer(equipmentGroupId));
				// The group id goes in as an Integer under the device key. A non-numeric group or
				// user id throws NumberFormatException and fails the request.
				displayFlag = ac.getAccessLevel(Integer.parseInt(userId), 140105, deviceMap);
				
				ArrayList list = equipDAO.getVisitorAccess(this.dbm, equipmentGroupId);
				HashMap responseData = new HashMap();
				responseData.put("accesslist", list);
				responseData.put("displayFlag", String.valueOf(displayFlag));
				response.setData(responseData);
				response.setRetMsg("查询访客访问控制成功");
			} else {
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			log.error("ContractAccessService "+
					"[message]" + e.getMessage() +
					" [String]" + e.toString());
			// The caller receives the exception's raw message as retMsg, and the exception itself
			// is not rethrown.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		
		return response;
	}

}
