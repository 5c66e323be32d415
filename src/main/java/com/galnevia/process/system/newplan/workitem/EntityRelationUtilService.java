/*
 * Answers the action getCreateFunc by reporting a user's relation access between a main entity
 * instance and a related entity, and whether the relation has property definitions. The service
 * method first checks the action name and reads the user id from the request. If the channel is
 * mainPage and the main entity is 0, 1 or 9, it asks ServiceManager for a display flag, using an
 * entity code chosen from the main entity. That flag, which defaults to 1, and the channel result
 * are passed to RelationAccessCtl. The DAO lookup uses the same dbm inherited from
 * AbstractService, and any other non-empty action returns an empty response with no failure flag.
 */
package com.galnevia.process.system.newplan.workitem;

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

	/**
	 * EntityRelationUtilService.java的构造方法，初始化EntityRelationUtilService.java
	 */
	public EntityRelationUtilService() {
	}

	/**
	 * 实体关系工具类，主要提供获得实体关系权限及对实体关系属性定义的判断与使用
	 * 
	 * @param cmd	实体对象命令
	 * @return	实体对象详细信息命令回执
	 * @throws CommandException	
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();
		// A null or empty action is rejected before the user id is parsed, so such requests need
		// no user info.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}

		// This is parsed outside the try block, so a non-numeric user id propagates as a
		// NumberFormatException instead of becoming a failure response.
		int lUserID = Integer.parseInt(request.getUserInfo().getUserID());
		HashMap parameterMap = request.getData();

		try {
			int entityID = 0;
			// The default of 1 is used whenever outer control is not needed; only the
			// outer-control branch replaces it.
			int displayFlag = 1;
			// 获取工作界面左键创建权限
			if (actionName.equals("getCreateFunc")) {
				// Each key read here must be present in the request data; a missing one throws,
				// and the catch turns that into a failure response.
				String userID = parameterMap.get("userID").toString(); // 用户id
				String mainEntityID = parameterMap.get("mainEntityID").toString(); // 主要实体
				String entityID_r = parameterMap.get("relatedEntityID").toString(); // 相关实体
				String objectID_r = parameterMap.get("mainEntityInstanseID").toString(); // 主要实体的ID实例
				int relationID = Integer.parseInt(parameterMap.get("relationID").toString()); // 关系id
				RelationAccessCtl rccl = new RelationAccessCtl();
				RelationAccess rac = new RelationAccess();
				boolean contol = false;
				boolean needOuterControl = false;
				// The match ignores case, so a channel of MAINPAGE also turns control on.
				if ("mainPage"
						.equalsIgnoreCase(parameterMap.get("channel").toString())) {
					contol = true;
				}

				// Outer control needs both conditions: the channel is mainPage and the main entity
				// is 0, 1 or 9. For example, channel mainPage with entity 5 leaves it false.
				if (!contol
						|| !(mainEntityID.equals("0") || mainEntityID
								.equals("1") || mainEntityID.equals("9"))) {
					needOuterControl = false;
				} else {
					needOuterControl = true;
					// 需要外层控制
				}

				if (needOuterControl) {
					ServiceManager sm = new ServiceManager();
					// 构造parameterMap
					parameterMap.put(mainEntityID.equals("0")
							|| mainEntityID.equals("1") ? "projectID"
							: "contractID", objectID_r);
					// Entity 0 maps to 30101 and entity 1 to 40101. Only 0, 1 or 9 reach this
					// point, so the final else gives 9 the code 70101.
					String entitycode = "30101";
					if (mainEntityID.equals("0")) {
						entitycode = "30101";
					} else if (mainEntityID.equals("1")) {
						entitycode = "40101";
					} else {
						entitycode = "70101";
					}
					displayFlag = sm.ObjectDisPlayFlag(dbm, userID, parameterMap,
							entitycode);
				}
				// 如果需要则进行外层判断
				rac = rccl.getRelationAccess(dbm, lUserID, Integer
						.parseInt(mainEntityID), Integer.parseInt(objectID_r),
						Integer.parseInt(entityID_r), contol, displayFlag);
				HashMap mm = new HashMap();
				mm.put("relationAccess", rac); // 权限
				// 获取关系属性是否被定义，是则认为通过关系可以创建属性
				mm.put("rPropBeThere", new EntityRelationManageDAO()
						.entityPropExist(dbm, relationID));
				response.setData(mm);
			}
			return response;
		} catch (Exception e) {
			// Exceptions from parsing, the access lookup or the DAO all become a failed response
			// that carries the exception message.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}

	}

	/**
	 * 获取相关实体对工作的访问权限
	 * 
	 * @param dbm			数据库信息
	 * @param userId		用户id
	 * @param entityId		实体id
	 * @param objectId		实体实例id
	 * @param relatedType	相关实体类型
	 * @return	相关实体对工作访问权限 
	 * @throws Exception
	 */
	private WorkitemAccess getAccess(DBManager dbm, int userId, String entityId,
			String objectId, int relatedType) throws Exception {
		WorkitemAccess access = null;
		try {
			if (objectId.equals("")) {
				if (entityId.equals("")) {
					access = WorkitemAccessCtl.getWorkitemInfo(dbm,
							relatedType, -1, userId);
				} else {
					access = WorkitemAccessCtl.getWorkitemList(dbm,
							relatedType, Integer.parseInt(entityId), userId);
				}
			} else {
				if (entityId.equals("")) {
					access = WorkitemAccessCtl.getWorkitemInfo(dbm,
							relatedType, Integer.parseInt(objectId), userId);
				} else {
					access = WorkitemAccessCtl.getWorkitemInfo(dbm,
							relatedType, Integer.parseInt(objectId), userId,
							"project");
				}
			}
			return access;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 判断显示标志位
	 * 
	 * @param mainFlag	主要访问权限
	 * @return	显示标志位
	 * @throws CommandException
	 */
	private int accessCheck(int mainFlag) throws CommandException {
		// 判断显示标志位
        int displayFlag = this.getDisplayFlag();
        if (displayFlag < mainFlag) {
            throw new CommandException("没有足够的权限！");
        }
        return displayFlag;
    }
}
