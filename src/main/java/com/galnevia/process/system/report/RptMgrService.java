/*
 * Handles the report-management commands: listing reports and saved filters, editing and copying
 * reports, saving report and group records, deleting them, changing their status, and loading the
 * role and module lists that the edit pages need. The service method picks a handler by the
 * request's action name and runs an access check before the handler. Each handler reads its inputs
 * from the request's data map, calls RptMgrDAO or a related helper, and puts its results in a
 * HashMap that becomes the response data. Any exception inside a handler is rethrown as a
 * CommandException, and service turns that into a failed response that carries the message.
 */
package com.galnevia.process.system.report;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.org.dao.RoleManageDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.report.bean.RptAccessCheckerFactory;
import com.galnevia.process.system.report.dao.RptMgrDAO;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.process.system.report.vo.ReportVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.report.ReportAuthService;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 报表管理模块的处理类
 */
public class RptMgrService extends AbstractService {

	// 获得系统日志对象
	private static ILogger log = LoggerManager.getInstance().create(
			RptMgrService.class.getName());

	/**
	 * Dispatches on the action name. The list-style actions "listToolbar", "list" and "listPage"
	 * pass 1 to accessCheck, and every other action passes 2. The check always runs before the
	 * handler, so a CommandException from it stops the handler from running. An unknown action
	 * name also throws a CommandException, which the catch below turns into a failed response.
	 */
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		// 获得命令类型
		String cmdType = request.getActionName();
		try {

			// "listToolbar" only runs the access check and then falls through to the empty
			// response returned at the end of the method.
			if ("listToolbar".equals(cmdType)) {
				accessCheck(1);
			} else if ("saveCopyCustomRpt".equals(cmdType)) {
				accessCheck(2);
				return this.saveCopyCustomRpt(command);
			} else if ("toCopyCustomRpt".equals(cmdType)) {
				accessCheck(2);
				return this.toCopyCustomRpt(command);
			} else if ("list".equals(cmdType)) {
				accessCheck(1);
				return this.list(command);
			} else if ("toNewCustomRptAccess".equals(cmdType)) {
				accessCheck(2);
				return this.toNewCustomRptAccess(command);
			} else if ("saveNewCustomRptAccess".equals(cmdType)) {
				accessCheck(2);
				return this.saveNewCustomRptAccess(command);
			} else if ("saveCustomRpt".equals(cmdType)) {
				accessCheck(2);
				return this.saveCustomRpt(command);
			} else if ("listPage".equals(cmdType)) {
				accessCheck(1);
				return this.listPage(command);
			} else if ("editPage".equals(cmdType)) {
				accessCheck(2);
				return this.editPage(command);
			} else if ("toNewCustomRptPage".equals(cmdType)) {
				accessCheck(2);
				return this.toNewCustomRptPage(command);
			} else if ("regist".equals(cmdType)) {
				accessCheck(2);
				return this.regist(command);
			} else if ("delete".equals(cmdType)) {
				accessCheck(2);
				return this.delete(command);
			} else if ("setInUserStat".equals(cmdType)) {
				accessCheck(2);
				return this.setInUserStat(command);
			} else if ("setInUserStatBatch".equals(cmdType)) {
				accessCheck(2);
				return this.setInUserStatBatch(command);
			} else if ("saveGroup".equals(cmdType)) {
				accessCheck(2);
				return this.saveGroup(command);
			} else if ("getRoleList".equals(cmdType)) {
				accessCheck(2);
				return this.getRoleList(command);
			} else {
				throw new CommandException(cmdType + "命令不存在");
			}
		} catch (CommandException e) {
			// Only CommandException is caught here. Because every handler wraps its own exceptions
			// into one, handler failures reach the client as a failed response whose message is
			// the handler's message.
			log.debug("Exception occur on process action ‘" + cmdType
					+ "’! Error message is:" + e.getMessage());
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());
			return response;
		}
		// Reached only by the "listToolbar" branch, since every other branch either returns or
		// throws.
		return response;
	}

	/**
	 * 报表主页面加载事件
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse listPage(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得用户信息
			UserInfo userInfo = request.getUserInfo();
			UserFilter userFilter = new UserFilter();

			// The user ID is parsed as an int. A non-numeric ID throws NumberFormatException,
			// which the catch below wraps into a CommandException.
			List<HashMap> filterList = userFilter.getUserFiltersAll(dbm, Integer
					.parseInt(userInfo.getUserID()),
					RptMgrDAO.FILTER_REPORTMGRLIST_OBJECTTYPE);
			// 返回后获得最后一个filterId信息
			String lastFilterId = userFilter.getLastaccessedUserFilter(dbm,
					Integer.parseInt(userInfo.getUserID()),
					RptMgrDAO.FILTER_REPORTMGRLIST_OBJECTTYPE);
			// 添加filterId
			resultMap.put("filterList", filterList);
			// The last-accessed filter ID is returned so the page can preselect it. The "list"
			// handler stores that value after each query.
			resultMap.put("lastFilterId", lastFilterId);

		} catch (Exception e) {
			e.printStackTrace();
			// If the exception has no message, "" + null gives the text "null", so the client
			// receives "null" as the error message. Every handler below uses the same wrapping.
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 新增复制报表的组件访问权限信息保存
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse saveNewCustomRptAccess(Command command)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// "dataList" holds the access rows to store, and "reportId" must be a String here.
			// Other handlers read their IDs as Integer.
			List<HashMap> dataList = (List<HashMap>) params.get("dataList");
			String reportID = (String) params.get("reportId");

			// 调用DAO对象的保存方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();
			// 添加组件的访问信息
			rptMgrDAO.addCustomRptAccess(dataList, dbm, reportID);

			// The response data is an empty map, so success is signalled only by the absence of
			// the fail flag.
			response.setData(resultMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 新增复制报表的组件权限设置页面
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse toNewCustomRptAccess(Command command)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// Both values are read as Strings. "type" is parsed to an int below, so a missing or
			// non-numeric type fails as a wrapped NumberFormatException.
			String id = (String) params.get("rptid");
			String rptType = (String) params.get("type");
			ReportAuthService rptMgrService = new ReportAuthService(dbm);
			// 获得报表类型对应的角色列表
			List roleList = rptMgrService.getRoleList(Integer
					.parseInt(rptType));
			// 获得组件的访问信息
			RptMgrDAO rptMgrDAO = new RptMgrDAO();
			// The candidate roles come from ReportAuthService by report type, and the roles
			// already granted come from the DAO by report ID. The page needs both lists to show
			// which roles are checked.
			List roleAccessList = rptMgrDAO.getCustomRptRoleAccessList(id, dbm);

			resultMap.put("roleList", roleList);
			resultMap.put("roleAccessList", roleAccessList);

			response.setData(resultMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 复制报表页面的信息。一个是某一个报表的信息，另一个是报表需要包含的字段的信息
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse toCopyCustomRpt(Command command)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得Id
			Integer id = (Integer) params.get("id");

			// 调用DAO对象的信息查询方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 获取显示在弹出框中的老报表的信息
			ReportVO oldReportVO = rptMgrDAO.getOldReportVO(id.toString(), dbm);

			// 获取需要复制报表包含的字段的信息
			ReportVO newReportVO = rptMgrDAO.getNewReportVO(id.toString(), dbm);

			// Both VOs are looked up with the same source report ID. The first feeds the dialog's
			// display of the source report, and the second supplies the fields the copy will
			// contain. A missing "id" fails on id.toString() as a wrapped NullPointerException.
			resultMap.put("oldReportVO", oldReportVO);
			resultMap.put("newReportVO", newReportVO);

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 主页面报表的查询信息
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse list(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得用户信息
			UserInfo userInfo = request.getUserInfo();

			// 获得Id
			Integer filterId = (Integer) params.get("filterId");

			// 调用DAO对象的信息查询方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 获取显示在主页面中的所有报表的信息，包含所有的分组信息
			List list = rptMgrDAO.list(dbm, filterId, request.getUserInfo());

			// The report list is fetched before the filter is recorded as last accessed, so if the
			// query throws, the user's last-accessed filter stays unchanged.
			UserFilter userFilter = new UserFilter();
			// 更新filterId
			userFilter.lastaccessedUserFilter(dbm, Integer.parseInt(userInfo
					.getUserID()), RptMgrDAO.FILTER_REPORTMGRLIST_OBJECTTYPE,
					filterId.toString());

			// filterId must be present. A null value fails on filterId.toString() above, and
			// because the DAO call has already run by then, nothing is recorded.
			resultMap.put("rptList", list);

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 新增报表的保存操作
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse regist(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;

		// A null or zero rptid means a new record and goes to add; any other value goes to update.
		// For example, rptid 15 updates report 15, and rptid 0 creates a new report. "roleArr" is
		// passed through to the DAO with the VO.
		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得VO信息
			ReportVO vo = (ReportVO) params.get("vo");
			// 获得组件信息

			int[] roleArr = (int[]) params.get("roleArr");

			// 调用DAO对象的保存方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 如果RPTID不存在添加，存在更新
			if (vo.getRptid() == null || vo.getRptid().intValue() == 0) {
				// 添加
				rptMgrDAO.add(dbm, vo, roleArr, request.getUserInfo());
			} else {
				// 更新
				rptMgrDAO.update(dbm, vo, roleArr, request.getUserInfo());
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 复制报表的保存操作
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse saveCopyCustomRpt(Command command)
			throws CommandException {

		// Reads the source report's stored row by "rptId", merges it with the user's edits in
		// getNewReportVO, and then calls copyForCustom with a null role array and the source ID.
		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得VO信息
			ReportVO vo = (ReportVO) params.get("vo");
			// 获取复制的上一个Rptid
			String rptId = (String) params.get("rptId");

			// 调用DAO对象的保存方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 获取外部的报表信息
			List linkToNewWindowList = rptMgrDAO.getOldReport(rptId, dbm);

			// 整合出新报表的VO
			ReportVO newReportVO = getNewReportVO(vo, linkToNewWindowList);

			// 自定义复制操作
			rptMgrDAO.copyForCustom(dbm, newReportVO, null,
					request.getUserInfo(), rptId);

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 获取复制报表的外部信息，和编辑页面的信息整合在一起
	 * 
	 * @param vo
	 * @param linkToNewWindowList
	 * @return
	 * @throws Exception
	 */
	private ReportVO getNewReportVO(ReportVO vo, List linkToNewWindowList)
			throws Exception {
		// Requires at least one source row and uses only the first one. The copy takes code, name,
		// id and description from the edited VO, and takes style, type, status, group, data type
		// and data object from the source row. An empty or null list throws before any field is
		// set.
		ReportVO newReportVO = new ReportVO();
		if (linkToNewWindowList == null || linkToNewWindowList.size() == 0) {
			throw new Exception("没有找到要复制的报表信息！");
		} else {
			// A Hashtable cannot hold null values, so if a column is missing from the row, get
			// returns null and the following toString throws, and the copy fails.
			Hashtable table = (Hashtable) linkToNewWindowList.get(0);
			// 编号
			newReportVO.setCode(vo.getCode());
			// 名称
			newReportVO.setName(vo.getName());
			// RPTID
			newReportVO.setId(vo.getId());
			// 描述
			newReportVO.setDescription(vo.getDescription());
			// 风格
			newReportVO.setStyleType(new ParaInfo(table.get("STYLETYPEID")
					.toString(), null));
			// 报表类型
			newReportVO.setType(new ParaInfo(table.get("TYPEID").toString(),
					null));
			// 状态
			newReportVO.setStatus(new ParaInfo(table.get("STATUSID").toString(),
					null));
			// 分组
			ReportVO groupVo = new ReportVO();
			// The group is carried as a ReportVO whose rptid is the group ID, which matches the
			// way groups are saved through the same DAO calls as reports in saveGroup. A
			// non-numeric GROUPID fails in parseInt.
			groupVo.setRptid(Integer.parseInt(table.get("GROUPID").toString()));
			newReportVO.setGroup(groupVo);
			// 数据类型
			newReportVO.setDataType(new ParaInfo(table.get("DATATYPEID")
					.toString(), null));
			// 数据对象
			newReportVO.setDataObject(new ParaInfo(table.get("DATAOBJECT")
					.toString(), null));
		}
		// The status, type and style entries are built only from their stored IDs, with a null
		// second argument to ParaInfo.
		return newReportVO;
	}

	/**
	 * 自定义报表的保存操作
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse saveCustomRpt(Command command)
			throws CommandException {

		// Works like regist, using the same null-or-zero rptid rule, but calls the custom-report
		// add and update methods of the DAO.
		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得VO信息
			ReportVO vo = (ReportVO) params.get("vo");
			// 获得组件信息

			int[] roleArr = (int[]) params.get("roleArr");

			// 调用DAO对象的保存方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 如果RPTID不存在是添加，存在是更新
			if (vo.getRptid() == null || vo.getRptid().intValue() == 0) {
				// 添加
				rptMgrDAO.addForCustom(dbm, vo, roleArr, request.getUserInfo());
			} else {
				// 更新
				rptMgrDAO.updateForCustom(dbm, vo, roleArr, request
						.getUserInfo());
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 报表删除，包括报表和分组的删除
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse delete(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 调用DAO对象的删除方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// Both IDs are optional Integers, and the report ID takes precedence. With reportId 7
			// and groupId 4, only report 7 is deleted. With reportId 0 and groupId 4, group 4 is
			// deleted.
			Integer rptId = (Integer) params.get("reportId");
			Integer groupId = (Integer) params.get("groupId");

			// 如果RPTID存在执行删除报表操作
			if (rptId != null && rptId.intValue() != 0) {
				// 删除报表
				rptMgrDAO.deleteRpt(dbm, rptId, request.getUserInfo());
			} else if (groupId != null && groupId.intValue() != 0) {
				// 删除分组
				rptMgrDAO.deleteGroup(dbm, groupId, request.getUserInfo());
			} else {
				// When neither ID is usable, the RuntimeException is wrapped by the catch below,
				// so the client receives this message as a failed response.
				throw new RuntimeException("没有可删除的记录！");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 设置报表状态操作
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse setInUserStat(Command command)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// The status is validated against the keys of RptMgrDAO.MAP_OPTION_STATUS before
			// anything is loaded, so an unknown status never reaches the database.
			Integer rptId = (Integer) params.get("rptId");
			Integer state = (Integer) params.get("stateId");

			// 类型判断
			if (!RptMgrDAO.MAP_OPTION_STATUS.containsKey(state)) {
				throw new RuntimeException("状态类型错误！");
			}

			// 调用DAO对象的保存方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 获取VO
			ReportVO vo = rptMgrDAO.get(dbm, rptId, request.getUserInfo());
			// 设置状态
			vo.setStatus(new ParaInfo(state.toString(), null));
			// 设置更新
			rptMgrDAO.setInUseStatus(dbm, vo, request.getUserInfo());

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 设置报表状态批量操作
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse setInUserStatBatch(Command command)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// One validated status is applied to every ID in "idList" by a single DAO call. The
			// check runs once for the whole batch, not once per ID.
			List idList = (List) params.get("idList");
			Integer state = (Integer) params.get("stateId");

			// 类型判断
			if (!RptMgrDAO.MAP_OPTION_STATUS.containsKey(state)) {
				throw new RuntimeException("状态类型错误！");
			}

			// 调用DAO对象的保存方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 批量设置
			rptMgrDAO.setInUseStatusBatch(dbm, idList, state, request
					.getUserInfo());

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 分组信息保存
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse saveGroup(Command command) throws CommandException {

		// Groups are stored through the same add and update calls as reports, using the same
		// null-or-zero rptid rule. An empty role array is passed because groups carry no role
		// components.
		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得VO
			ReportVO vo = (ReportVO) params.get("vo");

			// 调用DAO对象的保存方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();

			// 如果RPTID不存在是添加，存在是更新
			if (vo.getRptid() == null || vo.getRptid().intValue() == 0) {
				// 添加
				rptMgrDAO.add(dbm, vo, new int[] {}, request.getUserInfo());
			} else {
				// 更新
				rptMgrDAO.update(dbm, vo, new int[] {}, request.getUserInfo());
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 新增报表添加页面
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse toNewCustomRptPage(Command command)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得Id
			Integer id = (Integer) params.get("id");

			// 调用DAO对象的信息查询方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();
			// 获得所有的分组信息
			List list = rptMgrDAO.getGroups(dbm, request.getUserInfo());
			// Groups are loaded whether or not an ID is given, so the page can offer them both for
			// a new report and for an existing one.
			resultMap.put("groups", list);

			// 获取平台模块列表
			WorkitemConfiguration conf = new WorkitemConfiguration();
			// The configured work-item list is filtered twice: once into the full module list and
			// once into the project-related list.
			List allWorkitemList = conf.getWorkitemList();
			resultMap.put("entityListAll", this
					.getEntityListAll(allWorkitemList));
			resultMap.put("entityListForProject", this
					.getEntityListForProject(allWorkitemList));

			// id != 0 unboxes the Integer. The null check comes first and short-circuits, so a
			// missing "id" just skips loading and leaves "vo" and "roleIdArr" absent, which the
			// page takes as a new report.
			if (id != null && id != 0) {
				// 获取VO
				ReportVO vo = rptMgrDAO.get(dbm, id, request.getUserInfo());
				// 将VO放入resultMap
				resultMap.put("vo", vo);

				// 获取对应的角色list，通过id和组件值
				resultMap.put("roleIdArr", RptAccessCheckerFactory
						.getAccessChecker().getComponents(dbm, id));

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 编辑页面
	 * 
	 * @param command
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse editPage(Command command) throws CommandException {

		// Does the same as toNewCustomRptPage, but without the module lists.
		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// 获得Id
			Integer id = (Integer) params.get("id");

			// 调用DAO对象的信息查询方法
			RptMgrDAO rptMgrDAO = new RptMgrDAO();
			// 获得所有的分组信息
			List list = rptMgrDAO.getGroups(dbm, request.getUserInfo());
			resultMap.put("groups", list);

			if (id != null && id != 0) {
				// 获取VO
				ReportVO vo = rptMgrDAO.get(dbm, id, request.getUserInfo());
				// 将VO放入resultMap
				resultMap.put("vo", vo);

				// 获取对应的角色list，通过id和组件值
				resultMap.put("roleIdArr", RptAccessCheckerFactory
						.getAccessChecker().getComponents(dbm, id));

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * 报表类型对应的角色信息查询
	 * 
	 * @param command
	 * @return
	 */
	private CommandResponse getRoleList(Command command)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap resultMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(resultMap);

		try {
			// 获得客户端传来的入参VO。
			HashMap params = request.getData();

			// The report type is converted to a role type through
			// RptMgrDAO.MAP_RELATION_ROLETYPE_TYPE. A type with no entry, including a missing
			// "rptType", gives null and is rejected before RoleManageDAO is queried.
			Integer type = (Integer) params.get("rptType");
			// id转换
			Integer roleType = (Integer) RptMgrDAO.MAP_RELATION_ROLETYPE_TYPE
					.get(type);
			if (roleType == null) {
				throw new RuntimeException("不支持的报表类型！");
			}
			// 调用DAO对象的角色信息查询
			RoleManageDAO rmDAO = new RoleManageDAO();
			// 给List集合起名为：RoleSummaryVOList
			List list = rmDAO.getRoleList(dbm, roleType);
			// The list is stored under "RoleSummaryVOList", the key the client reads.
			resultMap.put("RoleSummaryVOList", list);

		} catch (Exception e) {
			e.printStackTrace();
			throw (new CommandException("" + e.getMessage()));
		}

		return response;

	}

	/**
	 * Passes this service's display flag and the level from service to ServiceUtils.accessCheck.
	 * The returned value is not used by service, and a refusal reaches the client only if it is
	 * thrown as a CommandException.
	 */
	private int accessCheck(int i) throws CommandException {

		// 检查用户权限并返回用户对该模块的权限
		return ServiceUtils.accessCheck(this.getDisplayFlag(), i);

	}

	// 根据平台模块列表筛选项目相关模块,生成entityID和entityName列表
	private List getEntityListForProject(List workitemList) {
		// Keeps an entity only if it has a configured WorkItem and one of the four EntityUtils
		// tests accepts its ID. Each kept entry is a map with "entityID" and "entityName".
		List entityListForProject = new ArrayList();
		WorkitemConfiguration conf = new WorkitemConfiguration();
		try {
			if (workitemList != null) {
				for (int i = 0; i < workitemList.size(); i++) {
					// Every element is converted through toString and parseInt. A non-numeric
					// element ends the loop in the catch below, and the method returns the entries
					// collected before it.
					int entityId = Integer.parseInt(workitemList.get(i)
							.toString());
					WorkItem workitem = conf.getWorkitem(entityId);
					if (workitem != null
							&& (EntityUtils.isWBSObject(entityId)
									|| EntityUtils.isWorkitem4vp(entityId)
									|| EntityUtils.isPhaseObject(entityId) || EntityUtils
									.isFinObject(entityId))) {
						Map entityMap = new HashMap();
						entityMap.put("entityID", entityId);
						entityMap.put("entityName", workitem.getDisplayname());
						entityListForProject.add(entityMap);
					}
				}
			}

		} catch (Exception ex) {
			// Exceptions are printed and swallowed, so callers always get a list, which may be
			// partial or empty, and never an error.
			ex.printStackTrace();

		}
		return entityListForProject;

	}

	// 根据平台模块列表生成entityID和entityName列表,排除模块2和6
	private List getEntityListAll(List workitemList) {
		// Includes every configured entity except IDs 2 and 6, then may add two fixed statistics
		// entries. For a work-item list of 1, 2, 5 and 6, only 1 and 5 are kept.
		List entityListForProject = new ArrayList();
		WorkitemConfiguration conf = new WorkitemConfiguration();
		try {
			if (workitemList != null) {
				for (int i = 0; i < workitemList.size(); i++) {
					int entityId = Integer.parseInt(workitemList.get(i)
							.toString());
					WorkItem workitem = conf.getWorkitem(entityId);
					if (workitem != null && 2 != entityId && 6 != entityId) {
						Map entityMap = new HashMap();
						entityMap.put("entityID", entityId);
						entityMap.put("entityName", workitem.getDisplayname());
						entityListForProject.add(entityMap);
					}
				}
			}
			// The entries with IDs 16 and 17 are added after the loop and inside the same try, so
			// they come last, and they are skipped if the loop throws first.
			if (GlobalVariable.isNewWorkFlow()) { // 如果是新流程，加上两个统计类型
				Map entityMap = new HashMap();
				entityMap.put("entityID", 16);
				entityMap.put("entityName", "流程统计");
				entityListForProject.add(entityMap);
				Map entityMap1 = new HashMap();
				entityMap1.put("entityID", 17);
				entityMap1.put("entityName", "步骤统计");
				entityListForProject.add(entityMap1);
			}

		} catch (Exception ex) {
			// As in getEntityListForProject, failures are swallowed and whatever has been
			// collected so far is returned.
			ex.printStackTrace();

		}
		return entityListForProject;

	}

}
