/*
 * Serves matrix requests from the business process engine by dispatching on the action name: it
 * loads a project's scope or completion matrix and renders it as XML, saves a list of SQL
 * statements, and reads or updates a project's time phases. For the two query actions, service
 * creates a fresh DAO and then getTasksMatrix sets that DAO's task table names, loads tasks and
 * their per-phase cells, and attaches dictionary lists. Next it locks tasks that carry actual
 * workload, together with their ancestors, before building the XML. The matrix field is shared
 * state that getTasksMatrix fills and processOptionID walks.
 */
package com.galnevia.process.wbs.matrix;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.matrix.bean.CompleteMatrixXmlUtil;
import com.galnevia.process.wbs.matrix.bean.Matrix;
import com.galnevia.process.wbs.matrix.bean.Phase;
import com.galnevia.process.wbs.matrix.bean.ScopeMatrixXmlUtil;
import com.galnevia.process.wbs.matrix.bean.Task;
import com.galnevia.process.wbs.matrix.dao.MatrixManageDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 范围矩阵与完成度矩阵管理
 */
public class MatrixManageService extends AbstractService {

	/**
	 * Holds the matrix from the most recent getTasksMatrix call; processOptionID reads its task
	 * list, so it must be set first.
	 */
	private Matrix matrix;

	/**
	 * Replaced on every service call, so the table names set on it apply only to that request.
	 */
	private MatrixManageDAO dao;

	/**
	 * 业务流程引擎调用
	 * 
	 * @param command
	 *            命令
	 * @return CommandResponse 命令执行结果
	 * @throws CommandException
	 *             命令异常
	 */
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest cmdReq = (CommandRequest) command;
		CommandResponse rsp = new CommandResponse();
		String actionName = cmdReq.getActionName(); // 操作名
		HashMap cmdReqData = cmdReq.getData(); // 所有参数放在哈希表里

		try {
			dao = new MatrixManageDAO();
			// Both query actions run the same method; the matrixType entry in the request data,
			// not the action name, picks scope or completion handling.
			if (actionName.equals("getTasksMatrix")) {// 查询范围矩阵
				cmdReqData = getTasksMatrix(cmdReqData);
				if (cmdReqData != null) {
					rsp.setData(cmdReqData);
					rsp.setRetMsg("范围矩阵查询成功");
					return rsp;
				}
				rsp.setRetMsg("范围矩阵查询失败");
				rsp.setFailFlag(true);
				return rsp;
			} else if (actionName.equals("getTasksMatrix2")) {// 查询完成度矩阵
				cmdReqData = getTasksMatrix(cmdReqData);
				if (cmdReqData != null) {
					rsp.setData(cmdReqData);
					rsp.setRetMsg("完成度矩阵查询成功");
					return rsp;
				}
				rsp.setRetMsg("完成度矩阵查询失败");
				rsp.setFailFlag(true);
				return rsp;
			} else if (actionName.equals("saveScopeMatrix")) {
				// The SQL list is passed to the DAO unchanged; the outcome is returned as the
				// string "true" or "false" under the key "save", and the message reports success
				// either way.
				boolean bl = dao.save(dbm, (ArrayList) cmdReqData.get("sqlList"));
				cmdReqData.put("save", String.valueOf(bl));
				rsp.setData(cmdReqData);
				rsp.setRetMsg("更新范围矩阵成功");
				return rsp;
			} else if (actionName.equals("saveCompleteMatrix")) {
				boolean bl = dao.save(dbm, (ArrayList) cmdReqData.get("sqlList"));
				cmdReqData.put("save", String.valueOf(bl));
				rsp.setData(cmdReqData);
				rsp.setRetMsg("更新完成度矩阵成功");
				return rsp;
			} else if (actionName.equals("gettimelist")) {
				ArrayList list = dao.getTimephase(dbm, (String) cmdReqData.get("projectID"));
				cmdReqData.put("timelist", list);
				rsp.setData(cmdReqData);
				rsp.setRetMsg("时间段分解查询成功");
				return rsp;
			} else if (actionName.equals("edittimeList")) {
				ArrayList list = (ArrayList) cmdReqData.get("timelist");
				int number = dao.updateTimephase(dbm, list, (String) cmdReqData
						.get("projectID"));
				// The DAO uses -100 to signal that scope matrix data already exists for a time
				// phase being removed; this is the only result treated as failure here.
				if (number == -100) {
					rsp.setRetMsg("范围矩阵时间段数据已存在，不能删除此时间段!");
					rsp.setFailFlag(true);
					return rsp;
				}
				rsp.setData(cmdReqData);
				rsp.setRetMsg("时间段分解查询成功");
				return rsp;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			rsp.setRetMsg(ex.getMessage());
			rsp.setFailFlag(true);
			return rsp;
		}
		// An action name matching no branch returns an empty response with no fail flag set.
		return rsp;
	}

	/**
	 * Returns the request map enriched with "phaseList" and "matrixXmlStr", or null after printing
	 * the stack trace of any exception, which the caller reports as a query failure.
	 */
	private HashMap getTasksMatrix(HashMap cmdReqData) {
		try {
			// 项目ID
			int projectId = Integer.parseInt((String) cmdReqData
					.get("projectID"));
			// 阶段类型
			long phaseType = Long.parseLong((String) cmdReqData.get("type"));
			// 项目工作量记录模式
			String  dharr=" select effortmode from pj_baseinfo where projectid='"+projectId+"'";
			String  efm= dbm.executeQueryString(dharr);
			// Effort mode "3" reads tasks from the base task tables; any other value uses the
			// task-scope tables.
			if (efm.equals("3")){
				dao.taskTableName = "tk_baseinfo";
				dao.taskHisTableName = "tk_baseinfo_his";
			}else{
				dao.taskTableName = "tk_taskscopeinfo";
				dao.taskHisTableName = "tk_taskscopeinfo_his";
			};
			long matrixType = Long.parseLong((String) cmdReqData
					.get("matrixType"));
			TreeMap treeMap = null;
			// A positive matrixType loads the completion matrix; zero or negative loads the scope
			// matrix.
			if (matrixType > 0) {
				matrix = dao.getTasksInfo(dbm, projectId, matrixType, phaseType);
				treeMap = dao.getTasksCopeMatrix(dbm, projectId, matrixType, phaseType);
			} else {
				matrix = dao.getTasksInfo(dbm, projectId, phaseType);
				treeMap = dao.getTasksCopeMatrix(dbm, projectId, phaseType);
			}
			matrix.setProjectId(String.valueOf(projectId));
			for (Task task : (ArrayList<Task>) matrix.getTasks()) {
				// The lookup key is the task name followed by the sequence key after its first 12
				// characters, e.g. name "Design" with key "ABCDEFGHIJKL01" gives "Design01"; keys
				// of 12 characters or fewer keep their existing phases.
				if (task.getSequenceKey().length() > 12&&treeMap.get(task.getTaskName()+ task.getSequenceKey().substring(12))!=null) {
					task.setPhases((ArrayList) treeMap.get(task.getTaskName()
							+ task.getSequenceKey().substring(12)));
				}
			}
			DictionaryPara para = (DictionaryPara) ParameterManager
					.getInstance().getPara("DictionaryPara");
			ArrayList list = (ArrayList) para
					.getValue("TK_BASEINFO_STATUS");
			ArrayList types = (ArrayList) para.getValue("TK_BASEINFO_TYPE");
			ArrayList p = (ArrayList) para.getValue("TK_BASEINFO_PRIORITY");
			ArrayList compleList = (ArrayList) para
					.getValue("TK_BASEINFO_COMPLEX");
			matrix.setStatus(list);
			matrix.setType(types);
			matrix.setPriority(p);
			matrix.setComplex(compleList);
			matrix.setPhases(dao.getPhaseList(dbm, projectId));
			// 有实际工作量的任务及其所有上级任务不可删除、不可新增
			for (Task task : (ArrayList<Task>) matrix.getTasks()) {

				for (Phase phase : (ArrayList<Phase>) task.getPhases()) {
					// One phase with workload above zero is enough; the break skips the task's
					// remaining phases.
					if (phase.getCopeMatrix().getActualWorkload() > 0.00) {
						task.setIsDel(0);
						task.setIsAdd(0);
						this.processOptionID(task.getParentTaskID());
						break;
					}
				}
			}
			String str = "";
			if (matrixType > 0) {
				CompleteMatrixXmlUtil xmlUtil = new CompleteMatrixXmlUtil();
				str = xmlUtil.getCompleteMatrixXml(dbm, matrix);
			} else {
				// Only the scope XML needs the phase type copied onto the matrix.
				matrix.setType2(Long
						.parseLong((String) cmdReqData.get("type")));
				ScopeMatrixXmlUtil xmlUtil = new ScopeMatrixXmlUtil();
				str = xmlUtil.getScopeMatrixXml(dbm, matrix);
			}
			cmdReqData.put("phaseList", matrix.getPhases());
			// Removes newlines, tabs and carriage returns, and replaces every "UTF-8" text in the
			// XML with "gb2312".
			cmdReqData.put("matrixXmlStr", str.replaceAll("\n", "")
					.replaceAll("\t", "").replaceAll("\r", "")
					.replaceAll("UTF-8", "gb2312"));
			return cmdReqData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds each task whose ID equals the given parent ID, marks it neither deletable nor addable,
	 * and recurses with that task's own parent, so the lock climbs the whole ancestor chain.
	 */
	private void processOptionID(long pentaskID) {
		for (Task task : (ArrayList<Task>) matrix.getTasks()) {
			if (task.getTaskID() == pentaskID) {
				task.setIsDel(0);
				task.setIsAdd(0);
				this.processOptionID(task.getParentTaskID());
			}
		}
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
}
