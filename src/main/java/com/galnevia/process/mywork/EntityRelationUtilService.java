/*
 * Answers getCreateFunc with the current user's relation access for a main entity instance and a
 * related entity type, plus whether the relation given by relationID has entity properties. A null
 * or empty action name fails at once with a fail flag. Any exception inside the handler becomes a
 * failed response carrying its message. Two private helpers compute work-item access by list or
 * instance id and compare the service display flag with a required level.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.service.ServiceManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.workitem.auth.RelationAccess;
import com.galnevia.process.workitem.auth.RelationAccessCtl;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;

import java.util.HashMap;

public class EntityRelationUtilService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			EntityRelationUtilService.class.getName());

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galnevia.business.service.AbstractService#service(com.galnevia.command.Command)
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = ((CommandRequest) command);
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();

		if ((actionName == null) || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);

			return response;
		}

		// Parsed after the action check and outside the try block, so a non-numeric user id throws
		// to the caller instead of setting the fail flag.
		int userID = Integer.parseInt(request.getUserInfo().getUserID());
		// 得到所有请求数据
		HashMap<Object, Object> data = request.getData();

		try {
			HashMap retData = null;

			if (actionName.equals("getCreateFunc")) { // 关系能力管理员功能列表
				
				String userid = String.valueOf(userID);
				// mainEntityID, relatedEntityID, mainEntityInstanseID, relationID and channel must
				// all be present; a missing key throws NullPointerException, which the catch block
				// turns into a failed response.
				String objectid = data.get("mainEntityID").toString();
				String relatedObjectid = data.get("relatedEntityID").toString();
				String objectIdentifyID = data.get("mainEntityInstanseID").toString();
				int identifyID = Integer.parseInt(data.get("relationID").toString());
				
				RelationAccessCtl relation = new RelationAccessCtl();
				RelationAccess ra = new RelationAccess();
				
				// The channel match ignores case, so "MainPage" also counts.
				boolean isFavorableChannel = "mainPage".equalsIgnoreCase(data.get("channel").toString());
				// Flag stays 1 unless the request comes from the main page for object 0, 1 or 9,
				// in which case ServiceManager computes it.
				int Flag = 1;
				if(isFavorableChannel && (objectid.equals("0") || objectid.equals("1") || objectid.equals("9") )){ // 如果是从主页进入则查看此用户是否有对应实例管理员权限
					
					ServiceManager servicemanager = new ServiceManager();
					if(objectid.equals("0")|| objectid.equals("1")){ //项目
						// The instance id is written into the request data map in place, as
						// projectID for objects 0 and 1 and as contractID for object 9, so that
						// ObjectDisPlayFlag receives it.
						data.put("projectID", objectIdentifyID);
					}else{
						
						data.put("contractID", objectIdentifyID);
					}
					// The function code follows objectid: 0 gives "30101", 1 gives "40101", and 9
					// gives "70101", since only those three reach this line.
					Flag = servicemanager.ObjectDisPlayFlag(dbm, userid, data, objectid.equals("0") ? "30101" : (objectid.equals("1") ? "40101" : "70101"));
				}
				
				// The ids are parsed with Integer.valueOf, so any non-numeric id throws
				// NumberFormatException and ends up as a failed response.
				ra = relation.getRelationAccess(dbm, userID, Integer.valueOf(objectid), Integer.valueOf(objectIdentifyID), Integer.valueOf(relatedObjectid), isFavorableChannel, Flag);
				retData = new HashMap();
				retData.put("relationAccess", ra);
				retData.put("rPropBeThere", new EntityRelationManageDAO().entityPropExist(dbm, identifyID));
				response.setData(retData);

			}
		} catch (Exception e) {
			// Only the message and the fail flag are set here; no data or error code is attached.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);

			return response;
		}

		return response;
	}

	/**
	 * 查询对象的授权与访问控制列表
	 * 
	 * @param dbm
	 *            DBManager 数据库连接
	 * @param userid
	 *            int 用户id
	 * @param listid
	 *            String 对象父节点id
	 * @param identifyid
	 *            String 对象标识id，为空时按-1查询
	 * @param objectid
	 *            int 对象id
	 * 
	 * @return WorkitemAccess 对象的访问控制信息
	 * @throws Exception
	 */
	private WorkitemAccess getAccess(DBManager dbm, int userid, String listid,
			String identifyid, int objectid) throws Exception {
		WorkitemAccess wiaccess = null;
		try {

			// Four cases pick the call: both ids empty uses getWorkitemInfo with -1; only listid
			// set uses getWorkitemList with listid; only identifyid set uses getWorkitemInfo with
			// that id; both set adds the "project" argument. Null arguments throw
			// NullPointerException on equals.
			if (identifyid.equals("")) {
				if (listid.equals(""))
					wiaccess = WorkitemAccessCtl.getWorkitemInfo(dbm,
							objectid, -1, userid);
				else
					wiaccess = WorkitemAccessCtl.getWorkitemList(dbm,
							objectid, Integer.parseInt(listid), userid);
			} else {
				if (listid.equals(""))
					wiaccess = WorkitemAccessCtl.getWorkitemInfo(dbm,
							objectid, Integer.parseInt(identifyid), userid);
				else
					wiaccess = WorkitemAccessCtl.getWorkitemInfo(dbm,
							objectid, Integer.parseInt(identifyid), userid,
							"project");
			}

			return wiaccess;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * 业务能力对象访问控制 说明：检查当前用户是否有此能力及是否有访问能力的权力。
	 * 当权限达不到参数中指定值即报错。
	 * 
	 * @param accessFlag
	 *            int: 对象能力识别Flag。
	 * 
	 * @return int: 当前用户具有的能力识别Flag。
	 * 
	 * @throws CommandException
	 *             权限不足时抛出。
	 */
	private int accessCheck(int accessFlag) throws CommandException {
		// getDisplayFlag comes from AbstractService. For example, a display flag of 3 against a
		// required 2 returns 3, while a required 4 throws.
		int disFlag = getDisplayFlag();
		if (disFlag < accessFlag) {
			throw new CommandException("没有足够的权限！");
		} else {
			return disFlag;
		}
	}

}
