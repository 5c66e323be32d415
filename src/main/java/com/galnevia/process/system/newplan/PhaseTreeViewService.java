/*
 * Answers the phase tree view screen through a hand-written action switch. service reads the
 * action name, builds one PhaseTreeViewDAO over the inherited dbm and hands both to a private
 * handler. The handlers return column settings, filters and project plan dates, the filtered phase
 * tree as JSON or an exported Excel file, or ownership and display flags, or they store owner
 * changes. Each handler wraps its failures in a CommandException, which service turns into a
 * response with the fail flag and message set.
 */
package com.galnevia.process.system.newplan;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MyTaskTreeService;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.newplan.dao.PhaseManageDAO;
import com.galnevia.process.system.newplan.dao.PhaseTreeViewDAO;
import com.galnevia.process.system.plan.ExportExcel4Phase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 新计划管理层计划
 * 
 */
public class PhaseTreeViewService extends AbstractService {
	/**
	 * Records the message of each CommandException that service turns into a failure response.
	 */
	private static ILogger log = LoggerManager
			.getInstance().create(PhaseTreeViewService.class.getName());

	@Override
	public CommandResponse service(Command c) throws CommandException {
		CommandRequest command = (CommandRequest) c;
		CommandResponse response = new CommandResponse();
		String ma = command.getActionName();
		PhaseTreeViewDAO phasedao = new PhaseTreeViewDAO(dbm);
		String msg = null;
		try {
			// An unknown action name falls to the last branch, whose CommandException is caught
			// below like a handler failure, so the caller gets a failed response naming the
			// action.
			if ("getShowColumn".equals(ma)) {
				return getShowColumn(c, phasedao);
			} else if ("getUserProjeectPhase".equals(ma)) {
				return getUserProjeectPhase(c, phasedao);
			} else if ("isOwner".equals(ma)) {//判断是否有权限
				return isOwner(c, phasedao);
			} else if ("isShowPhaseTreeView".equals(ma)) {//判断是否显示
				return isShowPhaseTreeView(c, phasedao);
			} else if ("savephasetreeowner".equals(ma)) {//保存权限修改
				return savePhasetreeowner(c, phasedao);
			}else {
				throw new CommandException(ma + "命令不存在");
			}

		} catch (CommandException e) {
			// Handlers wrap their own exceptions into CommandException, so their failures reach
			// this branch and become a fail flag plus message.
			msg = e.getMessage();
			log.error("[message]:" + msg);
			response.setFailFlag(true);
			response.setRetMsg(msg);
			return response;
		}
	}

	/**
	 * 得到用户选择的字段和项目信息
	 * @param c
	 * @param pdao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getShowColumn(Command c, PhaseTreeViewDAO pdao)
			throws CommandException {
		CommandRequest command = (CommandRequest) c;
		HashMap rdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(rdata);
		String gid = null;
		try {
			gid = command.getUserInfo().getUserID();
			// The user id string must parse as an integer; otherwise the NumberFormatException
			// becomes a CommandException carrying its message.
			int userId = Integer.parseInt(gid);
			HashMap gdata = command.getData();

			LinkedList showColumn = pdao.getShowColumns();
			String projectID = (String) gdata.get("projectID");

			// 老过滤器
			UserFilter userFilter = new UserFilter();
			// Filters are looked up under object id 21, the same value getUserProjeectPhase passes
			// when it records the chosen filter.
			List filters = userFilter.getUserFiltersAll(dbm, userId, 21);
			String lastfilterid = userFilter.getLastFilter(dbm, userId, 21);

			String startplandate = "";
			String endplandate = "";
			// Without a project id both plan dates stay empty strings; with one, two separate
			// queries read the plan start and end of the undeleted project row.
			if (!"".equals(projectID) && projectID != null) {
				// 项目ID只允许为数字，防止SQL注入
				long projectId = Long.parseLong(projectID);
				startplandate = dbm
						.executeQueryString("select  planstartdate  from pj_baseinfo where projectid="
								+ projectId + " and delflag=0");
				endplandate = dbm
						.executeQueryString("select  planenddate  from pj_baseinfo where projectid="
								+ projectId + " and delflag=0");
			}
			//得到下拉列表中的信息
			LinkedList nameList = new PhaseManageDAO().getWorkitemNames(dbm);
			
			
			rdata.put("startplandate", startplandate);
			rdata.put("endplandate", endplandate);
			rdata.put("showColumn", showColumn);
			rdata.put("userFilters", filters);
			rdata.put("lastFilter", lastfilterid);
			rdata.put("namelist", nameList);
			response.setData(rdata);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 得到所有符合条件的阶段信息
	 * @param c
	 * @param pdao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getUserProjeectPhase(Command c, PhaseTreeViewDAO pdao)
			throws CommandException {
		CommandRequest command = (CommandRequest) c;
		HashMap rdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(rdata);
		String gid = null;
		try {
			gid = command.getUserInfo().getUserID();
			int userId = Integer.parseInt(gid);
			int objectID = 21;
			HashMap gdata = command.getData();
			HashMap rd = new HashMap();
			String SearchByFilterid = (String) gdata.get("searchByFilterid");
			String quickSearchText = (String) gdata.get("quickSearchText");
			String isExport = (String) gdata.get("exportExcel");

			// Each appended fragment begins with " and ", so the filter condition and the
			// quick-search condition join in any combination, and an empty string adds no
			// condition.
			String strWhere = "";
			// 老的过滤器
			if (SearchByFilterid != null && !"".equals(SearchByFilterid)) {
				strWhere += getSearchByFilterWhereSql(SearchByFilterid, userId,
						objectID);
			}

			// 快速搜索
			if (quickSearchText != null) {
				// 单引号转义，防止SQL注入
				String escapedText = quickSearchText.replace("'", "''");
				strWhere += " and (pj_phase.phasename like '%"
						+ escapedText + "%' or "
						+ "pj_phase.description like '%" + escapedText
						+ "%')";
			}
			// 得到项目阶段json 字符串
			String jsonstr = pdao.getUserProjectPhase(userId, strWhere);
			jsonstr = jsonstr.replaceAll("\n", "");
			jsonstr = jsonstr.replaceAll("\r", "");
			// An export returns only fileName; otherwise only phaseJson is returned, after
			// carriage returns and line feeds were stripped from it.
			if ("exportExcel".equals(isExport)) {
				String tempFolderPath = GlobalVariable.realRootPath
						.concat("/download");
				// Backslashes in the root path become forward slashes; the exporter gets the
				// download folder plus workItem as its path.
				tempFolderPath = tempFolderPath.replaceAll("\\\\", "/");
				String filePath = tempFolderPath + "/workItem";

				LinkedList list = pdao.getShowColumns();

				// The DAO string is wrapped in brackets so JSONArray parses it as an array of
				// phase entries.
				jsonstr = "[" + jsonstr + "]";
				JSONArray cc = JSONArray.fromObject(jsonstr);

				String filename = new ExportExcel4Phase().export(filePath,
						list, cc);
				rd.put("fileName", filename);
			} else {
				rd.put("phaseJson", jsonstr);
			}
			response.setData(rd);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 判断是否有编辑阶段信息的权限
	 * @param c
	 * @param pdao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse isOwner(Command c, PhaseTreeViewDAO pdao)
			throws CommandException {
		CommandRequest command = (CommandRequest) c;
		HashMap rdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(rdata);
		String gid = null;
		try {
			gid = command.getUserInfo().getUserID();
			int userId = Integer.parseInt(gid);
			HashMap gdata = command.getData();
			// A missing phaseID becomes an empty string, which skips the DAO check and reports
			// isOwner as false.
			String phaseID =gdata.get("phaseID")==null?"":gdata.get("phaseID").toString();
			
			HashMap rd = new HashMap();
			boolean isowner = false;
			if(!"".equals(phaseID)){
				isowner = pdao.isOwner(userId,phaseID);
			}
			
			rd.put("isOwner",isowner);

			response.setData(rd);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 是否显示节点
	 * @param c
	 * @param pdao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse isShowPhaseTreeView(Command c, PhaseTreeViewDAO pdao)
			throws CommandException {
		CommandRequest command = (CommandRequest) c;
		HashMap rdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(rdata);
		String gid = null;
		try {
			gid = command.getUserInfo().getUserID();
			int userId = Integer.parseInt(gid);
			HashMap gdata = command.getData();
			
			HashMap rd = new HashMap();
			
			int isowner = pdao.isShowPhaseTreeView();
			
			rd.put("isShow",isowner);

			response.setData(rd);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 老的快速搜索
	 * 
	 * @param SearchByFilterid
	 * @param userID
	 * @param objectId
	 * @return
	 */
	private String getSearchByFilterWhereSql(String SearchByFilterid,
			int userID, int objectId) {
		String strWhere = "";
		// The subquery picks a workprocess_stat flag by phase status and by an object id chosen
		// from phaseorstep (0 to 21, 1 to 24, 2 to 22, 3 to 23, anything else -1). Each branch
		// appends a comparison of that flag with 2.
		String statwhere = " and (select flag from workprocess_stat where statid=phasestatus and objectid = (case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end))";
		MyTaskTreeService mts = new MyTaskTreeService();
		try {
			UserFilter sf = new UserFilter();
			// Only positive ids are recorded as last accessed, so 0 is not remembered. A
			// non-numeric id throws here and fails the call.
			if (Integer.parseInt(SearchByFilterid) > 0) {
				sf.lastaccessedUserFilter(dbm, userID, objectId,
						SearchByFilterid);
			}
			DateUtil du = new DateUtil();
			// Ids 202 to 205 also keep phases whose forecast range overlaps the period: forecast
			// start on or before the period end and forecast end on or after its start. A phase
			// running from the period's last day into the next still matches.
			if ("202".equals(SearchByFilterid))// 本周
			{
				strWhere += statwhere + "<> 2";
				// Start and end are index 0 and 1 of the pair from MyTaskTreeService, fetched by
				// two calls, and pass through DateUtil.convertDate before going into the SQL.
				final String datestart = mts.getWeekFirstAndLastDay()[0];
				final String dateend = mts.getWeekFirstAndLastDay()[1];

				strWhere += " and pj_phase.forecastdate <="
						+ du.convertDate(dateend)
						+ " and pj_phase.forecastenddate >="
						+ du.convertDate(datestart);

			} else if ("203".equals(SearchByFilterid)) {// 上周
				strWhere += statwhere + "<> 2";
				final String datestart = mts.getPrevWeekFirstAndLastDay()[0];
				final String dateend = mts.getPrevWeekFirstAndLastDay()[1];
				strWhere += " and pj_phase.forecastdate <="
						+ du.convertDate(dateend)
						+ " and pj_phase.forecastenddate >="
						+ du.convertDate(datestart);
			} else if ("204".equals(SearchByFilterid)) {// 下周
				strWhere += statwhere + "<> 2";
				final String datestart = mts.getNextWeekFirstAndLastDay()[0];
				final String dateend = mts.getNextWeekFirstAndLastDay()[1];
				strWhere += " and pj_phase.forecastdate <="
						+ du.convertDate(dateend)
						+ " and pj_phase.forecastenddate >="
						+ du.convertDate(datestart);
			} else if ("205".equals(SearchByFilterid)) {// 本月
				strWhere += statwhere + "<> 2";
				final String datestart = mts.getMonthFirstAndLastDay()[0];
				final String dateend = mts.getMonthFirstAndLastDay()[1];
				strWhere += " and pj_phase.forecastdate <="
						+ du.convertDate(dateend)
						+ " and pj_phase.forecastenddate >="
						+ du.convertDate(datestart);
			} else if ("206".equals(SearchByFilterid)) {// 已完成
				// Only 206 tests the flag for equality with 2. Id 0 and any unrecognised id get
				// the same not-equal condition as the period filters, with no date range.
				strWhere += statwhere + "= 2";
			} else if ("0".equals(SearchByFilterid)) { // 全部
				strWhere += statwhere + "<> 2";
			} else {
				strWhere += statwhere + "<> 2";
			}
		} catch (final Exception e1) {
			e1.printStackTrace();
			// The wrapped RuntimeException reaches the caller's catch block and becomes a
			// CommandException.
			throw new RuntimeException(e1.getMessage(), e1);
		}
		return strWhere;
	}
	
	private CommandResponse savePhasetreeowner(Command c,
			PhaseTreeViewDAO pdao) throws CommandException {
		CommandRequest command = (CommandRequest) c;
		HashMap rdata = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(rdata);
		String gid = null;
		try {
			gid = command.getUserInfo().getUserID();
			HashMap gdata = command.getData();

			// phaseid must be present and numeric: a missing key fails on toString and a
			// non-numeric one on Long.valueOf, and both end as a CommandException.
			long phaseid = Long.valueOf(gdata.get("phaseid").toString())
					.longValue();
			String useridstr = (String) gdata.get("useridstr");
			
			// The id list string, the phase id and the caller's user id string go to the DAO, and
			// the response carries only the empty data map.
			pdao.getphasetreeOwner(useridstr,phaseid,gid);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

}
