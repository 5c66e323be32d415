/*
 * Routes tree-view display-field maintenance commands to handlers that read request parameters and
 * call the display-field DAO. `service` reads the action name and builds one
 * `TreeViewShowFieldDAO` on the inherited `dbm`. It then hands both the command and that DAO to
 * the matching private handler. Each handler pulls string parameters from the request data map,
 * calls one DAO method (or two DAO reads), and puts the results in a new map that becomes the
 * response data. Handlers turn any `Exception` into a `CommandException`, which `service` catches
 * and reports as a failed response instead of throwing.
 */
package com.galnevia.process.treeView;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.treeView.dao.TreeViewShowFieldDAO;

import java.util.HashMap;
import java.util.LinkedList;

public class TreeViewShowFieldService extends AbstractService {

	/**
	 * A single static logger shared by all instances of the service, named after this class.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			TreeViewShowFieldService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		// Every command reaching this service must be a `CommandRequest`; any other type throws
		// `ClassCastException`, which the `CommandException` handler below does not catch.
		CommandRequest request = (CommandRequest) command;
		CommandResponse commandResponse = new CommandResponse();
		String actionName = request.getActionName();
		// One DAO is created per call on the inherited `dbm` and shared with whichever handler
		// runs, so handlers never open their own.
		TreeViewShowFieldDAO treeViewShowFieldDAO = new TreeViewShowFieldDAO(
				dbm);
		try {
			// Action names are matched exactly and case-sensitively, so callers must send these
			// exact spellings. Calling `equals` on the literal means a null action name falls
			// through every branch to the unknown-command error, giving the message "null命令不存在".
			if ("getShowFiledList".equals(actionName)) {
				return getShowFiledList(command, treeViewShowFieldDAO);
			} else if ("addTreeShowFiledList".equals(actionName)) {// 树菜单显示字段新增查询单个或多个
				return addTreeShowFiledList(command, treeViewShowFieldDAO);
			} else if ("saveTreeShowFileds".equals(actionName)) {// 保存字段
				return saveTreeShowFileds(command, treeViewShowFieldDAO);
			} else if ("updateShowFiledList".equals(actionName)) {// 显示字段编辑
				return updateShowFiledList(command, treeViewShowFieldDAO);
			} else if ("appointFileds".equals(actionName)) {// 设置字段联动
				return appointFileds(command, treeViewShowFieldDAO);
			} else if ("delShowFiledorAppoint".equals(actionName)) {// 删除显示字段或者取消字段指定
				return delShowFiledorAppoint(command, treeViewShowFieldDAO);
			} else if ("sortDashShowFiled".equals(actionName)) {// 排序显示字段
				return sortDashShowFiled(command, treeViewShowFieldDAO);
			} else if ("appontcCount".equals(actionName)) {// 指定显示字段验证
				return appontcCount(command, treeViewShowFieldDAO);
			} else {
				// An unknown action is thrown here only to be caught just below, so the caller
				// receives a failed response whose message starts with the action name.
				throw new CommandException(actionName + "命令不存在");
			}
		} catch (CommandException e) {
			log.error("[message]:" + e.getMessage());
			// Failures are reported inside the response rather than thrown, so callers must check
			// the fail flag. The returned response carries the error message and no data map.
			commandResponse.setFailFlag(true);
			commandResponse.setRetMsg(e.getMessage());
		}
		return commandResponse;
	}

	/**
	 * 树菜单显示字段维护树型结构查询
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse getShowFiledList(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			// Map keys are case-sensitive; if "treeViewID" is absent, null is passed on to both
			// DAO calls.
			String treeViewId = parmsMap.get("treeViewID");
			TreeViewRunDAO treeViewRunDAO = new TreeViewRunDAO(dbm);
			// Two different DAOs are queried with the same tree id: the module list comes from the
			// display-field DAO and the column list from `TreeViewRunDAO`. They are returned under
			// the keys "names" and "list".
			LinkedList names = treeViewShowFieldDAO
					.getShowEntitys(treeViewId);// 查询树单独涉及到的模块
			LinkedList list = treeViewRunDAO
					.getShowColumns(treeViewId);// 查询树对应的字段集合
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("names", names);
			returnMap.put("list", list);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			// Concatenating with "" turns a null exception message into the text "null". For
			// example, a `NullPointerException` without a message yields a `CommandException`
			// whose message is "null" rather than null.
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 根据树ID和功能模块ID查询属性集合
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse addTreeShowFiledList(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			String treeViewId = parmsMap.get("treeViewID");
			// The "entityIDs" value is passed to the DAO unchanged; interpreting one or several
			// ids within it is left to `getShowColumns`.
			String entityids = parmsMap.get("entityIDs");
			LinkedList list = treeViewShowFieldDAO
					.getShowColumns(entityids, treeViewId);
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("list", list);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 保存选择的字段
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse saveTreeShowFileds(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			String treeViewId = parmsMap.get("treeViewID");
			String entityId = parmsMap.get("entityid");
			String displayName = parmsMap.get("displayName");
			String fieldName = parmsMap.get("fieldName");
			String fieldType = parmsMap.get("fieldType");
			String width = parmsMap.get("width");
			String bj = parmsMap.get("bj");
			String returnVal = "";
			// Here `equals` is called on `bj` itself, so a missing "bj" parameter raises
			// `NullPointerException`, which the catch below reports as a failure. A value of "1"
			// saves one field with its entity, name and type. Any other value uses the
			// multiple-save path, which receives only the tree id, display name and width, so
			// "entityid", "fieldName" and "fieldType" are ignored there.
			if (bj.equals("1")) {
				returnVal = treeViewShowFieldDAO.saveTreeShowFileds(treeViewId,
						entityId, displayName, fieldName, fieldType);
			} else {
				returnVal = treeViewShowFieldDAO.saveTreeShowFiledMultiples(
						treeViewId, displayName, width);
			}
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("returnVal", returnVal);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 编辑字段别名
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse updateShowFiledList(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			String id = parmsMap.get("id");
			String bj = parmsMap.get("bj");
			String str = "";
			// With "1" the current record is only read; any other value, including a missing "bj",
			// takes the update branch, which also reads "name" and "width".
			if ("1".equals(bj)) {// 加载数据
				str = treeViewShowFieldDAO.getShowFiledmk(id);
			} else {// 更改别名
				String name = parmsMap.get("name");
				String width = parmsMap.get("width");
				str = treeViewShowFieldDAO.updateShowFiledmk(id, name, width);
			}
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("str", str);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 字段指定
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse appointFileds(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			String treeViewId = parmsMap.get("treeViewID");
			String entityId = parmsMap.get("entityid");
			String showFiledId = parmsMap.get("showfiledid");
			String name = parmsMap.get("name");
			String fieldType = parmsMap.get("fieldType");
			String entityFiledId = parmsMap.get("entityfiledid");
			String returnVal = "";
			// A value of "-1" or "" selects insert. A missing "entityfiledid" (null) matches
			// neither test and so goes to the update branch with a null id. For example, "-1"
			// inserts and "42" updates.
			if ("-1".equals(entityFiledId) || "".equals(entityFiledId)) {// 说明是新插入
				returnVal = treeViewShowFieldDAO
						.insertEntityfieldAttriOrAnddate(treeViewId, entityId,
								showFiledId, entityFiledId, name, fieldType);
			} else {
				// The update call takes its arguments in a different order from the insert call
				// (name first, then the two ids), so keep them aligned with the DAO signature when
				// editing.
				returnVal = treeViewShowFieldDAO.updateEntityfieldAttri(name,
						entityFiledId, showFiledId, fieldType);
			}
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("returnVal", returnVal);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 删除显示字段或者取消指定
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse delShowFiledorAppoint(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			String treeViewId = parmsMap.get("treeViewID");
			String entityId = parmsMap.get("entityid");
			// This handler reads "showFiledid" with a capital F, while `appointFileds` and
			// `appontcCount` read "showfiledid"; because keys are case-sensitive, callers must use
			// this exact spelling here.
			String showFiledId = parmsMap.get("showFiledid");
			String entityFiledId = parmsMap.get("entityfiledid");
			String id = parmsMap.get("id");
			String bj = parmsMap.get("bj");
			String returnVal = "";
			// With "1" only the link between the display field and the entity field is removed,
			// keyed by both ids. Any other value deletes the display field itself by "id", and the
			// other ids are not used.
			if ("1".equals(bj)) {
				returnVal = treeViewShowFieldDAO.deleteAppoint(showFiledId,
						entityFiledId);// 取消指定
			} else {
				returnVal = treeViewShowFieldDAO.delShowFiled(id);// 删除显示字段
			}
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("returnVal", returnVal);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 排序显示字段
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse sortDashShowFiled(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			// The whole ordering string is passed to the DAO as one value; splitting and applying
			// it is done by `sortDashShowFiled`.
			String sequenceStr = parmsMap.get("sequenceStr");
			String returnVal = treeViewShowFieldDAO
					.sortDashShowFiled(sequenceStr);
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("returnVal", returnVal);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 指定字段验证
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse appontcCount(Command command,
			TreeViewShowFieldDAO treeViewShowFieldDAO) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		CommandResponse commandResponse = new CommandResponse();
		commandResponse.setData(data);
		try {
			HashMap<String, String> parmsMap = commandRequest
					.getData();
			String showFiledId = parmsMap.get("showfiledid");
			String entityFiledId = parmsMap.get("entityfiledid");
			// The DAO's result string is returned unchanged under "returnVal"; this service does
			// not interpret it, so the caller decides what the count means.
			String returnVal = treeViewShowFieldDAO.appontcCount(showFiledId,
					entityFiledId);
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("returnVal", returnVal);
			commandResponse.setData(returnMap);
			return commandResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}
}
