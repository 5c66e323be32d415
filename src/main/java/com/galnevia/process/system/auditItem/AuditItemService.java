/*
 * Handles audit item maintenance requests by dispatching on the request's action name to build the
 * tree XML for, read, update, insert or delete items through AuditItemDAO and the inherited dbm.
 * Every branch fills one CommandResponse. Failures are reported through its fail flag and message
 * rather than thrown. Update and insert return the item key as supitemid-sequencekey, the same
 * nodeid format AuditItemXML writes into each tree row.
 */
package com.galnevia.process.system.auditItem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.auditItem.bean.AuditItemXML;
import com.galnevia.process.system.auditItem.dao.AuditItemDAO;
import com.galnevia.process.system.auditItem.vo.AuditItemVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 审计项维护服务
 */
public class AuditItemService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			AuditItemService.class.getName());

	@Override
	public CommandResponse service(Command payload) throws CommandException {
		// The cast sits outside the try, so a payload that is not a CommandRequest throws a
		// ClassCastException to the caller instead of producing a failed response.
		CommandRequest request = (CommandRequest) payload;
		CommandResponse response = new CommandResponse();
		// 获得请求的动作名
		String actionName = request.getActionName();
		// 获得请求参数
		HashMap parameter = request.getData();
		// A null action name throws at the first equals inside this try and ends in the generic
		// catch as a failed response.
		try {
			if (actionName.equals("getAuditItemTreeXML")) {
				AuditItemDAO auditItemDAO = new AuditItemDAO();
				// The maximum level sizes the NodeTypes list. The empty filter loads every item,
				// while the parentsupitemid=0 filter loads only top-level items.
				int maxParentItemLever = auditItemDAO.getMaxLever(dbm);
				List supClassList = auditItemDAO.getAuditItemList(dbm, "");
				List topSupClassList = auditItemDAO.getAuditItemList(dbm,
						"and parentsupitemid=0");
				AuditItemXML auditItemXML = new AuditItemXML();
				String XMLStr = auditItemXML.getXMLData(maxParentItemLever,
						supClassList, topSupClassList);
				HashMap returnValue = new HashMap();
				returnValue.put("xmlStr", XMLStr);
				response.setData(returnValue);
			} else if (actionName.equals("getAuditItemVO")) {
				AuditItemDAO auditItemDAO = new AuditItemDAO();
				// A missing supitemID throws NullPointerException and a non-numeric one
				// NumberFormatException; both end in the generic catch with the fail flag set.
				int supItemID = Integer.parseInt(parameter.get("supitemID")
						.toString());
				String whereSql = " and supitemID=" + supItemID;
				AuditItemVO auditItemVO = auditItemDAO.getAuditItemVO(dbm,
						whereSql);
				HashMap data = new HashMap();
				data.put("auditItemVO", auditItemVO);
				response.setData(data);
			} else if (actionName.equals("updateAuditItemVO")) {
				AuditItemDAO auditItemDAO = new AuditItemDAO();
				AuditItemVO auditItemVO = (AuditItemVO) parameter
						.get("auditItemVO");
				// A false result only leaves the success message unset: the fail flag stays clear
				// and the key lookup below still runs.
				if (auditItemDAO.updateAuditItemVO(dbm, auditItemVO))
					response.setRetMsg("修改项目监理审计项对象成功！");
				HashMap returnValue = new HashMap();
				// For example, item 12 with sequencekey 00010002 yields "12-00010002", matching
				// that row's nodeid in the tree XML.
				long supItemID = Long.parseLong(String.valueOf(auditItemVO
						.getSupitemid()));
				String selectSql = "select sequencekey from cfg_supitem where supitemid='"
						+ supItemID + "'";
				String sequencekey = dbm.executeQueryString(selectSql);
				returnValue
						.put("supitemID",
								String.valueOf(auditItemVO.getSupitemid())
										+ "-" + sequencekey);
				response.setData(returnValue);
			} else if (actionName.equals("insertAuditItemVO")) {
				AuditItemDAO auditItemDAO = new AuditItemDAO();
				AuditItemVO auditItemVO = (AuditItemVO) parameter
						.get("auditItemVO");
				if (auditItemDAO.insertAuditItemVO(dbm, auditItemVO))
					response.setRetMsg("新增项目监理审计项对象成功！");
				else {
					response.setRetMsg("新增项目监理审计项对象失败！");
					response.setFailFlag(true);
					// Returning here skips the sequencekey lookup, so a failed insert carries no
					// supitemID data.
					return response;
				}
				HashMap returnValue = new HashMap();
				// The new item's id is read from the DAO's supitemid field after insertAuditItemVO
				// has run, so this lookup must follow the insert.
				String selectSql = "select sequencekey from cfg_supitem where supitemid='"
						+ auditItemDAO.supitemid + "'";
				String sequencekey = dbm.executeQueryString(selectSql);
				returnValue.put("supitemID", String
						.valueOf(auditItemDAO.supitemid)
						+ "-" + sequencekey);
				response.setData(returnValue);
			} else if (actionName.equals("delAuditItemVO")) {
				AuditItemDAO auditItemDAO = new AuditItemDAO();
				int supItemID = Integer.parseInt(parameter.get("supitemID")
						.toString());
				// Deletion runs only when checkDel returns true, which the log text ties to the
				// node having no children; otherwise nothing is deleted and the fail flag is set.
				if (auditItemDAO.checkDel(dbm, supItemID)) {
					log.info("该节点不存在子节点，可以删除！");
					if (auditItemDAO.deleteAuditItemVO(dbm, supItemID)) {
						log.info("删除节点成功");
					} else {
						response.setRetMsg("删除节点失败，请与管理员联系");
						response.setFailFlag(true);
					}
				} else {
					response.setRetMsg("删除节点失败，请确认是否还有子节点");
					response.setFailFlag(true);
				}
			} else {
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
			}
		} catch (SQLException e) {
			// Both catches do the same thing: the exception message becomes the response message
			// and the fail flag is set, so nothing thrown inside the try leaves the method.
			log.error("AuditItemService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		} catch (Exception e) {
			log.error("AuditItemService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
