/*
 * Routes each request by action name to PMAssignmentDAO calls that list, read, save, delete,
 * export and import project-manager tenure records, then packs the results into a CommandResponse.
 * Each branch reads its inputs from the request data map by fixed keys. Save, delete and import
 * each call editPMAssignmentTemp after changing the tenure table, and return a failure message if
 * that call returns false. Exceptions become a fail flag with a message, and an unrecognised
 * action returns an empty response.
 */
package com.galnevia.process.wbs.projectManagerTerm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectManagerTerm.dao.PMAssignmentDAO;
import com.galnevia.process.wbs.projectManagerTerm.vo.PMAssignmentVO;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @performance class项目经理任期统计查询Service层功能，主要是查询项目经理任期区间，修改项目经理任期区间。添加项目经理任期区间,删除项目经理任期区间。获得要导出的项目经理任期数据。
 */
public class PMAssignmentService extends AbstractService {

	//定义日志输出
	private static ILogger log = LoggerManager.getInstance().create(
			PMAssignmentService.class.getName());

	/**
	 * 
	 * @performance 不同的请求映射到不同的Service处理方法进行业务处理
	 */
	public CommandResponse service(Command avc) throws CommandException {
		CommandRequest acr = (CommandRequest) avc;
		CommandResponse acv = new CommandResponse();
		String sAction = acr.getActionName();
		HashMap hmData = acr.getData();
		try {
			PMAssignmentDAO pmassignmentdao = new PMAssignmentDAO();
			if (sAction.equals("searchPMAssignmentList")) { //查询任期列表
				// pageNo and pageSize must be present and numeric; a missing key or a bad number
				// throws, and the outer catch reports it.
				int pageNo = Integer.parseInt(hmData.get("pageNo").toString());
				int pageSize = Integer
						.parseInt(hmData.get("pageSize").toString());
				String queryCondition = (String) hmData.get("queryCondition");
				List searchlist = pmassignmentdao.searchPMAssignmentList(dbm,
						queryCondition, pageNo, pageSize);
				HashMap hm = new HashMap();
				hm.put("pmassignmentList", searchlist); //将查询结果放入HashMap
				// The page total is read from the same DAO instance, after the search call.
				int pageTotal = pmassignmentdao.getPageTotal();
				// Clamps the page number to the last page, so a request for page 5 of 3 answers
				// with page 3; with 0 pages it becomes 0.
				if (pageNo > pageTotal) {
					pageNo = pageTotal;
				}
				hm.put("pageTotal", new Integer(pageTotal));
				hm.put("pageNo", new Integer(pageNo));
				/**获取项目经理角色ID**/
				int role = pmassignmentdao.getRole(dbm, "项目经理");
				hm.put("roleID", new Integer(role));
				acv.setData(hm);
			} else if (sAction.equals("searchPMAssignmentOne")) {//查询单条任期记录
				int id = Integer.parseInt(hmData.get("pmassignmentid")
						.toString());
				PMAssignmentVO vo = pmassignmentdao.searchPMAssignmentOne(dbm,
						id);
				HashMap hm = new HashMap();
				hm.put("pmAssignmentVO", vo); //将查询结果放入HashMap
				acv.setData(hm);
			} else if (sAction.equals("modifPMAssignment")) { //修改任期记录
				PMAssignmentVO pmassignmentvo = (PMAssignmentVO) hmData
						.get("pmAssignmentVO");

				// A true result means a matching record already exists, so the save stops here
				// before any insert or update.
				boolean bool = pmassignmentdao.checkPMAssignment(dbm,
						pmassignmentvo);
				if (bool) {
					acv.setRetMsg("项目经理任期中，选择同一个项目经理、项目名称、生效日期、失效日期下不能重复！");
					acv.setFailFlag(true);
					return acv;
				}
				try {
					if (pmassignmentvo.getPmassignmentid() == 0) //id不为0，修改任期记录；id为0，插入任期记录。
						pmassignmentdao.insertPMAssignment(dbm, pmassignmentvo);
					else
						pmassignmentdao.updatePMAssignment(dbm, pmassignmentvo);
					//操作任期表成功后，再将操作结果插入中间临时表
					if (!pmassignmentdao.editPMAssignmentTemp(dbm)) {
						acv.setRetMsg("操作项目经理任期表成功，但操作临时表失败！请联系管理员！");
						acv.setFailFlag(true);
						return acv;
					}
				} catch (Exception e) {
					// Write errors are answered with e.toString(), which gives the class name plus
					// the message, and they are not logged here.
					acv.setRetMsg(e.toString());
					acv.setFailFlag(true);
					return acv;
				}
			} else if (sAction.equals("deletePMAssignment")) {//删除任期记录
				try {
					// The ids arrive as a String array under the key pmAssignmentid, which is
					// capitalised differently from the single-record key pmassignmentid.
					pmassignmentdao.deletePMAssignment(dbm,
							(String[]) hmData.get("pmAssignmentid"));
					//操作任期表成功后，再将操作结果插入中间临时表
					if (!pmassignmentdao.editPMAssignmentTemp(dbm)) {
						acv.setRetMsg("操作项目经理任期表成功，但操作临时表失败！请联系管理员！");
						acv.setFailFlag(true);
						return acv;
					}
				} catch (Exception e) {
					acv.setRetMsg(e.toString());
					acv.setFailFlag(true);
					return acv;
				}
			} else if (sAction.equals("creatExcel")) {   //导出excel文件
				String startDate = (String) hmData.get("startDate");
				String endDate = (String) hmData.get("endDate");
				List list = pmassignmentdao.getCreatExcelList(dbm, startDate,
						endDate);
				HashMap hmQuarter = pmassignmentdao.getPMAssignmentQuarter(dbm,
						startDate, endDate);
				// The fiscal month from the DAO is shifted by one and stored as text, so 3 becomes
				// "4".
				int monthStart = pmassignmentdao.getFiscalmonth(dbm);
				monthStart = monthStart + 1;
				// Results are added to the request's own map, so the response also carries the
				// startDate and endDate that came in.
				hmData.put("creatExcellist", list); //将要导出的数据存入HashMap
				hmData.put("quarter", hmQuarter);
				hmData.put("startmonth", monthStart + "");
				acv.setData(hmData);
			} else if (sAction.equals("importPMAssginment")) {  //导入任期记录
				List pmAssignmentList = (List) hmData.get("pmAssignmentList"); //获取要导入的任期列表
				// Unlike save and delete, import has no inner catch, so its errors reach the outer
				// catch, which logs them.
				pmassignmentdao.insertPMAssignmentList(dbm, pmAssignmentList);
				if (!pmassignmentdao.editPMAssignmentTemp(dbm)) {
					acv.setRetMsg("操作项目经理任期表成功，但操作临时表失败！请联系管理员！");
					acv.setFailFlag(true);
					return acv;
				}
				acv.setData(hmData); //返回操作结果
			}

		} catch (Exception e) {
			//输出错误日志，返回错误信息
			log.error("PMAssignmentService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			// getMessage can be null for some exceptions, which leaves the response message null.
			acv.setRetMsg(e.getMessage());
			acv.setFailFlag(true);
			return acv;
		}
		return acv;
	}
}
