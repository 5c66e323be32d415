/*
 * Serves the document-management screens: service dispatches each request by its action name to a
 * handler that fills the data map of a new CommandResponse. Every handler first runs
 * accessCheck(1), then reads the user and request data and calls DocMgrDao, UserFilter,
 * FileACLService or system parameters through the inherited dbm. Handlers wrap any exception in a
 * CommandException. service catches those, logs the message at debug level and returns a response
 * with the fail flag and message set instead of throwing. Unknown action names take the same path.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.bean.DocMgrTools;
import com.galnevia.process.system.fileManage.dao.DocMgrDao;
import com.galnevia.process.system.fileManage.vo.FIlePathVO;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.collections.MapUtils;

/**
 * 文档管理主操作服务类
 * 
 */

public class DocMgrService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			DocMgrService.class.getName());

	/**
	 * 主服务
	 */
	public CommandResponse service(Command command) throws CommandException {
		// The command is cast to CommandRequest; a different Command type fails with
		// ClassCastException, which is not caught here.
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();

		try {
			// docTrewViewAccess only runs the check and returns an empty response; no branch uses
			// the value accessCheck returns.
			if ("docTrewViewAccess".equals(actionName)) {
				accessCheck(1);
				return response;
			}// 访问控制检查返回
			else if ("docView".equals(actionName)) {
				this.accessCheck(1);
				return docView(command);
			}
			// 点击文档管理，返回该方法
			else if ("docViewTreeDate".equals(actionName)) {
				this.accessCheck(1);
				return docViewTreeDate(command);
			}
			// 左侧树
			else if ("fileListToolbar".equals(actionName)) {
				this.accessCheck(1);
				return fileListToolbar(command);
			} else if ("listFiles".equals(actionName)) {
				this.accessCheck(1);
				return listFiles(command);
			}
			// 右侧列表
			else {
				throw new CommandException("“" + actionName + "”命令不存在");
			}
		} catch (CommandException ce) {
			log.debug("Exception occur on process action ‘" + actionName
					+ "’! Error message is:" + ce.getMessage());
			response.setFailFlag(true);
			response.setRetMsg(ce.getMessage());
			return response;
		}
	}

	/**
	 * 初始化界面
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse docView(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		HashMap retdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(retdata);
		try {
			UserInfo userinfo = request.getUserInfo();// 当前用户信息
			// Returns the current user's saved views for group 190, the same number
			// docViewTreeDate falls back to as its default filter.
			UserFilter obj = new UserFilter();
			retdata.put("userFilters", obj.getUserFiltersAll(dbm, Integer
					.parseInt(userinfo.getUserID()), 190));// 取用户定制的视图信息
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e.getMessage());
		}
		return response;
	}

	private CommandResponse fileListToolbar(Command command)
			throws CommandException {
		CommandRequest request = (CommandRequest) command;
		HashMap retdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(retdata);
		try {
			UserInfo userinfo = request.getUserInfo();// 当前用户信息
			int userid = Integer.parseInt(userinfo.getUserID());
			int displayFlag = 0;
			Map reqData = request.getData();
			// folderID must arrive as an Integer; any other type fails the cast and is reported as
			// a CommandException.
			Integer folderID = (Integer) reqData.get("folderID");
			String sql = "select objecttype, objectid from cfg_folde where foldeid="
					+ folderID;
			Hashtable htFolder = dbm.executeQueryHashtable(sql);
			// With no folder row, displayFlag stays 0. Otherwise it is 2 only when the user's ACL
			// for this folder, requested with type 1 and the folder id, grants write.
			if (htFolder != null && htFolder.size() > 0) {
				int objecttype = Integer.parseInt((String) htFolder
						.get("OBJECTTYPE"));
				int objectid = Integer
						.parseInt(htFolder.get("OBJECTID").toString());
				FileACLService service = new FileACLService(dbm);
				displayFlag = service.getUserFileACL(userid, objecttype,
						objectid, 1, folderID.intValue()).hasWrite() ? 2 : 0;
			}
			// 取系统参数中的fileconfig，为空时默认为“0”
			String fileconfig = "";
			SystemPara sysPara = (SystemPara) ParameterManager.getInstance()
					.getPara("SystemPara");
			List sysList = sysPara.getAllValue();
			// Takes the first SystemInfo entry; a non-numeric fileconfig makes new Integer throw,
			// which is reported as a failed response.
			SystemInfo sysInfo = (SystemInfo) sysList.get(0);
			fileconfig = sysInfo.fileconfig;
			if (fileconfig == null || "".equals(fileconfig))
				fileconfig = "0";
			retdata.put("fileconfig", new Integer(fileconfig));
			retdata.put("displayFlag", displayFlag);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e.getMessage());
		}
		return response;
	}

	/**
	 * 取文件列表
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse listFiles(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		HashMap retdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(retdata);
		try {
			UserInfo userinfo = request.getUserInfo();// 当前用户信息
			int userID = Integer.parseInt(userinfo.getUserID());
			Map searchMap = request.getData();
			// folderPath, systempath and viewType are required; a missing key makes toString
			// throw, which is reported as a failure. The DAO receives the raw request map.
			String folderPath = searchMap.get("folderPath").toString();
			String systempath = searchMap.get("systempath").toString();
			// 区分查询文件列表
			String viewType = searchMap.get("viewType").toString();
			HashMap hmsearch = null;
			if ("searchFile".equals(viewType)) {
				hmsearch = (HashMap) searchMap;
			} else {
				hmsearch = new HashMap();
			}
			List filesList = new DocMgrDao().listFiles(dbm, folderPath,
					systempath, userID, searchMap);
			retdata.put("filesList", filesList);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e.getMessage());
		}
		return response;
	}

	/**
	 * 取树的数据
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	@SuppressWarnings("unchecked")
	private CommandResponse docViewTreeDate(Command command)
			throws CommandException {
		CommandRequest request = (CommandRequest) command;
		HashMap retdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(retdata);
		try {
			Map searchMap = request.getData(); // 取请求中的参数Map
			UserInfo userinfo = request.getUserInfo();// 当前用户信息
			int userID = Integer.parseInt(userinfo.getUserID());
			// 区分查询文件列表
			String viewType = searchMap.get("viewType").toString();
			// 过滤器主键
			String viewID = "";
			// searchByFilterid defaults to 0 when absent, and 0 later means no filter was chosen.
			int searchByFilterid = MapUtils.getInteger(searchMap,
					"searchByFilterid", new Integer(0));// 默认是0
			String systemPath = searchMap.get("systemPath").toString();
			HashMap hmsearch = null;
			ArrayList list = null;

			DocMgrDao docMgrDao = new DocMgrDao();

			// 将树节点组装成JSONArray
			DocMgrTools docTools = new DocMgrTools(dbm, userinfo);

			// File search uses the fixed view 900, passes the request map as search criteria and
			// splits relateObj on commas into list; for example, 3,7 gives 3 and 7. An empty or
			// absent relateObj leaves list empty.
			if (viewType != null && viewType.equals("searchFile")) {
				viewID = "900";// 查询文件的视图
				hmsearch = (HashMap) searchMap;
				list = new ArrayList();
				String relateObjArry = hmsearch.get("relateObj") == null ? ""
						: hmsearch.get("relateObj").toString();
				if (!relateObjArry.equals("")) {
					String[] arrys = relateObjArry.split(",");
					for (int i = 0; i < arrys.length; i++) {
						list.add(arrys[i]);
					}
				}

			} else {// 取得过滤器主键：未指定时取最后访问的过滤器，仍无则取默认
				UserFilter objfilter = new UserFilter();
				// Fallback order is the requested filter, then the user's last accessed filter for
				// group 190, then 190 itself. The chosen id is saved as last accessed before the
				// tree loads, so the next request without a filter reopens it.
				if (searchByFilterid == 0) {
					searchByFilterid = Integer.parseInt(objfilter
							.getLastaccessedUserFilter(dbm, userID, 190));
				}
				if (searchByFilterid == 0) {
					searchByFilterid = 190;// 默认为190
				}
				objfilter.lastaccessedUserFilter(dbm, userID, 190,
						String.valueOf(searchByFilterid));
				viewID = String.valueOf(searchByFilterid);
				hmsearch = new HashMap();
				list = new ArrayList();
			}
			// 返回tree树根节点
			FIlePathVO list1 = docMgrDao.getfolders(dbm, systemPath, userinfo
					.getUserID(), viewID, hmsearch);
			// 将List转换为JSONArray
			JSONArray jsonList = docTools.vo2Json(list1, viewID, list);
			retdata.put("jsonData", jsonList.toString());// 树的请求数据
			// dataCount is the number of top-level elements in the JSON array, not a count of
			// every node.
			int dataCount = jsonList.size();
			retdata.put("dataCount", dataCount);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e.getMessage());
		}
		return response;
	}

	/**
	 * 检查访问权限
	 * 
	 * @param accessType
	 *            访问类型
	 * @return
	 * @throws CommandException
	 */
	private int accessCheck(int accessType) throws CommandException {
		int displayFlag = this.getDisplayFlag();
		return ServiceUtils.accessCheck(displayFlag, accessType);
	}
}
