/*
 * Dispatches audit-report requests by action name: paged listing per project, loading one report
 * with its item tree for adding or updating, saving a report with its items, batch deletion, and
 * monthly statistics. Each branch makes its own PJAuditReportDAO, passes it the inherited dbm, and
 * puts results into a new HashMap on the response. Any exception in a branch is logged and its
 * message returned with the fail flag set. An action name that matches no branch returns an empty
 * response with no data and no fail flag.
 */
package com.galnevia.process.wbs.projectAuditReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectAuditReport.dao.PJAuditReportDAO;
import com.galnevia.process.wbs.projectAuditReport.vo.PJSupreportVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PJAuditReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			PJAuditReportService.class.getName());

	/**
	 * Missing request keys or non-numeric values throw inside the try, so they come back as a
	 * failed response and are never thrown to the caller; a null action name fails the same way.
	 */
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest cmdRequest = (CommandRequest) command;
		CommandResponse cmdResponse = new CommandResponse();

		String actionName = cmdRequest.getActionName();
		HashMap data = cmdRequest.getData();

		try {
			if (actionName.equals("searchPJAuditReportList")) {// 搜索项目审计报告列表
				PJAuditReportDAO pjAuditDao = new PJAuditReportDAO();
				int pageNo = Integer.parseInt(data.get("pageNo").toString());
				int pageSize = Integer.parseInt(data.get("pageSize").toString());
				int projectID = Integer
						.parseInt(data.get("projectID").toString());// 项目编号
				List pjAuditList;
				// Project 0 returns an empty list without querying, but getPageTotal and
				// getRowTotal are still read from the unused DAO.
				if (projectID == 0) {
					pjAuditList = new ArrayList();
				} else {
					pjAuditList = pjAuditDao.searchPJAuditReportList(dbm,
							projectID, pageNo, pageSize);
				}
				HashMap hm = new HashMap();
				hm.put("pjAuditReportList", pjAuditList);
				int pageTotal = pjAuditDao.getPageTotal();

				// The clamp changes only the page number sent back, not the list, which was
				// fetched with the requested page; with pageNo 5 and pageTotal 3 the reply says
				// page 3.
				if (pageNo > pageTotal) {
					pageNo = pageTotal;
				}
				hm.put("pageTotal", new Integer(pageTotal));
				hm.put("pageNo", new Integer(pageNo));
				cmdResponse.setData(hm);
				cmdResponse.setRetMsg("成功查询" + pjAuditDao.getRowTotal() + "条记录");
			} else if (actionName.equals("searchPJAuditReportOne")) {// 根据项目审计报告对象编号查询项目审计报告以及审计报告明细
				PJAuditReportDAO pjAduitDao = new PJAuditReportDAO();
				int selectId = Integer.parseInt(data.get("supreportid")
						.toString());// 项目审计报告对象编号
				int projectID = Integer
						.parseInt(data.get("projectID").toString());// 项目编号
				String edit = data.get("edit").toString();// 编辑类型：add:增加，update:更新
				PJSupreportVO pjAuditReportObjVO = new PJSupreportVO();
				// getsupreportid returns a String that is parsed here for both edit types; a
				// non-numeric value throws and fails the request. The value -1 is the case handled
				// as having no existing report.
				int supreportid = Integer.parseInt(pjAduitDao.getsupreportid(
						dbm, projectID));
				List pjAuditReportItemList = null;
				// Pages that send neither "add" nor "update" get an empty PJSupreportVO and a null
				// treeList.
				if (edit.equals("add")) {
					if (supreportid == -1) {
						pjAuditReportObjVO = pjAduitDao.SearchPJAuditReport(dbm,
								selectId, projectID);
						pjAuditReportItemList = pjAduitDao
								.buildAuditReportItemTreeByAdd(dbm, selectId);
					} else {
						// An existing report is used as a template: its contents and item tree are
						// loaded, then its id is replaced by selectId and its date and name are
						// cleared, so a save writes a new report and not the old one.
						pjAuditReportObjVO = pjAduitDao.SearchPJAuditReport(dbm,
								supreportid, projectID);
						pjAuditReportObjVO.setSupreportid(selectId);
						pjAuditReportObjVO.setModifydate("");
						pjAuditReportObjVO.setReportname("");
						pjAuditReportItemList = pjAduitDao
								.buildAuditReportItemTreeByAdd(dbm, supreportid);
					}

				}
				if (edit.equals("update")) {
					pjAuditReportObjVO = pjAduitDao.SearchPJAuditReport(dbm,
							selectId, projectID);
					pjAuditReportItemList = pjAduitDao
							.buildAuditReportItemTreeByUpdate(dbm, selectId);
				}
				HashMap hm = new HashMap();
				hm.put("pjSupreportVO", pjAuditReportObjVO);
				hm.put("treeList", pjAuditReportItemList);
				cmdResponse.setData(hm);
				cmdResponse.setRetMsg("成功查询");
			} else if (actionName.equals("editPJAuditReport")) {// 编辑项目审计报告以及审计报告明细表
				// The caller must put a PJSupreportVO and a List under these keys; any other type
				// fails the cast and is reported through the catch block.
				PJSupreportVO sup = (PJSupreportVO) data.get("pjSupreportVO");
				List pjAuditReportItemList = (List) data.get("auditReportItemList");
				boolean flag = new PJAuditReportDAO().EditAuditReport(dbm, sup,
						pjAuditReportItemList);
				if (!flag) {
					cmdResponse.setRetMsg("处理项目监理审计报告对象相关信息对象或列表错误！");
					cmdResponse.setFailFlag(true);
					return cmdResponse;
				}
				cmdResponse.setData(new HashMap());
				cmdResponse.setRetMsg("成功保存");

			} else if (actionName.equals("deletePJAuditReportList")) {// 批量删除项目审计报告
				String[] SupListId = (String[]) data.get("supreportid");
				boolean flag = new PJAuditReportDAO().DeleteAditReport(dbm,
						SupListId);
				if (!flag) {
					cmdResponse.setRetMsg("批量删除项目监理审计报告对象错误！");
					cmdResponse.setFailFlag(true);
					return cmdResponse;
				}
				cmdResponse.setData(new HashMap());
				// The count is the number of ids sent, not the number of rows deleted.
				cmdResponse.setRetMsg("成功删除" + SupListId.length + "条记录");
			}

			else if (actionName.equals("getauditReportList")) {// 按年月查询审计报告统计
				int year = Integer.parseInt(data.get("year").toString());
				// The month is read from the "mouth" key, so callers must use that key name.
				int month = Integer.parseInt(data.get("mouth").toString());
				PJAuditReportDAO dao = new PJAuditReportDAO();
				List l = dao.getauditReportList(dbm, year, month);
				List nameList = dao.getauditReportNameList(dbm);
				HashMap hm = new HashMap();
				hm.put("auditReportList", l);
				hm.put("auditReportNameList", nameList);
				cmdResponse.setData(hm);
				cmdResponse.setRetMsg("成功查询");
			}

		} catch (Exception e) {
			log.error("PJAuditReportService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			cmdResponse.setRetMsg(e.getMessage());
			cmdResponse.setFailFlag(true);
			return cmdResponse;
		}
		return cmdResponse;
	}
}
