/*
 * Loads, searches, saves and soft-deletes release records in publish_baseinfo by building SQL text
 * and running it through the shared DBManager. Each read wraps a select with user-name lookups in
 * an outer select, then copies each result row (a Hashtable) into a PublishVO. Text values are
 * quote-escaped, and ID lists and sort clauses are checked against patterns before they go into
 * SQL. getPublishList is the only paged read: it stores the page and row totals in this DAO, so
 * getPageTotal and getRowTotal report the last such call. insertPublish runs its duplicate check
 * and its write in one manual transaction on the same DBManager.
 */
package com.galnevia.process.wbs.publish.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.publish.vo.PublishVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Not thread-safe for shared use: pageTotal and rowTotal are instance state written by
 * getPublishList, and every method uses the one DBManager passed in.
 */
public class PublishDAO {
	private static ILogger log = LoggerManager.getInstance().create(PublishDAO.class.getName());
	/**
	 * Shared connection wrapper; insertPublish switches its auto-commit off and back on, so other
	 * code using the same DBManager sees that state while the insert runs.
	 */
	private DBManager dbm;
	private DateUtil dateUtil = new DateUtil();
	private int pageTotal;
	private int rowTotal;

	public PublishDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	// 取得总页数
	public int getPageTotal() {
		return pageTotal;
	}

	// 取得总记录数
	public int getRowTotal() {
		return rowTotal;
	}

	// 取得数据项目总条数，用于查询一页可以显示多少条数据项 ,iTotal为记录总数
	private void setPageTotal(int iTotal, int iPageSize) {
		// 页数
		pageTotal = CommonUtilFunction.getPageTotal(iTotal, iPageSize);
		// pageTotal comes from the shared page helper; rowTotal keeps the raw count, so a total of
		// 0 gives rowTotal 0 whatever the page size.
		rowTotal = iTotal;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside '...' in SQL, e.g. O'Neil becomes
		// O''Neil; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// 校验以逗号分隔的数字ID列表
	private static String checkIdList(String value) throws Exception {
		// Accepts one or more integers, optionally negative, separated by commas with optional
		// spaces, e.g. " 3, 5,12 " returns "3, 5,12"; "3;5", "" or null throw.
		if (value == null || !value.trim().matches("-?\\d+(\\s*,\\s*-?\\d+)*")) {
			throw new Exception("Invalid id list: " + value);
		}
		return value.trim();
	}

	// 校验排序条件（列名及可选的asc/desc）
	private static String checkOrderBy(String value) throws Exception {
		// One sort item is a column name (letters, digits, underscore, dot after the first
		// character) with an optional asc/desc; the (?i) flag below makes ASC and DESC match too.
		String item = "[A-Za-z_][A-Za-z0-9_.]*(\\s+(asc|desc))?";
		// Example: "crtdate desc, publishcode" passes unchanged after trimming; "crtdate desc;
		// drop" or null throws before any query runs.
		if (value == null || !value.trim().matches("(?i)" + item + "(\\s*,\\s*" + item + ")*")) {
			throw new Exception("Invalid order by: " + value);
		}
		return value.trim();
	}

	/**
	 * 取得发布信息列表
	 * @param userId
	 * 			   用户ID
	 * @param userFlag
	 *        用户标识，2为管理员
	 * @param iPageNo
	 *            第n页
	 * @param iPageSize
	 *            每页所显示的个数
	 * @param orderByStr
	 *            排序条件
	 * @return <code>ArrayList</code>
	 * @throws Exception
	 * 
	 * */
	public ArrayList getPublishList(int userId, int userFlag, int iPageNo, int iPageSize, String orderByStr)
		throws Exception {
		// Returns one page of PublishVOs that are not deleted and not in a status flagged 2;
		// administrators (userFlag 2) see all users' rows, others only rows they created.
		ArrayList publishList = new ArrayList();

		WorkFlowDAO workFlowDAO = new WorkFlowDAO();
		String objectid = "119";
		// Seeding the list with -100 keeps the "not in (...)" clause valid when no status carries
		// flag 2.
		String strExclude = "-100";
		
		// 通过objectid得到整个模块所有的配置过的状态，然后对比得到其中的结束状态，目的是为了在条件中过滤
		List _statuslist = workFlowDAO.getStatuslist(dbm, objectid);
		for (int i = 0; i < _statuslist.size(); i++) {
			StatusVO objStatus = (StatusVO) _statuslist.get(i);
			// Statuses flagged 2 are appended to the exclusion list, e.g. statids 7 and 9 give
			// "-100,7,9".
			if (objStatus.getFlag() == 2) {
				strExclude += ("," + objStatus.getStatid());
			}
		}
		// 查询条件
		String subProjectIDCondi = "";
		// 过滤结束状态
		subProjectIDCondi += " and stat not in (" + strExclude + ")";
		StringBuffer sbListSql = new StringBuffer();

		// 管理员浏览
		if (userFlag == 2) {
			// The inner select is wrapped so the outer where and order by apply to it;
			// checkOrderBy runs here, outside the try, so a bad sort string throws without being
			// logged.
			sbListSql.append("select * from (")
					.append("SELECT publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate")
					.append(",( select username from org_userinfo where userid=publish_baseinfo.crtuserid) crtuserName")
					.append(",( select username from org_userinfo where userid=publish_baseinfo.modifyperson) modifypersonName")
					.append(",(select statname from workprocess_stat where delflag=0 and OBJECTID=119 and STATID=publish_baseinfo.stat) statname")
					.append(",(select classname from workprocess where delflag=0 and objectid=119 and classid=publish_baseinfo.ptype) classname ")
					.append(",modifyperson,modifydate,delflag FROM publish_baseinfo)")
					.append(" where delflag=0").append(subProjectIDCondi)
					.append(" order by " + checkOrderBy(orderByStr));
					
					
		} else {
			String strUserId = String.valueOf(userId);
			// Non-administrators are limited to rows whose creator is userId; the same condition
			// also feeds the row count below.
			subProjectIDCondi += " and crtuserid=" + strUserId;
			sbListSql.append("select * from (")
					.append("SELECT publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate")
					.append(",( select username from org_userinfo where userid=publish_baseinfo.crtuserid) crtuserName")
					.append(",( select username from org_userinfo where userid=publish_baseinfo.modifyperson) modifypersonName")
					.append(",(select statname from workprocess_stat where delflag=0 and OBJECTID=119 and STATID=publish_baseinfo.stat) statname")
					.append(",(select classname from workprocess where delflag=0 and objectid=119 and classid=publish_baseinfo.ptype) classname ")
					.append(",modifyperson,modifydate,delflag FROM publish_baseinfo)")
					.append(" where delflag=0")
					.append(subProjectIDCondi).append(" order by " + checkOrderBy(orderByStr));
		}
		String sListSql;
		sListSql = sbListSql.toString();
		try {
			// The count uses the same delflag, status and creator conditions on the base table, so
			// pageTotal matches the rows this query can page through.
			setPageTotal(CommonUtilFunction.getRowCountOfTable(dbm, "publish_baseinfo", " where delflag=0 "
					+ subProjectIDCondi), iPageSize);
			// 控制查询的条件，相当与数据库里分页
			int iCurPage = iPageNo > pageTotal ? pageTotal : iPageNo;
			// The page number is clamped to the last page, e.g. page 5 with 3 pages reads page 3;
			// with no rows pageTotal is 0, so page 0 is requested.
			Vector changeDataList = dbm.executeQueryVector4(sListSql, iCurPage, iPageSize);
			Iterator changeIt = changeDataList.iterator();
			while (changeIt.hasNext()) {
				PublishVO publishVO = new PublishVO();
				Hashtable hashTmp = (Hashtable) changeIt.next();
				// Row maps are read with upper-case column names; a key that is missing or null
				// makes toString throw, which lands in the catch below.
				publishVO.setPublishid(CommonUtilFunction.parseInt(hashTmp.get("publishid".toUpperCase())
						.toString()));
				publishVO.setPublishcode(hashTmp.get("publishcode".toUpperCase()).toString());
				publishVO.setPublishname(hashTmp.get("publishname".toUpperCase()).toString());
				publishVO.setPtype(CommonUtilFunction.parseInt(hashTmp.get("ptype".toUpperCase()).toString()));
				publishVO.setStat(CommonUtilFunction.parseInt(hashTmp.get("stat".toUpperCase()).toString()));
				publishVO.setCrtuserid(CommonUtilFunction.parseInt(hashTmp.get("crtuserid".toUpperCase())
						.toString()));
				String sCrtdate = hashTmp.get("crtdate".toUpperCase()).toString();
				// Dates are parsed from the row's text and reformatted to yyyy-MM-dd, so the VO
				// carries only the day.
				publishVO.setCrtdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(sCrtdate)));
				String sModifydate = hashTmp.get("modifydate".toUpperCase()).toString();
				publishVO.setModifydate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil
						.convertStringToDate(sModifydate)));
				publishVO.setDepartmentid(CommonUtilFunction.parseInt(hashTmp.get("departmentid".toUpperCase())
						.toString()));
				publishVO.setDescription((hashTmp.get("description".toUpperCase()).toString()));
				publishVO.setModifyperson(CommonUtilFunction.parseInt(hashTmp.get("modifyperson".toUpperCase())
						.toString()));
				publishVO.setModifypersonName(hashTmp.get("modifypersonName".toUpperCase()).toString());
				publishVO.setCrtuserName(hashTmp.get("crtuserName".toUpperCase()).toString());
				publishList.add(publishVO);
			}
		} catch (Exception ex) {
			// The SQL is logged, then a plain Exception with only the message is thrown, so the
			// caller loses the original type and stack.
			log.info("Erroe occur while getChangeList:sql String is:" + sbListSql.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return publishList;
	}

	/**
	 * 插入或更新发布信息
	 * 
	 * @param publishInfo
	 * @return int
	 * 
	 * */
	public int insertPublish(PublishVO publishInfo) throws Exception {
		// Inserts when publishid is 0, otherwise updates that row; returns the id, which for an
		// insert is the newly generated one.
		StringBuffer sInsertBuffer = new StringBuffer();
		try {
			// 开始事务处理
			dbm.setAutoCommit(false);
			
			//判断编码是否发生重复
			String sql_sel = "select publishcode from publish_baseinfo where delflag=0 and publishcode='"+escapeSql(publishInfo.getPublishcode())+"' and publishid!="+publishInfo.getPublishid();
			// A non-deleted row with the same code but another id counts as a duplicate; for a new
			// record the id is 0, so every existing row is compared.
			String publishcode=dbm.executeQueryString(sql_sel);
			// Any non-empty code found aborts the save; the throw goes to the catch, which rolls
			// back.
			if(!(publishcode==null||publishcode.equals(""))){
				throw  new Exception("编号出现重复，请确认该变更编号是否唯一"); 
			}
			
			if (publishInfo.getPublishid() == 0) {
				UIDGenerator uid_Generator = new UIDGenerator();
				long uid = uid_Generator.getNewID(dbm, "publishid");
				// The generated long id goes through its text form into an int; a value above the
				// int range throws NumberFormatException and is rolled back.
				publishInfo.setPublishid(Integer.parseInt(uid + ""));
				// DateUtil.convertDate output is appended without quotes, so its text goes into
				// the SQL as is; delflag is always written as 0.
				sInsertBuffer.append(
						"insert into publish_baseinfo(publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate")
						.append(",modifyperson,modifydate,delflag")
						.append(") values(").append(uid).append(",").append("'")
						.append(escapeSql(publishInfo.getPublishcode())).append("'").append(",").append("'").append(escapeSql(publishInfo.getPublishname())).append("'")
						.append(",").append("'").append(escapeSql(publishInfo.getDescription())).append("'").append(",").append(publishInfo.getPtype())
						.append(",").append(publishInfo.getStat()).append(",")
						.append(publishInfo.getDepartmentid()).append(",")
						.append(publishInfo.getCrtuserid()).append(",").append(
								DateUtil.convertDate(publishInfo.getCrtdate())).append(",").append(
								publishInfo.getModifyperson()).append(",").append(
								DateUtil.convertDate(publishInfo.getModifydate())).append(",0")
						.append(")");
			} else {
				// The update leaves crtuserid and crtdate unchanged and rewrites only the editable
				// fields, the modifier and the modify date.
				sInsertBuffer
						.append("update  publish_baseinfo set ")
						.append(" modifyperson=").append(
								publishInfo.getModifyperson()).append(",publishcode=").append(
								"'").append(escapeSql(publishInfo.getPublishcode())).append(
										"'").append(",publishname=").append("'").append(
												escapeSql(publishInfo.getPublishname())).append("'").append(
														",description='").append(escapeSql(publishInfo.getDescription()))
														.append("'").append(",ptype=").append(publishInfo.getPtype())
														.append(",stat=").append(publishInfo.getStat()).append(",departmentid=")
						.append(publishInfo.getDepartmentid())
						.append(",modifydate=").append(DateUtil.convertDate(publishInfo.getModifydate())).append(" where ").append(" publishid=").append(publishInfo.getPublishid());
			}
			// The same call runs both the insert and the update text; commit follows only when it
			// returns without error.
			dbm.insert(sInsertBuffer.toString());
			// 提交
			dbm.commit();
			dbm.setAutoCommit(true);
		} catch (Exception ex) {
			// Rollback covers the duplicate check, ID generation and write; auto-commit is
			// switched back on only on the success path above.
			dbm.rollback();
			log.info("Erroe occur while insertPublish:sql String is:" + sInsertBuffer.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		// After an insert this is the id set on the VO, so the caller's object also carries it.
		return publishInfo.getPublishid();
	}
	
	/**
	 * 根据发布ID取得发布信息
	 * 
	 * @param publishId
	 * @throws Exception 
	 */
	public PublishVO getPublishVO(String publishId) throws Exception {
		// Returns a PublishVO for the given id; if no row matches, a new empty PublishVO is
		// returned rather than null.
		PublishVO publishInfoVO = new PublishVO();
		StringBuffer sbListSql = new StringBuffer();
		// The id is pattern-checked while the SQL is built, before the try, so a bad id throws
		// without a log entry.
		sbListSql.append("SELECT publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate")
		.append(",( select username from org_userinfo where userid=publish_baseinfo.crtuserid) crtuserName")
		.append(",( select username from org_userinfo where userid=publish_baseinfo.modifyperson) modifypersonName")
		.append(",modifyperson,modifydate,delflag FROM publish_baseinfo where publishid="+checkIdList(publishId));
		try {
			Vector changeDataList = dbm.executeQueryVector3(sbListSql.toString());
			Iterator changeIt = changeDataList.iterator();
			// Only the first row is read; publishid is matched directly, so deleted rows (delflag
			// 1) are returned too.
			if (changeIt.hasNext()) {
				Hashtable hashTmp = (Hashtable) changeIt.next();
				publishInfoVO.setPublishid(CommonUtilFunction.parseInt(hashTmp.get("publishid".toUpperCase())
						.toString()));
				publishInfoVO.setPublishcode(hashTmp.get("publishcode".toUpperCase()).toString());
				publishInfoVO.setPublishname(hashTmp.get("publishname".toUpperCase()).toString());
				publishInfoVO.setPtype(CommonUtilFunction.parseInt(hashTmp.get("ptype".toUpperCase()).toString()));
				publishInfoVO.setStat(CommonUtilFunction.parseInt(hashTmp.get("stat".toUpperCase()).toString()));
				publishInfoVO.setCrtuserid(CommonUtilFunction.parseInt(hashTmp.get("crtuserid".toUpperCase())
						.toString()));
				String sCrtdate = hashTmp.get("crtdate".toUpperCase()).toString();
				publishInfoVO.setCrtdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil
						.convertStringToDate(sCrtdate)));
				String sModifydate = hashTmp.get("modifydate".toUpperCase()).toString();
				publishInfoVO.setModifydate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil
						.convertStringToDate(sModifydate)));
				publishInfoVO.setDepartmentid(CommonUtilFunction.parseInt(hashTmp.get("departmentid".toUpperCase())
						.toString()));
				publishInfoVO.setDescription((hashTmp.get("description".toUpperCase()).toString()));
				publishInfoVO.setModifyperson(CommonUtilFunction.parseInt(hashTmp.get("modifyperson".toUpperCase())
						.toString()));
				publishInfoVO.setModifypersonName(hashTmp.get("modifypersonName".toUpperCase()).toString());
				publishInfoVO.setCrtuserName(hashTmp.get("crtuserName".toUpperCase()).toString());
			}
			
		} catch (Exception ex) {
			log.info("Erroe occur while getChangeVO:sql String is:" + sbListSql.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return publishInfoVO;
	}
	
	/**
	 * 删除发布信息
	 * 
	 * @throws Exception
	 */
	public boolean delPublish(String publishId, String ownerId, String curDate, int iChangeStat) throws Exception {
		// Soft delete: rows get delflag=1, with the given owner and date recorded as modifier. The
		// result is always true; any refusal or failure is thrown instead. iChangeStat 2 (the right
		// to delete all, 80106 at level 2) deletes other users' releases too; 1 only the user's own.
		boolean b = true;
		// Both values are checked before use, so publishId may be a comma list such as "4,8" and
		// ownerId must be numeric.
		publishId = checkIdList(publishId);
		ownerId = checkIdList(ownerId);
		StringBuffer sDelChangeBuffer = new StringBuffer();
		// The update text is built first so the catch can log it even when the permission check
		// fails.
		sDelChangeBuffer.append("update publish_baseinfo set delflag=1")
				.append(",modifyperson=").append(ownerId).append(",modifydate=").append(
						DateUtil.convertDate(curDate)).append("  where  publishid in (").append(
						publishId + ")");
		String ChangeNumber = "";
		try {
			StringBuffer sELectBuff = new StringBuffer();
			//查看无权限删除的发布编号
			sELectBuff.append("select publishcode changenumber from publish_baseinfo where crtuserid !=").append(ownerId).append("  and publishid in (").append(
			publishId + ")");
			// Finds rows in the requested ids that were created by someone other than ownerId;
			// their codes form the refusal message.
			Vector vChange = dbm.executeQueryVector3(sELectBuff.toString());
			Iterator it = vChange.iterator();
			while (it.hasNext()) {
				Hashtable hashTmp = (Hashtable) it.next();
				// Codes are joined with commas, e.g. codes A1 then B2 give "A1,B2".
				if (ChangeNumber.equals(""))
					ChangeNumber = hashTmp.get("changenumber".toUpperCase()).toString();
				else
					ChangeNumber += "," + hashTmp.get("changenumber".toUpperCase()).toString();
			}
			// With any foreign row and no delete-all right, the whole request is refused and no
			// row is changed.
			if (!ChangeNumber.equals("") && iChangeStat != 2) {
				throw new Exception("编号为" + ChangeNumber + " 没有权限删除");
			}
				dbm.delete(sDelChangeBuffer.toString());
		} catch (Exception ex) {
			log.info("Erroe occur while delChange:sql String is:" + sDelChangeBuffer.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return b;
	}
	
	/**
	* 搜索发布信息
	* @param   userId
	* 			   用户ID
	* @param   userFlag
	*                              用户标识，2为管理员
	* @param paramMap
	* 			   条件
	* */
	public ArrayList getSearchPublishList(int userId,int userFlag,HashMap paramMap)
			throws Exception {
		// Returns all matching PublishVOs without paging, newest creation date first; page and row
		// totals are not updated.
		ArrayList actList = new ArrayList();
		//查询条件
		String subProjectIDCondi ="";
		
		//查询条件执行发布编号
		String changeNumber=paramMap.get("publishcode") == null ? "" : paramMap.get("publishcode")
				.toString();
		// Code and name filters are always added; an empty value gives like '%%', which matches
		// any non-null value.
		subProjectIDCondi += " and publishcode like '%"+escapeSql(changeNumber)+"%'";
		//查询条件执行发布名称
		String changeName=paramMap.get("publishname") == null ? "" : paramMap.get("publishname")
				.toString();
		subProjectIDCondi += " and publishname like '%"+escapeSql(changeName)+"%'";

		//查询条件执行类型
		String ptype=paramMap.get("ptype") == null ? "" : paramMap.get("ptype").toString();
		// Type and status filters take comma-separated ID lists, e.g. "1,3" becomes "ptype in
		// (1,3)"; a value that fails the check throws.
		if(!ptype.equals(""))
			subProjectIDCondi += " and ptype in (" + checkIdList(ptype)+ ")";
		//查询条件执行当前状态
		String stat=paramMap.get("stat") == null ? "" : paramMap.get("stat").toString();
		if(!stat.equals(""))
			subProjectIDCondi += " and stat in (" + checkIdList(stat) + ")";
		
		//查询条件执行登记人
		String registrar=paramMap.get("crtuserName") == null ? "" : paramMap.get("crtuserName").toString();
		// crtuserName and modifyPersonName are aliases from the inner select, so these filters
		// only work because the conditions apply to the wrapped query.
		if(!registrar.equals(""))
			subProjectIDCondi += " and crtuserName like '%"+escapeSql(registrar)+"%'";
		//查询条件执行修改人
		String modifyPerson=paramMap.get("modifyPersonName") == null ? "" : paramMap.get("modifyPersonName").toString();
		if(!modifyPerson.equals(""))
			subProjectIDCondi += " and modifyPersonName like '%"+escapeSql(modifyPerson)+"%'";
		//查询条件执行登记时间
		String crtdate=paramMap.get("crtdate") == null ? "" : paramMap.get("crtdate").toString();
		String crtdate_1=paramMap.get("date3") == null ? "" : paramMap.get("date3").toString();
		String crtdate_2=paramMap.get("date4") == null ? "" : paramMap.get("date4").toString();
		
		// Mode 1 is on or before date3, 2 on or after, 3 the same day, 4 between date3 and date4
		// inclusive; both sides are cut to the day, and any other mode adds no filter.
		if (crtdate.equals("1"))// 小于等于
			subProjectIDCondi += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + dateUtil.convertDate(crtdate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";

			else if (crtdate.equals("2"))// 大于等于
				subProjectIDCondi += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + dateUtil.convertDate(crtdate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";

			else if (crtdate.equals("3"))// 等于
				subProjectIDCondi += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + dateUtil.convertDate(crtdate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if (crtdate.equals("4"))// 两个日期之间
				subProjectIDCondi += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + dateUtil.convertDate(crtdate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')" +
						" and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + dateUtil.convertDate(crtdate_2) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		
		//查询条件执行修改时间
		String modifyDate=paramMap.get("modifyDate") == null ? "" : paramMap.get("modifyDate").toString();
		String modifyDate_1=paramMap.get("date5") == null ? "" : paramMap.get("date5").toString();
		String modifyDate_2=paramMap.get("date6") == null ? "" : paramMap.get("date6").toString();
		
		// Same four modes for the modify date, using date5 and date6.
		if (modifyDate.equals("1"))// 小于等于
			subProjectIDCondi += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + dateUtil.convertDate(modifyDate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";

			else if (modifyDate.equals("2"))// 大于等于
				subProjectIDCondi += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + dateUtil.convertDate(modifyDate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";

			else if (modifyDate.equals("3"))// 等于
				subProjectIDCondi += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + dateUtil.convertDate(modifyDate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if (modifyDate.equals("4"))// 两个日期之间
				subProjectIDCondi += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + dateUtil.convertDate(modifyDate_1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')" +
						" and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + dateUtil.convertDate(modifyDate_2) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		
		ArrayList characList=(ArrayList)paramMap.get("characList");
		String isCharac=(String)paramMap.get("isCharac");
		// The characteristic filter is added only when isCharac is non-empty and characList has
		// entries.
		if(isCharac !=null && characList!=null && !characList.isEmpty()&& !isCharac.equals("")){
			String sb=ObjectCharac.getSearchCharacSql("publishid","publish_baseinfo", "PUBLISH",characList);
			subProjectIDCondi+=sb.toString();
		}
		
		StringBuffer sbListSql = new StringBuffer();
		// Administrators search all users' rows; everyone else is limited to rows they created.
		if (userFlag == 2) {
			// 管理员浏览
			sbListSql.append("select * from (").append(
				"SELECT publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate").append(
					",( select username from org_userinfo where userid=publish_baseinfo.crtuserid) crtuserName").append(
						",( select username from org_userinfo where userid=publish_baseinfo.modifyperson) modifypersonName").append(
							",modifyperson,modifydate,delflag FROM publish_baseinfo)").append(
						" where delflag=0 ").append(subProjectIDCondi)
						.append(" order by crtdate desc");
		} else {
			// 用户浏览
			String strUserId=String.valueOf(userId);
			sbListSql.append("select * from (").append(
					"SELECT publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate").append(
					",( select username from org_userinfo where userid=publish_baseinfo.crtuserid) crtuserName").append(
					",( select username from org_userinfo where userid=publish_baseinfo.modifyperson) modifypersonName").append(
							",modifyperson,modifydate,delflag FROM publish_baseinfo) where delflag=0 and crtuserid="+strUserId).append(
							subProjectIDCondi).append(" order by crtdate desc");
		}
		// 查询执行语句
		try {
			Vector changeDataList = null;
			// Unpaged query: every matching row is loaded into memory at once.
			changeDataList = dbm.executeQueryVector3(sbListSql.toString());
			Iterator changeIt = changeDataList.iterator();
			while (changeIt.hasNext()) {
				PublishVO publishInfoVO = new PublishVO();
				Hashtable hashTmp = (Hashtable) changeIt.next();
				publishInfoVO.setPublishid(CommonUtilFunction.parseInt(hashTmp.get("publishid"
						.toUpperCase()).toString()));
				publishInfoVO.setPublishcode(hashTmp.get("publishcode".toUpperCase()).toString());
				publishInfoVO.setPublishname(hashTmp.get("publishname".toUpperCase()).toString());
				publishInfoVO.setPtype(CommonUtilFunction.parseInt(hashTmp.get("ptype"
						.toUpperCase()).toString()));
				publishInfoVO.setStat(CommonUtilFunction.parseInt(hashTmp.get("stat".toUpperCase())
						.toString()));
				publishInfoVO.setCrtuserid(CommonUtilFunction.parseInt(hashTmp.get("crtuserid"
						.toUpperCase()).toString()));
				String sCrtdate = hashTmp.get("crtdate".toUpperCase()).toString();
				publishInfoVO.setCrtdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(sCrtdate)));
				String sModifydate = hashTmp.get("modifydate".toUpperCase()).toString();
				publishInfoVO.setModifydate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(sModifydate)));
				publishInfoVO.setDepartmentid(CommonUtilFunction.parseInt(hashTmp.get(
						"departmentid".toUpperCase()).toString()));
				publishInfoVO.setDescription((hashTmp.get("description".toUpperCase()).toString()));
				publishInfoVO.setModifyperson(CommonUtilFunction.parseInt(hashTmp.get(
						"modifyperson".toUpperCase()).toString()));
				publishInfoVO.setModifypersonName(hashTmp.get("modifypersonName".toUpperCase())
						.toString());
				publishInfoVO.setCrtuserName(hashTmp.get("crtuserName".toUpperCase()).toString());
				actList.add(publishInfoVO);
			}
		} catch (Exception ex) {
			// The SQL is logged and the exception rethrown with only its message, as in the other
			// reads.
			log.info("Erroe occur while getChangeList:sql String is:" + sbListSql.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return actList;
	}
}
