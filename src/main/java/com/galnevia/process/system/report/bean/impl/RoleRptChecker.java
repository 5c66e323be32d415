/*
 * Grants report access through roles, and rptType selects the rule: 1 for organization reports and
 * 2 for project reports, while any other value throws a RuntimeException. Organization reports are
 * reached through rpt_rptaccess rows whose componentid holds the ID of a non-deleted role the user
 * has. Project reports go through pj_projectaccess for the given project, but a user for whom
 * AccessCheckerDAO.isUserCol(userID, 80101) is true passes every project check. Each list query
 * returns RPTID rows, which genIdStr converts into an int array.
 */
package com.galnevia.process.system.report.bean.impl;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.bean.RptAccessChecker;
import com.galnevia.process.system.report.dao.RptMgrDAO;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * <b>基于角色的报表权限管理</b>
 * </p>
 * 
 * <p>
 * 通过角色管理所有的报表权限,在进行权限控制的检查时，以当前用户所关联的所有角色的最大权限作为实际的权限
 * </p>
 * 
 * 
 */
public class RoleRptChecker implements RptAccessChecker {

	// 报表类别: 1 组织报表, 2 项目报表
	public boolean accessCheck(DBManager dbmgr, int rptID, int userID,
			int rptType, int projectID) throws Exception {
		// The exception message appends the type's label looked up in RptMgrDAO.MAP_OPTION_TYPE.
		if (rptType == 1)
			return checkOrgRptAccess(dbmgr, rptID, userID, projectID);
		else if (rptType == 2)
			return checkProjectRptAccess(dbmgr, rptID, userID, projectID);
		else
			throw new RuntimeException("不支持的报表类别！"
					+ RptMgrDAO.MAP_OPTION_TYPE.get(new Integer(rptType)));
	}

	private boolean checkOrgRptAccess(DBManager dbmgr, int rptID, int userID,
			int projectID) throws Exception {
		// ra.componentid is joined against role IDs, so organization access rows store role IDs in
		// that column. A count above zero means at least one of the user's live roles is linked to
		// the report; projectID is not used.
		String sql =
		"select count(1) from rpt_rptaccess ra "
				+ "join org_role r on r.roleid = ra.componentid and r.delflag=0 "
				+ "join Org_Userroleinfo ur on ur.roleid = ra.componentid "
				+ "where rptid=" + rptID + " and ur.userid = " + userID;
		if (dbmgr.executeQueryInt(sql) > 0)
			return true;
		return false;
	}

	private boolean checkProjectRptAccess(DBManager dbmgr, int rptID,
			int userID, int projectID) throws Exception {
		//用户组管理员角色判断
		AccessCheckerDAO check = new AccessCheckerDAO(dbmgr);
		// A true result returns at once, with no per-project query, so such a user opens any
		// project report in any project.
		boolean isUserGroupMgr=check.isUserCol(userID,80101);// userid,sCompid
		String sql="";
        if(isUserGroupMgr){//如果是用户组管理员角色，可以查看所有报表
			return true;
		}else{
			// Access needs a non-deleted role, linked to the report, that the user holds with
			// accesstype above zero in this very project; a role held only in another project does
			// not count.
			sql = "select count(1) from rpt_rptaccess ra"
					+ " join org_role r on r.roleid = ra.componentid and r.delflag=0 where ra.rptId="
					+ rptID + " " + " and exists(select 1 from pj_projectaccess pa"
					+ " where pa.accesstype>0 and pa.userid=" + userID
					+ " and pa.roleid=ra.componentid and pa.projectid="
					+ projectID + ")";
		}
		if (dbmgr.executeQueryInt(sql) > 0)
			return true;
		return false;
	}

	public int[] getAllArrive(DBManager dbmgr, int userID, int rptType,
			int projectID) throws Exception {
		if (rptType == 1) {
			return gatOrgArrive(dbmgr, userID, rptType, projectID);
		} else if (rptType == 2) {
			return getProjectRptArrive(dbmgr, userID, rptType, projectID);
		} else
			throw new RuntimeException("不支持的报表类别！"
					+ RptMgrDAO.MAP_OPTION_TYPE.get(new Integer(rptType)));
	}

	public int[] getAllPreArrive(DBManager dbmgr, int userID, int rptType,
			int projectID) throws Exception {
		if (rptType == 1) {
			return gatOrgPreArrive(dbmgr, userID, rptType, projectID);
		} else if (rptType == 2) {
			return getProjectRptPreArrive(dbmgr, userID, rptType, projectID);
		} else
			throw new RuntimeException("不支持的报表类别！"
					+ RptMgrDAO.MAP_OPTION_TYPE.get(new Integer(rptType)));
	}

	private int[] gatOrgPreArrive(DBManager dbmgr, int userID, int rptType,
			int projectID) throws Exception {
		// Reads every type-1 predefined report together with its access rows; the loop below
		// treats an empty RAID as a report with no rpt_rptaccess_pre row.
		Vector r = dbmgr.executeQueryVector3("select r.rptId RPTID,ra.rptid RAID from rpt_predefined r left join rpt_rptaccess_pre ra on r.rptid=ra.rptid  where r.typeid = 1");
		Vector rpts = new Vector();
		// The seed keeps the in-list valid when no report is configured. For example, report 5
		// unconfigured and report 7 configured give rpts = [row 5] and the condition "-1000,7".
		String rptIdCondition="-1000";//防止后续sql当in条件为空时出错
		for(Object itr:r){
			Hashtable dt=(Hashtable)itr;
			// A report with no access rows is manageable by anyone, so its row goes straight into
			// the result. Configured reports are left to the role query below.
			if(dt.get("RAID").toString().equals("")){//默认没配置，就可以管理权限
				rpts.add(itr);
			}else{
				rptIdCondition+=","+dt.get("RPTID").toString();//不能为空！
			}
		}		
		String sql=
				"select ra.rptID from rpt_rptaccess_pre ra "
				+ "join org_role r on r.roleid=ra.componentid and r.delflag=0 "
				+ "where exists(select 1 from org_userroleinfo ur where ur.userid = "
				+ userID + " and ur.roleid=ra.componentid)"
				+ " and ra.rptID in("+rptIdCondition+")";
		Vector v = dbmgr.executeQueryVector3(sql);
		// The result merges unconfigured rows with role-matched configured rows. A report matched
		// by several access rows for the user's roles is listed once per row.
		rpts.addAll(v);
		return genIdStr(rpts);
	}

	private int[] gatOrgPreArriveReserved(DBManager dbmgr, int userID,
			int rptType, int projectID) throws Exception {
		String sql = "select ra.rptID from RPT_PREDEFINED ra where ra.TYPEID = 1";
		Vector v = dbmgr.executeQueryVector3(sql);
		return genIdStr(v);
	}

	private int[] gatOrgArrive(DBManager dbmgr, int userID, int rptType,
			int projectID) throws Exception {
		// Lists organization reports linked to any non-deleted role of the user, one entry per
		// matching access row.
		String sql =
		"select ra.rptID from rpt_rptaccess ra "
				+ "join org_role r on r.roleid=ra.componentid and r.delflag=0 "
				+ "where exists(select 1 from org_userroleinfo ur where ur.userid = "
				+ userID + " and ur.roleid=ra.componentid)";

		Vector v = dbmgr.executeQueryVector3(sql);
		return genIdStr(v);
	}

	private int[] getProjectRptPreArrive(DBManager dbmgr, int userID,
			int rptType, int projectID) throws Exception {
		// No role or project filter applies here: every type-2 predefined report is returned as
		// manageable.
		String sql = "select ra.rptID from RPT_PREDEFINED ra where ra.TYPEID = 2";
		Vector v = dbmgr.executeQueryVector3(sql);
		return genIdStr(v);
	}

	private int[] getProjectRptArrive(DBManager dbmgr, int userID, int rptType,
			int projectID) throws Exception {
		String sql = "";
		//用户组管理员角色判断
		AccessCheckerDAO check = new AccessCheckerDAO(dbmgr);
		boolean isUserGroupMgr=check.isUserCol(userID,80101);// userid,sCompid
		if(isUserGroupMgr){//如果是用户组管理员角色，可以查看所有报表
			// Such users get every registered type-2 report from rpt_reginfo, not only reports
			// that have access rows.
			sql = "select rptId from rpt_reginfo where typeid=2";
		}else{
			sql = "select ra.rptId from rpt_rptaccess ra"
					+" join org_role r on r.roleid=ra.componentid and r.delflag=0"
					+" where exists(select 1 from pj_projectaccess pa"
					+" where pa.accesstype>0 and pa.userid="
					+ userID
					+ " and pa.roleid=ra.componentid and pa.projectid="
					+ projectID + ")";
		}
		Vector v = dbmgr.executeQueryVector3(sql);
		return genIdStr(v);
	}

	/**
	 * Each row must carry RPTID as a numeric String. A null or empty vector yields an empty array,
	 * not null.
	 */
	private int[] genIdStr(Vector v) {
		if (v == null || v.size() == 0) {
			return new int[0];
		} else {
			int[] iarr = new int[v.size()];
			// copy value from vector
			Hashtable ht = null;
			for (int i = 0; i < v.size(); i++) {
				ht = (Hashtable) v.get(i);
				iarr[i] = Integer.parseInt((String) ht.get("RPTID"));
			}
			return iarr;
		}// end of if
	}

	public int[] getComponents(DBManager dbmgr, int rptID) throws Exception {
		// The returned IDs are whatever rpt_rptaccess stores as componentid, which the checks
		// above join as role IDs.
		String sql = "select a.componentid from rpt_rptaccess a where a.rptid="
				+ rptID;
		Vector v = dbmgr.executeQueryVector3(sql);
		int[] iarr = new int[v.size()];
		Hashtable ht = null;
		for (int i = 0; i < v.size(); i++) {
			ht = (Hashtable) v.get(i);
			iarr[i] = MapUtils.getInteger(ht, "COMPONENTID");
		}
		return iarr;
	}

}
