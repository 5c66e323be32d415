/*
 * Reads and writes equipment pools, equipment records, equipment types and models, attachments,
 * hourly rate periods and project usage requests. It does this by building SQL text and running it
 * through a DBManager. Most list methods first narrow the rows, then call setPageTotal and clamp
 * the page number before fetching one page, so getPageTotal and getRowTotal describe the most
 * recent paged call on this instance. Which pools a user may see comes from getEquipGroupList,
 * which combines the department hierarchy with getRoleRight into a comma list led by -1 that other
 * queries drop into an IN clause. Writes run as a single statement, as one executeBatch call, or,
 * in insertEquipment and importEquipmentInfo, inside an explicit commit and rollback.
 */
package com.galnevia.process.equipment.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.equipment.vo.EquipmentGroupVO;
import com.galnevia.process.equipment.vo.EquipmentModelVO;
import com.galnevia.process.equipment.vo.EquipmentTypeVO;
import com.galnevia.process.equipment.vo.EquipmentUseVO;
import com.galnevia.process.equipment.vo.EquipmentVO;
import com.galnevia.process.equipment.vo.RoleAccessVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 概述:设备管理数据访问对象类
 * <p>
 * 详细说明:对Oracle 的数据库进行处理。
 */
public class EquipmentDAO {

	/**
	 * Shared by all instances; most methods write the failing SQL text through it before
	 * rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			EquipmentDAO.class.getName());

	/**
	 * Connection wrapper for methods that take no DBManager argument. Methods that take a conn
	 * parameter run their statements on that argument instead, so a caller can group them with its
	 * own work.
	 */
	private DBManager dbm = null;

	/**
	 * Used only for convertDate inside the day-level date comparisons; every other date call goes
	 * through DateUtil's static methods.
	 */
	private DateUtil dateUtil = new DateUtil();

	/**
	 * Page count of the last paged list call. Each such call overwrites it, so read it right after
	 * the list method and before the next paged call on the same instance.
	 */
	private int pageTotal;

	/**
	 * Row count that goes with pageTotal; both are written in the same setPageTotal call.
	 */
	private int rowTotal;

	public EquipmentDAO() {
		// Creates a fresh DBManager for this DAO's own queries.
		dbm = new DBManager();
	}

	public EquipmentDAO(DBManager dbm) {
		// Reuses a caller's DBManager so this DAO's statements run through the same manager the
		// caller is already using.
		this.dbm = dbm;
	}

	public int getPageTotal() {
		// Valid only after a paged list method has run on this instance.
		return this.pageTotal;
	}

	public int getRowTotal() {
		return this.rowTotal;
	}

	/**
	 * Stores both totals together; the page count itself comes from
	 * CommonUtilFunction.getPageTotal. Callers that put every row on one page pass the row count
	 * as the size only when it is above zero, and fall back to the requested size for an empty
	 * result.
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		this.pageTotal = CommonUtilFunction.getPageTotal(rowTotal, pageSize);
		this.rowTotal = rowTotal;
	}

	/**
	 * Fits a value inside a single-quoted SQL literal: null becomes an empty string and each
	 * apostrophe is doubled, so it's turns into it''s. Percent signs and underscores are left
	 * alone, so in search text they still act as LIKE wildcards.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * 获取设备组信息
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public ArrayList getEquipmentGroupList(int SearchType, int UserID, int pageNo, int pageSize, HashMap map,
			String orderBy) throws Exception {
		ArrayList dataList = new ArrayList();

		// 判断当前用户是否拥有“设备管理员”角色相关权限，如果有，则为可以查看所有设备池的角色，否则仅能查看所属部门所有设备池和访问权限内的设备池

		String equipmentGroupID = getEquipGroupList(this.dbm,
				String.valueOf(UserID));
		// The permitted pool ids come back as a string such as -1,7,9. The leading -1 keeps the IN
		// list non-empty, so a user with no rights gets zero rows instead of an empty IN clause.
		String condiction = " and equipmentgroupid in (" + equipmentGroupID
				+ ")";

		// SearchType 0 keeps only the access filter. Type 1 builds the condition afresh from the
		// pools where this user has an eq_equipmentaccess row. Types 6 and 8 keep the access
		// filter and add the name, department and characteristic filters. Any other value behaves
		// like 0.
		if (SearchType == 0) {
			condiction = condiction + "";
			// 默认，不做处理
		} else if (SearchType == 1) {
			// 参与的
			condiction = " and equipmentgroupid " + " in (select equipmentgroupid"
					+ " from eq_equipmentaccess"
					+ " where userid=" + UserID + ")";
		} else if (SearchType == 6 || SearchType == 8) {
			// 按照 设备池名称
			String contractname = map.get("equipmentgroupname") == null ? ""
					: map.get("equipmentgroupname").toString();
			// The name filter is added even when no name is given; an empty value yields like
			// '%%', which matches every non-null pool name.
			condiction = condiction + " and equipmentgroupname like '%"
					+ quoteLiteral(contractname) + "%'";
			// 按照 部门
			String departmentID = map.get("departmentID") == null ? "0" : map
					.get("departmentID").toString();
			// A depIDs value of 1 widens the department filter to the whole subtree; any other
			// value, or none, matches the single department. A departmentID of 0, or none at all,
			// skips department filtering entirely.
			String depIDs = map.get("depIDs") == null ? "0" : map.get("depIDs")
					.toString();

			if (!departmentID.equals("0")) {
				if (depIDs.equals("1")) {
					// A department's descendants carry its sequencekey as a prefix, so a key such
					// as 001002 also matches 001002005. The LIKE prefix below therefore selects
					// the department and all of its live descendants.
					String sequenceKey = this.dbm
							.executeQueryString("select sequencekey from dpt_department where delflag=0 and DEPARTMENTID="
									+ departmentID);
					condiction = condiction
							+ " and DEPARTMENTID in (select DEPARTMENTID from dpt_department where sequencekey like '"
							+ sequenceKey + "%' and DELFLAG=0)";
				} else {
					condiction = condiction + " and DEPARTMENTID ="
							+ departmentID;
				}
			}

			// The characteristic search runs only when isCharac is a non-empty string and
			// characList holds at least one entry; the cast requires characList to be an
			// ArrayList.
			ArrayList characList = (ArrayList) map.get("characList");
			String isCharac = (String) map.get("isCharac");

			// 按照特征值搜索
			if (isCharac != null && characList != null
					&& !characList.isEmpty() && !isCharac.equals("")) {
				// The returned fragment is appended as is. EQUIPMENTGROUP is the same module name
				// that delEquipmentGroup uses when it removes a pool's characteristics.
				String characSql = ObjectCharac.getSearchCharacSql(
						"equipmentgroupid", "eq_equipmentgroupinfo",
						"EQUIPMENTGROUP", characList);
				condiction = condiction + characSql.toString();
			}
		}

		// 分页及相关设定
		int listSize = CommonUtilFunction.getRowCountOfTable(this.dbm,
				"eq_equipmentgroupinfo", " where delflag=0 " + condiction);
		// For type 8 every match goes on one page. With 37 matches the totals are computed with
		// size 37, which gives one page, and the fetch below also uses 37 as the page size. With
		// zero matches the requested pageSize is kept for the totals.
		setPageTotal(listSize, SearchType == 8 && listSize > 0 ? listSize : pageSize);
		// Clamps the requested page to the last page. When nothing matched the page total is 0, so
		// any positive page number drops to 0.
		pageNo = pageNo > pageTotal ? pageTotal : pageNo;
		// pageSize changes only after setPageTotal has used the original size, so the stored
		// totals and the fetch agree.
		if (SearchType == 8) {
			pageSize = listSize;
		}
		StringBuffer sb = null;
		sb = new StringBuffer();// 操作String用Buffer
		// orderBy is appended verbatim after ORDER BY. It must be a valid column list for this
		// select, and it may use the departmentname alias.
		sb.append(
				"SELECT eq_equipmentgroupinfo.*,(select departmentname from dpt_department where departmentid=eq_equipmentgroupinfo.departmentid) departmentname")
				.append(" FROM eq_equipmentgroupinfo").append(" where delflag=0")
				.append(condiction).append(" order by " + orderBy);
		try {
			// Fetches page pageNo with pageSize rows per page; each row is a Hashtable that every
			// lookup below reads by upper-case column name.
			Vector v = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				EquipmentGroupVO vo = new EquipmentGroupVO();
				// Each lookup calls toString on the value, so a column missing from the row
				// throws; the catch below turns that into a plain Exception, just like a SQL
				// failure.
				Hashtable h = (Hashtable) pager.next();

				vo
						.setDepartmentid(CommonUtilFunction
								.parseInt(h.get("departmentid".toUpperCase())
										.toString()));
				vo.setDepartmentname(h.get("departmentname".toUpperCase())
						.toString());
				vo.setDescription(h.get("description".toUpperCase()).toString());
				vo
						.setEquipmentgroupid(CommonUtilFunction.parseInt(h.get(
								"equipmentgroupid".toUpperCase()).toString()));
				vo.setEquipmentgroupname(h
						.get("equipmentgroupname".toUpperCase()).toString());
				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));
				dataList.add(vo);
			}

		}

		catch (Exception e) {
			// Logs the SQL text, then rethrows a new Exception that carries only the message, so
			// callers see neither the original exception type nor its stack.
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取全部设备组信息（按部门名称排序）
	 * 
	 * @param orderBy
	 * @return
	 * @throws Exception
	 */
	public ArrayList getEquipmentGroupList(String orderBy) throws Exception {
		// Unlike the paged overload, this returns every live pool with no access filter and no
		// paging, sorted by department name. It leaves pageTotal and rowTotal untouched.
		ArrayList dataList = new ArrayList();

		StringBuffer sb = null;
		sb = new StringBuffer();// 操作String用Buffer
		sb.append(
				"SELECT eq_equipmentgroupinfo.*,(select departmentname from dpt_department where departmentid=eq_equipmentgroupinfo.departmentid) departmentname")
				.append(" FROM eq_equipmentgroupinfo").append(" where delflag=0")
				.append(" order by departmentname");
		try {
			// executeQueryVector3 is the unpaged fetch that this method and the other
			// single-record and full-list reads use.
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				EquipmentGroupVO vo = new EquipmentGroupVO();
				Hashtable h = (Hashtable) pager.next();

				vo
						.setDepartmentid(CommonUtilFunction
								.parseInt(h.get("departmentid".toUpperCase())
										.toString()));
				vo.setDepartmentname(h.get("departmentname".toUpperCase())
						.toString());
				vo.setDescription(h.get("description".toUpperCase()).toString());
				vo
						.setEquipmentgroupid(CommonUtilFunction.parseInt(h.get(
								"equipmentgroupid".toUpperCase()).toString()));
				vo.setEquipmentgroupname(h
						.get("equipmentgroupname".toUpperCase()).toString());
				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));
				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/** ************************************************************************** */
	// ///////////////////////////////////// 设备池开始
	// ///////////////////////////////////////
	/** ************************************************************************** */
	public long insertEquipmentGroup(EquipmentGroupVO vo) throws Exception {
		StringBuffer sb = new StringBuffer();
		long id = 0;

		try {
			// The duplicate check excludes the pool's own row, so saving an existing pool under
			// its current name passes. For a new pool, id 0 is excluded instead.
			String equipmentname = dbm
					.executeQueryString("select equipmentgroupname from eq_equipmentgroupinfo where delflag=0 and equipmentgroupname='"
							+ quoteLiteral(vo.getEquipmentgroupname())
							+ "' and equipmentgroupid!="
							+ vo.getEquipmentgroupid());
			// Any non-empty name returned means another live pool already uses it. The exception
			// is caught below, logged, and rethrown with the same message.
			if (equipmentname != null && !equipmentname.equals("")) {

				throw new Exception("名称出现重复，请确认该设备池名称是否唯一");
			}

			// An id of 0 marks a new pool. A fresh id comes from UIDGenerator under the key
			// equipmentgroupid, and that id is what the method returns.
			if (vo.getEquipmentgroupid() == 0) {
				id = new UIDGenerator().getNewID(dbm, "equipmentgroupid");

				sb = new StringBuffer();
				// crtdate and crtuserid take the same modifydate and modifyperson values, so a new
				// pool starts with its creator equal to its last modifier. delflag 0 makes it
				// visible to the reads that filter on delflag=0.
				sb
						.append(
								"insert into eq_equipmentgroupinfo(equipmentgroupid,equipmentgroupname,description")
						.append(
								",departmentid,modifydate,modifyperson,crtdate,crtuserid,delflag")
						.append(") values(").append(id).append(",'").append(
								quoteLiteral(vo.getEquipmentgroupname())).append("'").append(
								",'").append(quoteLiteral(vo.getDescription())).append("'")
						.append(",").append(vo.getDepartmentid()).append(",")
						.append(
								DateUtil.convertDate(vo.getModifydate()))
						.append(",").append(vo.getModifyperson()).append(",")
						.append(
								DateUtil.convertDate(vo.getModifydate()))
						.append(",").append(vo.getModifyperson())
						.append(",0)");

			} else {

				// An update rewrites the name, description, department and modify fields but keeps
				// crtdate, crtuserid and delflag; the existing id is returned.
				id = vo.getEquipmentgroupid();

				sb = new StringBuffer();
				sb.append("update eq_equipmentgroupinfo set ").append(
						"equipmentgroupname='" + quoteLiteral(vo.getEquipmentgroupname())
								+ "'").append(
						",description='" + quoteLiteral(vo.getDescription()) + "'").append(
						",departmentid=" + vo.getDepartmentid()).append(
						",modifydate=").append(
						DateUtil.convertDate(vo.getModifydate())).append(
						",modifyperson=" + vo.getModifyperson()).append(
						" where equipmentgroupid=" + vo.getEquipmentgroupid());
			}

			// Only one statement runs here, so no explicit transaction is opened.
			dbm.update(sb.toString());
		}

		catch (Exception e) {
			log.info("Erroe occur while insertEquipmentGroup:sql String is:"
					+ sb.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return id;
	}

	/** ************************************************************************** */
	// ///////////////////////////////////// 设备申请开始
	// ///////////////////////////////////////
	/** ************************************************************************** */
	/**
	 * 项目设备申请删除（仅删除状态为0、2的申请）
	 * 
	 * @param eqreqids
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public boolean delEquipmentUse(String eqreqids, String userid)
			throws Exception {
		StringBuffer sql = null;
		ArrayList alist = new ArrayList();
		try {
			sql = new StringBuffer();
			// eqreqids is a comma-separated id list placed directly inside IN. Matching rows with
			// any stat other than 0 or 2 stay in place without an error, and true is returned
			// whatever the row count.
			sql.append("delete from eq_pjinfo ").append(
					"  where  stat in (0,2) and EQREQID in (").append(eqreqids
					+ ")");
			alist.add(sql.toString());
			dbm.executeBatch(alist);

		} catch (Exception e) {
			log.info("Erroe occur while delEquipmentGroup:sql String is:"
					+ sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return true;
	}

	/** ************************************************************************** */
	// ///////////////////////////////////// 设备池开始
	// ///////////////////////////////////////
	/** ************************************************************************** */
	/**
	 * 设备池信息删除
	 * 
	 * @param equipmentgroupids
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public boolean delEquipmentGroup(String equipmentgroupids, String userid)
			throws Exception {
		StringBuffer sql = null;
		ArrayList alist = new ArrayList();
		try {
			sql = new StringBuffer();
			// Removes the pools, their access rows and their EQUIPMENTGROUP characteristics in one
			// executeBatch call. Equipment rows that reference these pools are not touched here.
			sql.append("delete from eq_equipmentgroupinfo ").append(
					"  where  equipmentgroupid in (").append(
					equipmentgroupids + ")");
			alist.add(sql.toString());

			StringBuffer sql2 = new StringBuffer();
			sql2.append("delete from eq_equipmentaccess");
			sql2.append(" where equipmentgroupid in (" + equipmentgroupids
					+ ")");
			alist.add(sql2.toString());

			// 删除设备池的特征值
			alist
					.add("delete obj_charac where objectid in ("
							+ equipmentgroupids
							+ ") and modulename='EQUIPMENTGROUP'");

			dbm.executeBatch(alist);

		} catch (Exception e) {
			log.info("Erroe occur while delEquipmentGroup:sql String is:"
					+ sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return true;
	}

	/**
	 * 设备信息删除
	 * 
	 * @param equipmentids
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public boolean delEquipment(String equipmentids, String userid)
			throws Exception {
		StringBuffer sql = null;
		ArrayList alist = new ArrayList();
		try {
			sql = new StringBuffer();
			// Removes the equipment rows and their characteristics under module EQUIPMENTE, the
			// spelling used by importEquipmentInfo and by getEquipmentList's search. It also
			// removes attachments stored with relateobjecttype 122 and the equipment id as
			// detailobjectid. Rate rows in eq_rate and usage requests in eq_pjinfo remain.
			sql.append("delete from eq_equipmentinfo ").append(
					"  where  equipmentid in (").append(equipmentids + ")");
			alist.add(sql.toString());
			alist.add("delete obj_charac where objectid in (" + equipmentids
					+ ") and modulename='EQUIPMENTE'");
			alist
					.add("delete obj_fileinfo where relateobjecttype=122"
							+ " and detailobjectid in (" + equipmentids + ")");
			dbm.executeBatch(alist);

		} catch (Exception e) {
			log.info("Erroe occur while delEquipmentGroup:sql String is:"
					+ sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return true;
	}

	public EquipmentGroupVO getEquipmentGroupVO(String equipmentgroupid)
			throws Exception {
		// Loads one live pool with its department name and creator name; when no row matches, the
		// freshly constructed VO is returned unchanged.
		EquipmentGroupVO vo = new EquipmentGroupVO();
		StringBuffer sb = null;

		sb = new StringBuffer();
		sb
				.append(
						"SELECT equipmentgroupid,equipmentgroupname,description")
				.append(
						",departmentid,modifydate,modifyperson,crtdate,crtuserid,delflag")
				.append(
						",(select username from org_userinfo where org_userinfo.userid=eq_equipmentgroupinfo.crtuserid) as crtuserName,")
				.append(
						"(select username from org_userinfo where org_userinfo.userid=eq_equipmentgroupinfo.modifyPerson) as modifyPersonName,")
				.append(
						"(select departmentname from dpt_department where dpt_department.departmentid=eq_equipmentgroupinfo.departmentid) as departmentname")
				.append(" FROM eq_equipmentgroupinfo").append(
						" where delflag=0 and equipmentgroupid=").append(
						equipmentgroupid);
		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();

			// Only the first row is read.
			if (pager.hasNext()) {

				Hashtable h = (Hashtable) pager.next();
				vo.setDepartmentid(CommonUtilFunction.parseInt(h.get(
						"departmentid".toUpperCase()).toString()));
				vo.setDepartmentname(h.get("departmentname".toUpperCase())
						.toString());
				vo.setDescription(h.get("description".toUpperCase()).toString());
				vo
						.setEquipmentgroupid(CommonUtilFunction.parseInt(h.get(
								"equipmentgroupid".toUpperCase()).toString()));
				vo.setEquipmentgroupname(h
						.get("equipmentgroupname".toUpperCase()).toString());
				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));
				vo.setCrtuserName(h.get("crtuserName".toUpperCase()).toString());

			}
		} catch (Exception e) {

			log.info("Erroe occur while getEquipmentGroupVO:sql String is:"
					+ sb.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return vo;
	}

	/**
	 * 概述:插入设备信息及其附件
	 */
	public boolean insertEquipment(EquipmentVO vo, ArrayList flist,
			String[] ffileinfoid, String id) throws Exception {
		StringBuffer sb1 = new StringBuffer();

		try {
			// Everything up to the commit runs in one transaction: the equipment row, the
			// attachment deletes and the attachment inserts. The catch rolls all of them back if
			// any step fails, including the duplicate-code check.
			dbm.setAutoCommit(false);
			// Same duplicate rule as for pools: another live equipment with this code blocks the
			// save, while the record's own row is excluded from the check.
			String equipmentcode = dbm
					.executeQueryString("select equipmentcode from eq_equipmentinfo where delflag=0 and equipmentcode='"
							+ quoteLiteral(vo.getEquipmentcode())
							+ "' and equipmentid!="
							+ vo.getEquipmentid());
			if (equipmentcode != null && !equipmentcode.equals("")) {

				throw new Exception("编号出现重复，请确认该设备编号是否唯一");
			}
			// A new record takes the id passed in as a string. Integer.parseInt throws on
			// non-numeric text, which is rolled back like any other failure. The id is also stored
			// on vo so the attachment statements below can use it.
			if (vo.getEquipmentid() == 0) {
				// 设备信息新规的时候
				vo.setEquipmentid(Integer.parseInt(id));
				sb1 = new StringBuffer();
				sb1
						.append(
								"insert into eq_equipmentinfo(equipmentid,equipmentname,equipmentcode,description")
						.append(
								",managerflag,equipmentgroupid,departmentid,modifydate,modifyperson,crtdate,crtuserid,delflag")
						.append(
								",equipmenttype,equipmentmodel,repeat,initvalue,surplusvalue,startdate")
						.append(") values(").append(id).append(",'").append(
								quoteLiteral(vo.getEquipmentname())).append("'").append(
								",'").append(quoteLiteral(vo.getEquipmentcode())).append("'")
						.append(",'").append(quoteLiteral(vo.getDescription())).append("'")
						.append(",").append(vo.getManagerflag()).append(",")
						.append(vo.getEquipmentgroupid()).append(",")
						.append(vo.getDepartmentid()).append(",").append(
								DateUtil.convertDate(vo
										.getModifydate())).append(",").append(
								vo.getModifyperson()).append(",").append(
								DateUtil.convertDate(vo
										.getModifydate())).append(",").append(
								vo.getModifyperson()).append(",0").append(",")
						.append(vo.getEquipmenttype())
						.append(",")
						.append(vo.getEquipmentmodel()).append(",").append(
								vo.getRepeat()).append(",")
						.append(vo.getInitvalue()).append(",").append(
								vo.getSurplusvalue()).append(",").append(
								DateUtil.convertDate(vo.getStartdate())).append(
								")");
			} else {
				sb1 = new StringBuffer();
				// The update branch does not write managerflag, crtdate or crtuserid; those keep
				// the values stored at insert.
				sb1
						.append("update eq_equipmentinfo set ")
						.append(
								"equipmentname='" + quoteLiteral(vo.getEquipmentname()) + "'")
						.append(
								",equipmentcode='" + quoteLiteral(vo.getEquipmentcode())
										+ "'")
						.append(",description='" + quoteLiteral(vo.getDescription()) + "'")
						.append(
								",equipmentgroupid="
										+ vo.getEquipmentgroupid())
						.append(
								",departmentid=" + vo.getDepartmentid())
						.append(
								",equipmenttype=" + vo.getEquipmenttype())
						.append(
								",equipmentmodel=" + vo.getEquipmentmodel())
						.append(",repeat=" + vo.getRepeat()).append(
								",initvalue=" + vo.getInitvalue())
						.append(
								",surplusvalue=" + vo.getSurplusvalue())
						.append(",startdate=").append(
								DateUtil
										.convertDate(vo.getStartdate()))
						.append(",modifydate=").append(
								DateUtil.convertDate(vo.getModifydate()))
						.append(",modifyperson=" + vo.getModifyperson()).append(
								" where equipmentid=" + vo.getEquipmentid());
			}
			dbm.update(sb1.toString());

			// 删除不再保留的附件关联
			if (ffileinfoid != null) {
				String ffileinfoids = "";
				for (int i = 0; i < ffileinfoid.length; i++) {
					if (ffileinfoids.equals("")) {
						ffileinfoids = ffileinfoid[i];
					} else {
						ffileinfoids = ffileinfoids + "," + ffileinfoid[i];
					}
				}

				if (!ffileinfoids.equals("")) {
					dbm.delete("delete obj_fileinfo where relateobjecttype="
							+ 122 + " and detailobjectid="
							+ vo.getEquipmentid() + " and fileinfoid not in("
							+ ffileinfoids + ")");
				}
			} else {
				dbm.delete("delete obj_fileinfo where relateobjecttype=" + 122
						+ " and detailobjectid=" + vo.getEquipmentid());
			}

			UIDGenerator uid = new UIDGenerator();

			// One call requests flist.size() ids, and the rows then use fileID, fileID-1, fileID-2
			// and so on. With three files and a returned 120, the ids are 120, 119 and 118. flist
			// must not be null.
			long fileID = uid.getNewID(dbm, "fileinfoid", flist.size());

			for (int i = 0; i < flist.size(); i++) {
				FIleInfoVO fileinfo = (FIleInfoVO) flist.get(i);
				sb1 = new StringBuffer();
				// Values map to columns by position. The VO's url goes into parentpath while the
				// url column gets an empty string, projectid goes into busiobjectid, and wbsid
				// goes into detailobjectid. detailobjectid is the column that the delete above and
				// getEquipmentfile match against the equipment id. UploadTime takes the
				// equipment's modifydate.
				sb1
						.append(
								"insert into obj_fileinfo(originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion")
						.append(
								",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)values(")
						.append("'").append(fileinfo.getOriginalFileName())
						.append("',").append(122).append(",").append(
								"'',").append(
								DateUtil.convertDate(vo.getModifydate())).append(
								",").append(fileinfo.getUploadUser()).append(
								",").append(fileID - i)
						.append(",").append("0,0,0,'',0,").append(
								fileinfo.getProjectid()).append(",").append(
								"0,").append(fileinfo.getWbsid())
						.append(",'").append(fileinfo.getUrl()).append("',0,0)");
				dbm.insert(sb1.toString());
			}

			// Autocommit is switched back on only after the commit succeeds.
			dbm.commit();
			dbm.setAutoCommit(true);
		} catch (Exception e) {
			// 失败则调用此函数进行批处理回滚
			dbm.rollback();
			log.info("Erroe occur while insertEquipment:sql String is:"
					+ sb1.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * 概述:根据设备池ID从权限表中取出各默认角色及其对应用户
	 * 
	 * @return roleList
	 */
	public List getEquipmentRoleInfo(String id) throws Exception {
		StringBuffer sql = new StringBuffer();

		List roleList = new ArrayList();

		// Returns one row per role of type 14 that is not a named role, in roleID order. Each NVL
		// column looks up the user holding that role for pool id, giving user id '0' and an empty
		// code and name when nobody holds it. The scalar subqueries need at most one access row
		// per role and pool; a second row makes Oracle raise a single-row subquery error.
		sql.append("select roleID,roleName,isMandatory,");
		// 查询指定设备池权限表中各角色的用户
		sql
				.append("NVL((select userID from eq_equipmentaccess fin where equipmentgroupid="
						+ id + " and fin.roleID=role.roleID),'0') as userID,");
		sql
				.append("NVL((select (select employeecode from org_userInfo where org_userInfo.userID=fin.userID) from eq_equipmentaccess fin where equipmentgroupid="
						+ id + " and fin.roleID=role.roleID),'') as usercode, ");
		sql
				.append("NVL((select (select userName from org_userInfo where org_userInfo.userID=fin.userID) from eq_equipmentaccess fin where equipmentgroupid="
						+ id + " and fin.roleID=role.roleID),'') as userName ");
		sql
				.append("from org_role role where roleTypeID=14 and namedRole=0 and delFlag=0 order by role.roleID");

		try {
			// 获取设备池默认权限用户
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = v.iterator(); iter.hasNext();) {
				RoleAccessVO vo = new RoleAccessVO();
				Hashtable h = (Hashtable) iter.next();

				// 角色ID
				vo.setRoleID(Integer.parseInt(h.get("roleID".toUpperCase())
						.toString()));
				// 角色名称
				vo.setRoleName(h.get("roleName".toUpperCase()).toString());
				// 强制角色人员标识
				vo.setIsMandatory(Integer.parseInt(h.get(
						"isMandatory".toUpperCase()).toString()));
				// 权限用户
				vo.setUserID(Long.parseLong(h.get("userID".toUpperCase())
						.toString()));
				// The '0' NVL default above lets the user id parse for unassigned roles, whose
				// name and code come back as empty strings.
				vo.setUserName(h.get("userName".toUpperCase()).toString());
				vo.setUsercode(h.get("usercode".toUpperCase()).toString());
				roleList.add(vo);
			}
		} catch (SQLException ex) {
			log.error("getEquipmentRoleInfo() [message]:" + ex.getMessage() + " [String]:"
					+ ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception e) {
			log.error("getEquipmentRoleInfo() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

		return roleList;
	}

	public void addEquipmentRole(DBManager conn, List roleList, String id)
			throws Exception {
		// Inserts one eq_equipmentaccess row per RoleAccessVO on the caller's conn, so the caller
		// decides when to commit. accessType is fixed at 1 and modifyDate is the database's
		// sysdate. Running deleteEquipmentRole for the same pool first keeps a role from gaining a
		// second row, which getEquipmentRoleInfo's scalar subqueries cannot read.
		int len = roleList.size();

		try {
			for (int j = 0; j < len; j++) {
				// 设备池权限表中增加权限用户
				RoleAccessVO vo = (RoleAccessVO) roleList.get(j);

				StringBuffer sqlRole = new StringBuffer();
				sqlRole
						.append(
								"insert into eq_equipmentaccess (equipmentgroupid,roleID,accessType,ModifyPerson,modifyDate,userID) ")
						.append("values(" + id);
				sqlRole.append("," + vo.getRoleID());
				// 角色设定是针对用户
				sqlRole.append(",1");
				sqlRole.append("," + vo.getModifyPerson());
				sqlRole.append(",sysdate");
				// 权限用户
				sqlRole.append("," + vo.getUserID());
				sqlRole.append(")");
				conn.insert(sqlRole.toString());
			}
		} catch (Exception ex) {
			// Only the message is logged, not the SQL; the rethrown Exception carries the same
			// message.
			log.error("addContractRole() [message]:" + ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	// /////////////////////////////////////////设备池结束////////////////////////////////////////////////////
	/** ************************************************************************** */

	// ////////////////////////////////////设备类型开始//////////////////////////////////////////////////
	/** ************************************************************************** */

	/**
	 * 权限设定信息删除
	 * 
	 * @param conn
	 * @param id
	 * @throws Exception
	 */
	public void deleteEquipmentRole(DBManager conn, String id) throws Exception {
		StringBuffer sql = new StringBuffer();

		sql.append("delete from eq_equipmentaccess");
		// Removes only rows whose role has namedrole=0, the same set that getEquipmentRoleInfo
		// lists; access rows for named roles stay.
		sql.append(" where equipmentgroupid=" + id
				+ " and roleid in (select roleid from org_role where namedrole=0)");

		try {
			conn.update(sql.toString());

		} catch (Exception e) {
			// Rethrown unchanged, unlike most methods here, so the caller receives the original
			// exception object and type.
			throw e;
		}

	}

	/**
	 * 设备类型信息删除（含其型号）
	 * 
	 * @param conn
	 * @param id
	 * @throws Exception
	 */
	public void deleteEquipmentType(DBManager conn, String id) throws Exception {
		StringBuffer sql = new StringBuffer();

		sql.append("delete from eq_typeinfo");
		sql.append(" where eqtypeid=" + id);

		try {
			// Models are deleted first and then the type row, both through the caller's conn, so
			// they belong to whatever transaction the caller holds.
			conn.delete("delete from eq_modelinfo where eqtypeid=" + id);
			conn.update(sql.toString());

		} catch (Exception e) {
			throw e;
		}

	}

	/** ************************************************************************** */
	// ///////////////////////////////////// 设备类型
	// ///////////////////////////////////////
	/** ************************************************************************** */

	public long insertEquipmentType(EquipmentTypeVO vo)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		long id = 0;
		ArrayList sqlList = new ArrayList();

		try {

			UIDGenerator uid = new UIDGenerator();

			// A new type gets an id under the key eqtypeid, and each listed model gets its own id
			// under eqmodelid, one UIDGenerator call per model. vo.getList() must not be null on
			// this path.
			if (vo.getEqtypeid() == 0) {
				// 新建设备类型
				id = uid.getNewID(dbm, "eqtypeid");
				sb = new StringBuffer();
				sb
						.append(
								"insert into eq_typeinfo(eqtypeid,eqtypename,delflag")
						.append(") values(").append(id).append(",'").append(
								quoteLiteral(vo.getEqtypename())).append("'").append(",0)");
				sqlList.add(sb.toString());

				for (int i = 0; i < vo.getList().size(); i++) {
					sb = new StringBuffer();
					long modelid = uid.getNewID(dbm, "eqmodelid");

					EquipmentModelVO model = (EquipmentModelVO) vo.getList()
							.get(i);

					sb
							.append(
									"insert into eq_modelinfo(eqtypeid,eqmodelname,eqmodelid,delflag")
							.append(") values(").append(id).append(",'").append(
									quoteLiteral(model.getEqmodelname())).append("'").append(
									",").append(modelid).append(",0)");

					sqlList.add(sb.toString());
				}

			} else {

				// 更新设备类型
				sb = new StringBuffer();
				sb.append("update eq_typeinfo set ").append(
						"eqtypename='" + quoteLiteral(vo.getEqtypename()) + "'").append(
						" where eqtypeid=" + vo.getEqtypeid());

				id = vo.getEqtypeid();
				sqlList.add(sb.toString());

				// 删除model
				if (vo.getList() != null && vo.getList().size() > 0) {
					String modelid = "";
					for (int i = 0; i < vo.getList().size(); i++) {
						EquipmentModelVO model = (EquipmentModelVO) vo.getList()
								.get(i);
						if (model.getEqmodelid() != 0) {
							if (modelid.equals("")) {
								modelid = String.valueOf(model.getEqmodelid());
							} else {
								modelid = modelid + "," + model.getEqmodelid();
							}
						}
					}
					if (!modelid.equals("")) {
						sqlList.add("delete eq_modelinfo where eqmodelid not in("
								+ modelid + ") and eqtypeid=" + vo.getEqtypeid());
					} else {
						// 全部为新型号：原有型号均已移除
						sqlList.add("delete eq_modelinfo where eqtypeid="
								+ vo.getEqtypeid());
					}
				} else {
					sqlList.add("delete eq_modelinfo where eqtypeid="
							+ vo.getEqtypeid());
				}

				// These statements come after the delete in the same batch, so newly inserted
				// models survive even though their fresh ids are not in the keep list. Entries
				// with id 0 are inserted and the others are renamed.
				for (int i = 0; vo.getList() != null && i < vo.getList().size(); i++) {
					sb = new StringBuffer();

					EquipmentModelVO model = (EquipmentModelVO) vo.getList()
							.get(i);
					if (model.getEqmodelid() == 0) {
						long modelid = uid.getNewID(dbm, "eqmodelid");

						sb
								.append(
										"insert into eq_modelinfo(eqtypeid,eqmodelname,eqmodelid,delflag")
								.append(") values(").append(vo.getEqtypeid())
								.append(",'").append(quoteLiteral(model.getEqmodelname()))
								.append("'").append(",").append(modelid).append(
										",0)");
						sqlList.add(sb.toString());

					} else {
						sb.append("update eq_modelinfo set ").append(
								"eqmodelname='" + quoteLiteral(model.getEqmodelname()) + "'")
								.append(
										" where eqmodelid="
												+ model.getEqmodelid());
						sqlList.add(sb.toString());
					}
				}

			}

			// All statements go through one executeBatch call; the returned id is either the new
			// type id or the existing one.
			dbm.executeBatch(sqlList);
		}

		catch (Exception e) {
			log.info("Erroe occur while insertEquipmentGroup:sql String is:"
					+ sb.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return id;
	}

	/**
	 * Returns all live types without their models; getEquipmentTypeVO is the variant that also
	 * loads the models.
	 */
	public ArrayList getEquipmentTypeList() throws Exception {
		ArrayList dataList = new ArrayList();

		StringBuffer sb = null;
		sb = new StringBuffer();// 操作String用Buffer
		sb.append("SELECT * FROM eq_typeinfo").append(" where delflag=0");
		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				EquipmentTypeVO vo = new EquipmentTypeVO();
				Hashtable h = (Hashtable) pager.next();

				vo.setEqtypeid(CommonUtilFunction.parseInt(h.get(
						"eqtypeid".toUpperCase()).toString()));
				vo.setEqtypename(h.get("eqtypename".toUpperCase()).toString());
				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}
	
	/**
	 * Returns the live models of one type; called from getEquipmentTypeVO for each type row it
	 * reads.
	 */
	private ArrayList getEquipmentModelList(int eqtypeid) throws Exception {
		ArrayList dataList = new ArrayList();

		
		StringBuffer sb = null;
		sb = new StringBuffer();// 操作String用Buffer
		sb.append("SELECT * FROM eq_modelinfo").append(" where delflag=0").append(" and eqtypeid="+eqtypeid);
		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				EquipmentModelVO vo = new EquipmentModelVO();
				Hashtable h = (Hashtable) pager.next();

				vo.setEqtypeid(CommonUtilFunction.parseInt(h.get(
						"eqtypeid".toUpperCase()).toString()));
				vo.setEqmodelname(h.get("eqmodelname".toUpperCase()).toString());
				vo.setEqmodelid(CommonUtilFunction.parseInt(h.get(
						"eqmodelid".toUpperCase()).toString()));
				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 设备类型信息
	 * 
	 * @param eqtypeid
	 * @return
	 * @throws Exception
	 */
	public EquipmentTypeVO getEquipmentTypeVO(int eqtypeid)
			throws Exception {
		EquipmentTypeVO vo = new EquipmentTypeVO();
		StringBuffer sb = null;

		sb = new StringBuffer();
		// The loop body runs once per live type row with this id. With no such row the VO keeps
		// its defaults and no model list is attached.
		sb.append("SELECT * FROM eq_typeinfo").append(" where delflag=0").append(" and eqtypeid="+eqtypeid);
		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				
				Hashtable h = (Hashtable) pager.next();

				vo.setEqtypeid(CommonUtilFunction.parseInt(h.get(
						"eqtypeid".toUpperCase()).toString()));
				vo.setEqtypename(h.get("eqtypename".toUpperCase()).toString());
				
				// Loads the models of the type just read.
				vo.setList(getEquipmentModelList(eqtypeid));

			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentTypeVO:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return vo;
	}


	// ////////////////////////////////////设备类型结束//////////////////////////////////////////////////
	/** ************************************************************************** */
	// ////////////////////////////////////设备基本信息开始////////////////////////////////////////////////////
	/** ************************************************************************** */
	public ArrayList getEquipmentList(String equipgroupid, int searchType,
			int UserID, int pageNo, int pageSize, HashMap map, String orderBy)
			throws Exception {
		ArrayList dataList = new ArrayList();

		// 检索类型0， 全部
		// 检索类型1， 按条件检索

		String condiction = "";
		// searchType 0 applies no extra filter, 1 adds every filter below, and any other value
		// behaves like 0. The pool restriction on equipmentgroupID applies in both cases.
		if (searchType == 0) {
			condiction = condiction + "";
		} else if (searchType == 1) {
			String equipmentcode = map.get("equipmentcode") == null ? ""
					: map.get("equipmentcode").toString();
			// In type 1 the code, name, type-name and model-name filters are always added. Even
			// with empty text they still require non-null values, so equipment whose type lookup
			// yields NULL drops out of a type 1 search.
			condiction = condiction + " and equipmentcode like '%"
					+ quoteLiteral(equipmentcode) + "%'";
			String equipmentname = map.get("equipmentname") == null ? ""
					: map.get("equipmentname").toString();
			condiction = condiction + " and equipmentname like '%"
					+ quoteLiteral(equipmentname) + "%'";

			String managerflag = map.get("managerflag") == null ? "0" : map.get(
					"managerflag").toString();

			// A managerflag of 1 selects stored value 0 and 2 selects stored value 1; 0, a missing
			// value, or anything else adds no filter.
			if (managerflag.equals("1")) {
				// 承包
				condiction = condiction + " and managerflag =0";
			} else if (managerflag.equals("2")) {
				// 委托管理
				condiction = condiction + " and managerflag =1";
			}

			// //所属部门 -检索
			String departmentID = map.get("departmentID") == null ? "0" : map
					.get("departmentID").toString();
			String depIDs = map.get("depIDs") == null ? "0" : map.get("depIDs")
					.toString();

			if (!departmentID.equals("0")) {
				if (depIDs.equals("1")) {
					String sequenceKey = this.dbm
							.executeQueryString("select sequencekey from dpt_department where delflag=0 and DEPARTMENTID="
									+ departmentID);
					condiction = condiction
							+ " and DEPARTMENTID in (select DEPARTMENTID from dpt_department where sequencekey like '"
							+ sequenceKey + "%' and DELFLAG=0)";
				} else {
					condiction = condiction + " and DEPARTMENTID ="
							+ departmentID;
				}
			}

			String equipmenttype = map.get("equipmenttype") == null ? ""
					: map.get("equipmenttype").toString();
			condiction = condiction + " and eqtypename like '%"
					+ quoteLiteral(equipmenttype) + "%'";

			String equipmentmodel = map.get("equipmentmodel") == null ? ""
					: map.get("equipmentmodel").toString();
			condiction = condiction + " and eqmodelname like '%"
					+ quoteLiteral(equipmentmodel) + "%'";

			String repeat = map.get("repeat") == null ? "0" : map.get("repeat")
					.toString();

			// A repeat value of 1 selects stored 1 and 2 selects stored 0; other values add no
			// filter.
			if (repeat.equals("1")) {
				condiction = condiction + " and repeat =1";
			} else if (repeat.equals("2")) {
				condiction = condiction + " and repeat =0";
			}

			String fileflag = map.get("fileflag") == null ? "0" : map.get(
					"fileflag").toString();

			// fileflag filters on the computed filecount column: 1 keeps equipment that has
			// attachments and 2 keeps equipment without any.
			if (fileflag.equals("1")) {
				condiction = condiction + " and filecount >0";
			} else if (fileflag.equals("2")) {
				condiction = condiction + " and filecount =0";
			}

			ArrayList characList = (ArrayList) map.get("characList");
			String isCharac = (String) map.get("isCharac");

			// 按照特征值搜索
			if (isCharac != null && characList != null
					&& !characList.isEmpty() && !isCharac.equals("")) {
				String characSql = ObjectCharac.getSearchCharacSql(
						"equipmentid", "eq_equipmentinfo", "EQUIPMENTE",
						characList);
				condiction = condiction + characSql.toString();
			}
		}

		StringBuffer sb = null;
		sb = new StringBuffer();// 操作String用Buffer
		// The computed columns (type, model, department and pool names, and filecount) are
		// produced inside a subquery so the outer WHERE and ORDER BY can refer to them by alias.
		sb
				.append("select * from (")
				.append(
						"SELECT eq_equipmentinfo.*,(select departmentname from dpt_department where departmentid=eq_equipmentinfo.departmentid) departmentname")
				.append(
						",(select eqtypename from eq_typeinfo where eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo where eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo where equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(
						",(select count(fileinfoid) from obj_fileinfo where relateobjecttype=122 and detailobjectid=eq_equipmentinfo.equipmentid) filecount")
				.append(" FROM eq_equipmentinfo)")
				.append(" where delflag=0 and equipmentgroupID=" + equipgroupid)
				.append(condiction).append(" order by " + orderBy);

		// The count query repeats the subquery with only the aliases the filters can reference. It
		// leaves out departmentname and equipmentgroupname, which no condition here uses, so the
		// same condiction string fits both queries.
		StringBuffer countsql = new StringBuffer();
		countsql
				.append("select count(*) from (")
				.append("SELECT eq_equipmentinfo.*")
				.append(
						",(select eqtypename from eq_typeinfo where eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo where eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select count(fileinfoid) from obj_fileinfo where relateobjecttype=122 and detailobjectid=eq_equipmentinfo.equipmentid) filecount")
				.append(" FROM eq_equipmentinfo)")
				.append(" where delflag=0 and equipmentgroupID=" + equipgroupid)
				.append(condiction);
		// The count runs before the try block, so a failure here propagates as the raw exception
		// without the SQL being logged.
		int rowCount = this.dbm.executeQueryInt(countsql.toString());

		// 分页及相关设定
		setPageTotal(rowCount, searchType == 1 && rowCount > 0 ? rowCount : pageSize);
		pageNo = pageNo > pageTotal ? pageTotal : pageNo;

		if (searchType == 1) {
			pageSize = rowCount;
		}

		try {
			// For type 1 this fetch uses the widened pageSize, so it returns the single page that
			// holds every match.
			Vector v = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				EquipmentVO vo = new EquipmentVO();
				Hashtable h = (Hashtable) pager.next();

				// 设备所在部门
				vo
						.setDepartmentid(CommonUtilFunction.parseInt(h.get(
								"departmentid".toUpperCase()).toString()));
				vo.setDepartmentName(h.get("departmentname".toUpperCase())
						.toString());
				// 备注
				vo.setDescription(h.get("description".toUpperCase()).toString());
				// 设备池ID
				vo.setEquipmentgroupid(CommonUtilFunction.parseInt(h.get(
						"equipmentgroupid".toUpperCase()).toString()));
				// 设备池名称
				vo.setEquipmentgroupName(h
						.get("equipmentgroupname".toUpperCase()).toString());
				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));

				vo.setManagerflag(CommonUtilFunction.parseInt(h.get(
						"managerflag".toUpperCase()).toString()));
				vo.setInitvalue(CommonUtilFunction.parseDouble((h.get(
						"initvalue".toUpperCase()).toString())));
				vo.setSurplusvalue(CommonUtilFunction.parseDouble((h.get(
						"surplusvalue".toUpperCase()).toString())));
				vo.setEquipmentmodel(CommonUtilFunction.parseInt((h.get(
						"equipmentmodel".toUpperCase()).toString())));
				vo.setEquipmentmodelName(h.get("eqmodelname".toUpperCase())
						.toString());
				vo.setEquipmenttype(CommonUtilFunction.parseInt((h.get(
						"equipmenttype".toUpperCase()).toString())));
				vo.setEquipmenttypeName(h.get("eqtypename".toUpperCase())
						.toString());
				String startdate = "";

				// STARTDATE is reformatted to yyyy-MM-dd through DateUtil before it is stored on
				// the VO.
				startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("STARTDATE")));

				if (startdate != "")
					vo.setStartdate(startdate);

				// 设备名称
				vo.setEquipmentname(h.get("equipmentname".toUpperCase())
						.toString());
				// 设备编号
				vo.setEquipmentcode(h.get("equipmentcode".toUpperCase())
						.toString());
				// 设备ID
				vo.setEquipmentid(CommonUtilFunction.parseInt(h.get(
						"equipmentid".toUpperCase()).toString()));

				// getEquipfate runs up to two more queries for each row, so a page of n rows
				// issues up to 2n extra statements.
				vo.setRate(getEquipfate(vo.getEquipmentid()));

				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param equipmentid
	 * @return
	 * @throws Exception
	 */
	public EquipmentVO getEquipmentVO(String equipmentid) throws Exception {
		EquipmentVO vo = new EquipmentVO();
		StringBuffer sb = null;

		sb = new StringBuffer();
		// Reads the same joined names as getEquipmentList but no filecount or rate, and it also
		// reads repeat. An unknown or deleted id returns the blank VO.
		sb
				.append(
						"SELECT eq_equipmentinfo.*,(select departmentname from dpt_department where departmentid=eq_equipmentinfo.departmentid) departmentname")
				.append(
						",(select eqtypename from eq_typeinfo where eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo where eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo where equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(" FROM eq_equipmentinfo").append(
						" where delflag=0 and equipmentID=").append(
						equipmentid);

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();

			if (pager.hasNext()) {

				Hashtable h = (Hashtable) pager.next();

				// 设备所在部门
				vo
						.setDepartmentid(CommonUtilFunction.parseInt(h.get(
								"departmentid".toUpperCase()).toString()));
				vo.setDepartmentName(h.get("departmentname".toUpperCase())
						.toString());
				// 备注
				vo.setDescription(h.get("description".toUpperCase()).toString());
				// 设备池ID
				vo.setEquipmentgroupid(CommonUtilFunction.parseInt(h.get(
						"equipmentgroupid".toUpperCase()).toString()));
				// 设备池名称
				vo.setEquipmentgroupName(h
						.get("equipmentgroupname".toUpperCase()).toString());
				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));

				vo.setManagerflag((CommonUtilFunction.parseInt(h.get(
						"managerflag".toUpperCase()).toString())));
				vo.setInitvalue(CommonUtilFunction.parseDouble((h.get(
						"initvalue".toUpperCase()).toString())));
				vo.setSurplusvalue(CommonUtilFunction.parseDouble((h.get(
						"surplusvalue".toUpperCase()).toString())));
				vo.setEquipmentmodel(CommonUtilFunction.parseInt((h.get(
						"equipmentmodel".toUpperCase()).toString())));
				vo.setEquipmentmodelName(h.get("eqmodelname".toUpperCase())
						.toString());
				vo.setEquipmenttype(CommonUtilFunction.parseInt((h.get(
						"equipmenttype".toUpperCase()).toString())));
				vo.setEquipmenttypeName(h.get("eqtypename".toUpperCase())
						.toString());
				// 设备ID
				vo.setEquipmentid(CommonUtilFunction.parseInt((h.get(
						"equipmentid".toUpperCase()).toString())));
				String startdate = "";

				startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("STARTDATE")));

				if (startdate != "")
					vo.setStartdate(startdate);

				// 设备名称
				vo.setEquipmentname(h.get("equipmentname".toUpperCase())
						.toString());
				// 设备编号
				vo.setEquipmentcode(h.get("equipmentcode".toUpperCase())
						.toString());
				// 设备ID
				vo.setEquipmentid(CommonUtilFunction.parseInt(h.get(
						"equipmentid".toUpperCase()).toString()));

				vo.setRepeat(CommonUtilFunction.parseInt(h.get(
						"repeat".toUpperCase()).toString()));
			}
		} catch (Exception e) {

			log.info("Erroe occur while getEquipmentVO:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return vo;
	}

	/**
	 * 获取设备附件信息
	 * 
	 * @param id
	 *            设备ID
	 * @return
	 * @throws Exception
	 */
	public ArrayList getEquipmentfile(String id) throws Exception {
		ArrayList filelist = new ArrayList();

		// Attachments are matched by relateobjecttype 122 and detailobjectid, the pair that
		// insertEquipment writes and delEquipment removes.
		StringBuffer rs = new StringBuffer();
		// 获取文件信息
		rs
				.append(
						"select fileinfoid,originalFileName,parentpath from obj_fileinfo where relateobjecttype=122 and detailobjectid=")
				.append(id);
		try {

			Vector v = dbm.executeQueryVector3(rs.toString());
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				FIleInfoVO fmvo = new FIleInfoVO();
				Hashtable h = (Hashtable) pager.next();
				// fileinfo id
				fmvo.setFileinfoid(Integer.parseInt((h.get(
						"fileinfoid".toUpperCase()).toString())));

				String equipmentfilePath = "";
				try {
					// The FileManagerPath setting is read again for every row and prefixed to
					// parentpath. If the lookup throws SystemConfigException, the trace is printed
					// and the url becomes just parentpath.
					equipmentfilePath = Environment.getInstance().getParameter(
							"FileManagerPath").getValue();
				} catch (SystemConfigException e) {

					e.printStackTrace();
				}

				fmvo.setUrl(equipmentfilePath
						+ h.get("parentpath".toUpperCase()).toString());

				// Original文件名
				fmvo.setOriginalFileName(h.get("originalFileName".toUpperCase())
						.toString());
				// SystemFileName also receives the original name; no separate stored name is read.
				fmvo.setSystemFileName(h.get("originalFileName".toUpperCase())
						.toString());

				filelist.add(fmvo);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getChangeVO:sql String is:" + rs.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return filelist;
	}

	public List getEquipmentTypeList(int flag, int modelid) throws Exception {
		ArrayList dataList = new ArrayList();

		StringBuffer sb = null;
		sb = new StringBuffer();// 操作String用Buffer
		// A flag of 0 lists all live types; any other flag lists live models whose eqtypeid equals
		// the second argument. Each row becomes a ParaInfo with the id as its value and the name
		// as its name.
		if (flag == 0) {
		sb.append("SELECT * FROM eq_typeinfo").append(" where delflag=0");
		} else {
			sb.append("SELECT * FROM eq_modelinfo").append(" where delflag=0").append(" and eqtypeid="+modelid);
		}
		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				ParaInfo info = new ParaInfo();
				Hashtable h = (Hashtable) pager.next();

				if (flag == 0) {
				info.value = h.get("eqtypeid".toUpperCase()).toString();
				info.name = h.get("eqtypename".toUpperCase()).toString();
				} else {
					info.value = h.get("eqmodelid".toUpperCase()).toString();
					info.name = h.get("eqmodelname".toUpperCase()).toString();
				}
				dataList.add(info);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	// /////////////////////////////////////资源费率开始///////////////////////////////////////////////////

	/**
	 * 根据条件取得资源费率影响的个数
	 * 
	 * @param condition
	 *            条件
	 * @return 资源费率总数
	 */
	public int getTotalCount(DBManager conn, ResourceRateVO condition)
			throws Exception {

		StringBuffer sb = null;
		sb = new StringBuffer();
		// Counts every eq_rate row for the equipment whose id is in condition's typeValue; no
		// delflag filter is applied here.
		sb.append("SELECT count(*)").append(" FROM eq_rate").append(" where ");

		sb.append("equipmentid =").append(condition.getTypeValue());

		// 设置资源费率总数
		int total = conn.executeQueryInt(sb.toString());

		return total;
	}

	/**
	 * 从资源费率表中取得资源费率信息
	 * 
	 * @param rows
	 *            当前页码
	 * @param pagesize
	 *            一页显示的个数
	 * @return 资源费率信息
	 */
	public ArrayList getResourceRate(DBManager conn, ResourceRateVO vo,
			int rows, int pagesize) throws Exception {
		// 准备操作String用Buffer
		StringBuffer sb = null;
		ArrayList arylst = new ArrayList();
		// 拼凑SQL语句
		sb = new StringBuffer();
		sb.append(
				"SELECT rateid,startyear,endyear,hourrate,startnumber,EndNumber")
				.append(" FROM eq_rate").append(" where ");
		// 按设备检索
		sb.append("equipmentid =").append(vo.getTypeValue());

		try {
			// 查询表格信息

			Enumeration e = conn.executeQueryVector4(sb.toString(), rows,
					pagesize).elements();
			// Equipment with no rates on this page still yields one element: a placeholder VO that
			// carries only type and typeValue. Callers therefore get a non-empty list whenever the
			// query succeeds.
			if (!e.hasMoreElements()) { // 该对象无资源费率表信息时
				ResourceRateVO tempVO = new ResourceRateVO();
				tempVO.setType(vo.getType());
				tempVO.setTypeValue(vo.getTypeValue());
				arylst.add(tempVO);
			}
			int startYear;
			int endYear;
			int startNumber;
			int endNumber;
			
			StringBuffer sb1 = null;
			StringBuffer sb2 = null;
			// The select has no ORDER BY, so rates arrive in whatever order the database returns
			// them.
			while (e.hasMoreElements()) {
				ResourceRateVO temp = new ResourceRateVO();
				Hashtable h = (Hashtable) e.nextElement();
				// Period bounds are parsed with Integer.parseInt, so one null or non-numeric bound
				// fails the whole call.
				startYear =Integer.parseInt( h.get("startyear".toUpperCase()).toString());
				endYear =Integer.parseInt( h.get("endyear".toUpperCase()).toString());
				startNumber =Integer.parseInt( h.get("StartNumber".toUpperCase()).toString());
				endNumber =Integer.parseInt( h.get("EndNumber".toUpperCase()).toString());
				temp.setStartYear(startYear);
				temp.setEndYear(endYear);
				sb1 = new StringBuffer();
				sb2 = new StringBuffer();
				// Two extra lookups per rate turn the stored year-and-number bounds into fiscal
				// period names for display; getVoDetail does the reverse conversion.
				sb1.append("select fiscalname from cfg_fiscalyearpara where delflag=0 and fiscalyear=")
				  .append(startYear).append(" and fiscalnumber=").append(startNumber);
				sb2.append("select fiscalname from cfg_fiscalyearpara where delflag=0 and  fiscalyear=")
				  .append(endYear).append(" and fiscalnumber=").append(endNumber);
					
				String startfiscalname=conn.executeQueryString(sb1.toString());
				String endfiscalname=	conn.executeQueryString(sb2.toString());
				
				temp.setStartNumber(startNumber);
				temp.setEndNumber(endNumber);
				
				temp.setHourRate(Double.parseDouble(h.get("hourrate"
						.toUpperCase()).toString()));
				
				
				temp.setEndFiscalName(endfiscalname);
				temp.setStartFiscalName(startfiscalname);
				
				temp.setType(vo.getType());
				temp.setTypeValue(vo.getTypeValue());
				// rateid is parsed as a float and truncated to int, which also accepts a value
				// written with a decimal part, such as 12.0.
				temp.setRateId((int) Float.parseFloat(h.get("rateid"
						.toUpperCase()).toString()));
				
				arylst.add(temp);
			}

			return arylst;
		}

		catch (Exception ee) {
			ee.printStackTrace();
			throw new Exception(ee.getMessage());
		}
	}

	/**
	 * 在资源费率中删除指定资源费率
	 * 
	 * @param vo
	 *            被删除资源费率信息
	 */
	public int delResourceRate(DBManager conn, ResourceRateVO vo)
			throws Exception {
		// 准备String用Buffer
		StringBuffer sqlStr = null;

		sqlStr = new StringBuffer();
		sqlStr.append("delete from eq_rate").append(" where rateid=").append(
				vo.getRateId());
		int rowNum = 0;
		// 删除选择的资源费率信息
		try {

			// Returns the row count from conn.delete. Failures are printed, logged at fatal level
			// and rethrown.
			rowNum = conn.delete(sqlStr.toString());

		} catch (Exception e) {

			e.printStackTrace();
			log.fatal(e.getMessage());
			throw new Exception(e.getMessage());
		}

		return rowNum;

	}

	/**
	 * 取得资源类型绑定在数据库里的数据
	 * 
	 * @return ResourceRateVO 资源费率信息
	 */
	public ResourceRateVO getVoDetail(DBManager conn, ResourceRateVO initVO)
			throws Exception {
		// 准备操作String用Buffer
		StringBuffer buff = null;
		Hashtable h;

		buff = new StringBuffer();
		ResourceRateVO vo = null;
		vo = new ResourceRateVO();

		// Looks up the start period by its exact fiscal name. When no live period has that name,
		// the start year and number on the new VO are left unset.
		buff.append(
				"select fiscalyear,fiscalnumber from cfg_fiscalyearpara where delflag=0 and fiscalname=")
				.append("'").append(initVO.getStartFiscalName()).append("'");

		// Only the first matching period is used if the name occurs more than once.
		Enumeration e = conn.executeQueryVector3(buff.toString()).elements();

		if (e.hasMoreElements()) {
			h = (Hashtable) e.nextElement();
			vo.setStartNumber(Integer.parseInt(h.get("fiscalnumber"
					.toUpperCase()).toString()));
			vo.setStartYear(Integer.parseInt(h.get("fiscalyear".toUpperCase())
					.toString()));
		}
		// 准备操作String用Buffer
		StringBuffer buff1 = null;

		buff1 = new StringBuffer();

		// Same lookup for the end name. The two queries are independent, so one may match while
		// the other does not.
		buff1.append(
				"select fiscalyear,fiscalnumber from cfg_fiscalyearpara where delflag=0 and fiscalname=")
				.append("'").append(initVO.getEndFiscalName()).append("'");

		Enumeration e1 = conn.executeQueryVector3(buff1.toString()).elements();

		if (e1.hasMoreElements()) {
			h = (Hashtable) e1.nextElement();
			vo.setEndYear(Integer.parseInt(h.get("fiscalyear".toUpperCase())
					.toString()));
			vo.setEndNumber(Integer.parseInt(h.get("fiscalnumber"
					.toUpperCase()).toString()));
		}

		// Every other field is copied from initVO, so the result can be passed straight to
		// insertResourceRate or updateResourceRate.
		vo.setRateId(initVO.getRateId());
		vo.setHourRate(initVO.getHourRate());
		vo.setType(initVO.getType());
		vo.setTypeValue(initVO.getTypeValue());

		vo.setModifydate(initVO.getModifydate());

		vo.setModifyperson(initVO.getModifyperson());

		vo.setEndFiscalName(initVO.getEndFiscalName());
		vo.setStartFiscalName(initVO.getStartFiscalName());

		return vo;

	}

	/**
	 * 检查资源费率的期间是否与已有费率重复
	 * 
	 * @param initVO
	 *            资源费率信息
	 * @return 不重复时为true
	 */
	public boolean checkRate(ResourceRateVO initVO, String partOfId, int id) {
		boolean checkFlag = true;
		try {

			Vector vt = new Vector();

			// Collects this equipment's live rates. The method returns true only if the new period
			// overlaps none of them, and any exception also yields false.
			vt = dbm
					.executeQueryVector3("select rateid,startyear,startnumber,endyear,endnumber"
							+ " from eq_rate where delflag='0' "
							+ "and equipmentid='"
							+ initVO.getTypeValue()
							+ "'");

			for (Enumeration ee = vt.elements(); ee.hasMoreElements();) {
				Hashtable h = (Hashtable) ee.nextElement();
				String i = (String) h.get("startyear".toUpperCase());
				String j = (String) h.get("startnumber".toUpperCase());
				String a = (String) h.get("endyear".toUpperCase());
				String b = (String) h.get("endnumber".toUpperCase());
				String rateId = (String) h.get("rateid".toUpperCase());

				// The rate being edited is skipped by id, so an update is not compared against its
				// own stored period.
				if (rateId.equals(String.valueOf(initVO
						.getRateId()))) {
					continue;
				}

				int startyear = 0;
				int startnumber = 0;
				int endyear = 0;
				int endnumber = 0;

				// Blank bounds count as 0; an end year of 0 marks an existing rate with no end.
				if (!i.equals("")) {
					startyear = Integer.parseInt(i);
				}
				if (!j.equals("")) {
					startnumber = Integer.parseInt(j);
				}
				if (!a.equals("")) {
					endyear = Integer.parseInt(a);
				}
				if (!b.equals("")) {
					endnumber = Integer.parseInt(b);
				}

				// Periods compare as year-then-number pairs, and a new rate with an empty end
				// fiscal name is open-ended. A stored rate does not conflict if it is open-ended
				// and the new rate ends before it starts, if it has an end that falls before the
				// new start, or if both have ends and it starts after the new end. Because every
				// test is strict, ending in the same period that another starts counts as overlap.
				// Two open-ended rates always conflict.
				if ((endyear == 0 && !initVO.getEndFiscalName().equals("") && (initVO
						.getEndYear() < startyear || (initVO.getEndYear() == startyear && initVO
						.getEndNumber() < startnumber)))
						|| (endyear != 0
								&& initVO.getEndFiscalName().equals("") && (endyear < initVO
								.getStartYear() || (endyear == initVO
								.getStartYear() && endnumber < initVO
								.getStartNumber())))
						|| (endyear != 0
								&& !initVO.getEndFiscalName().equals("") && (endyear < initVO
								.getStartYear() || (endyear == initVO
								.getStartYear() && endnumber < initVO
								.getStartNumber())))
						|| (endyear != 0
								&& !initVO.getEndFiscalName().equals("") && (startyear > initVO
								.getEndYear() || (startyear == initVO
								.getEndYear() && startnumber > initVO
								.getEndNumber())))) {
					continue;

				} else {
					// Example: a stored rate for periods 3 to 6 of a year and a new rate for 7 to
					// 9 of the same year pass, because 6 < 7; a new rate for 5 to 8 fails. One
					// overlap is enough: the flag stays false while the loop keeps scanning.
					checkFlag = false;
				}

			}

		} catch (Exception e) {
			checkFlag = false;
		}

		return checkFlag;

	}

	/**
	 * 在资源费率表中更新资源费率信息
	 * 
	 * @param updateVO
	 *            修改后的资源费率信息
	 */
	public int updateResourceRate(DBManager conn, ResourceRateVO updateVO) {
		// 准备String用Buffer
		StringBuffer sb = null;
		int rowNum = 0;

		sb = new StringBuffer();
		// Rewrites the period, rate and modify fields of one rate, selected by rateid; equipmentid
		// is not changed.
		sb.append("update eq_rate set ").append("startyear=").append(
				updateVO.getStartYear()).append(",EndYear=").append(
				updateVO.getEndYear()).append(",hourrate=").append(
				updateVO.getHourRate()).append(",startnumber=").append(
				updateVO.getStartNumber()).append(",EndNumber=").append(
				updateVO.getEndNumber()).append(",modifyperson=").append(
				updateVO.getModifyperson()).append(",modifydate=").append("")
				.append(DateUtil.convertDate(
						updateVO.getModifydate())).append("")
				.append(" where rateid=")
				.append(updateVO.getRateId());

		// Errors are printed and logged but not thrown; the method then returns 0, so a caller has
		// to treat 0 as a failure or a missing rate.
		try {
			// 更新选择的资源费率信息
			rowNum = conn.update(sb.toString());

		} catch (Exception e) {
			// 进行错误处理(error handle)
			e.printStackTrace();
			log.fatal(e.getMessage());
		}
		return rowNum;
	}

	/**
	 * 在资源费率表中增加新的资源费率信息
	 * 
	 * @param vo
	 *            被添加的资源费率信息
	 */
	public int insertResourceRate(DBManager conn, ResourceRateVO vo)
			throws Exception {
		int rowNum = 0;

		StringBuffer sb = null;
		sb = new StringBuffer();
		// 设置UID
		long sya_id = (new UIDGenerator()).getNewID(conn, "rateid");
		// The new id comes from UIDGenerator key rateid on the caller's conn. typeValue becomes
		// equipmentid and delflag is 0. Unlike updateResourceRate, failures are rethrown.
		sb
				.append("insert into eq_rate(rateid,startyear,endyear,hourrate,startnumber,EndNumber,delflag,modifydate,equipmentid,modifyperson")
				.append(") values(").append(sya_id).append(",").append(
						vo.getStartYear()).append(",").append(vo.getEndYear())
				.append(",").append(vo.getHourRate()).append(",").append(
						vo.getStartNumber()).append(",").append(vo.getEndNumber())
				.append(",").append(0).append(",").append("").append(
						DateUtil.convertDate(vo.getModifydate()))
				.append(" ").append(",").append(vo.getTypeValue()).append(",")
				.append(vo.getModifyperson()).append(")");

		try {
			// 添加资源费率信息

			rowNum = conn.insert(sb.toString());

		} catch (Exception e) {
			// 发生错误时做错误处理(error handle)
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return rowNum;
	}

	// ////////////////////////////////////设备基本信息结束////////////////////////////////////////////////////
	/** ************************************************************************** */
	// ////////////////////////////////////设备使用申请开始////////////////////////////////////////////////////
	/** ************************************************************************** */
	public ArrayList getEquipmentUserList(int searchType, int UserID,
			int pageNo, int pageSize, HashMap map, String orderBy, int projectid)
			throws Exception {
		ArrayList dataList = new ArrayList();

		// searchType 0 to 4 each select one stat (0, 2, 4, 5 and -1, in that order). Type 8
		// applies the map filters, and any other value lists every stat. Every case is limited to
		// live requests of projectid.
		String condiction = "";
		// 申请中
		if (searchType == 0) {
			condiction = " and stat=0";
		}
		// 取消
		else if (searchType == 1) {
			condiction = " and stat=2";
		}
		// 申请批准
		else if (searchType == 2) {
			condiction = " and stat=4";
		}
		// 申请批准(取消后申请)
		else if (searchType == 3) {
			condiction = " and stat=5";
		}
		// 申请被驳回
		else if (searchType == 4) {
			condiction = " and stat=-1";
		}

		// 按条件检索
		else if (searchType == 8) {
			// 按照 设备编号
			String equipmentcode = map.get("equipmentcode") == null ? "" : map
					.get("equipmentcode").toString();
			condiction = condiction + " and equipmentcode like '%"
					+ quoteLiteral(equipmentcode) + "%'";
			// 按照 设备名称
			String equipmentname = map.get("equipmentname") == null ? "" : map
					.get("equipmentname").toString();
			condiction = condiction + " and equipmentname like '%"
					+ quoteLiteral(equipmentname) + "%'";

			String equipmenttype = map.get("equipmenttype") == null ? "" : map
					.get("equipmenttype").toString();
			condiction = condiction + " and eqtypename like '%"
					+ quoteLiteral(equipmenttype) + "%'";

			String equipmentmodel = map.get("equipmentmodel") == null ? "" : map
					.get("equipmentmodel").toString();
			condiction = condiction + " and eqmodelname like '%"
					+ quoteLiteral(equipmentmodel) + "%'";

			// equipmentGroupID may be a comma list; it is placed inside IN exactly as given.
			String equipmentgroupID = map.get("equipmentgroupID") == null ? ""
					: map.get("equipmentgroupID").toString();
			if (!equipmentgroupID.equals("")) {

				condiction = condiction
						+ " and equipmentid in (select equipmentid from eq_equipmentinfo where delflag=0 and equipmentgroupID in ("
						+ equipmentgroupID + "))";
			}

			// stat is also a comma list, such as 0,2, placed inside IN.
			String stat = map.get("stat") == null ? "" : map.get("stat")
					.toString();
			if (!stat.equals("")) {

				condiction = condiction + " and stat in (" + stat + ")";
			}

			String startflag = map.get("startflag") == null ? "" : map.get(
					"startflag").toString();

			// startflag picks how the start date compares with the given date: 0 means <, 1 <=, 2
			// =, 3 >= and 4 >. Any other flag, or an empty date, adds no condition. Both sides are
			// cut to yyyy-MM-dd, so the time of day is ignored. finishflag below uses the same
			// codes.
			String startdate = map.get("startdate") == null ? "" : map.get(
					"startdate").toString();
			if (!startdate.equals("")) {
				if (startflag.equals("0")) {
					condiction = condiction
							+ " and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <to_date(to_char("
							+ dateUtil.convertDate(startdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (startflag.equals("1")) {
					condiction = condiction
							+ " and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(startdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (startflag.equals("2")) {
					condiction = condiction
							+ " and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
							+ dateUtil.convertDate(startdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (startflag.equals("3")) {
					condiction = condiction
							+ " and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(startdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (startflag.equals("4")) {
					condiction = condiction
							+ " and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') > to_date(to_char("
							+ dateUtil.convertDate(startdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}

			}

			String finishflag = map.get("finishflag") == null ? "" : map.get(
					"finishflag").toString();

			String finishdate = map.get("finishdate") == null ? "" : map.get(
					"finishdate").toString();

			if (!finishdate.equals("")) {
				if (finishflag.equals("0")) {
					condiction = condiction
							+ " and to_date(to_char(finishdate,'yyyy-MM-dd'),'yyyy-MM-dd') <to_date(to_char("
							+ dateUtil.convertDate(finishdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (finishflag.equals("1")) {
					condiction = condiction
							+ " and to_date(to_char(finishdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(finishdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (finishflag.equals("2")) {
					condiction = condiction
							+ " and to_date(to_char(finishdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
							+ dateUtil.convertDate(finishdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (finishflag.equals("3")) {
					condiction = condiction
							+ " and to_date(to_char(finishdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(finishdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (finishflag.equals("4")) {
					condiction = condiction
							+ " and to_date(to_char(finishdate,'yyyy-MM-dd'),'yyyy-MM-dd') > to_date(to_char("
							+ dateUtil.convertDate(finishdate)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}

			}

		}

		// 分页及相关设定
		StringBuffer csb = null;
		csb = new StringBuffer();
		// The count uses the same subquery and condition as the page query, so the totals match
		// the rows returned.
		csb
				.append("select count(*) from (")
				.append("SELECT eq_pjinfo.*")
				.append(
						",(select eqtypename from eq_typeinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_typeinfo.eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_modelinfo.eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_equipmentgroupinfo.equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(
						",(select equipmentcode from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentcode")
				.append(
						",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname")
				.append(" FROM eq_pjinfo)").append(
						" where delflag=0 and projectid=" + projectid)
				.append(condiction);

		// A count failure propagates directly, before any paging state changes.
		int listSize = this.dbm.executeQueryInt(csb.toString());

		// As in the other lists, type 8 puts all matches on one page.
		setPageTotal(listSize, searchType == 8 && listSize > 0 ? listSize : pageSize);
		pageNo = pageNo > pageTotal ? pageTotal : pageNo;
		if (searchType == 8) {
			pageSize = listSize;
		}
		StringBuffer sb = null;
		sb = new StringBuffer();
		sb
				.append("select * from (")
				.append("SELECT eq_pjinfo.*")
				.append(
						",(select eqtypename from eq_typeinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_typeinfo.eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_modelinfo.eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_equipmentgroupinfo.equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(
						",(select equipmentcode from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentcode")
				.append(
						",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname")
				.append(" FROM eq_pjinfo)").append(
						" where delflag=0 and projectid=" + projectid)
				.append(condiction).append(" order by " + orderBy);

		try {
			Vector v = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				EquipmentUseVO vo = new EquipmentUseVO();
				Hashtable h = (Hashtable) pager.next();

				vo.setEqreqid(CommonUtilFunction.parseInt(h.get(
						"eqreqid".toUpperCase()).toString()));
				vo.setEquipmentcode(h.get("equipmentcode".toUpperCase())
						.toString());
				vo.setEquipmentgroupName(h
						.get("equipmentgroupName".toUpperCase()).toString());
				vo.setEquipmentmodelName(h.get("eqmodelname".toUpperCase())
						.toString());
				// 设备ID
				vo.setEquipmentid(CommonUtilFunction.parseInt(h.get(
						"equipmentid".toUpperCase()).toString()));
				vo.setEquipmenttypeName(h.get("eqtypename".toUpperCase())
						.toString());
				vo.setStat(CommonUtilFunction.parseInt(h.get("stat"
						.toUpperCase()).toString()));

				// 设备名称
				vo.setEquipmentname(h.get("equipmentname".toUpperCase())
						.toString());
				String startdate = "";

				startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("STARTDATE")));

				if (startdate != "")
					vo.setStartdate(startdate);
				String finishdate = "";

				finishdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("FINISHDATE")));

				if (finishdate != "")
					vo.setFinishdate(finishdate);

				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				// 修改者
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));

				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 项目设备申请
	 * 
	 * @param startdate
	 *            租用开始日期
	 * @param finishdate
	 *            租用结束日期
	 * @param applyuser
	 *            申请者
	 * @param project
	 *            项目ID
	 * @param equipmentIds
	 *            设备ID列表
	 * @return
	 * @throws Exception
	 */
	public boolean insertEquipmentUse(String startdate, String finishdate,
			String applyuser, String project, ArrayList equipmentIds)
			throws Exception {
		StringBuffer sb = new StringBuffer();

		ArrayList slist = new ArrayList();
		String modifyDate = DateUtil.getTimeNow(new Date());

		try {

			// Creates one request per equipment id, each with its own eqreqid, stat 0 and the same
			// start and finish dates. Creator and modifier are both applyuser and both timestamps
			// are the current time. An empty list sends an empty batch.
			for (int i = 0; i < equipmentIds.size(); i++) {

				UIDGenerator uid1 = new UIDGenerator();
				long eqreqid = uid1.getNewID(dbm, "eqreqid");

				sb = new StringBuffer();
				sb
						.append(
								"insert into eq_pjinfo(eqreqid,equipmentid,projectid,startdate,finishdate")
						.append(
								",stat,modifydate,modifyperson,crtdate,crtuserid,delflag")
						.append(") values(").append(eqreqid).append(",")
						.append(equipmentIds.get(i).toString()).append(",")
						.append(project).append(",").append(
								DateUtil.convertDate(startdate)).append(",")
						.append(
								DateUtil.convertDate(finishdate)).append(
								",0").append(",").append(
								DateUtil.convertDate(modifyDate))
						.append(",").append(applyuser).append(",").append(
								DateUtil.convertDate(modifyDate))
						.append(",").append(applyuser).append(",0").append(")");

				slist.add(sb.toString());
			}

			// All inserts go through one executeBatch call.
			dbm.executeBatch(slist);

		}

		catch (Exception e) {
			log.info("Erroe occur while insertEquipmentUse:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return true;
	}

	/** ************************************************************************** */
	// ///////////////////////////////////// 设备修改开始 ///////////////////////////////////////
	/** ************************************************************************** */
	/**
	 * 项目设备申请修改
	 * 
	 * @param startdate
	 *            租用开始日期
	 * @param finishdate
	 *            租用结束日期
	 * @param eqid
	 *            设备申请ID
	 * @param remark
	 *            备注
	 * @param applyuser
	 *            用户ID
	 * @param project
	 *            项目ID
	 * @return
	 * @throws Exception
	 */
	public boolean UpdateEquipmentUse(String startdate, String finishdate,
			String eqid, String remark, String applyuser, String project)
			throws Exception {
		StringBuffer sb = new StringBuffer();

		ArrayList slist = new ArrayList();

		try {
			// The current stat decides the update: a request at stat 2 goes back to 0 along with
			// its new dates, while any other stat keeps its value and only the dates change.
			int tempstat = dbm
					.executeQueryInt("select stat from eq_pjinfo where eqreqid="
							+ eqid);

			sb = new StringBuffer();

			if (tempstat == 2) {
				sb.append("update eq_pjinfo set ").append("stat=0").append(
						",startdate=").append(DateUtil.convertDate(startdate))
						.append(",finishdate=").append(
								DateUtil.convertDate(finishdate)).append(
								" where eqreqid=" + eqid);

			} else {

				sb.append("update eq_pjinfo set ").append("startdate=").append(
						DateUtil.convertDate(startdate)).append(",finishdate=")
						.append(DateUtil.convertDate(finishdate)).append(
								" where eqreqid=" + eqid);
			}
			slist.add(sb.toString());

			// A non-empty remark adds an insert to the same batch; remark must not be null.
			if (!remark.equals("")) {
				slist.add(insertEquipmentUseRemark(eqid, project, applyuser,
						remark));
			}

			dbm.executeBatch(slist);

		}

		catch (Exception e) {
			log.info("Erroe occur while UpdateEquipmentUse:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return true;
	}

	/**
	 * Returns the SQL text without executing it, and the caller adds it to a batch. The
	 * equipmentid column receives the id passed as equipid. UpdateEquipmentUse fills that with the
	 * request id, the same key that getEquipmentUseRemark and getApproveEquipment read back.
	 */
	public String insertEquipmentUseRemark(String equipid, String project,
			String userid, String remark) throws Exception {
		StringBuffer sb = new StringBuffer();

		String modifyDate = "";

		try {
			modifyDate = DateUtil.getTimeNow(new Date());
			sb = new StringBuffer();
			sb.append("insert into eq_pjremark(equipmentid,projectid").append(
					",userid,markdate,REMARK").append(") values(").append(
					equipid).append(",")
					.append(project).append(",").append(userid).append(",")
					.append(DateUtil.convertDate(modifyDate)).append(",'")
					.append(quoteLiteral(remark)).append("'").append(")");

		}

		catch (Exception e) {
			log.info("Erroe occur while insertEquipmentUseRemark:sql String is:"
							+ sb.toString() + " and Exception info is:"
							+ e.toString());
			throw new Exception(e.getMessage());
		}
		return sb.toString();
	}

	/**
	 * Joins a request's remarks, oldest first by markdate, into one text block. Each remark adds a
	 * line with the time and user name, a dashed rule, the remark text and a spacer line. With no
	 * remarks the result is an empty string.
	 */
	private String getEquipmentUseRemark(String eqid) throws Exception {

		String message = "";
		try {
			Vector v = dbm
					.executeQueryVector3("select userid,markdate,remark,(select username from org_userinfo where userid=eq_pjremark.userid) username from eq_pjremark where equipmentid="
							+ eqid + " order by markdate");
			// 设备申请备注信息
			Iterator it = v.iterator();
			while (it.hasNext()) {

				Hashtable ht = (Hashtable) it.next();
				message += "时间: " + ht.get("markdate".toUpperCase()).toString()
						+ "  用户:"
						+ ht.get("username".toUpperCase()).toString()
						+ "\n";
				message += "---------------------------------------------------------\n";
				message += ht.get("remark".toUpperCase()).toString() + "\n";
				message += " " + "\n";

			}
		} catch (Exception e) {
			log.info("Erroe occur while getEquipmentUseRemark: and Exception info is:"
							+ e.toString());
			throw new Exception(e.getMessage());
		}
		return message;
	}

	/**
	 * 获取设备使用申请信息
	 * 
	 * @param eqreqid
	 * @return
	 * @throws Exception
	 */
	public EquipmentUseVO getEquipmentUserVO(int eqreqid) throws Exception {
		EquipmentUseVO vo = new EquipmentUseVO();
		StringBuffer sb = null;

		sb = new StringBuffer();
		sb
				.append("SELECT eq_pjinfo.*")
				.append(
						",(select eqtypename from eq_typeinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_typeinfo.eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_modelinfo.eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_equipmentgroupinfo.equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(
						",(select equipmentcode from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentcode")
				.append(
						",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname")
				.append(
						",(select description from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) description")
				.append(
						",(select repeat from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) repeat")
				.append(
						",(select departmentname from dpt_department,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and dpt_department.departmentid=eq_equipmentinfo.departmentid) departmentname")
				.append(" FROM eq_pjinfo")
				.append(" where delflag=0 and eqreqid=").append(eqreqid);

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();

			// Every row overwrites the VO, so the last row wins; an unknown id leaves the defaults
			// in place.
			while (pager.hasNext()) {

				Hashtable h = (Hashtable) pager.next();

				vo.setEqreqid(CommonUtilFunction.parseInt(h.get(
						"eqreqid".toUpperCase()).toString()));
				vo.setEquipmentcode(h.get("equipmentcode".toUpperCase())
						.toString());
				vo.setEquipmentgroupName(h
						.get("equipmentgroupName".toUpperCase()).toString());
				vo.setEquipmentmodelName(h.get("eqmodelname".toUpperCase())
						.toString());
				// 设备ID
				vo.setEquipmentid(CommonUtilFunction.parseInt(h.get(
						"equipmentid".toUpperCase()).toString()));
				vo.setEquipmenttypeName(h.get("eqtypename".toUpperCase())
						.toString());
				vo.setStat(CommonUtilFunction.parseInt(h.get("stat"
						.toUpperCase()).toString()));

				// 设备名称
				vo.setEquipmentname(h.get("equipmentname".toUpperCase())
						.toString());
				String startdate = "";

				startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("STARTDATE")));

				if (startdate != "")
					vo.setStartdate(startdate);
				String finishdate = "";

				finishdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("FINISHDATE")));

				if (finishdate != "")
					vo.setFinishdate(finishdate);

				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				// 修改者
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));

				// 设备所在部门
				vo.setDepartmentName(h.get("departmentName".toUpperCase())
						.toString());
				vo.setRepeat((CommonUtilFunction.parseInt(h.get(
						"repeat".toUpperCase()).toString())));
				vo.setDescription(h.get("description".toUpperCase()).toString());

			}
			// Remarks are attached even when no request row was found.
			vo.setMessage(getEquipmentUseRemark(String.valueOf(eqreqid)));
		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentUserVO:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return vo;
	}

	/**
	 * 获取所有设备使用信息
	 * 
	 * @param searchType
	 * @param pageNo
	 * @param pageSize
	 * @param map
	 * @param orderBy
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	public ArrayList getEquipUserView(int searchType, int pageNo, int pageSize,
			HashMap map, String orderBy, int projectid) throws Exception {
		ArrayList dataList = new ArrayList();

		String condiction = "";

		// 按照 设备类型
		String equipmenttype = map.get("equipmenttype") == null ? "" : map.get(
				"equipmenttype").toString();
		// Type and model filters are always added, so equipment whose type or model lookup yields
		// NULL is left out even with empty search text. Pool ids narrow the list only when given.
		condiction = condiction + " and eqtypename like '%"
				+ quoteLiteral(equipmenttype) + "%'";

		String equipmentmodel = map.get("equipmentmodel") == null ? "" : map
				.get("equipmentmodel").toString();
		condiction = condiction + " and eqmodelname like '%"
				+ quoteLiteral(equipmentmodel) + "%'";

		String equipmentgroupID = map.get("equipmentgroupID") == null ? "" : map
				.get("equipmentgroupID").toString();
		if (!equipmentgroupID.equals("")) {

			condiction = condiction + " and equipmentgroupID in ("
					+ equipmentgroupID + ")";
		}

		StringBuffer csb = null;
		csb = new StringBuffer();
		csb
				.append("select count(*) from (")
				.append("SELECT eq_equipmentinfo.*")
				.append(
						",(select eqtypename from eq_typeinfo where eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo where  eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo where equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(" FROM eq_equipmentinfo)").append(
						" where delflag=0 ").append(condiction);

		// Row count for the same filters; it also becomes rowTotal.
		int listSize = this.dbm.executeQueryInt(csb.toString());

		// Paging always uses pageSize as given; this list has no one-page mode.
		setPageTotal(listSize, pageSize);
		pageNo = pageNo > pageTotal ? pageTotal : pageNo;

		StringBuffer sb = null;
		sb = new StringBuffer();
		sb
				.append("select * from (")
				.append("SELECT eq_equipmentinfo.*")
				.append(
						",(select eqtypename from eq_typeinfo where eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo where  eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo where equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(" FROM eq_equipmentinfo)").append(
						" where delflag=0 ").append(condiction).append(
						" order by " + orderBy);

		try {
			Vector v = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				EquipmentUseVO vo = new EquipmentUseVO();
				Hashtable h = (Hashtable) pager.next();

				vo.setEquipmentcode(h.get("equipmentcode".toUpperCase())
						.toString());
				vo.setEquipmentgroupName(h
						.get("equipmentgroupName".toUpperCase()).toString());
				vo.setEquipmentmodelName(h.get("eqmodelname".toUpperCase())
						.toString());
				// 设备ID
				vo.setEquipmentid(CommonUtilFunction.parseInt(h.get(
						"equipmentid".toUpperCase()).toString()));
				vo.setEquipmenttypeName(h.get("eqtypename".toUpperCase())
						.toString());
				// 设备名称
				vo.setEquipmentname(h.get("equipmentname".toUpperCase())
						.toString());

				vo.setModifydate(h.get("modifydate".toUpperCase()).toString());
				// 修改者
				vo.setModifyperson(CommonUtilFunction.parseInt(h.get(
						"modifyperson".toUpperCase()).toString()));
				vo.setRepeat((CommonUtilFunction.parseInt(h.get(
						"repeat".toUpperCase()).toString())));

				// For each equipment, two more queries take the earliest STARTDATE and the
				// earliest FINISHDATE across all of its requests, whatever their stat or delflag.
				// The two dates need not come from the same request.
				String start = dbm
						.executeQueryString("select min(STARTDATE) from  eq_pjinfo where equipmentid="
								+ vo.getEquipmentid());

				String finish = dbm
						.executeQueryString("select min(FINISHDATE) from eq_pjinfo where equipmentid="
								+ vo.getEquipmentid());

				String startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate(start));

				if (startdate != "")
					vo.setStartdate(startdate);
				String finishdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate(finish));

				if (finishdate != "")
					vo.setFinishdate(finishdate);

				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取单个设备使用
	 * 
	 * @param equipmentID
	 *            设备ID
	 * @return
	 * @throws Exception
	 */
	public ArrayList getEquipmentUser(int equipmentID, int type)
			throws Exception {
		ArrayList dataList = new ArrayList();

		// A type of 0 keeps stat 0, 1 keeps stat 4 or 5, and any other type keeps every stat. The
		// fragment ends in 'and' so it joins the equipment filter: type 0 gives where stat=0 and
		// equipmentid=7, and an empty fragment gives where equipmentid=7.
		String condiction = "";

		if (type == 0) {
			condiction = "stat=0 and";
		} else if (type == 1) {
			condiction = "stat in (4,5) and";
		}

		StringBuffer sb = null;
		sb = new StringBuffer();
		// Live requests are filtered inside the subquery; the outer query adds the stat and
		// equipment conditions and orders by crtdate.
		sb
				.append("SELECT * from (select eq_pjinfo.*")
				.append(
						",(select projectname from pj_baseinfo where projectid=eq_pjinfo.projectid) projectname")
				.append(
						",(select projectcode from pj_baseinfo where projectid=eq_pjinfo.projectid) projectcode")
				.append(" FROM eq_pjinfo")
				.append(
						" where delflag=0) where " + condiction
								+ " equipmentid=" + equipmentID)
				.append(" order by crtdate");

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				EquipmentUseVO vo = new EquipmentUseVO();
				Hashtable h = (Hashtable) pager.next();

				vo.setEqreqid(CommonUtilFunction.parseInt(h.get(
						"eqreqid".toUpperCase()).toString()));

				vo.setEquipmentid(CommonUtilFunction.parseInt(h.get(
						"equipmentid".toUpperCase()).toString()));

				String startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("STARTDATE")));

				if (startdate != "")
					vo.setStartdate(startdate);
				String finishdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("FINISHDATE")));

				if (finishdate != "")
					vo.setFinishdate(finishdate);
				vo.setProjectCode(h.get("projectcode".toUpperCase()).toString());
				vo.setProjectName(h.get("projectname".toUpperCase()).toString());

				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentUserVO:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取所有的设备池id，设备，项目
	 * 
	 * @param searchType
	 * @param queryType
	 * @param UserID
	 * @return
	 * @throws Exception
	 */
	public ArrayList getApproveEquipment(int searchType, int queryType,
			int UserID) throws Exception {
		ArrayList dataList = new ArrayList();

		String condiction = "";

		// queryType selects stat 0, stat 2, or stats 4 and 5; other values keep every stat.
		// searchType 0 orders by pool, equipment and start date; any other value puts the project
		// name first.
		if (queryType == 0) {
			condiction = " and stat=0";
		} else if (queryType == 1) {
			condiction = " and stat=2";
		} else if (queryType == 2) {
			condiction = " and stat in (4,5)";
		}

		String project = "";
		// 按设备排序
		if (searchType == 0) {
			project = " order by equipmentgroupname,equipmentname,startdate";
		}
		// 按项目排序
		else {
			project = " order by projectname,equipmentgroupname,equipmentname,startdate";
		}

		StringBuffer sb = null;
		sb = new StringBuffer();
		sb.append("SELECT eq_pjinfo.*")

		.append(
				",(select eqtypename from eq_typeinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_typeinfo.eqtypeid=eq_equipmentinfo.equipmenttype) eqtypename")
				.append(
						",(select eqmodelname from eq_modelinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_modelinfo.eqmodelid=eq_equipmentinfo.equipmentmodel) eqmodelname")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_equipmentgroupinfo.equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(
						",(select equipmentcode from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentcode")
				.append(
						",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname")
				.append(
						",(select description from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) description")
				.append(
						",(select projectname from pj_baseinfo where projectid=eq_pjinfo.projectid) projectname")
				.append(
						",(select equipmentgroupid from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentgroupid")
				.append(" FROM eq_pjinfo").append(" where delflag=0 ").append(
						condiction).append(project);

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				EquipmentUseVO vo = new EquipmentUseVO();
				Hashtable h = (Hashtable) pager.next();

				vo.setEqreqid(CommonUtilFunction.parseInt(h.get(
						"eqreqid".toUpperCase()).toString()));
				vo.setEquipmentcode(h.get("equipmentcode".toUpperCase())
						.toString());
				vo.setEquipmentgroupName(h
						.get("equipmentgroupName".toUpperCase()).toString());
				vo.setEquipmentmodelName(h.get("eqmodelname".toUpperCase())
						.toString());
				// 设备ID
				vo.setEquipmentid(CommonUtilFunction.parseInt(h.get(
						"equipmentid".toUpperCase()).toString()));
				vo.setEquipmenttypeName(h.get("eqtypename".toUpperCase())
						.toString());
				vo.setStat(CommonUtilFunction.parseInt(h.get("stat"
						.toUpperCase()).toString()));

				// 设备名称
				vo.setEquipmentname(h.get("equipmentname".toUpperCase())
						.toString());

				vo.setProjectName(h.get("projectname".toUpperCase()).toString());
				vo.setEquipmentGroupid(h.get("equipmentgroupid".toUpperCase())
						.toString());
				// projectID comes straight from the eq_pjinfo.* columns.
				vo.setProjectID(h.get("projectID".toUpperCase()).toString());

				String startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("STARTDATE")));

				if (startdate != "")
					vo.setStartdate(startdate);
				String finishdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("FINISHDATE")));

				if (finishdate != "")
					vo.setFinishdate(finishdate);
				// 是否有备注
				int remark = dbm
						.executeQueryInt("select count(*) from eq_pjremark where equipmentid="
								+ vo.getEqreqid());

				// Remark rows are looked up by the request id, the key insertEquipmentUseRemark
				// writes, and reduced to a 1 or 0 flag; this costs one query per row.
				if (remark > 0) {
					vo.setRemarkflag(1);
				} else {
					vo.setRemarkflag(0);
				}
				dataList.add(vo);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getApproveEquipment:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取所有的设备池id
	 * 
	 * @param searchType
	 * @param queryType
	 * @return
	 * @throws Exception
	 */
	public ArrayList getApproveEquipmentGroupID(int searchType, int queryType,
			int UserID, String project, String equipmentgroupids)
			throws Exception {
		ArrayList dataList = new ArrayList();
		ArrayList idlist = new ArrayList();
		String condiction = "";

		// Same queryType mapping as getApproveEquipment. A searchType other than 0 adds the
		// project filter; the order is by pool name either way.
		if (queryType == 0) {
			condiction = " and stat=0";
		} else if (queryType == 1) {
			condiction = " and stat=2";
		} else if (queryType == 2) {
			condiction = " and stat in (4,5)";
		}

		String sql = "";
		//
		if (searchType == 0) {
			sql = " order by equipmentgroupname";
		}
		// 按项目筛选
		else {
			condiction = condiction + " and projectid=" + project;
			sql = " order by equipmentgroupname";
		}

		StringBuffer sb = null;
		sb = new StringBuffer();
		// equipmentgroupids is inserted into IN, so it must be a non-empty comma list, such as the
		// -1-led string from getEquipGroupList.
		sb
				.append("select * from (")
				.append("SELECT eq_pjinfo.*")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_equipmentgroupinfo.equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(
						",(select equipmentgroupid from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentgroupid")
				.append(" FROM eq_pjinfo)").append(" where delflag=0 ").append(
						"and equipmentgroupid in (" + equipmentgroupids + ")")
				.append(condiction).append(sql);

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				ParaInfo info = new ParaInfo();
				Hashtable h = (Hashtable) pager.next();

				info.value = h.get("equipmentgroupid".toUpperCase()).toString();
				info.name = h.get("equipmentgroupName".toUpperCase())
						.toString();
				// Rows arrive ordered by pool name and only the first row for each pool id is
				// kept, giving one entry per pool in name order. contains is a linear scan of
				// idlist.
				if (!idlist.contains(h.get("equipmentgroupid".toUpperCase())
						.toString())) {
					idlist.add(h.get("equipmentgroupid".toUpperCase())
							.toString());
					dataList.add(info);
				}

			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getApproveEquipmentGroupID:sql String is:"
							+ sb.toString() + " and Exception info is:"
							+ e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取所有的设备id
	 * 
	 * @param searchType
	 * @param queryType
	 * @return
	 * @throws Exception
	 */
	public ArrayList getApproveEquipmentID(int searchType, int queryType,
			int UserID, String groupid, String project, String equipmentgroupids)
			throws Exception {
		ArrayList dataList = new ArrayList();
		ArrayList idlist = new ArrayList();
		String condiction = "";

		if (queryType == 0) {
			condiction = " and stat=0";
		} else if (queryType == 1) {
			condiction = " and stat=2";
		} else if (queryType == 2) {
			condiction = " and stat in (4,5)";
		}

		// The pool filter always applies, and a searchType other than 0 also narrows to one
		// project. Entries are deduplicated by equipment id and come in equipment-name order.
		condiction = condiction + " and equipmentgroupid=" + groupid;

		String sql = "";
		//
		if (searchType == 0) {
			sql = " order by equipmentname";
		}
		// 按项目筛选
		else {
			condiction = condiction + " and projectID=" + project;
			sql = " order by equipmentname";
		}

		StringBuffer sb = null;
		sb = new StringBuffer();
		sb
				.append("select * from (")
				.append("SELECT eq_pjinfo.*")
				.append(
						",(select equipmentgroupname from eq_equipmentgroupinfo,eq_equipmentinfo where eq_equipmentinfo.equipmentid=eq_pjinfo.equipmentid and eq_equipmentgroupinfo.equipmentgroupid=eq_equipmentinfo.equipmentgroupid) equipmentgroupname")
				.append(
						",(select equipmentgroupid from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentgroupid")

				.append(
						",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname")
				.append(" FROM eq_pjinfo)").append(" where delflag=0 ").append(
						"and equipmentgroupid in (" + equipmentgroupids + ")")
				.append(condiction).append(sql);

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				ParaInfo info = new ParaInfo();
				Hashtable h = (Hashtable) pager.next();

				info.value = h.get("equipmentid".toUpperCase()).toString();
				info.name = h.get("equipmentname".toUpperCase()).toString();
				if (!idlist.contains(h.get("equipmentid".toUpperCase())
						.toString())) {
					idlist.add(h.get("equipmentid".toUpperCase()).toString());
					dataList.add(info);
				}

			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getApproveEquipmentID:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取所有的项目id
	 * 
	 * @param searchType
	 * @param queryType
	 * @return
	 * @throws Exception
	 */
	public ArrayList getApproveProjectID(int searchType, int queryType,
			int UserID, String groupid, String equipmentid, String equipmentgroupids)
			throws Exception {
		ArrayList dataList = new ArrayList();
		ArrayList idlist = new ArrayList();
		String condiction = "";

		if (queryType == 0) {
			condiction = " and stat=0";
		} else if (queryType == 1) {
			condiction = " and stat=2";
		} else if (queryType == 2) {
			condiction = " and stat in (4,5)";
		}

		String sql = "";
		//
		if (searchType == 0) {
			// Here searchType 0 narrows to one pool and one piece of equipment, while in the two
			// methods above 0 adds no such filter. Other values list every project of the
			// permitted pools.
			condiction = condiction + " and equipmentgroupid=" + groupid
					+ " and equipmentid=" + equipmentid;
			sql = " order by projectname";
		} else {
			sql = " order by projectname";
		}

		StringBuffer sb = null;
		sb = new StringBuffer();
		sb
				.append("select * from (")
				.append("SELECT eq_pjinfo.*")

				.append(
						",(select equipmentgroupid from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentgroupid")

				.append(
						",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname")
				.append(
						",(select description from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) description")
				.append(
						",(select projectname from pj_baseinfo where projectid=eq_pjinfo.projectid) projectname")
				.append(" FROM eq_pjinfo)").append(" where delflag=0 ").append(
						"and equipmentgroupid in (" + equipmentgroupids + ")")
				.append(condiction).append(sql);

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				ParaInfo info = new ParaInfo();
				Hashtable h = (Hashtable) pager.next();

				info.value = h.get("projectid".toUpperCase()).toString();
				info.name = h.get("projectname".toUpperCase()).toString();

				// One entry per project id, in project-name order.
				if (!idlist.contains(h.get("projectid".toUpperCase())
						.toString())) {
					idlist.add(h.get("projectid".toUpperCase()).toString());
					dataList.add(info);
				}

			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getApproveProjectID:sql String is:"
							+ sb.toString() + " and Exception info is:"
							+ e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

	/**
	 * 获取设备申请的最早开始日期与最晚结束日期（至少包含今天）
	 * 
	 * @param searchType
	 * @param queryType
	 * @return
	 * @throws Exception
	 */
	public HashMap getApproveDate(int searchType, int queryType, int UserID)
			throws Exception {

		HashMap map = new HashMap();
		Date today = new Date();
		String condiction = "";

		if (queryType == 0) {
			condiction = " and stat=0";
		} else if (queryType == 1) {
			condiction = " and stat=2";
		} else if (queryType == 2) {
			condiction = " and stat in (4,5)";
		}

		StringBuffer sb = null;
		sb = new StringBuffer();
		// Takes the min start and max finish over every live request whose stat matches queryType,
		// which uses the same mapping as the approval lists.
		sb.append(
				"select min(STARTDATE) mindate ,max(FINISHDATE) maxdate from eq_pjinfo")
				.append(" where delflag=0").append(condiction);

		try {
			Vector v = dbm.executeQueryVector3(sb.toString());

			Iterator pager = v.iterator();

			if (pager.hasNext()) {
				Hashtable h = (Hashtable) pager.next();
				String mindate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("MINDATE")));

				String maxdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("MAXDATE")));

				// When nothing matches, the aggregates are NULL and format as empty strings, so
				// both dates fall back to today.
				if (mindate.equals("") || maxdate.equals("")) {
					map.put("startdate", DateUtil.getDateTime("yyyy-MM-dd",
							today));
					map.put("finishdate", DateUtil.getDateTime("yyyy-MM-dd",
							today));
				} else {

					// Widens the range so it includes today: a start later than now becomes today,
					// and a finish before now becomes today. Stored dates are parsed at midnight,
					// so a finish on today's date counts as before now and is replaced, which
					// formats to the same day; a start on today's date is kept.
					Date startdate = DateUtil
							.convertStringToDate(mindate + " 00:00:00");
					Date finishdate = DateUtil
							.convertStringToDate(maxdate + " 00:00:00");

					if (startdate.after(today)) {
						startdate = today;
					}
					if (finishdate.before(today)) {
						finishdate = today;
					}
					map.put("startdate", DateUtil.getDateTime("yyyy-MM-dd",
							startdate));
					map.put("finishdate", DateUtil.getDateTime("yyyy-MM-dd",
							finishdate));
				}

			} else {
				// An empty result also falls back to today for both dates.
				map.put("startdate", DateUtil.getDateTime("yyyy-MM-dd", today));
				map
						.put("finishdate", DateUtil.getDateTime("yyyy-MM-dd",
								today));
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getApproveDate:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return map;
	}

	/**
	 * 设备申请审批，并生成系统消息
	 * 
	 * @param startdate
	 * @param finishdate
	 * @param eqid
	 *            审批者用户ID
	 * @param alllist
	 *            设备申请ID列表
	 * @param status
	 *            "2"为批准
	 * @return
	 * @throws Exception
	 */
	public boolean UpdateApproveEquipmentUse(String startdate,
			String finishdate, String eqid, ArrayList alllist, String status)
			throws Exception {
		StringBuffer sb = new StringBuffer();

		ArrayList slist = new ArrayList();
		String modifyDate = DateUtil.getTimeNow(new Date());

		try {

			// Starts from -1 so the IN list is valid even for an empty alllist; with ids 3 and 8
			// it becomes -1,3,8.
			String useid = "-1";

			for (int i = 0; i < alllist.size(); i++) {
				useid = useid + "," + alllist.get(i).toString();
			}

			sb = new StringBuffer();

			// A status of 2 sets stat 4 and sends message code 71; any other status sets stat 2
			// and sends code 72.
			sb.append("update eq_pjinfo set ");
			// 批准
			if (status.equals("2")) {
				sb.append("stat=").append(4);
			} else {
				sb.append("stat=").append(2);
			}

			// Only requests whose start date is today or later change; requests that started
			// earlier keep their stat.
			sb.append(",modifydate=").append(DateUtil.convertDate(modifyDate))
					.append(
							" where eqreqid in (" + useid + ") and ").append(
							"to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >=to_date(to_char("
									+ dateUtil.convertDate(modifyDate)
									+ ",'yyyy-MM-dd'),'yyyy-MM-dd')");

			slist.add(sb.toString());

			StringBuffer sb1 = new StringBuffer();
			// Selects the same requests with the same date filter, so messages go only to rows the
			// update touches. The select runs before the batch, so it reads the rows as they were
			// before their stat changed.
			sb1
					.append("SELECT eq_pjinfo.*")
					.append(
							",(select equipmentcode from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentcode")
					.append(
							",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname")
					.append(
							",(select projectname from pj_baseinfo where projectid=eq_pjinfo.projectid) projectname")
					.append(" FROM eq_pjinfo").append(
							" where delflag=0 and eqreqid in (" + useid + ")")
					.append(
							" and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >=to_date(to_char("
									+ dateUtil.convertDate(modifyDate)
									+ ",'yyyy-MM-dd'),'yyyy-MM-dd')");
			// This read runs immediately, outside the batch being built.
			Vector v = dbm.executeQueryVector3(sb1.toString());

			Iterator pager = v.iterator();

			while (pager.hasNext()) {
				Hashtable h = (Hashtable) pager.next();

				String start = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("STARTDATE")));
				String finish = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
						.convertStringToDate((String) h.get("FINISHDATE")));

				String projectid = h.get("projectid".toUpperCase()).toString();
				// Despite its name, the variable holds the request id; that id is passed to
				// addSystemMsg as the object id, together with the project.
				String equipmentid = h.get("eqreqid".toUpperCase()).toString();

				Hashtable content = new Hashtable();

				content.put("申请设备的项目/日常运作", h.get("projectname".toUpperCase())
						.toString());
				content.put("设备编号", h.get("equipmentcode".toUpperCase())
						.toString());
				content.put("设备名称", h.get("equipmentname".toUpperCase())
						.toString());
				content.put("申请开始日期", start);
				content.put("申请结束日期", finish);

				// 批准
				if (status.equals("2")) {
					SystemMsgManager systemMsgManager = new SystemMsgManager();
					// addSystemMsg receives dbm and returns statements that are appended to slist;
					// they run in the same executeBatch as the stat update, after it.
					slist
							.addAll(systemMsgManager
									.addSystemMsg(
											dbm,
											Integer.parseInt(eqid), "设备", 71,
											Integer.parseInt(equipmentid),
											Integer.parseInt(projectid),
											0L, 0L, "0", content));

				} else {
					SystemMsgManager systemMsgManager = new SystemMsgManager();
					slist
							.addAll(systemMsgManager
									.addSystemMsg(
											dbm,
											Integer.parseInt(eqid), "设备", 72,
											Integer.parseInt(equipmentid),
											Integer.parseInt(projectid),
											0L, 0L, "0", content));

				}
			}

			dbm.executeBatch(slist);

		}

		catch (Exception e) {
			log.info("Erroe occur while UpdateApproveEquipmentUse:sql String is:"
							+ sb.toString() + " and Exception info is:"
							+ e.toString());
			throw new Exception(e.getMessage());
		}

		return true;
	}

	/**
	 * 设备信息导入（最后一个元素为资源费率列表）
	 * 
	 * @param conn
	 * @param values
	 * @param userid
	 * @param id
	 *            设备池ID
	 * @throws Exception
	 */
	public void importEquipmentInfo(DBManager conn, List values, int userid,
			String id) throws Exception {
		StringBuffer sb = new StringBuffer();
		String modifydate = DateUtil.getTimeNow(new Date());
		HashMap codeid = new HashMap();

		try {
			UIDGenerator uid = new UIDGenerator();
			// values holds EquipmentVO entries followed by a list of ResourceRateVO as its last
			// element. One id request is made for values.size(), and new equipment at index j gets
			// equipmentid - j; with a returned 500, the first three rows, if new, become 500, 499
			// and 498. The ids are taken before autocommit is turned off.
			long equipmentid = uid.getNewID(conn, "equipmentid", values.size());

			// 开始事务处理
			conn.conn.setAutoCommit(false);
			// Stops before the last element, which is the rate list.
			for (int j = 0; j < values.size()-1; j++) {

				EquipmentVO vo = (EquipmentVO) values.get(j);

				// The duplicate-code check, the characteristic writes, getVoDetail and the rate
				// ids go through dbm. The equipment inserts and updates, and the rate deletes and
				// inserts, go through conn.
				String equipmentcode = dbm
						.executeQueryString("select equipmentcode from eq_equipmentinfo where delflag=0 and equipmentcode='"
								+ quoteLiteral(vo.getEquipmentcode())
								+ "' and equipmentid!="
								+ vo.getEquipmentid());
				if (equipmentcode != null && !equipmentcode.equals("")) {

					throw new Exception("编号出现重复，请确认该设备编号是否唯一");
				}

				if (vo.getEquipmentid() == 0) {

					// codeid maps each equipment code to its id; the first entry for a code is
					// kept, and rates later find their equipment through this map.
					if (!codeid.containsKey(vo.getEquipmentcode())) {
						codeid.put(vo.getEquipmentcode(), String
								.valueOf(equipmentid - j));
					}

					// 新建设备信息
					sb = new StringBuffer();
					sb
							.append(
									"insert into eq_equipmentinfo(equipmentid,equipmentname,equipmentcode,description")
							.append(",managerflag,equipmentgroupid,departmentid,modifydate,modifyperson,crtdate,crtuserid,delflag")
							.append(",equipmenttype,equipmentmodel,repeat,initvalue,surplusvalue,startdate")
							.append(") values(")
							.append(equipmentid - j)
							.append(",'")
							.append(quoteLiteral(vo.getEquipmentname()))
							.append("'")
							.append(",'")
							.append(quoteLiteral(vo.getEquipmentcode()))
							.append("'")
							.append(",'")
							.append(quoteLiteral(vo.getDescription()))
							.append("'")
							.append(",")
							.append(vo.getManagerflag())
							.append(",")
							.append(id)
							.append(",")
							.append(vo.getDepartmentid())
							.append(",")
							.append(DateUtil.convertDate(modifydate))
							.append(",")
							.append(userid)
							.append(",")
							.append(DateUtil.convertDate(modifydate))
							.append(",")
							.append(userid)
							.append(",0")
							.append(",")
							.append(vo.getEquipmenttype())
							.append(",")
							.append(vo.getEquipmentmodel())
							.append(",")
							.append(vo.getRepeat())
							.append(",")
							.append(vo.getInitvalue())
							.append(",")
							.append(vo.getSurplusvalue())
							.append(",")
							.append(DateUtil.convertDate(vo.getStartdate()))
							.append(")");
					conn.insert(sb.toString());

					// Characteristics are added under module EQUIPMENTE with the new id; existing
					// equipment gets the same call with its stored id.
					ObjectCharac.addCharac("EQUIPMENTE", equipmentid - j, vo
							.getCharaclist(), dbm);
					
				} else {
					if (!codeid.containsKey(vo.getEquipmentcode())) {
						codeid.put(vo.getEquipmentcode(), String.valueOf(vo
								.getEquipmentid()));
					}

					// 更新已有设备信息
					sb = new StringBuffer();
					sb
							.append("update eq_equipmentinfo set ")
							.append("equipmentname='" + quoteLiteral(vo.getEquipmentname())
									+ "'")
							.append(",equipmentcode='" + quoteLiteral(vo.getEquipmentcode())
									+ "'")
							.append(",description='" + quoteLiteral(vo.getDescription()) + "'")
							.append(",equipmentgroupid=" + id)
							.append(",departmentid=" + vo.getDepartmentid())
							.append(
									",equipmenttype="
											+ vo.getEquipmenttype())
							.append(
									",equipmentmodel="
											+ vo.getEquipmentmodel())
							.append(",repeat=" + vo.getRepeat())
							.append(",initvalue=" + vo.getInitvalue())
							.append(",surplusvalue=" + vo.getSurplusvalue())
							.append(",startdate=").append(
									DateUtil.convertDate(vo.getStartdate()))
							.append(",modifydate=").append(
									DateUtil.convertDate(modifydate))
							.append(",modifyperson=" + userid).append(
									" where equipmentid=" + vo.getEquipmentid());
					conn.update(sb.toString());
					
					ObjectCharac.addCharac("EQUIPMENTE", vo.getEquipmentid(), vo
							.getCharaclist(), dbm);
				}

			}

			// Rates are processed only when at least one element comes before the rate list.
			if (values.size() > 1) {
				ArrayList rates = (ArrayList) values.get(values.size() - 1);

				ArrayList typelist = new ArrayList();
				for (int i = 0; i < rates.size(); i++) {
					ResourceRateVO importvo = (ResourceRateVO) rates.get(i);

					importvo.setModifyperson(userid);
					importvo.setModifydate(modifydate);
					// A rate's resourcetypeName is matched against the equipment codes in this
					// import, and rates naming a code not imported here are skipped. The first
					// rate for an equipment deletes all of its stored rates before inserting, and
					// later rates for the same equipment only insert, so the import replaces that
					// equipment's rate set.
					if (codeid.containsKey(importvo.getResourcetypeName())) {
						importvo.setTypeValue(Integer.parseInt(codeid.get(
								importvo.getResourcetypeName()).toString()));
						// 每个设备首次出现时先删除其原有费率
						if (!typelist.contains(codeid.get(importvo
								.getResourcetypeName()))) {
							conn.delete("delete from eq_rate where equipmentid="
									+ codeid.get(importvo.getResourcetypeName()));
							typelist.add(codeid.get(importvo
									.getResourcetypeName()));
							sb = new StringBuffer();

							// getVoDetail turns the fiscal period names into year and number and
							// copies the remaining fields. modifyperson and modifydate are already
							// set to the importing user and the current time.
							ResourceRateVO vo = getVoDetail(dbm, importvo);
							long sya_id = (new UIDGenerator()).getNewID(dbm,
									"rateid");

							sb
									.append(
											"insert into eq_rate(rateid,startyear,endyear,hourrate,startnumber,EndNumber,delflag,modifydate,equipmentid,modifyperson")
									.append(") values(").append(sya_id)
									.append(",").append(vo.getStartYear())
									.append(",").append(vo.getEndYear())
									.append(",").append(vo.getHourRate())
									.append(",").append(vo.getStartNumber())
									.append(",").append(vo.getEndNumber())
									.append(",").append(0).append(",")
									.append("").append(
											DateUtil.convertDate(vo
													.getModifydate())).append(
											" ").append(",").append(
											vo.getTypeValue()).append(",")
									.append(vo.getModifyperson()).append(")");

							conn.insert(sb.toString());
						} else {
							sb = new StringBuffer();

							ResourceRateVO vo = getVoDetail(dbm, importvo);
							long sya_id = (new UIDGenerator()).getNewID(dbm,
									"rateid");

							sb
									.append(
											"insert into eq_rate(rateid,startyear,endyear,hourrate,startnumber,EndNumber,delflag,modifydate,equipmentid,modifyperson")
									.append(") values(").append(sya_id)
									.append(",").append(vo.getStartYear())
									.append(",").append(vo.getEndYear())
									.append(",").append(vo.getHourRate())
									.append(",").append(vo.getStartNumber())
									.append(",").append(vo.getEndNumber())
									.append(",").append(0).append(",")
									.append("").append(
											DateUtil.convertDate(vo
													.getModifydate())).append(
											" ").append(",").append(
											vo.getTypeValue()).append(",")
									.append(vo.getModifyperson()).append(")");

							conn.insert(sb.toString());

						}

					}

				}
			}

			// The commit covers the equipment rows and rates written through conn.
			conn.commit();
			conn.conn.setAutoCommit(true);

		} catch (SQLException ex) {
			// Rollback runs only if autocommit is already off, so a failure in the initial id
			// request rolls nothing back.
			if (!conn.conn.getAutoCommit()) {
				conn.rollback();
			}
			log.error("addContractInfo() [message]:" + ex.getMessage() + " [String]:"
					+ ex.toString() + " [sql]:" + sb);
			throw new Exception(ex.getMessage());
		} catch (Exception e) {
			if (!conn.conn.getAutoCommit()) {
				conn.rollback();
			}
			log.error("addContractInfo() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}

		return;
	}

	/**
	 * 根据当前所在会计期间得出设备的时费率
	 * 
	 * @param equipmentid
	 * @return
	 * @throws Exception
	 */
	public double getEquipfate(int equipmentid) throws Exception {
		double hourrate = 0;
		String date = DateUtil.getTimeNow(new Date());

		StringBuffer sql = new StringBuffer();
		// Finds the fiscal period whose STARTDATE to ENDDATE range contains today, compared by
		// day. When no period matches, the rate returned is 0.
		sql
				.append("select FISCALYEAR,FISCALNUMBER from CFG_FISCALYEARPARA where delflag=0 and ")
				.append(
						"to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <=to_date(to_char("
								+ dateUtil.convertDate(date)
								+ ",'yyyy-MM-dd'),'yyyy-MM-dd')").append(
						" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >=to_date(to_char("
								+ dateUtil.convertDate(date)
								+ ",'yyyy-MM-dd'),'yyyy-MM-dd')");
		try {

			Vector v = dbm.executeQueryVector3(sql.toString());

			Iterator pager = v.iterator();

			if (pager.hasNext()) {
				Hashtable h = (Hashtable) pager.next();
				String year = (String) h.get("FISCALYEAR");
				String month = (String) h.get("FISCALNUMBER");

				sql = new StringBuffer();
				// Picks the rate whose start year and number are at or before the current period
				// and whose end is at or after it, or whose end is stored as 0 and 0, meaning no
				// end. In current period (Y, 4), both a rate from (Y, 2) to (Y, 6) and a rate from
				// (Y-1, 10) with end 0/0 qualify.
				sql
						.append(
								"select HOURRATE from eq_rate where (((STARTYEAR="
										+ year + " and STARTNUMBER<="
										+ month + ") or (STARTYEAR<" + year
										+ "))").append(
								" and ((ENDYEAR=" + year + " and ENDNUMBER>="
										+ month + ") or (ENDYEAR>" + year + "))")
								.append(
										"  or (((STARTYEAR=" + year
												+ " and STARTNUMBER<=" + month
												+ ") or (STARTYEAR<" + year + ")) and ENDYEAR=0 and ENDNUMBER=0)) and EQUIPMENTID="
												+ equipmentid);

				hourrate = dbm.executeQueryDouble(sql.toString());

			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getApproveDate:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());

			throw new Exception(e.getMessage());
		}
		return hourrate;
	}

	/**
	 * 按角色与设备池访问权限判断用户的权限级别
	 * 
	 * @param conn
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	private int getRoleRight(DBManager conn, String userID) throws Exception {

		// The first two checks match the user id as a quoted string and the third as a number.
		// Each counts role grants whose access components fall in the listed sets.
		int result2 = 0;
		int result3 = 0;
		int result4 = 0;

		// 检查当前用户是否拥有“设备管理员”角色相关权限
		result2 = conn
				.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"
						+ userID
						+ "' "
						+ " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('140103','140104','140105'))");

		// 检查当前用户是否拥有“日常运作设备管理员”角色相关权限
		result3 = conn
				.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"
						+ userID
						+ "' "
						+ " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('80141'))");

		// 检查当前用户在设备池权限表中的相关权限
		result4 = conn
				.executeQueryInt("select count(fca.userid) from eq_equipmentaccess fca "
						+ " where fca.userid="
						+ userID
						+ " and fca.roleid in (select distinct roleid from org_roleaccess c "
						+ " where c.componentid in ('140103','140104','140105'))");

		// The three counts decide the level. All zero gives 0. Only the second count (component
		// 80141) gives 1. The first or third count without the second gives 2. Reaching the final
		// branch means the second count and at least one other are positive, so it returns 3.
		if (result2 == 0 && result3 == 0 && result4 == 0) {
			return 0;
			// 全部都没有
		} else if (result2 == 0 && result4 == 0 && result3 > 0) {
			// 仅有日常运作设备管理员权限
			return 1;
		} else if ((result2 > 0 || result4 > 0) && result3 == 0) {
			// 有设备管理员权限或设备池访问权限
			return 2;
		} else {

			// 兼有日常运作设备管理员权限
			if (result3 > 0)
				return 3;
			else
				return 0;
		}
	}

	/**
	 * 根据用户ID获取其有权限访问的所有部门列表
	 * 
	 * @param userID
	 *            用户ID
	 * @return 所有部门的List
	 * @throws Exception
	 */
	public List getAccessDeptList(DBManager conn, String userID)
			throws Exception {
		List deptList = new ArrayList();
		List sKeyList = new ArrayList();
		StringBuffer sql = new StringBuffer();

		try {
			// 取得用户所属部门的sequencekey
			sql.append("select sequenceKey from dpt_department ").append(
					"where departmentID in (select departmentID from "
							+ "org_userWorkDepartment where userID=" + userID
							+ ") and delFlag=0");

			// Reads the sequence keys of every live department the user works in.
			Vector v = conn.executeQueryVector3(sql.toString());

			for (Iterator iter = v.iterator(); iter.hasNext();) {
				Hashtable h = (Hashtable) iter.next();
				sKeyList.add(h.get("sequenceKey".toUpperCase()).toString());
			}
			// 取得所属部门及其下属部门
			for (int j = 0; j < sKeyList.size(); j++) {

				String sequenceKey = sKeyList.get(j).toString();

				// Each key is used as a prefix, so every live descendant is included. A user in
				// both a department and one of its sub-departments gets that subtree twice,
				// because the list is not deduplicated.
				Vector deptVt = conn
						.executeQueryVector3("select departmentID from dpt_department where sequenceKey like '"
								+ sequenceKey + "%' and delFlag=0");

				for (Iterator iter = deptVt.iterator(); iter.hasNext();) {
					Hashtable h = (Hashtable) iter.next();
					deptList.add(h.get("departmentID".toUpperCase())
							.toString());
				}
			}
		} catch (SQLException ex) {
			log.error("getAccessDeptList() [message]:" + ex.getMessage() + " [String]:"
					+ ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception e) {
			log.error("getAccessDeptList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return deptList;
	}

	/**
	 * 根据用户ID获取其有权限访问的设备池ID（以逗号分隔，首项为-1）
	 * 
	 * @param userID
	 *            用户ID
	 * @return 设备池ID字符串
	 * @throws Exception
	 */
	public String getEquipGroupList(DBManager conn, String userID)
			throws Exception {
		List sKeyList = new ArrayList();
		StringBuffer sql = new StringBuffer();

		// Every returned value starts with -1, so callers can put it straight into IN; level 0
		// returns just -1, which matches no pool.
		String equipmentgroupid = "-1";

		// deptid collects the user's departments and their descendants the same way
		// getAccessDeptList does, also starting from -1.
		String deptid = "-1";
		try {
			// 取得用户所属部门的sequencekey
			sql.append("select sequenceKey from dpt_department ").append(
					"where departmentID in (select departmentID from "
							+ "org_userWorkDepartment where userID=" + userID
							+ ") and delFlag=0");

			Vector v = conn.executeQueryVector3(sql.toString());

			for (Iterator iter = v.iterator(); iter.hasNext();) {
				Hashtable h = (Hashtable) iter.next();
				sKeyList.add(h.get("sequenceKey".toUpperCase()).toString());
			}
			// 取得所属部门及其下属部门
			for (int j = 0; j < sKeyList.size(); j++) {

				String sequenceKey = sKeyList.get(j).toString();

				Vector deptVt = conn
						.executeQueryVector3("select departmentID from dpt_department where sequenceKey like '"
								+ sequenceKey + "%' and delFlag=0");

				for (Iterator iter = deptVt.iterator(); iter.hasNext();) {
					Hashtable h = (Hashtable) iter.next();
					deptid = deptid + "," + h.get("departmentID".toUpperCase()).toString();
				}
			}

			// The role level is computed on this DAO's dbm, while the department and pool queries
			// use conn.
			int result = getRoleRight(dbm, userID);

			// Level 1 lists the pools of those departments, level 2 the pools where the user has
			// an access row, and level 3 either kind. A user in department 10 with children 11 and
			// 12 at level 1 gives deptid -1,10,11,12 and a result such as -1,7,9.
			if (result == 0) {
				// 全部都没有
				return equipmentgroupid;
			} else if (result == 1) {
				// 所属部门的设备池
				Vector equipmentgroup = conn
						.executeQueryVector3("select equipmentgroupid from eq_equipmentgroupinfo where delflag=0 and departmentid in ("
								+ deptid + ")");

				for (Iterator iter = equipmentgroup.iterator(); iter.hasNext();) {
					Hashtable h = (Hashtable) iter.next();
					equipmentgroupid = equipmentgroupid
							+ ","
							+ h.get("equipmentgroupid".toUpperCase())
									.toString();
				}

			} else if (result == 2) {
				// 有访问权限的设备池
				Vector equipmentgroup = conn
						.executeQueryVector3("select EQUIPMENTGROUPID from eq_equipmentaccess where userid="
								+ userID + " group by EQUIPMENTGROUPID");

				for (Iterator iter = equipmentgroup.iterator(); iter.hasNext();) {
					Hashtable h = (Hashtable) iter.next();
					equipmentgroupid = equipmentgroupid
							+ ","
							+ h.get("equipmentgroupid".toUpperCase())
									.toString();
				}

			} else {
				// 所属部门的设备池及有访问权限的设备池
				Vector equipmentgroup = conn
						.executeQueryVector3("select equipmentgroupid from eq_equipmentgroupinfo where delflag=0 and (departmentid in ("
								+ deptid
								+ ") or EQUIPMENTGROUPID in (select EQUIPMENTGROUPID from eq_equipmentaccess where userid="
								+ userID + "))");

				for (Iterator iter = equipmentgroup.iterator(); iter.hasNext();) {
					Hashtable h = (Hashtable) iter.next();
					equipmentgroupid = equipmentgroupid
							+ ","
							+ h.get("equipmentgroupid".toUpperCase())
									.toString();
				}
			}
		} catch (SQLException ex) {
			log.error("getAccessDeptList() [message]:" + ex.getMessage() + " [String]:"
					+ ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception e) {
			log.error("getAccessDeptList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return equipmentgroupid;
	}

	public List getEquipmentGroupList(int userid) throws Exception {
		ArrayList dataList = new ArrayList();

		// Uses the same permitted-pool set as the paged list but returns it unpaged as ParaInfo id
		// and name pairs; pageTotal is not touched.
		String equipmentgroup = getEquipGroupList(this.dbm, String
				.valueOf(userid));
		StringBuffer sb = null;
		sb = new StringBuffer();// 操作String用Buffer
		sb.append("SELECT * FROM eq_equipmentgroupinfo").append(
				" where delflag=0 and equipmentgroupid in (" + equipmentgroup
						+ ")");
		try {
			Vector v = dbm.executeQueryVector3(sb.toString());
			Iterator pager = v.iterator();
			while (pager.hasNext()) {
				ParaInfo info = new ParaInfo();
				Hashtable h = (Hashtable) pager.next();

				info.value = h.get("equipmentgroupid".toUpperCase()).toString();
				info.name = h.get("equipmentgroupname".toUpperCase()).toString();
				dataList.add(info);
			}

		}

		catch (Exception e) {
			log.info("Erroe occur while getEquipmentList:sql String is:" + sb.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}

		return dataList;
	}

}
