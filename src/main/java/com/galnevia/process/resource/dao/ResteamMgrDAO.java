/*
 * Reads and writes resource-team data: membership periods, access grants, a per-user reservation
 * queue of projects waiting for resources, and the approval lifecycle of rows in pj_assignment.
 * Each method builds SQL text, runs it through the DBManager handed to the constructor, and maps
 * the rows into value objects. Writes are usually collected into a list and sent together with
 * executeBatch. Availability views combine member lists from getResMemberList with assignment
 * dates, where the actual date replaces the plan date whenever it is set. Paging totals live in
 * instance fields that the listing queries set, so a getter reflects only the last such query run
 * on the same instance.
 */
package com.galnevia.process.resource.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.resource.vo.FreeResourceVO;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.process.resource.vo.ResContFreeList;
import com.galnevia.process.resource.vo.ResMgrResplanResFlagVO;
import com.galnevia.process.resource.vo.ResReqQueueVO;
import com.galnevia.process.resource.vo.ResTeamCurInfoVO;
import com.galnevia.process.resource.vo.ResUseRateList;
import com.galnevia.process.resource.vo.ResourceTeamVO;
import com.galnevia.process.resource.vo.TeamAccessVO;
import com.galnevia.process.resource.vo.TeamMemberVO;
import com.galnevia.process.resource.vo.TeamResAssignStatVO;
import com.galnevia.process.resource.vo.TeamResAssignedProjectVO;
import com.galnevia.process.resource.vo.UsedResourceVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.vo.LicenseVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;

public class ResteamMgrDAO {
	// 日志
	private ILogger log = LoggerManager.getInstance().create(ResteamMgrDAO.class.getName());
	/**
	 * Shared by every method. No method opens or closes it, and verifyResReq changes its
	 * auto-commit mode on the caller's connection.
	 */
	private DBManager dbm = null;
	/**
	 * Set only by getSearchResTeamList through setPageTotal, so it stays 0 until that search has
	 * run on this instance.
	 */
	private int pageTotal;
	/**
	 * Set directly and again through setPageTotal in getSearchResTeamList; other listing methods
	 * leave it untouched.
	 */
	private int rowTotal;
	private DateUtil dateUtil = new DateUtil();
	/**
	 * Written by getResReqQueue; after that call it holds a page count (rows divided by page size,
	 * rounded up), not a row count.
	 */
	public int m_queuenum; // 待定项目页数
	/**
	 * Written by getResReqQueueReserved from the full reserved list before paging, so it counts
	 * pages, not the rows on the current page.
	 */
	public int m_queuereservednum; // 预留项目页数

	public ResteamMgrDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling the quote lets the value sit inside a '...' SQL literal. For example O'Neil
		// becomes O''Neil, which the database reads back as O'Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * One sort term is an identifier (a letter or underscore first, then letters, digits, _, $, #
	 * or dots for qualified names) or a column position number. It may be followed by asc or desc
	 * and by nulls first or nulls last. For example "A.projectcode desc nulls last" and "2 asc"
	 * are single terms.
	 */
	private static final String ORDER_TERM = "(?:[A-Za-z_][A-Za-z0-9_$#.]*|\\d+)(?:\\s+(?:asc|desc))?(?:\\s+nulls\\s+(?:first|last))?";

	/**
	 * Accepts one or more terms separated by commas, with optional whitespace around them. Because
	 * of CASE_INSENSITIVE, "DESC" and "Nulls Last" also match. Text with quotes, parentheses,
	 * semicolons or spaces inside a name does not match.
	 */
	private static final Pattern ORDER_PATTERN = Pattern.compile("\\s*" + ORDER_TERM + "(?:\\s*,\\s*" + ORDER_TERM
			+ ")*\\s*", Pattern.CASE_INSENSITIVE);

	/**
	 * 校验排序子句只包含列名及排序方向
	 */
	private static String checkOrderBy(String order) throws SQLException {
		// matches() must cover the whole string, so a valid prefix followed by anything else
		// fails. Null and empty text also fail, so callers that allow "no sort" must test for it
		// before calling.
		if (order == null || !ORDER_PATTERN.matcher(order).matches()) {
			throw new SQLException("Invalid order by clause: " + order);
		}
		return order;
	}

	/**
	 * 得到分页的总数
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * 得到数据的总数
	 */
	public int getRowTotal() {
		return rowTotal;
	}

	/**
	 * 设置分页的总数
	 */
	private void setPageTotal(int rowTotal, int pageRows) {
		// Both totals are stored together so that getRowTotal and getPageTotal always describe the
		// same query.
		this.pageTotal = CommonUtilFunction.getPageTotal(rowTotal, pageRows);
		this.rowTotal = rowTotal;
	}

	/**
	 * 获取团队人员
	 */
	public TeamMemberVO getResMember(int teamid, int userid) throws SQLException {
		// If no row matches, the freshly built VO is returned unchanged rather than null. If the
		// user has several undeleted periods in the team, only the first row the database returns
		// is used, because there is no order by.
		TeamMemberVO teammember = new TeamMemberVO();

		StringBuffer sql = new StringBuffer();
		sql.append("select A.teammemberid, A.userid, B.username, B.description, A.userstart, A.userend, B.isselfmanage from res_teammember  A, org_userinfo  B");
		sql.append(" where A.teamid = " + teamid);
		sql.append(" and A.delflag = 0");
		sql.append(" and A.userid=" + userid);
		sql.append(" and A.userid = B.userid");
		sql.append(" and B.delflag = 0");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				teammember.setId(rs.getInt(1));
				teammember.setUserid(rs.getInt(2));
				teammember.setName(rs.getString(3));
				teammember.setDescription((rs.getString(4) == null) ? "" : rs.getString(4));
				teammember.setUserstart(rs.getString(5));
				// Unlike the list readers, an open membership end becomes an empty string here,
				// not null.
				if (rs.getString(6) == null) {
					teammember.setUserend("");
				} else {
					teammember.setUserend(rs.getString(6));
				}
				if (rs.getInt(7) == 1) {
					teammember.isselfmanage = true;
				} else {
					teammember.isselfmanage = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return teammember;
	}

	/**
	 * 获取团队人员
	 */
	public ArrayList getResMemberList(int teamid, boolean isValid) throws SQLException {
		// Returns one entry per undeleted membership row, with no de-duplication. A user with two
		// qualifying periods therefore appears twice.
		ArrayList members = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append("select A.teammemberid, A.userid, B.username, B.description, A.userstart, A.userend, B.isselfmanage from res_teammember  A, org_userinfo  B");
		sql.append(" where A.teamid = " + teamid);
		sql.append(" and A.delflag = 0");
		sql.append(" and A.userid = B.userid");
		sql.append(" and B.delflag = 0");
		if (isValid) {
			// Keeps only memberships that cover today. The start must be no later than now, and
			// the end must be null or not before today's midnight. An end of today is kept; an end
			// of yesterday is dropped.
			sql.append(" and sysdate >= A.userstart and (A.userend is null or A.userend >= trunc(sysdate))");
		}

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TeamMemberVO member = new TeamMemberVO();
				member.setId(rs.getInt(1));
				member.setUserid(rs.getInt(2));
				member.setName(rs.getString(3));
				member.setDescription((rs.getString(4) == null) ? "" : rs.getString(4));
				member.setUserstart(rs.getString(5));
				member.setUserend(rs.getString(6));
				if (rs.getInt(7) == 1) {
					member.isselfmanage = true;
				} else {
					member.isselfmanage = false;
				}
				members.add(member);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return members;
	}

	/**
	 * 获取在指定时间段内的团队人员
	 */
	public ArrayList getResMemberList(int teamid, Date datestart, Date dateend) throws SQLException {
		ArrayList members = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select A.teammemberid, A.userid, B.username, B.description, A.userstart, A.userend, B.isselfmanage,");
		// The scalar subquery gives each member's resource type name, or null when the user has no
		// matching type row.
		sql.append(
				" (select name from CFG_RESOURCETYPE   C where C.resourcetypeid=B.resourcetypeid) as resourceTypeName");
		sql.append(" from res_teammember  A, org_userinfo  B");
		sql.append(" where A.teamid = " + teamid);
		sql.append(" and A.delflag = 0");
		sql.append(" and A.userid = B.userid");
		sql.append(" and B.delflag = 0");
		// Keeps memberships overlapping the range: start on or before dateend, and end null or on
		// or after datestart. A member with several such periods is listed once.
		sql.append(" and A.userstart <= " + DateUtil.convertDate(DateUtil2.toString(dateend, false)) + "");
		sql.append(
				" and (A.userend is null or A.userend >= " + DateUtil.convertDate(DateUtil2.toString(datestart, false))
						+ ")");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			// Holds the user ids already listed. Because the query has no order by, the id, start
			// and end kept for a user come from whichever of their overlapping periods the
			// database returns first.
			HashSet listed = new HashSet();
			while (rs.next()) {
				if (!listed.add(new Integer(rs.getInt(2)))) {
					continue;
				}
				TeamMemberVO member = new TeamMemberVO();
				member.setId(rs.getInt(1));
				member.setUserid(rs.getInt(2));
				member.setName(rs.getString(3));
				member.setDescription((rs.getString(4) == null) ? "" : rs.getString(4));
				member.setUserstart(rs.getString(5));
				member.setUserend(rs.getString(6));
				member.setResourceTypeName(rs.getString(8));
				if (rs.getInt(7) == 1) {
					member.isselfmanage = true;
				} else {
					member.isselfmanage = false;
				}
				members.add(member);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return members;
	}

	/**
	 * 获取具有访问权限的角色人
	 */
	public ArrayList getResAccessList(int teamid) throws SQLException {
		// Lists only named roles (NamedRole = 1) that are not deleted, for users who are not
		// deleted. getMyResTeamList uses the opposite role kind.
		ArrayList accesslist = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select A.roleid, A.userid, B.username, C.rolename from res_teamaccess  A, org_userinfo  B, org_role  C");
		sql.append(" where A.teamid = " + teamid);
		sql.append(" and A.userid = B.userid");
		sql.append(" and B.delflag = 0");
		sql.append(" and A.roleid = C.roleid");
		sql.append(" and C.NamedRole = 1");
		sql.append(" and C.delflag = 0");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TeamAccessVO access = new TeamAccessVO();
				access.setRoleID(rs.getInt(1));
				access.setUserID(rs.getInt(2));
				access.setUsername(rs.getString(3));
				access.setRolename(rs.getString(4));
				accesslist.add(access);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return accesslist;
	}

	/**
	 * 校验资源
	 */
	private boolean validResmember(int userid, String userstart, String userend, int teamid, int teammemberid)
			throws SQLException {
		boolean rtn = true;

		StringBuffer sql = new StringBuffer();
		sql.append("select count(teamid) from res_teammember");
		sql.append(" where (userid = " + userid + ")");
		sql.append(" and (delflag = 0)");
		// A positive id excludes the row being edited, so a period does not clash with itself.
		// addResmember passes 0, which checks against every existing row.
		if (teammemberid > 0) {
			sql.append(" and (teammemberid <> " + teammemberid + ")");
		}
		// The three date tests catch a clash in either direction. For example, an existing period
		// of days 1–10 and a new period of days 5–20 clash because 5 lies between 1 and 10; a new
		// period of days 1–30 clashes because it contains the existing one.
		sql.append(" and (");
		sql.append("(");
		sql.append(
				"" + DateUtil.convertDate(userstart) + "" + " between userstart and userend");
		sql.append(")");
		sql.append(" or ");
		sql.append("(");
		sql.append(
				"" + DateUtil.convertDate(userend) + "" + " between userstart and userend");
		sql.append(")");
		sql.append(" or ");
		sql.append("(");
		// A new period without an end holds every existing period that starts on or after its start.
		sql.append(
				"userstart >= " + DateUtil.convertDate(userstart) + (DateUtil.convertDate(userend) == null ? "" : " and userend <= " + DateUtil.convertDate(userend)));
		sql.append(")");
		// Any existing row without an end counts as a clash whatever the dates are. This is
		// because "between userstart and userend" is never true when userend is null.
		sql.append(" or (userend is null) )");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					rtn = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return rtn;
	}

	/**
	 * 登记人员
	 */
	public ArrayList addResmember(int userid, int teamid, ArrayList members) throws Exception {
		// Holds the user name of each member refused by validResmember. Refused members are
		// skipped, but the others in the same call are still inserted.
		ArrayList ErrorMsgs = new ArrayList();

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		TeamMemberVO member;
		List sqls;
		Iterator iterator = members.iterator();
		sqls = new ArrayList();
		while (iterator.hasNext()) {
			member = (TeamMemberVO) iterator.next();
			// Each member is checked only against rows already stored, before anything from this
			// call has been written.
			if (!validResmember(member.getUserid(), member.getUserstart(), member.getUserend(), -1, 0)) {
				ErrorMsgs.add(dbm.executeQueryString("select username from org_userinfo where userID="
						+ member.getUserid()));
				continue;
			}

			UIDGenerator k = new UIDGenerator();
			StringBuffer sql = new StringBuffer();
			sql.append(
					"insert into res_teammember(teammemberid, teamid, userid, userstart, userend, modifydate, modifyperson, delflag)");
			sql.append(" values(" + k.getNewID(dbm, "teammemberid"));
			sql.append(" ," + teamid);
			sql.append(" ," + member.getUserid());
			// An empty start or end is written as SQL null. An empty end therefore gives an
			// open-ended membership.
			if (member.getUserstart().equals("")) {
				sql.append(" , null");
			} else {
				sql.append(" ," + DateUtil.convertDate(member.getUserstart()) + "");
			}
			if (member.getUserend().equals("")) {
				sql.append(" , null");
			} else {
				sql.append(" ," + DateUtil.convertDate(member.getUserend()) + "");
			}
			sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
			sql.append(" ," + userid);
			sql.append(" ,0");
			sql.append(")");

			log.debug(sql);

			sqls.add(sql.toString());
		}

		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return ErrorMsgs;
	}

	/**
	 * 修改人员
	 */
	public boolean uptResmember(int userid, int teamid, ArrayList members) throws Exception {
		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		TeamMemberVO member;
		List sqls;
		Iterator iterator = members.iterator();
		sqls = new ArrayList();
		while (iterator.hasNext()) {
			member = (TeamMemberVO) iterator.next();
			// The member's own row id is passed so that its current period is not counted as a
			// clash.
			if (!validResmember(member.getUserid(), member.getUserstart(), member.getUserend(), teamid, member.getId())) {
				return false;
			}

			StringBuffer sql = new StringBuffer();
			sql.append("update res_teammember set");
			sql.append(" userstart = " + DateUtil.convertDate(member.getUserstart()) + "");
			if (member.getUserend().equals("")) {
				sql.append(" , userend = null");
			} else {
				sql.append(" , userend = " + DateUtil.convertDate(member.getUserend()) + "");
			}
			sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
			sql.append(" , modifyperson = " + userid);
			sql.append(" where teammemberid = " + member.getId());

			log.debug(sql);

			sqls.add(sql.toString());
		}

		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 登记人力资源管理人
	 */
	public boolean addResAccess(int userid, int teamid, ArrayList accesslist) throws Exception {
		int consumed = 0;
		String accessuser = "0";
		int accessusernum = 0;

		LicenseVO vo = new SystemDAO().getusers(dbm);
		consumed = vo.getResourceUser();

		// The limit comes from the global module list entry whose name matches. If there is no
		// such entry the limit stays "0", and Integer.parseInt throws NumberFormatException if the
		// stored number is not numeric.
		for (int i = 0; i < GlobalVariable.global_moudlelist.size(); i++) {
			LicenseModuleVO mo = (LicenseModuleVO) GlobalVariable.global_moudlelist.get(i);
			if (mo.moduleName.equals("人力资源管理")) {
				accessuser = mo.moduleNum;
				break;
			}
		}
		accessusernum = Integer.parseInt(accessuser);

		// Adding one more user must fit within the limit. For example, with a limit of 10 and 10
		// seats used, 10 < 11 triggers the check.
		if (accessusernum < (consumed + 1)) {
			TeamAccessVO access = (TeamAccessVO) accesslist.get(0);
			// Only the first grant in the list is checked. It is let through when its user already
			// holds a seat, because then no new seat is consumed. An empty list reaching this
			// point throws IndexOutOfBoundsException.
			if (!vo.getResourceUserIdVector().contains(String.valueOf(access.getUserID()))) {
				throw new Exception("人力资源管理用户总数超过允许最大人力资源管理用户数.");
			}
		}

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		TeamAccessVO access;
		List sqls;
		Iterator iterator = accesslist.iterator();
		sqls = new ArrayList();
		while (iterator.hasNext()) {
			access = (TeamAccessVO) iterator.next();

			StringBuffer sql = new StringBuffer();
			sql.append(
					"insert into res_teamaccess(teamid, roleid, userid, accesstype, modifydate, modifyperson)");
			sql.append(" values(");
			sql.append(teamid);
			sql.append(" ," + access.getRoleID());
			sql.append(" ," + access.getUserID());
			sql.append(" ," + access.getAccessType());
			sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
			sql.append(" ," + userid);
			sql.append(")");

			log.debug(sql);

			sqls.add(sql.toString());

			// 权限变动的系统消息
			Hashtable ht = new Hashtable();
			// For each grant, the role name and team name are read for the notification. The
			// message statements go into the same batch as the insert.
			String rolename = dbm.executeQueryString("select roleName from org_role where roleid='"
					+ access.getRoleID() + "'");
			String tname = dbm.executeQueryString("select teamname from res_team where teamid='" + teamid
					+ "'");

			ht.put("角色类型", "访客");
			ht.put("角色", rolename);
			ht.put("业务对象", tname);

			// The recipient is the granted user. The sender is the grant's own modify person, not
			// the userid parameter, and the team id is passed as the related object.
			sqls
					.addAll(new SystemMsgManager().addSystemMsg(dbm, access.getModifyPerson(), "权限变动",
							56, access.getUserID(), 0L, 0L, teamid, String
									.valueOf(access.getUserID()), ht));
		}

		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 回收人员
	 */
	public boolean delResMember(int teamid, ArrayList members) throws Exception {
		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		TeamMemberVO member;
		List sqls;
		Iterator iterator = members.iterator();
		sqls = new ArrayList();
		while (iterator.hasNext()) {
			member = (TeamMemberVO) iterator.next();

			StringBuffer sql = new StringBuffer();

			// Rows are removed outright rather than flagged through delflag. The teamid condition
			// means an id belonging to another team deletes nothing.
			sql.append("delete from res_teammember where teamid=" + teamid);
			sql.append(" and teammemberid=" + member.getId());
			log.debug(sql);

			sqls.add(sql.toString());
		}

		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 回收资源管理人
	 */
	public boolean delResAccess(int teamid, ArrayList accesslist) throws Exception {
		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		TeamAccessVO access;
		List sqls;
		Iterator iterator = accesslist.iterator();
		sqls = new ArrayList();
		while (iterator.hasNext()) {
			access = (TeamAccessVO) iterator.next();

			StringBuffer sql = new StringBuffer();
			sql.append("delete from res_teamaccess where teamid=" + teamid);
			sql.append(" and roleid=" + access.getRoleID());
			sql.append(" and userid=" + access.getUserID());
			log.debug(sql);

			sqls.add(sql.toString());
		}

		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 获取系统中的所有的团队列表
	 */
	public ArrayList getAllResTeamList(int userid) throws SQLException, Exception {
		ArrayList resteams = new ArrayList();
		AccessChecker ac = AccessChecker.getInstance();
		ac.setDBM(dbm);
		ArrayList col = ac.getAllCol(dbm, userid, "resteam", false);

		Iterator iterator = col.iterator();
		while (iterator.hasNext()) {
			ResourceTeamVO teamvo = new ResourceTeamVO();
			Integer teamid = (Integer) iterator.next();

			StringBuffer sql = new StringBuffer();
			sql.append("select teamid, teamname, description from res_team where teamid = " + teamid.intValue());

			log.debug(sql);

			ResultSet rs = null;
			try {
				rs = dbm.read(sql.toString());
				while (rs.next()) {
					teamvo.setTeamid(rs.getInt(1));
					teamvo.setTeamname(rs.getString(2));
					teamvo.setDescription((rs.getString(3) == null) ? "" : rs.getString(3));
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}
			rs.close();
			// The VO is passed on even if the team row was not found. In that case only the counts
			// computed by getResTeamInfo fill it.
			resteams.add(getResTeamInfo(teamvo));
		}
		return resteams;
	}

	/**
	 * 获取我的人力资源列表
	 */
	public ArrayList getMyResTeamList(int userid) throws SQLException {
		ArrayList resteams = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select teamid, teamname, description from res_team where teamid in (select A.teamid from res_teamaccess  A, org_role  B ");
		sql.append(" where A.userid = " + userid);
		sql.append(" and B.roleid = A.roleid");
		sql.append(" and B.NamedRole = 0");
		sql.append(")");

		log.debug(sql);

		ResultSet rs = null;
		ArrayList teamlist = new ArrayList();
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				ResourceTeamVO teamvo = new ResourceTeamVO();
				teamvo.setTeamid(rs.getInt(1));
				teamvo.setTeamname(rs.getString(2));
				teamvo.setDescription((rs.getString(3) == null) ? "" : rs.getString(3));
				teamlist.add(teamvo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// All team rows are read and the result set is closed before the per-team count queries
		// begin.
		rs.close();

		Iterator iterator = teamlist.iterator();
		while (iterator.hasNext()) {
			ResourceTeamVO resteam = (ResourceTeamVO) iterator.next();
			resteams.add(getResTeamInfo(resteam));
		}

		return resteams;
	}

	/**
	 * Fills a summary for one team: active member count and counts of free members for five
	 * windows measured from now.
	 */
	public ResTeamCurInfoVO getResTeamInfo(ResourceTeamVO resteam) throws SQLException {
		ResTeamCurInfoVO resteaminfo = new ResTeamCurInfoVO();
		resteaminfo.setTeaminfo(resteam);

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		String string_today = DateUtil2.toString(now, false);
		resteaminfo.today_usable_res = 0;

		Date thisweek_start = DateUtil2.getFirstDayOfWeek(now);
		String string_thisweek_start = DateUtil2.toString(thisweek_start, false);

		Date thisweek_end = DateUtil2.getLastDayOfWeek(now);
		String string_thisweek_end = DateUtil2.toString(thisweek_end, true);
		resteaminfo.thisweek_usable_res = 0;

		Date nextweek_start = DateUtil2.getFirstDayOfNextWeek(now);
		String string_nextweek_start = DateUtil2.toString(nextweek_start, false);

		Date nextweek_end = DateUtil2.getLastDayOfNextWeek(now);
		String string_nextweek_end = DateUtil2.toString(nextweek_end, true);
		resteaminfo.nextweek_usable_res = 0;

		Date nextmonth_start = DateUtil2.getFirstDayOfNextMonth(now);
		String string_nextmonth_start = DateUtil2.toString(nextmonth_start, true);

		Date nextmonth_end = DateUtil2.getLastDayOfNextMonth(now);
		String string_nextmonth_end = DateUtil2.toString(nextmonth_end, true);
		resteaminfo.nextmonth_usable_res = 0;

		// The three-month window starts on the first day of next month, not today. It therefore
		// shares its start with the next-month window.
		String string_nextthreemonth_start = string_nextmonth_start;

		Date nextthreemonth_end = DateUtil2.getLastDayOfNextThreeMonth(now);
		String string_nextthreemonth_end = DateUtil2.toString(nextthreemonth_end, true);
		resteaminfo.nextthreemonth_usable_res = 0;

		// Each window is checked by getResUsable. The zero assignments above are replaced here in
		// every case.
		resteaminfo.today_usable_res = getResUsable(resteam.getTeamid(), string_today, string_today);
		resteaminfo.thisweek_usable_res = getResUsable(resteam.getTeamid(), string_thisweek_start, string_thisweek_end);
		resteaminfo.nextweek_usable_res = getResUsable(resteam.getTeamid(), string_nextweek_start, string_nextweek_end);
		resteaminfo.nextmonth_usable_res = getResUsable(resteam.getTeamid(), string_nextmonth_start,
				string_nextmonth_end);
		resteaminfo.nextthreemonth_usable_res = getResUsable(resteam.getTeamid(), string_nextthreemonth_start,
				string_nextthreemonth_end);

		// Both date arguments are today's string, but getResMembers counts against the database's
		// current date whatever it is passed.
		resteaminfo.members = getResMembers(resteam.getTeamid(), string_today, string_today);

		return resteaminfo;
	}

	/**
	 * 得到资源的数
	 */
	private int getResMembers(int teamid, String datestart, String dateend) throws SQLException {
		int members = 0;

		StringBuffer sql = new StringBuffer();
		sql.append("select count(rt.userid) from res_teammember rt,org_userinfo ou");
        sql.append(" where rt.teamid = " + teamid);
		sql.append(" and rt.delflag = 0 and rt.userid=ou.userid and ou.delflag=0");
		// Membership must cover today, as in getResMemberList(teamid, true). count(rt.userid) is
		// not distinct, so a user with two covering rows is counted twice.
		sql.append(" and sysdate >= userstart and (userend is null or userend >= trunc(sysdate))");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				members = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return members;
	}

	/**
	 * 得到空闲资源的数
	 */
	private int getResUsable(int teamid, String datestart, String dateend) throws SQLException {
		int resuable = 0;

		StringBuffer sql = new StringBuffer();
		sql.append("select count(rt.userid) from res_teammember rt,org_userinfo ou");		
        sql.append(" where teamid = " + teamid);
		sql.append(" and rt.delflag = 0 and ou.delflag=0 and ou.userid=rt.userid ");
		sql.append(" and sysdate >= userstart and (userend is null or userend >= trunc(sysdate))");
		// The assignment subquery is not limited to this team's projects. Work on any project
		// makes a member busy.
		sql.append(" and rt.userid not in(");
		sql.append(" select userid from pj_assignment where ");
		sql.append(" submitstatus <> 0 and approvalstatus <> 2");	
		// An assignment counts when it is submitted (submitstatus not 0) and approvalstatus is not
		// 2. It overlaps when it starts on or before the window end and ends on or after the
		// window start, using actual dates where set. For example, the window days 8–14 and the
		// assignment days 1–9 overlap because 1 ≤ 14 and 9 ≥ 8.
		sql.append(" and " + DateUtil.convertDate(dateend) + " >= NVL(actualstartdate, planstartdate)");
		sql.append(" and " + DateUtil.convertDate(datestart) + " <= NVL(actualenddate, planenddate)");
		sql.append(")");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				resuable = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return resuable;
	}

	/**
	 * Loads every counted assignment in the system, for all users, in one query.
	 */
	private HashMap getResUsedDate() throws SQLException {
		HashMap useddate = new HashMap();

		StringBuffer sql = new StringBuffer();
		sql.append(
				" select userid, NVL(actualstartdate, planstartdate), NVL(actualenddate, planenddate) from pj_assignment where ");
		sql.append(" submitstatus <> 0 and approvalstatus <> 2");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TeamMemberVO member = new TeamMemberVO();
				int userid = rs.getInt(1);
				member.setUserid(userid);
				member.setUserstart(rs.getString(2));
				member.setUserend(rs.getString(3));
				// The map is keyed by user, so a later row for the same user replaces an earlier
				// one and one period per user remains. Callers only test whether a user is
				// present.
				useddate.put(new Integer(userid), member);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return useddate;
	}

	/**
	 * 获取待定项目
	 */
	private ArrayList getQueueInfo(int userid) throws Exception {
		ArrayList pendings = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append("select A.projectid from pj_baseinfo  A");
		sql.append(" where A.resourcesubstatus = 1");
		sql.append(" and A.projectid not in (");
		sql.append(" select projectid from res_teamqueue where userid = " + userid);
		sql.append(")");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				pendings.add(new Long(rs.getLong(1)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return pendings;
	}

	/**
	 * 获取待定项目
	 */
	private ResReqQueueVO getQueueInfo(int userid, long projectid, int status) throws Exception {
		ResReqQueueVO pending = null;

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select A.projectid, A.projectcode, A.projectname, B.departmentname from pj_baseinfo  A, dpt_department  B");
		sql.append(" where A.projectid = " + projectid);
		sql.append(" and resourcesubstatus = 1");
		sql.append(" and A.projectid not in (");
		sql.append(" select projectid from res_teamqueue where userid = " + userid);
		sql.append(")");
		sql.append(" and B.departmentid = A.departmentid");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				// With status 1, a project that still has unsubmitted assignments is also skipped,
				// and null is returned.
				if (status == 1) {
					String sqlproject = "select count(*) from pj_assignment pa where pa.projectid=" + projectid
							+ " and pa.submitstatus=0";
					int result = dbm.executeQueryInt(sqlproject);
					if (result > 0) {
						return pending;
					}
				}

				pending = new ResReqQueueVO();
				pending.projectid = rs.getLong(1);
				pending.projectcode = rs.getString(2);
				pending.projectname = rs.getString(3);
				pending.deptname = rs.getString(4);

			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		// The requested and verified counts are read from ProjectResourceDAO only after the result
		// set is closed, and only for a project that was found.
		if (pending != null) {
			ProjectResourceDAO prdao = new ProjectResourceDAO(dbm);
			pending.resreqnum = prdao.getResReqNum(projectid);
			pending.resverifiednum = prdao.getResReqVerifiedNum(projectid);
		}

		return pending;
	}

	/**
	 * 保留项目总数
	 */
	private int getResReqQueueReservedTotalNum(int userid) throws SQLException {
		int reservednum = 0;

		StringBuffer sql = new StringBuffer();
		sql.append("select count(projectid) from res_teamqueue");
		sql.append(" where userid = " + userid);

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				reservednum = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return reservednum;
	}

	/**
	 * 获取待定项目页数
	 */
	private int getResReqQueueTotalNum(ArrayList reservedInfo, ArrayList pendingInfo, int poolId, int pagerows) {
		int itemNum = 0;
		for (int i = 0; i < pendingInfo.size(); i++) {
			long projectid = ((Long) pendingInfo.get(i)).longValue();
			boolean result = reservedInfo.contains(new Long(projectid));
			if (result) {
				itemNum++;
			}
		}
		int tempNum = 0;
		// Ceiling division. For example, 7 items at 3 rows per page gives 7/3 = 2 with remainder
		// 1, so 3 pages. A page size of 0 throws ArithmeticException.
		tempNum = itemNum / pagerows;
		return ((itemNum % pagerows == 0) ? tempNum : tempNum + 1);
	}

	/**
	 * Same ceiling rule: 6 items at 3 rows gives 2 pages, and 0 items gives 0 pages.
	 */
	private int getResReqReservedQueueTotalNum(int reservedNum, int pagerows) {
		int tempNum = 0;
		tempNum = reservedNum / pagerows;
		return ((reservedNum % pagerows == 0) ? tempNum : tempNum + 1);
	}

	/**
	 * 获取待定项目
	 */
	public ArrayList getResReqQueue(int userid, int pagenum, int pagerows, int isExist, String order)
			throws Exception {
		ArrayList pendings = new ArrayList();
		ArrayList v = null;
		AccessChecker ac = AccessChecker.getInstance();
		ac.setDBM(dbm);
		try {
			v = ac.getAllCol(dbm, userid, "project", true);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		// "0" keeps the id list non-empty when the user can see no projects.
		String ids = "0";
		if (v.size() > 0) {
			// ArrayList.toString gives "[1, 2, 3]". Removing the first and last characters leaves
			// "1, 2, 3" for convertInStatement.
			ids = v.toString().substring(1, v.toString().length() - 1);
		}

		SQLUtils sqlUtils = new SQLUtils();
		String projectId = sqlUtils.convertInStatement("A.projectid", ids);

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select A.projectid, upper(A.projectcode) projectcode, upper(A.projectname) projectname, upper(B.Departmentname) deptname");
		// resreqnum is the summed headcount of the project's requirements plus its matched
		// assignments (ismatch = 1).
		sql.append(
				"  ,(select nvl(sum(headcount),0) from pj_requirement where projectid =A.projectid )");
		sql.append(" + (select nvl(count(userid),0) from pj_assignment where projectid = A.projectid");
		sql.append(" and ismatch = 1) resreqnum ");
		// resverifiednum counts assignments with approvalstatus 1, and unconfirm counts
		// unsubmitted ones. The column c is resreqnum minus resverifiednum; for example 5
		// requested and 3 verified gives c = 2.
		sql.append(" ,(select count(userid) from pj_assignment where projectid =A.projectid  and approvalstatus = 1) resverifiednum ");
		sql.append(" ,(select count(*) from pj_assignment pa where pa.projectid=A.projectid and pa.submitstatus=0) unconfirm");
		sql.append(" ,((select nvl(sum(headcount),0) from pj_requirement where projectid =A.projectid )");
		sql.append(" +(select nvl(count(userid),0) from pj_assignment where projectid = A.projectid");
		sql.append(" and ismatch = 1)-(select count(userid) from pj_assignment where projectid =A.projectid  and approvalstatus = 1)) c ");
		sql.append(" from pj_baseinfo  A, dpt_department  B");
		sql.append(" where resourcesubstatus = 1");
		sql.append(" and A.projectid not in (");
		sql.append(" select projectid from res_teamqueue where userid = " + userid);
		sql.append(")");
		sql.append(" and B.departmentid = A.departmentid ");
		sql.append(" and ").append(projectId);
		// With isExist 1, the query is wrapped so that only projects still short of resources (c >
		// 0) remain.
		if (isExist == 1) {
			sql = new StringBuffer("select * from (" + sql + ") where c>0 ");

		}
		// The count copy is taken before any order by is appended, so the count query has no
		// sorting.
		StringBuffer sqlbuffer_count = new StringBuffer();
		sqlbuffer_count.append(sql);
		if (order != null && !order.trim().equals("")) {
			sql.append(" order by " + checkOrderBy(order));
		}

		// 1.统计待定数量
		m_queuenum = dbm.executeQueryInt("select count(*) from (" + sqlbuffer_count.toString() + ")");
		String countSqlCondition = "select count(*) from (" + sqlbuffer_count.toString() + ") ";
		int tempnum = dbm.executeQueryInt(countSqlCondition);
		int nn = tempnum / pagerows;
		// For example, 25 rows at 10 per page gives 25/10 = 2 with remainder 5, so 3 pages.
		m_queuenum = (tempnum % pagerows > 0) ? nn + 1 : nn;

		// 2.获取基础信息
		pagenum = m_queuenum < pagenum ? 1 : pagenum;
		// A requested page beyond the last one falls back to page 1, not to the last page. For
		// example, page 5 of 3 shows page 1.
		List vResult = dbm.executeQueryVector4LowerCase(sql.toString(), pagenum, pagerows);

		// Column names come back in lower case, so BeanUtils.populate fills the VO properties of
		// the same names: projectid, projectcode, projectname, deptname, resreqnum,
		// resverifiednum, unconfirm and c.
		for (int i = 0; i < vResult.size(); i++) {
			ResReqQueueVO pending = new ResReqQueueVO();
			// 将查询结果填充到VO
			BeanUtils.populate(pending, (Map) vResult.get(i));
			pendings.add(pending);
		}
		return pendings;
	}

	/**
	 * 获取保留项目信息
	 */
	public ArrayList getResReqQueueReserved(int userid, int pagenum, int pagerows) throws SQLException {
		ArrayList reserveds = new ArrayList();
		ArrayList tempreserveds = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select A.projectid, B.projectcode, B.projectname, C.departmentname from res_teamqueue  A, pj_baseinfo  B, dpt_department  C");
		sql.append(" where A.userid = " + userid);
		sql.append(" and B.projectid = A.projectid");
		sql.append(" and resourcesubstatus = 1");
		sql.append(" and C.departmentid = B.departmentid");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				ResReqQueueVO reserved = new ResReqQueueVO();
				reserved.projectid = rs.getLong(1);
				reserved.projectcode = rs.getString(2);
				reserved.projectname = rs.getString(3);
				reserved.deptname = rs.getString(4);

				tempreserveds.add(reserved);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		int i = 0;
		// Rows n+1 through m form the page. For example, page 2 at 10 rows keeps items 11 to 20.
		int n = (pagenum - 1) * pagerows;
		int m = pagenum * pagerows;

		// The page count is taken from the full list, before paging.
		m_queuereservednum = getResReqReservedQueueTotalNum(tempreserveds.size(), pagerows);

		Iterator iterator = tempreserveds.iterator();
		// Every item up to the end of the page gets its two count queries, including the items on
		// earlier pages. Item m+1 is also visited, but it is not added.
		while (iterator.hasNext() && (i <= m)) {
			ResReqQueueVO reserved = (ResReqQueueVO) iterator.next();

			ProjectResourceDAO prdao = new ProjectResourceDAO(dbm);
			reserved.resreqnum = prdao.getResReqNum(reserved.projectid);
			reserved.resverifiednum = prdao.getResReqVerifiedNum(reserved.projectid);

			i++;
			if ((i <= m) && (i > n)) {
				reserveds.add(reserved);
			}
		}

		return reserveds;
	}

	/**
	 * 保留资源
	 */
	public boolean putResReqQueueReserved(int userid, long projectid) throws SQLException {
		Calendar cd = Calendar.getInstance();
		Date now = cd.getTime();

		StringBuffer sql = new StringBuffer();
		sql.append("insert into res_teamqueue(userid, projectid, modifydate, modifyperson)");
		sql.append(" values (");
		sql.append(userid);
		sql.append(" ," + projectid);
		sql.append(" ," + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
		sql.append(" ," + userid);
		sql.append(")");

		log.debug(sql);

		try {
			dbm.insert(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 删除保留资源信息
	 */
	public boolean delResReqQueueReserved(int userid, long projectid) throws SQLException {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from res_teamqueue where");
		sql.append(" userid = " + userid);
		sql.append(" and projectid = " + projectid);

		log.debug(sql);

		try {
			dbm.delete(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 检查在指定期间内是否为团队中的非自主管理成员
	 */
	private boolean isSubjectUser(int teamid, int userid, Date datestart, Date dateend) throws SQLException {
		boolean rtn = false;

		StringBuffer sql = new StringBuffer();
		sql.append("select A.userid from res_teammember  A, org_userinfo  B ");
		sql.append(" where A.teamid = " + teamid);
		sql.append(" and A.userid = " + userid);
		// A row matches when the membership starts no later than dateend and ends empty, null, or
		// not before datestart.
		sql.append(" and A.userstart <= " + DateUtil.convertDate(DateUtil2.toString(dateend, true)) + "");
		sql.append(
				" and (A.userend = '' or A.userend is NULL or A.userend >= "
						+ DateUtil.convertDate(DateUtil2.toString(datestart, true)) + ")");
		sql.append(" and B.userid = A.userid");
		// Self-managed users (isselfmanage = 1) never count, even when their dates match.
		sql.append(" and B.isselfmanage = 0");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				rtn = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return rtn;
	}

	/**
	 * 获取分组人员
	 */
	private HashMap getSubjectUserList(int teamid) throws SQLException {
		// Non-self-managed members keyed by user id (one entry per user, whatever the periods).
		HashMap subjectusers = new HashMap();

		// There is no date or delflag filter here. The map only tells getResFlag which users ever
		// had a non-self-managed row in the team.
		StringBuffer sql = new StringBuffer();
		sql.append("select A.userid, A.userstart, A.userend from res_teammember  A, org_userinfo  B ");
		sql.append(" where A.teamid = " + teamid);
		sql.append(" and B.userid = A.userid");
		sql.append(" and B.isselfmanage = 0");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TeamMemberVO member = new TeamMemberVO();
				int userid = rs.getInt(1);
				member.setUserid(userid);
				member.setUserstart(rs.getString(2));
				member.setUserend(rs.getString(3));
				subjectusers.put(new Integer(userid), member);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return subjectusers;
	}

	/**
	 * Collects the users whose requested assignments the team can confirm. These are users who are
	 * non-self-managed members during the assignment's forecast window.
	 */
	public ResMgrResplanResFlagVO getResFlag(ArrayList resreqinfos, int teamid) throws Exception {
		ResMgrResplanResFlagVO resflag = new ResMgrResplanResFlagVO();

		// Looking the user up in the map first avoids a database query for anyone who was never a
		// non-self-managed member.
		HashMap subjectusers = getSubjectUserList(teamid);

		Iterator resreqinfoiterator = resreqinfos.iterator();
		while (resreqinfoiterator.hasNext()) {
			ProjectResRequestVO resreqinfovo = (ProjectResRequestVO) resreqinfoiterator.next();
			Iterator reslistiterator = resreqinfovo.reslist.iterator();
			while (reslistiterator.hasNext()) {
				ProjectResAssignmentVO assignvo = (ProjectResAssignmentVO) reslistiterator.next();
				Object result = subjectusers.get(new Integer(assignvo.userid));
				// One of the member's periods in the team overlaps the forecast window, as the
				// confirmation checks it (isSubjectUser).
				if (result != null && isSubjectUser(teamid, assignvo.userid, assignvo.forecaststartdate,
						assignvo.forecastenddate)) {
					resflag.add(assignvo.userid);
				}
			}
		}

		return resflag;
	}

	public int getResAssignStat(long assignid) throws Exception {
		int stat = 0;

		StringBuffer sql = new StringBuffer();
		sql.append("select approvalstatus from pj_assignment ");
		sql.append(" where assignmentid = " + assignid);

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				stat = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return stat;
	}

	/**
	 * 资源核定
	 */
	public boolean verifyResReq(int userid, long assignid, int teamid, boolean isreplan, String remark)
			throws Exception {
		// Loads the assignment so that its user and forecast window can be checked before any
		// status change.
		ProjectResourceDAO pr = new ProjectResourceDAO(dbm);
		ProjectResAssignmentVO resassignvo = pr.getNamedResInfo(assignid);

		// 检查分组人员
		if (!isSubjectUser(teamid, resassignvo.userid, resassignvo.forecaststartdate, resassignvo.forecastenddate)) {
			return false;
		}

		// 检查该申请是否可以核定
		int stat = getResAssignStat(assignid);

		// The status rules are: on replan, status 2 or 3 becomes 1; otherwise only status 2
		// becomes 3. Any other current status returns false and writes nothing.
		int newstat = 0;
		if (isreplan) {
			if ((stat == 2) || (stat == 3)) {
				newstat = 1;
			} else {
				return false;
			}
		} else {
			if (stat == 2) {
				newstat = 3;
			} else {
				return false;
			}
		}

		// 1.更新资源
		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		StringBuffer sql = new StringBuffer();
		sql.append("update pj_assignment set ");
		sql.append(" approvalstatus = " + newstat);
		sql.append(" , teamid = " + teamid);
		sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
		sql.append(" , modifyperson = " + userid);
		// Only a replan rewrites the plan dates, copying them from the forecast.
		if (isreplan) {
			sql.append(
					" , planstartdate = "
							+ DateUtil.convertDate(DateUtil2.toString(resassignvo.forecaststartdate, true)) + "");
			// On replan the plan end is cut back to the end of the member's first team period
			// overlapping the forecast when the forecast end falls after it, so the assignment
			// does not outlast the membership.
			Date planenddate = resassignvo.forecastenddate;
			String teamend = dbm.executeQueryString("select userend from res_teammember where teamid=? and userid=?"
					+ " and delflag=0 and userstart<=? and (userend is null or userend>=?) order by userstart", teamid,
					resassignvo.userid, resassignvo.forecastenddate, resassignvo.forecaststartdate);
			// teamend is null both when no period matches and when the matching period has no end.
			// In either case the forecast end is kept.
			if (teamend != null) {
				Date teamuserend = DateUtil.convertStringToDate(teamend);
				if (resassignvo.forecastenddate.after(teamuserend)) {
					planenddate = teamuserend;
				}
			}
			sql.append(" , planenddate = " + DateUtil.convertDate(DateUtil2.toString(planenddate, true)) + "");
		}
		sql.append(" where assignmentid = " + assignid);

		log.debug(sql);

		try {
			List sqls = new ArrayList();
			sqls.add(sql.toString());

			// A notification is built only when the new status is 1, that is, on a replan.
			if (newstat == 1) {
				// 2.资源分配的系统消息
				Hashtable ht = new Hashtable();
				Iterator sit = null;
				// This read runs before the batch, so the message reports the plan dates stored
				// before this update. If no row is found, userid_ stays empty and Long.parseLong
				// throws NumberFormatException.
				sit = dbm
						.executeQueryVector3(
								"select a.projectid,a.projectname,b.planstartdate,b.planenddate,b.userid from pj_baseinfo a,pj_assignment b where a.projectid=b.projectid and  b.assignmentid='"
										+ assignid + "'").iterator();
				String userid_ = "";
				String projectid_ = "";
				while (sit.hasNext()) {
					Hashtable spht = (Hashtable) sit.next();
					ht.put("资源分配到的项目/日常运作", (String) spht.get("PROJECTNAME"));
					if (spht.get("PLANSTARTDATE") != null) {
						ht.put("分配开始日期", (String) spht.get("PLANSTARTDATE"));
					}
					if (spht.get("PLANENDDATE") != null) {
						ht.put("分配结束日期", (String) spht.get("PLANENDDATE"));
					}
					userid_ = (String) spht.get("USERID");
					projectid_ = (String) spht.get("PROJECTID");
				}

				sqls.addAll(new SystemMsgManager().addSystemMsg(dbm, userid, "资源分配",
						53, Long.parseLong(userid_),
						Long.parseLong(projectid_), 0L, 0L, userid_, ht));
			}
			// The remark is written first on the open transaction, so the batch commits it with
			// the status update, or a refused remark leaves the request undecided.
			dbm.setAutoCommit(false);
			dbm.update("update pj_assignment set remark = ? where assignmentid = ?", remark, assignid);
			// Only SQLException is logged here. Other exceptions, such as the
			// NumberFormatException above, pass straight to the caller.
			dbm.executeBatch(sqls);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 得到空闲资源信息
	 */
	private TeamResAssignStatVO getResInfo(TeamMemberVO resmember, Date datestart, Date dateend,
			TeamMemberVO resusedinfo) throws Exception {
		// The assignment list comes from getResInfo(resmember): every assignment of the user, in
		// any status or project.
		TeamResAssignStatVO resinfo = getResInfo(resmember);

		int fdays = 0;

		// 1.期间天数
		fdays = DateUtil1.getDays(datestart, dateend);
		// Makes the count inclusive. A day difference of 9 becomes 10 days, and a negative
		// difference (end before start) gives 0 days.
		if (fdays >= 0) {
			fdays++;
		} else {
			fdays = 0;
		}
		int usedays = fdays;
		// The used-date entry only decides whether the day scan runs. The periods scanned come
		// from the user's assignment list, not from this entry.
		if (resusedinfo != null) {
			Date usedstartdate = null;
			Date useddateend = null;

			// 2.逐日检查是否已被分配占用
			Date requireforecaststartdate = datestart;
			// Each day in the range costs at most one day, however many assignments cover it.
			while (!requireforecaststartdate.after(dateend)) {
				for (int j = 0; j < resinfo.assignprjs.size(); j++) {
					TeamResAssignedProjectVO m_temp = (TeamResAssignedProjectVO) resinfo.assignprjs.get(j);
					usedstartdate = m_temp.planstartdate;
					useddateend = m_temp.planenddate;
					// A day is taken when it lies on or between an assignment's plan start and
					// plan end.
					if ((requireforecaststartdate.before(useddateend) || requireforecaststartdate
							.equals(useddateend))
							&& (requireforecaststartdate.after(usedstartdate) || requireforecaststartdate
									.equals(usedstartdate))) {
						// 当天已被占用，可用天数减一
						usedays--;
						break;
					}
				}
				requireforecaststartdate = DateUtil2.getNextDay(requireforecaststartdate);
			}
		}

		// 3.设置资源的空闲度
		if (usedays == 0) {
			// Free-day bands: 0 free days gives 0; more than half of the period free gives 1;
			// otherwise 2. For example, with 10 days, 6 free gives 1 (6 > 5) and 5 free gives 2.
			// With 7 days, 4 free gives 1 (4 > 3).
			resinfo.useable = 0;
		} else if (usedays > (fdays / 2)) {
			resinfo.useable = 1;
		} else {
			resinfo.useable = 2;
		}

		return resinfo;
	}

	/**
	 * 查找匹配的人员信息
	 */
	public ArrayList getMatchedResList(int teamid, Date datestart, Date dateend, boolean isusable, long requirementid)
			throws Exception {
		ArrayList matchresinfo = new ArrayList();

		// Members overlapping the range are listed once each, and the used-date map is loaded once
		// for the whole loop.
		ArrayList resmember = getResMemberList(teamid, datestart, dateend);
		HashMap resuseddate = getResUsedDate();

		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO findmemebr = (TeamMemberVO) resmemberit.next();

			Object result = resuseddate.get(new Integer(findmemebr.getUserid()));
			TeamMemberVO resuseddatevo = null;
			if (result == null) {
				resuseddatevo = null;
			} else {
				resuseddatevo = (TeamMemberVO) result;
			}

			TeamResAssignStatVO assignstatvo = getResInfo(findmemebr, datestart, dateend, resuseddatevo);
			// 显示可用的、匹配的
			if (!isusable || assignstatvo.useable != 0) {
				// The characteristic match is computed only for members that are kept.
				assignstatvo.characmatch = ismatchedcharac(findmemebr.getUserid(), requirementid);
				matchresinfo.add(assignstatvo);
			}
		}

		return matchresinfo;
	}

	/**
	 * 得到资源匹配的类型
	 */
	private int ismatchedcharac(int userId, long requirementId) throws Exception {
		// Result values: 1 when nothing is required or every requirement is met, 2 when some are
		// met, 0 when none are met.
		int matchStaus = 1;
		int blanknum = 0;
		int filledInNum = 0;

		StringBuffer sql1 = new StringBuffer();
		sql1.append("select count(characid) from pj_requirecharac");
		sql1.append(" where requirementid = " + requirementId);

		log.debug(sql1);

		ResultSet rs1 = null;
		try {
			rs1 = dbm.read(sql1.toString());
			if (rs1.next()) {
				blanknum = rs1.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs1.close();

		StringBuffer sql2 = new StringBuffer();
		sql2.append("select count(A.characid) from org_userinfocharac  A, pj_requirecharac  B");
		sql2.append(" where A.userid = " + userId);
		sql2.append(" and A.characid = B.characid");
		// A user value meets a requirement when its id, compared as a number, is at least the
		// required id. to_number fails the query if either id is not numeric.
		sql2.append(" and to_number(A.characvalueid) >= to_number(B.characvalueid)");
		sql2.append(" and B.requirementid = " + requirementId);

		log.debug(sql2);

		ResultSet rs2 = null;
		try {
			rs2 = dbm.read(sql2.toString());
			if (rs2.next()) {
				filledInNum = rs2.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs2.close();

		// For example, 3 required and 2 met gives 2; 3 required and 0 met gives 0; 0 required
		// gives 1 whatever the user has.
		if (blanknum > 0) {
			if (filledInNum == 0) {
				matchStaus = 0;
			} else if (filledInNum < blanknum) {
				matchStaus = 2;
			}
		}

		return matchStaus;
	}

	/**
	 * 查找能力匹配的人员
	 */
	public ArrayList getCharacMatchedResList(int teamid, Date datestart, Date dateend, long requirementid)
			throws Exception {
		// Keeps members with a full or partial match (characmatch above 0), whatever their
		// availability.
		ArrayList matchresinfo = new ArrayList();

		ArrayList resmember = getResMemberList(teamid, datestart, dateend);
		HashMap resuseddate = getResUsedDate();

		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO findmemebr = (TeamMemberVO) resmemberit.next();

			Object result = resuseddate.get(new Integer(findmemebr.getUserid()));
			TeamMemberVO resuseddatevo;
			if (result == null) {
				resuseddatevo = null;
			} else {
				resuseddatevo = (TeamMemberVO) result;
			}

			TeamResAssignStatVO assignstatvo = getResInfo(findmemebr, datestart, dateend, resuseddatevo);
			assignstatvo.characmatch = ismatchedcharac(findmemebr.getUserid(), requirementid);
			if (assignstatvo.characmatch > 0) {
				matchresinfo.add(assignstatvo);
			}
		}

		return matchresinfo;
	}

	/**
	 * 明确人员信息
	 */
	public TeamResAssignStatVO getNamedRes(int teamid, Date datestart, Date dateend, int userid) throws Exception {
		// If the user is not in the team, getResMember returns an empty VO, and the lookups below
		// run for its default user id.
		TeamResAssignStatVO namedresinfo = null;

		// 1.资源信息的获得
		TeamMemberVO member = getResMember(teamid, userid);

		// 2.得到该资源使用日期
		HashMap resuseddate = getResUsedDate();
		// The map only tells getResInfo whether to run the day scan.
		Object result = resuseddate.get(new Integer(member.getUserid()));
		TeamMemberVO resuseddatevo;
		if (result == null) {
			resuseddatevo = null;
		} else {
			resuseddatevo = (TeamMemberVO) result;
		}

		// 3.资源信息
		namedresinfo = getResInfo(member, datestart, dateend, resuseddatevo);

		return namedresinfo;
	}

	/**
	 * 资源分配
	 */
	public boolean assignRes(int userid, long projectid, long requirementid, int teamid, int respersonid,
			Date planstartdate, Date planenddate, double proportion) throws Exception {
		// 1.计算需求的匹配状态
		int delete_n = 0;
		int isMatched = 0;
		ProjectResourceDAO pr = new ProjectResourceDAO(dbm);
		ProjectResRequestVO resreqvo = pr.getVirtualResReqInfo(requirementid);

		// nameadded is the number of named assignments already made against the requirement.
		int nameadded = pr.getVirtualResAssignNum(requirementid);
		// This insert will be the next one. For example, with count 3 and 2 already added, 2 ≥ 2
		// gives 2; with 1 added, the status is 1.
		if (nameadded >= (resreqvo.count - 1)) {
			isMatched = 2;
		} else {
			isMatched = 1;
		}

		List sqls = new ArrayList();

		// 2.资源分配
		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		UIDGenerator k;
		k = new UIDGenerator();
		StringBuffer sql = new StringBuffer();
		sql.append(
				"insert into pj_assignment(assignmentid, projectid, planstartdate, planenddate, assignmentpercent, remark, modifydate, modifyperson, submitstatus, approvalstatus, userid, forecaststartdate, forecastenddate, ismatch, requirementid, teamid)");
		sql.append(" values(" + k.getNewID(dbm, "pj_assignmentid"));
		sql.append(" ," + projectid);
		sql.append(" ," + DateUtil.convertDate(DateUtil2.toString(planstartdate, true)) + "");
		sql.append(" ," + DateUtil.convertDate(DateUtil2.toString(planenddate, true)) + "");
		// The share is written as a quoted literal, so the database converts the text to a number.
		sql.append(" ,'" + proportion + "'");
		// The new assignment takes its remark and its forecast dates from the requirement, not
		// from the arguments.
		sql.append(", '" + escapeSql(resreqvo.remark) + "'");
		sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
		sql.append(" ," + userid);
		sql.append(" ,0");
		// New rows start unsubmitted (submitstatus 0) with approvalstatus 4. pubResAssign later
		// moves them out of status 4.
		sql.append(" ,4");
		sql.append(" ," + respersonid);
		sql.append(" ," + DateUtil.convertDate(DateUtil2.toString(resreqvo.forecaststartdate, true)) + "");
		sql.append(" ," + DateUtil.convertDate(DateUtil2.toString(resreqvo.forecastenddate, true)) + "");
		sql.append(" ," + delete_n);
		// The requirement id is taken from the loaded requirement, not from the requirementid
		// parameter.
		sql.append(" ," + resreqvo.reqid);
		sql.append(" ," + teamid);
		sql.append(")");

		log.debug(sql);

		sqls.add(sql.toString());

		// 3.更新匹配状态
		StringBuffer updatesql = new StringBuffer();
		updatesql.append("update pj_requirement set");
		updatesql.append(" matchstatus = " + isMatched);
		updatesql.append(" where requirementid = " + resreqvo.reqid);

		log.debug(updatesql);

		sqls.add(updatesql.toString());

		try {
			// The assignment insert and the requirement status update are sent in one batch.
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	public boolean uptResAssign(int userid, long assignid, Date datestart, Date dateend, double proportion,
			String remark) throws Exception {
		int stat = getResAssignStat(assignid);
		// Statuses 7 and 8 refuse edits and return false without writing.
		if ((stat == 7) || (stat == 8)) {
			return false;
		}

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		StringBuffer sql = new StringBuffer();
		sql.append("update pj_assignment set");
		// For statuses 2, 3 and 4 the plan dates and share are changed directly.
		if ((stat == 4) || (stat == 3) || (stat == 2)) {
			sql.append("  planstartdate = " + DateUtil.convertDate(DateUtil2.toString(datestart, true)) + "");
			sql.append(" , planenddate = " + DateUtil.convertDate(DateUtil2.toString(dateend, true)) + "");
			sql.append(" , assignmentpercent = " + proportion);
		} else if ((stat == 1) || (stat == 5) || (stat == 6)) {
			sql.append("  modifystartdate = " + DateUtil.convertDate(DateUtil2.toString(datestart, true)) + "");
			sql.append(" , modifyenddate = " + DateUtil.convertDate(DateUtil2.toString(dateend, true)) + "");
			sql.append(" , modifypercent = " + proportion);
		}
		sql.append(" , remark = '" + escapeSql(remark) + "'");
		sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
		sql.append(" , modifyperson = " + userid);
		// The status also moves: 1 or 6 becomes 5, and 3 becomes 2. Statuses 2, 4 and 5 keep their
		// value.
		switch (stat) {
			case 1 :
			case 6 :
				sql.append(" , approvalstatus = 5");
				break;
			case 3 :
				sql.append(" , approvalstatus = 2");
				break;
		}
		sql.append(" where assignmentid = " + assignid);
		// The status guard makes the update change nothing if the status moved after it was read.
		// The method still returns true, because the update count is not examined.
		sql.append(" and approvalstatus = " + stat);

		log.debug(sql);

		try {
			dbm.update(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	public boolean canceluptResAssign(int userid, long assignid, String remark) throws Exception {
		int stat = getResAssignStat(assignid);
		// Only statuses 5 and 6 can be cancelled. Cancelling clears the proposed values and
		// returns the row to status 1.
		if ((stat != 5) && (stat != 6)) {
			return false;
		}

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		StringBuffer sql = new StringBuffer();
		sql.append("update pj_assignment set");
		sql.append(" modifystartdate = null");
		sql.append(" , modifyenddate = null");
		sql.append(" , modifypercent = null");
		sql.append(" , remark = '" + escapeSql(remark) + "'");
		sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
		sql.append(" , modifyperson = " + userid);
		sql.append(" , approvalstatus = 1");
		sql.append(" where assignmentid = " + assignid);
		sql.append(" and approvalstatus = " + stat);

		log.debug(sql);

		try {
			dbm.update(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	public boolean pubResAssign(int userid, long assignid) throws Exception {
		int stat = getResAssignStat(assignid);
		// Publishing requires status 4. It sets approvalstatus to 2 and marks the row as
		// submitted.
		if (stat != 4) {
			return false;
		}

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		StringBuffer sql = new StringBuffer();
		sql.append("update pj_assignment set");
		sql.append(" approvalstatus = 2");
		sql.append(" , submitstatus = 1");
		sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
		sql.append(" , modifyperson = " + userid);
		sql.append(" where assignmentid = " + assignid);
		sql.append(" and approvalstatus = 4");

		log.debug(sql);

		try {
			dbm.update(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 回收资源
	 */
	public boolean delResAssign(int userid, long assignid, String remark) throws Exception {
		// 0.检查该资源分配的状态
		int stat = getResAssignStat(assignid);
		// Only statuses 1 to 4 can be reclaimed.
		if ((stat != 1) && (stat != 2) && (stat != 3) && (stat != 4)) {
			return false;
		}

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		// 1.同一个的申请数量
		StringBuffer sql = new StringBuffer();
		// Counts every assignment under the same requirement as this one, including this one,
		// together with that requirement's headcount.
		sql.append(
				"select count(A.userid), B.headcount, B.requirementid from pj_assignment  A, pj_requirement  B");
		sql.append(" where A.requirementid = ");
		sql.append("(");
		sql.append("select requirementid from pj_assignment where assignmentid = " + assignid);
		sql.append(")");
		sql.append(" and B.requirementid = A.requirementid");
		// If there is no requirement row, all three values stay 0.
		sql.append(" group by B.headcount, B.requirementid");

		log.debug(sql);

		ResultSet rs = null;
		int nowcount = 0;
		int headcount = 0;
		long reqid = 0;

		try {
			rs = dbm.read(sql.toString());
			if (rs.next()) {
				nowcount = rs.getInt(1);
				headcount = rs.getInt(2);
				reqid = rs.getLong(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		int requirestatus = 0;
		// The match status after removing one row. With headcount 3: a count of 4 gives 2 (3
		// remain); a count of 3 gives 1; a count of 1 gives 0.
		if (nowcount >= (headcount + 1)) {
			requirestatus = 2;
		} else if (nowcount > 1) {
			requirestatus = 1;
		} else {
			requirestatus = 0;
		}

		// 2.申请操作
		List sqls = new ArrayList();

		StringBuffer updatesql = new StringBuffer();
		// Status 1 is not deleted. It moves to status 7, and the requirement is left as it is.
		if (stat == 1) {
			updatesql.append("update pj_assignment set");
			updatesql.append(" approvalstatus = 7");
			updatesql.append(" , remark = '" + escapeSql(remark) + "'");
			updatesql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
			updatesql.append(" , modifyperson = " + userid);
			updatesql.append(" where assignmentid = " + assignid);
			updatesql.append(" and approvalstatus = " + stat);

			log.debug(updatesql);
		} else {
			// The delete comes first in the batch, because the requirement update below checks
			// whether the row is gone.
			updatesql.append("delete from pj_assignment a");
			updatesql.append(" where a.assignmentid = " + assignid);
			updatesql.append(" and a.approvalstatus = " + stat);
			// The row survives when the user has task assignments in the same project; the
			// matchstatus update then leaves the requirement as it is.
			updatesql.append(" and not exists(");
			updatesql.append(
					"select b.taskid from tk_assignment b where b.projectid=a.projectid and b.userid=a.userid");
			updatesql.append(")");

			log.debug(updatesql);

			sqls.add(updatesql.toString());

			updatesql = new StringBuffer();
			updatesql.append("update pj_requirement set");
			updatesql.append(" matchstatus = " + requirestatus);
			updatesql.append(" where requirementid = " + reqid);
			// The update applies only if the assignment row no longer exists, so it follows the
			// delete's result.
			updatesql.append(" and not exists(select assignmentid from pj_assignment where assignmentid = " + assignid + ")");

			log.debug(updatesql);

			sqls.add(updatesql.toString());
		}

		try {
			// Status 1 needs one update. The other statuses send the delete and the requirement
			// update together.
			if (stat == 1) {
				dbm.update(updatesql.toString());
			} else {
				dbm.executeBatch(sqls);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * Statuses 7 and 8 return to 1. The remark is replaced with the new one.
	 */
	public boolean canceldelResAssign(int userid, long assignid, String remark) throws Exception {
		int stat = getResAssignStat(assignid);
		if ((stat != 7) && (stat != 8)) {
			return false;
		}

		Date now = null;
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();

		StringBuffer sql = new StringBuffer();
		sql.append("update pj_assignment set");
		sql.append("  remark = '" + escapeSql(remark) + "'");
		sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
		sql.append(" , modifyperson = " + userid);
		sql.append(" , approvalstatus = 1");
		sql.append(" where assignmentid = " + assignid);
		sql.append(" and approvalstatus = " + stat);

		log.debug(sql);

		try {
			dbm.update(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return true;
	}

	/**
	 * 设置资源的空闲日程
	 */
	private void setResFreeDay(FreeResourceVO resinfo, int userid) throws SQLException {
		// There is no date filter. Every counted assignment of the user (submitted, and
		// approvalstatus not 2) is passed on, and the VO's own period decides what applies.
		StringBuffer sql = new StringBuffer();
		sql.append(" select actualstartdate, actualenddate, planstartdate, planenddate from pj_assignment ");
		sql.append(" where userid = " + userid);
		sql.append(" and submitstatus <> 0");
		sql.append(" and approvalstatus <> 2");

		log.debug(sql);

		ResultSet rs = null;
		java.sql.Date actualStartdate;
		java.sql.Date actualEnddate;
		java.sql.Date planStartdate;
		java.sql.Date planEnddate = null;
		java.sql.Date startdate = null;
		java.sql.Date enddate = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				actualStartdate = rs.getDate(1);
				actualEnddate = rs.getDate(2);
				planStartdate = rs.getDate(3);
				planEnddate = rs.getDate(4);
				// The start and end are each chosen on their own: the actual date when set,
				// otherwise the plan date.
				if (actualStartdate != null) {
					startdate = actualStartdate;
				} else {
					startdate = planStartdate;
				}
				if (actualEnddate != null) {
					enddate = actualEnddate;
				} else {
					enddate = planEnddate;
				}
				resinfo.addFreePeriod(startdate, enddate);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return;
	}

	/**
	 * 设置资源的占用日程
	 */
	private void setResUsedDay(UsedResourceVO resobj, int userid, Date defualtenddate) throws SQLException {
		// The same counted assignments as setResFreeDay, with the share added.
		StringBuffer sql = new StringBuffer();
		sql.append(
				" select actualstartdate, actualenddate, planstartdate, planenddate, assignmentpercent from pj_assignment ");
		sql.append(" where userid = " + userid);
		sql.append(" and submitstatus <> 0");
		sql.append(" and approvalstatus <> 2");

		log.debug(sql);

		ResultSet rs = null;
		java.sql.Date actualStartdate = null;
		java.sql.Date actualEnddate = null;
		java.sql.Date planStartdate = null;
		java.sql.Date planEnddate = null;
		Date startdate = null;
		Date enddate = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				actualStartdate = rs.getDate(1);
				actualEnddate = rs.getDate(2);
				planStartdate = rs.getDate(3);
				planEnddate = rs.getDate(4);
				if (actualStartdate != null) {
					startdate = actualStartdate;
				} else {
					startdate = planStartdate;
				}
				if (actualEnddate != null) {
					enddate = actualEnddate;
				} else {
					enddate = planEnddate;
				}
				// An assignment that has started but has no actual end is treated as running until
				// defualtenddate. Callers pass the end of the range.
				if ((actualStartdate != null) && (actualEnddate == null)) {
					enddate = defualtenddate;
				}
				// The share is stored as a percentage. For example, 50 becomes 0.5.
				resobj.addUsedPeriod(startdate, enddate, rs.getDouble(5) / 100);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return;
	}

	/**
	 * 查找空闲资源信息
	 */
	public ArrayList getFreeResByName(int teamid, Date datestart, Date dateend, boolean haswhole) throws Exception {
		ArrayList resobjs = new ArrayList();

		ArrayList resmember = getResMemberList(teamid, datestart, dateend);
		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO findmemebr = (TeamMemberVO) resmemberit.next();

			FreeResourceVO resobj = new FreeResourceVO();
			resobj.setName(findmemebr.getName());
			resobj.setDescription(findmemebr.getDescription());
			resobj.setDatePeriod(datestart, dateend);
			setResFreeDay(resobj, findmemebr.getUserid());
			// haswhole lists every member. Otherwise only members with at least one free day are
			// kept.
			if (haswhole || (resobj.getTotalFreeDay() > 0)) {
				resobjs.add(resobj);
			}
		}

		return resobjs;
	}

	/**
	 * 查询资源在指定期间的使用信息
	 */
	private ArrayList getUsedResByName(int teamid, Date datestart, Date dateend, boolean haswhole) throws Exception {
		ArrayList resobjs = new ArrayList();

		ArrayList resmember = getResMemberList(teamid, datestart, dateend);
		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO findmemebr = (TeamMemberVO) resmemberit.next();
			UsedResourceVO resobj = new UsedResourceVO();
			resobj.setName(findmemebr.getName());
			resobj.setDescription(findmemebr.getDescription());
			resobj.setDatePeriod(datestart, dateend);
			// Every member is added whatever haswhole is.
			setResUsedDay(resobj, findmemebr.getUserid(), dateend);
			resobjs.add(resobj);
		}

		return resobjs;
	}

	/**
	 * Builds a stat for a member whose assignments are past their forecast end but still running.
	 */
	private TeamResAssignStatVO getNotReleasedResInfo(TeamMemberVO resmember) throws Exception {
		TeamResAssignStatVO resinfo = new TeamResAssignStatVO();
		// Such members are always shown as unavailable (useable 0).
		resinfo.useable = 0;
		resinfo.id = resmember.getUserid();
		resinfo.name = resmember.getName();
		resinfo.isselfmanage = resmember.isselfmanage;
		resinfo.characmatch = 1;

		Date now = Calendar.getInstance().getTime();
		String nownowstart = DateUtil2.toString(now, true);

		ResultSet rs = null;
		ArrayList tempresassignlist = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select A.assignmentid, A.approvalstatus, A.planstartdate, A.planenddate, A.assignmentpercent, B.projectid, B.projectname from pj_assignment  A, pj_baseinfo  B");
		sql.append(" where A.userid = " + resinfo.id);
		// 判断在这天里是否不可用
		sql.append(" and A.forecastenddate <= " + DateUtil.convertDate(nownowstart) + "");
		// The assignment must have actually started by now, and must have no actual end or an
		// actual end after now.
		sql.append(" and A.actualstartdate <= " + DateUtil.convertDate(nownowstart) + "");
		sql.append(
				" and (A.actualenddate is NULL or A.actualenddate = '' or A.actualenddate > "
						+ DateUtil.convertDate(nownowstart) + ")");
		sql.append(" and B.projectid = A.projectid");

		log.debug(sql);

		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TeamResAssignedProjectVO assignprj = new TeamResAssignedProjectVO();
				assignprj.assignmentid = rs.getLong(1);
				assignprj.status = rs.getInt(2);
				assignprj.planstartdate = rs.getDate(3);
				assignprj.planenddate = rs.getDate(4);
				assignprj.assignpercent = rs.getDouble(5);
				assignprj.projectid = rs.getLong(6);
				assignprj.projectname = rs.getString(7);

				tempresassignlist.add(assignprj);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		resinfo.assignprjs = tempresassignlist;

		return resinfo;
	}

	/**
	 * 获取尚未释放的人员列表
	 */
	public ArrayList getNotReleasedResList(int teamid) throws Exception {
		ArrayList resinfos = new ArrayList();

		ArrayList resmember = getResMemberList(teamid, true);
		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO findmemebr = (TeamMemberVO) resmemberit.next();

			TeamResAssignStatVO assignstatvo = getNotReleasedResInfo(findmemebr);
			// Only members with at least one such assignment are returned.
			if (assignstatvo.assignprjs.size() > 0) {
				resinfos.add(assignstatvo);
			}
		}

		return resinfos;
	}

	/**
	 * Gives each member's used days as a percentage of the range.
	 */
	public ResUseRateList getResUseRateList(int teamid, Date datestart, Date dateend, int sorttype) throws Exception {
		ResUseRateList resobjs = new ResUseRateList();
		resobjs.setSorttype(sorttype);

		int usedays = 0;

		// 有效日数
		usedays = DateUtil1.getDays(datestart, dateend);
		// Inclusive day count, as in getResInfo. A range that ends before it starts gives 0.
		if (usedays >= 0) {
			usedays++;
		} else {
			usedays = 0;
		}

		// Running assignments without an actual end are counted up to dateend, through
		// setResUsedDay.
		ArrayList resobjects = getUsedResByName(teamid, datestart, dateend, true);

		Iterator resobjectit = resobjects.iterator();
		while (resobjectit.hasNext()) {
			UsedResourceVO resobject = (UsedResourceVO) resobjectit.next();
			// For example, 5 used days in a 20-day range gives 25.0. Because of the multiplication
			// by 100.0, a zero day count gives Infinity or NaN rather than an exception.
			resobjs.addUser(resobject.getName(), resobject.getDescription(), (resobject.getTotalUsedDay() * 100.0)
					/ usedays);
		}

		return resobjs;
	}

	/**
	 * 个人连续的空闲信息
	 */
	private Date getLastReleasedDate(int userid) throws Exception {
		// Returns the date from which the user is continuously free, or null when the user has
		// never started an assignment.
		Date lastcontinuename = null;

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select actualstartdate,actualenddate from pj_assignment where userid = " + userid + " and actualstartdate is not null");

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				// Any started assignment without an actual end means the user is busy now. The
				// answer becomes tomorrow (today as DateUtil gives it, plus one day), and the scan
				// stops.
				if (rs.getDate(2) == null) //已经执行了此任务，并且没有释放
				{ //最后空闲时间取明天
					lastcontinuename = new DateUtil().addDays(DateUtil.convertStringToDate(DateUtil
							.getTimeNow(new Date())), 1);
					break;
				}
				// Otherwise the latest actual end wins. For example, ends on day 5 and day 9 give
				// day 9.
				if (lastcontinuename != null) {
					if (lastcontinuename.before(rs.getDate(2))) {
						lastcontinuename = rs.getDate(2);
					}
				} else {
					lastcontinuename = rs.getDate(2);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return lastcontinuename;
	}

	public ResContFreeList getResContFreeList(int teamid, int sorttype) throws Exception {
		ResContFreeList resobjs = new ResContFreeList();
		resobjs.setSorttype(sorttype);

		ArrayList resmember = getResMemberList(teamid, true);
		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO member = (TeamMemberVO) resmemberit.next();

			Date lastcontinuename = getLastReleasedDate(member.getUserid());
			// A member who never started an assignment is treated as free from the start of the
			// membership.
			if (lastcontinuename == null) {
				lastcontinuename = DateUtil.convertStringToDate(member.getUserstart());
			}
			resobjs.addUser(member.getName(), member.getDescription(), lastcontinuename);
		}

		return resobjs;
	}

	/**
	 * Builds a member's stat from all of their assignments, in any project and any status, with no
	 * date filter. useable is left for the caller to set.
	 */
	private TeamResAssignStatVO getResInfo(TeamMemberVO resmember) throws Exception {
		TeamResAssignStatVO resinfo = new TeamResAssignStatVO();
		resinfo.id = resmember.getUserid();
		resinfo.name = resmember.getName();
		resinfo.isselfmanage = resmember.isselfmanage;
		resinfo.characmatch = 1;
		resinfo.resourceTypeName = resmember.getResourceTypeName();
		ResultSet rs = null;
		ArrayList tempresassignlist = new ArrayList();

		StringBuffer sql = new StringBuffer();
		// The actual start and end columns are selected but not read into the VO.
		sql.append(
				"select A.assignmentid, A.approvalstatus, A.planstartdate, A.planenddate, A.assignmentpercent, B.projectid, B.projectname, A.actualstartdate, A.actualenddate from pj_assignment  A, pj_baseinfo  B");
		sql.append(" where A.userid = " + resinfo.id);
		sql.append(" and B.projectid = A.projectid");

		log.debug(sql);

		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TeamResAssignedProjectVO assignprj = new TeamResAssignedProjectVO();
				assignprj.assignmentid = rs.getLong(1);
				assignprj.status = rs.getInt(2);
				assignprj.planstartdate = rs.getDate(3);
				assignprj.planenddate = rs.getDate(4);
				assignprj.assignpercent = rs.getDouble(5);
				assignprj.projectid = rs.getLong(6);
				assignprj.projectname = rs.getString(7);

				tempresassignlist.add(assignprj);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		resinfo.assignprjs = tempresassignlist;

		return resinfo;
	}

	public ArrayList getResStatList(int teamid, boolean isshowall) throws Exception {
		ArrayList resinfos = new ArrayList();

		ArrayList resmember = getResMemberList(teamid, true);
		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO member = (TeamMemberVO) resmemberit.next();
			TeamResAssignStatVO assignstatvo = getResInfo(member);
			if (assignstatvo.assignprjs.size() > 0) {
				assignstatvo.useable = 0;
			} else {
				assignstatvo.useable = 1;
			}
			// useable is 0 when the member has any assignment, otherwise 1. isshowall false drops
			// members without assignments.
			if (isshowall || (assignstatvo.assignprjs.size() > 0)) {
				resinfos.add(assignstatvo);
			}
		}

		return resinfos;
	}

	/**
	 * Each filter applies only when set: a non-empty string or a positive id. Name and description
	 * must match exactly, not by pattern.
	 */
	private ArrayList getUserList(String username, int userid, String description, int resourcetypeid, int teamid,
			int departmentid, int roleid, ArrayList resusers) throws Exception {
		ArrayList result = new ArrayList();

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select A.userid, A.username, A.description, A.isselfmanage from org_userinfo  A, res_teammember  B, org_userroleinfo  C");
		sql.append(" where A.delflag = 0");
		if ((username != null) && (username.length() > 0)) {
			sql.append(" and A.username = '" + escapeSql(username) + "'");
		}
		if (userid > 0) {
			sql.append(" and A.userid = " + userid);
		}
		if ((description != null) && (description.length() > 0)) {
			sql.append(" and A.description = '" + escapeSql(description) + "'");
		}
		if (resourcetypeid > 0) { //资源类型
			sql.append(" and A.resourcetypeid = " + resourcetypeid);
		}
		if (departmentid > 0) { //所属部门
			sql.append(" and A.AttachDepartmentID = " + departmentid);
		}
		// The team and role joins are added only with their filters.
		if (teamid > 0) {
			sql.append(" and B.userid = A.userid");
			sql.append(" and B.teamid = " + teamid);
		}
		if (roleid > 0) {
			sql.append(" and C.userid = A.userid");
			sql.append(" and C.roleid = " + roleid);
		}

		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TeamMemberVO member = new TeamMemberVO();
				member.setUserid(rs.getInt(1));
				member.setName(rs.getString(2));
				member.setDescription((rs.getString(3) == null) ? "" : rs.getString(3));
				if (rs.getInt(4) == 1) {
					member.isselfmanage = true;
				} else {
					member.isselfmanage = false;
				}
				result.add(member);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return result;
	}

	/**
	 * Uses the same useable rule as getResStatList, but every user found is returned.
	 */
	public ArrayList searchRes(String username, int userid, String description, int resourcetypeid, int teamid,
			int departmentid, int roleid, ArrayList resusers) throws Exception {
		ArrayList resinfos = new ArrayList();

		ArrayList resmember = getUserList(username, userid, description, resourcetypeid, teamid, departmentid, roleid, resusers);
		Iterator resmemberit = resmember.iterator();
		while (resmemberit.hasNext()) {
			TeamMemberVO member = (TeamMemberVO) resmemberit.next();
			TeamResAssignStatVO assignstatvo = getResInfo(member);
			if (assignstatvo.assignprjs.size() > 0) {
				assignstatvo.useable = 0;
			} else {
				assignstatvo.useable = 1;
			}
			resinfos.add(assignstatvo);
		}
		return resinfos;
	}

	/**
	 * Returns whatever executeQueryString gives for an unknown id. No check is made here.
	 */
	public String getTeamName(int resTeamId) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer();

		sql.append("select teamname from res_team where teamid=" + resTeamId);
		String teamname = dbm.executeQueryString(sql.toString());

		return teamname;
	}

	/**
	 * queryType 0 and 1 return the plain team lists, and 6 and 7 run the filtered, paged search.
	 * Any other type returns an empty list.
	 */
	public ArrayList getSearchResTeamList(int queryType, int userid, int pagenum, int pagerows, HashMap hm,
			String order) throws SQLException, Exception {
		ArrayList resteams = new ArrayList();
		ArrayList fList = new ArrayList();
		String sWhereSql = "";
		if (queryType == 0) // 查所有人力资源组
		{
			resteams = getAllResTeamList(userid);
		} else if (queryType == 1) //查我的人力资源　
		{
			resteams = getMyResTeamList(userid);
		} else if (queryType == 7
				|| queryType == 6) { //查权限范围内的所有人力资源　
			// Starting from "-1" keeps the IN list valid when the user can see no teams. For
			// example, ids 4 and 9 give "-1,4,9".
			String str = "-1";
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbm);
			ArrayList col = ac
					.getAllCol(dbm, userid, "resteam", false);
			Iterator iterator = col.iterator();
			while (iterator.hasNext()) {
				Integer teamid = (Integer) iterator.next();
				if (str.equals("")) {
					str = String.valueOf(teamid.intValue());
				} else {
					str += ("," + String.valueOf(teamid.intValue()));
				}
			}
			sWhereSql += " and TEAMID in (" + str + ")";
			//名称
			String val = hm.get("teamName") == null ? "" : hm.get("teamName")
					.toString();
			// The name and department filters are always added. With an empty value the pattern
			// '%%' still drops rows where that column is null.
			sWhereSql += " and teamname like '%" + escapeSql(val) + "%'";
			//部门
			val = hm.get("departmentName") == null ? "" : hm.get(
					"departmentName").toString();
			sWhereSql += " and departmentName like '%" + escapeSql(val) + "%'";
			//描述
			val = hm.get("description") == null ? "" : hm.get("description")
					.toString();
			if (!val.equals(""))
				sWhereSql += " and description like '%" + escapeSql(val) + "%'";

			//录入人
			val = hm.get("identifyPersonName") == null ? "" : hm.get(
					"identifyPersonName").toString();
			if (!val.equals(""))
				sWhereSql += " and identifyPersonName like '%" + escapeSql(val) + "%'";

			//修改人
			val = hm.get("modifyPersonName") == null ? "" : hm.get(
					"modifyPersonName").toString();
			if (!val.equals(""))
				sWhereSql += " and modifyPersonName like '%" + escapeSql(val) + "%'";

			//来源
			int fromflag = Integer.parseInt(hm.get("fromflag") == null ? "0"
					: hm.get("fromflag").toString());
			// fromflag 1 or 2 filters on ISINSIDE. Any other value adds no condition, and text
			// that is not a number makes parseInt throw.
			if (fromflag == 1)
				sWhereSql += " and ISINSIDE =1 ";
			else if (fromflag == 2)
				sWhereSql += " and ISINSIDE =2 ";

			//录入日期
			String identifyFlag = hm.get("identifyDate") == null ? "" : hm
					.get("identifyDate").toString();
			String identifyDate = hm.get("date3") == null ? "" : hm
					.get("date3").toString();
			String identifyDate1 = hm.get("date4") == null ? "" : hm
					.get("date4").toString();
			// The flags 1 to 4 compare the creation date at day precision: on or before, on or
			// after, equal to, or between date3 and date4.
			if (identifyFlag.equals("1")) //小于等于当天
			{
				sWhereSql += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(identifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (identifyFlag.equals("2")) //大于等于当天
			{
				sWhereSql += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(identifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (identifyFlag.equals("3")) //等于当天
			{
				sWhereSql += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
						+ DateUtil.convertDate(identifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (identifyFlag.equals("4")) //介于两天之间
			{
				sWhereSql += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(identifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				sWhereSql += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(identifyDate1)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}

			//最近修改日期
			String modifyFlag = hm.get("modifyDate") == null ? "" : hm.get(
					"modifyDate").toString();
			String modifyDate = hm.get("date5") == null ? "" : hm.get("date5")
					.toString();
			String modifyDate1 = hm.get("date6") == null ? "" : hm.get("date6")
					.toString();
			// The same four comparisons apply to the modify date, using date5 and date6.
			if (modifyFlag.equals("1")) //小于等于当天
			{
				sWhereSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(modifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (modifyFlag.equals("2")) //大于等于当天
			{
				sWhereSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(modifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (modifyFlag.equals("3")) //等于当天
			{
				sWhereSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
						+ DateUtil.convertDate(modifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (modifyFlag.equals("4")) //介于两天之间
			{
				sWhereSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(modifyDate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				sWhereSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(modifyDate1)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}

			// 查特征
			ArrayList characList = (ArrayList) hm.get("characList");
			String comment = (String) hm.get("isCharac");
			// The characteristic filter needs both a non-empty isCharac marker and a non-empty
			// list.
			if (comment != null && characList != null
					&& !characList.isEmpty() && !comment.equals("")) {
				String sqlCharac = ObjectCharac.getSearchCharacSql("TEAMID",
						"res_team", "RES", characList);
				sWhereSql += sqlCharac.toString();

			}

			// 各时间段的空闲资源统计
			Calendar calendar = Calendar.getInstance();
			// These window strings feed the sqlString columns of the search query. The loop below
			// rebuilds its counts through getResTeamInfo.
			Date now = calendar.getTime();
			String strNow = DateUtil2.toString(now, false);
			String strThisWeekStart = DateUtil2.toString(DateUtil2
					.getFirstDayOfWeek(now), true);
			String strThisWeekEnd = DateUtil2.toString(DateUtil2
					.getLastDayOfWeek(now), false);
			String strNextWeekStart = DateUtil2.toString(DateUtil2
					.getFirstDayOfNextWeek(now), true);
			String strNextWeekEnd = DateUtil2.toString(DateUtil2
					.getLastDayOfNextWeek(now), false);
			String strNextMonthStart = DateUtil2.toString(DateUtil2
					.getFirstDayOfNextMonth(now), true);
			String strNextMonthEnd = DateUtil2.toString(DateUtil2
					.getLastDayOfNextMonth(now), false);
			String strNextThreeMonthStart = strNextMonthStart;
			String strNextThreeMonthEnd = DateUtil2.toString(DateUtil2
					.getLastDayOfNextThreeMonth(now), false);

			// The teammembers column counts active members the same way getResMembers does, linked
			// to each team row.
			StringBuffer t_sql = new StringBuffer();
			t_sql.append("select count(userid) from res_teammember");
			t_sql.append(" where teamid = res_team.teamid");
			t_sql.append(" and delflag = 0");
			t_sql.append(" and userid in (select userid from org_userinfo where delflag = 0)");
			t_sql
					.append(" and sysdate >= userstart and (userend is null or userend >= trunc(sysdate))");

			StringBuffer sql1 = new StringBuffer();
			// The outer select * over the inner query is what lets sWhereSql filter on derived
			// columns such as departmentName and identifyPersonName.
			sql1
					.append(
							"select * from (select res_team.*,(select username from org_userinfo where userid=res_team.crtuserid) identifyPersonName")
					.append(
							",(select username from org_userinfo where userid=res_team.MODIFYPERSON) modifyPersonName")
					.append(
							",(select departmentname from dpt_department where departmentid=res_team.departmentid) departmentName")
					.append(
							",(" + sqlString(strNow, strNow) + ") todays")
					.append(
							",("
									+ sqlString(strThisWeekStart,
											strThisWeekEnd) + ") thisweeks")
					.append(
							",("
									+ sqlString(strNextWeekStart,
											strNextWeekEnd) + ") nextweeks")
					.append(
							",("
									+ sqlString(strNextMonthStart,
											strNextMonthEnd) + ") nextmonths")
					.append(
							",("
									+ sqlString(strNextThreeMonthStart,
											strNextThreeMonthEnd)
									+ ") nextthreemonths").append(",(" + t_sql.toString() + ") teammembers")
							.append(" from res_team) where DELFLAG=0 ").append(sWhereSql).append(
									" order by " + checkOrderBy(String.valueOf(order)));

			StringBuffer sql = new StringBuffer();
			sql
					.append(
							"select count(*) from (select res_team.*,(select username from org_userinfo where userid=res_team.crtuserid) identifyPersonName")
					.append(
							",(select username from org_userinfo where userid=res_team.MODIFYPERSON) modifyPersonName")
					.append(
							",(select departmentname from dpt_department where departmentid=res_team.departmentid) departmentName")
					.append(
							",(" + sqlString(strNow, strNow) + ") todays")
					.append(
							",("
									+ sqlString(strThisWeekStart,
											strThisWeekEnd) + ") thisweeks")
					.append(
							",("
									+ sqlString(strNextWeekStart,
											strNextWeekEnd) + ") nextweeks")
					.append(
							",("
									+ sqlString(strNextMonthStart,
											strNextMonthEnd) + ") nextmonths")
					.append(
							",("
									+ sqlString(strNextThreeMonthStart,
											strNextThreeMonthEnd)
									+ ") nextthreemonths").append(",(" + t_sql.toString() + ") teammembers")
							.append(" from res_team) where DELFLAG=0 ").append(sWhereSql);
			this.rowTotal = 0;
			// The count query has the same filters as sql1 but no sorting.
			this.rowTotal = dbm.executeQueryInt(sql.toString());

			setPageTotal(this.rowTotal, pagerows);
			// A page past the end is clamped to the last page. getResReqQueue instead resets it to
			// page 1.
			pagenum = (pagenum > this.pageTotal) ? this.pageTotal : pagenum;

			// queryType 6 fetches all matching rows as one page. The page total above was still
			// computed from the caller's page size.
			if (queryType == 6) {
				pagerows = this.rowTotal;
			}
			try {
				List list = dbm.executeQueryVector4(sql1.toString(),
						pagenum, pagerows);
				for (Iterator it = list.iterator(); it.hasNext();) {
					ResourceTeamVO tp = new ResourceTeamVO();
					Hashtable htw = (Hashtable) it.next();
					// Column keys come back in upper case, so they are looked up in upper case.
					tp.setTeamid(CommonUtilFunction.parseInt(htw
							.get("TEAMID".toUpperCase()).toString()));
					tp.setTeamname(htw.get("teamname".toUpperCase()).toString());
					// A description that is missing or stored as the text "null" becomes an empty
					// string.
					if (htw.get("description".toUpperCase()) != null
							&& !htw.get("description".toUpperCase()).toString()
									.equals("null"))
						tp
								.setDescription(htw.get(
										"description".toUpperCase())
										.toString());
					else
						tp.setDescription("");
					// The VO is then filled through getResTeamInfo, which runs six count queries
					// per team.
					fList.add(getResTeamInfo(tp));
				}
				resteams = fList;
			} catch (Exception e) {
				// The failure is logged with the full query, then rethrown as a plain Exception
				// carrying only the message.
				log.info("Erroe occur while getChangeList:sql String is:"
						+ sql1.toString() + " and Exception info is:"
						+ e.toString());
				throw new Exception(e.getMessage());
			}
		}
		return resteams;
	}

	/*
	 * 得到某天到某天没有使用资源的总数
	 */
	public String sqlString(String strBeginDate, String strEndDate)
			throws Exception {

		// Builds a count subquery for use inside a query where res_team is in scope. It counts
		// active members with no counted assignment that covers the whole window.
		StringBuffer sql = new StringBuffer();
		sql.append("select count(userid) from res_teammember");
		sql.append(" where ");
		sql.append(" not exists(");
		sql
				.append(" select 1 from pj_assignment where userid = res_teammember.userid and ");
		sql.append(" submitstatus <> 0 and approvalstatus <> 2");
		// An assignment excludes a member only if it starts on or before the window start and ends
		// on or after the window end. For example, the window days 8–14 and the assignment days
		// 1–9 fail the end test (14 > 9), so that member is still counted.
		sql.append(" and " + DateUtil.convertDate(strBeginDate)
				+ " >= NVL(actualstartdate, planstartdate)");
		sql.append(" and " + DateUtil.convertDate(strEndDate)
				+ " <= NVL(actualenddate, planenddate))");
		// res_team.teamid refers to the outer query's row, which links each count to its team.
		sql.append(" and teamid = res_team.teamid and delflag = 0");
		sql.append(" and userid in (select userid from org_userinfo where delflag = 0)");
		sql
				.append(" and sysdate >= userstart and (userend is null or userend >= trunc(sysdate))");

		return sql.toString();
	}
}
