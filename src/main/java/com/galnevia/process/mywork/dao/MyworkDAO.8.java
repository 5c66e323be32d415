package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.mywork.vo.MyApprovalTimesheetVO;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.process.resource.dao.ResteamMgrDAO;
import com.galnevia.process.resource.vo.TeamMemberVO;
import com.galnevia.process.wbs.task.ExactWBS;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MyworkDAO {
	private ILogger log = LoggerManager.getInstance().create(
			MyworkDAO.class.getName());

	private DBManager dbm;

	/**
	 * 在项目名称后面加上报工方式的标志
	 */
	public static String suffixProjectname(int project_checktype,
			int trackMode, String NameString) {
        // Checktype 2 reports to tasks, 1 to the project and 4 to both. Tracking counts as
        // automatic only when trackMode is 2. Checktype 1 ignores trackMode, and any other
        // checktype leaves the name unchanged.
        if (project_checktype == 2 && trackMode == 2) {
            NameString += "（报工到任务，自动跟踪）";
        } else if (project_checktype == 2 && trackMode != 2) {
            NameString += "（报工到任务，手动跟踪）";
        } else if (project_checktype == 1) {
            NameString += "（报工到项目）";
        } else if (project_checktype == 4 && trackMode == 2) {
            NameString += "（报工到项目和任务，自动跟踪）";
        }else if (project_checktype == 4 && trackMode != 2) {
            NameString += "（报工到项目和任务，手动跟踪）";
        }
		return NameString;
	}

	private void setTimesheetdetailByProjectid(ArrayList timesheetlist,
			long projectid, ExactWBS wbs, Date flowday) throws Exception {
		setTimesheetdetailByProjectid(timesheetlist, projectid, wbs, flowday,
				null);
	}

	/**
	 * Returns how many timesheets passed the user filter, even those with no entries for the
	 * project. A null userIdSet lets every timesheet through.
	 */
	private int setTimesheetdetailByProjectid(ArrayList timesheetlist,
			long projectid, ExactWBS wbs, Date flowday, Set userIdSet)
			throws Exception {
		int sz = 0;
		for (MyTimesheetVO timesheet : (ArrayList<MyTimesheetVO>) timesheetlist) {
			// The userid is boxed as an Integer, so the set must hold Integers; Long ids would
			// never match.
			if (userIdSet != null
					&& !userIdSet.contains(new Integer(timesheet.userid))) {
				continue;
			}
			sz++;
			Iterator it = timesheet.iterator(projectid);
			if (it != null) {
				while (it.hasNext()) {
					MyTaskTimesheetVO perTimesheetdetail = (MyTaskTimesheetVO) it
							.next();
					StringBuffer sb = new StringBuffer();
					sb
							.append("select manhour, manovertime,approvalstate,remark,submitstate, timesheetdetailid");
					sb.append(" from wk_timesheetdetail");
					sb.append(" where timesheetid = "
							+ perTimesheetdetail.timesheetid);
					// Rows are added in date order, so each entry's position follows
					// timesheetdate.
					sb.append(" order by timesheetdate");
					this.log.debug(sb);
					ResultSet rs = null;
					int i = 1;
					try {
						rs = dbm.read(sb.toString());

						while (rs.next()) {
							// The column numbers follow the select list: 6 is the detail id, 1 and
							// 2 are hours and overtime, 3 is approval state, 5 is submit state and
							// 4 is the remark.
							perTimesheetdetail.addTimeSheet(rs.getInt(6), rs
									.getDouble(1), rs.getDouble(2), rs.getInt(
									3/*
									 * approvalState
									 */), rs.getInt(5/* submitState */), rs
									.getString(4/* remark */));
						}
					} catch (SQLException ex) {
						ex.printStackTrace();
						this.log.fatal(ex.getMessage());
						// The error is logged and then rethrown, so the caller's loop stops at the
						// first failing query.
						throw ex;
					}
					rs.close();
				}
			}
		}
		return sz;
	}

	
	
	/**
	 * 获取我的审批界面项目类型工时列表 (根据不同申请人分组)
	 */
	private MyApprovalTimesheetVO getApprovalProjectTimesheetList(int userid,
			Date fromday, Date flowday, int categoryid, int isopItem,
			int approvalState, long approvestarttime, Set langTypeSet,
			Set managerUserSet, Set filterProjectUserIdSet, int flag)
			throws Exception {
		MyApprovalTimesheetVO rst = new MyApprovalTimesheetVO();

		Set idlist = new HashSet();// 自己可审批项目的集合
		long b1 = System.currentTimeMillis();
		// 获取自己可以审批的项目部门范围
		String deptidstr = this.getMyApprovalDeptStr(userid);
		// Falls back to "0" so the "in (...)" clause built later is never empty.
		if (deptidstr == null || deptidstr.trim().equals("")) {
			deptidstr = "0";
		}

		// Project ids come from one of three sources. With isopItem 0, only projects with a
		// timesheet for exactly this fromday–flowday period are kept. Type 2 takes all non-deleted
		// type-2 projects with no department filter. Type 1 takes projects in the approver's
		// departments.
		if ((isopItem != 1) && (isopItem != 2)) {
			ArrayList projectidlist = new ArrayList();
			Vector accountingprojArrayV = null;
			
			// 查询该时间段内有工时记录的项目
				accountingprojArrayV = dbm
						.executeQueryVector3("select distinct projectid from wk_timesheet "
								+ "where timestartdate="
								+ DateUtil.convertDate(DateUtil2.toString(
										fromday, false))
								+ " and timeenddate = "
								+ DateUtil.convertDate(DateUtil2.toString(
										flowday, false)));

			for (int i = 0; i < accountingprojArrayV.size(); i++) {
				projectidlist.add((String) ((Hashtable) accountingprojArrayV.get(i))
						.get("PROJECTID"));
			}

			idlist = this.getMyApprovalProject(userid, isopItem, projectidlist);
		} else {
			// isopitem=2 的项目
			if (isopItem == 2) {
				Vector a = dbm
						.executeQueryVector3("select pb.projectid from pj_baseinfo pb where pb.isopitem=2 and pb.delflag=0");
				for (int i = 0; i < a.size(); i++) {
					String projectid = (String) ((Hashtable) a.get(i))
							.get("PROJECTID");
					idlist.add(new Long(projectid));
				}
			}
			// 获取部门项目
			if (deptidstr != null && !deptidstr.equals("") && isopItem == 1) {
				SQLUtils sqlUtils = new SQLUtils();
				String query = sqlUtils.convertInStatement(
						"pb.departmentid ", deptidstr);
				Vector a = dbm
						.executeQueryVector3("select pb.projectid from pj_baseinfo pb where pb.isopitem=1 and pb.delflag=0 and "
								+ query);
				for (int i = 0; i < a.size(); i++) {
					String projectid = (String) ((Hashtable) a.get(i))
							.get("PROJECTID");
					idlist.add(new Long(projectid));
				}
			}
		}

		// 如果指定了项目集合，则只保留其中的项目
		if (langTypeSet != null) {
			Set idlist2 = new HashSet();

			Iterator it = langTypeSet.iterator();
			while (it.hasNext()) {
				String lang_type = (String) it.next();
				if (idlist.contains(Long.parseLong(lang_type))) {
					idlist2.add(Long.parseLong(lang_type));
				}
			}
			idlist = idlist2;
		}
		// With no projects, an empty result is returned and no query runs.
		if (idlist.size() > 0) {
			// Strips the brackets from the set's text to make an id list, e.g. "[3, 7]" becomes
			// "3, 7".
			String idliststr = idlist.toString().substring(1,
					idlist.toString().length() - 1);
			StringBuffer userSql = new StringBuffer();
			userSql
					.append("select ou.userid from dpt_department dd ,org_userinfo ou where ou.delflag = 0 ");
			userSql
					.append("and ou.attachdepartmentid=dd.departmentid and dd.departmentid in ("
							+ deptidstr + ")");

			long b5 = System.currentTimeMillis();
			getProjectTimeSheetRec(idliststr, fromday, flowday, categoryid,
					isopItem, rst, userSql.toString(), approvalState,
					approvestarttime, langTypeSet, managerUserSet,
					filterProjectUserIdSet, flag);
		}

		return rst;
	}

	/**
	 * 我的审批资源管理工时列表 (根据不同申请人分组)
	 */
	private MyApprovalTimesheetVO getApprovalResTimesheetList(int userid,
			Date fromday, Date flowday, int flag) throws Exception {

		MyApprovalTimesheetVO rst = new MyApprovalTimesheetVO();

		// 自己可审批的资源小组集合
		ArrayList resteamlist = this.getMyApprovalResteam(userid);

		ResteamMgrDAO restmdao = new ResteamMgrDAO(dbm);

		// 根据id来循环获取工时
		for (Integer resteamid : (ArrayList<Integer>) resteamlist) {
			// 根据资源小组ID获取小组成员名单
			ArrayList resmemberlist = restmdao.getResMemberList(resteamid
					.intValue(), true);

			for (int j = 0; j < resmemberlist.size(); j++) {
				TeamMemberVO teammembervo = (TeamMemberVO) resmemberlist.get(j);
				MyTimesheetVO timesheetlist = getTimeSheetRec(teammembervo
						.getUserid(), fromday, flowday, true, flag);
				rst.addUserTimesheet(new Integer(teammembervo.getUserid()),
						teammembervo.getName(), timesheetlist);
			}
		}

		return rst;
	}

	public MyApprovalTimesheetVO getApprovalTimesheetList(int userid,
			Date fromday, Date flowday, int usergroupid, int categoryid,
			int approvestarttime, Set langTypeSet, Set managerUserSet,
			Set filterProjectUserIdSet, int flag) throws Exception {

		MyApprovalTimesheetVO rst = null;
		long start_time = System.currentTimeMillis();

		// Group 1 is resource teams. Groups 0, 2 and 3 map to isopItem 0, 1 and 2, and any other
		// group gets an empty result. In the project calls, the caller's categoryid fills the
		// approvalState slot and the category slot is fixed at -1.
		if (usergroupid == 1) { // 资源管理
			rst = getApprovalResTimesheetList(userid, fromday, flowday,
					categoryid);
		} else if (usergroupid == 0) {
			rst = getApprovalProjectTimesheetList(userid, fromday, flowday, -1,
					0, categoryid, approvestarttime, langTypeSet,
					managerUserSet, filterProjectUserIdSet, flag);
		} else if (usergroupid == 2) {
			rst = getApprovalProjectTimesheetList(userid, fromday, flowday, -1,
					1, categoryid, approvestarttime, langTypeSet,
					managerUserSet, filterProjectUserIdSet, flag);
		} else if (usergroupid == 3) {
			rst = getApprovalProjectTimesheetList(userid, fromday, flowday, -1,
					2, categoryid, approvestarttime, langTypeSet,
					managerUserSet, filterProjectUserIdSet, flag);
		} else {
			rst = new MyApprovalTimesheetVO();
		}

		long end_time = System.currentTimeMillis();

		if (usergroupid != 1) {
			// 获得项目的 Phase 列表
			ArrayList projectlist = rst.getProjectList();
			Iterator it = projectlist.iterator();
			for (int i = 0; i < projectlist.size(); i++) {
				long projectid = (Long) rst.getID(projectlist, i);
				List philist = getPhaseList(projectid);
				rst.addPhaseList(String.valueOf(projectid), philist);
			}
		} else if (usergroupid == 1) {
			// 对于资源小组，获得项目的 Phase 列表
			List psList = new ArrayList(0);
			ArrayList userlist = rst.getUserList();
			for (int i = 0; i < userlist.size(); i++) {
				MyTimesheetVO mtvo = (MyTimesheetVO) userlist.get(i);
				ArrayList<MyProjectTimesheetVO> projectArray = mtvo
						.getProjectArray();
				for (int j = 0; j < projectArray.size(); j++) {
					MyProjectTimesheetVO mptv = (MyProjectTimesheetVO) projectArray
							.get(j);
					long projectid = mptv.projectid;
					if (!psList.contains(String.valueOf(projectid))) {
						List philist = getPhaseList(projectid);
						rst.addPhaseList(String.valueOf(projectid), philist);
					}
				}

			}
		}

		// Attached in every branch, including the empty result.
		rst.worktimeUserdefines = this.getWorktimeUserdefines();
		return rst;
	}

}
