/*
 * Reads and writes task-request records, their type definitions, status and class lists, and their
 * file attachments. It does this by building SQL text and running it through a DBManager passed in
 * by the caller. Every public method takes that DBManager as a parameter, so the connection
 * belongs to the caller; only the two insertTsInfo overloads turn auto-commit off and then commit
 * or roll back themselves. Values from callers reach the SQL only after going through id or idList
 * (parsed as long integers), quote (single quotes doubled) or orderClause (checked against
 * ORDER_BY). getRequestTsList saves row and page totals in instance fields, and getRowTotal and
 * getPageTotal then read the totals of the latest call. Workflow data such as pending items, flow
 * instances and steps comes from VPWFExcutor, which runs as the given user.
 */
package com.galnevia.process.system.tasks.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.tasks.vo.TSInfoVO;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.inf.WorkFlowVO;
import com.galnevia.workflow.inf.WorkStepVO;
import com.galnevia.workflow.vo.FlowListVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds no connection of its own. Its only mutable state is the row and page totals from the last
 * getRequestTsList call, plus one DateUtil that turns date strings into the date expressions
 * placed in SQL.
 */
public class TasksDAO {

	private static ILogger log = LoggerManager.getInstance().create(TasksDAO.class.getName());
	/**
	 * Accepts one or more comma-separated column names. Each name may be dotted, as in
	 * ts_baseinfo.tsid, and may be followed by asc or desc, e.g. 'tscode desc, tsid'. Because
	 * orderClause requires the whole trimmed string to match, it rejects function calls,
	 * parentheses, quotes and numbers in first position.
	 */
	private static final Pattern ORDER_BY = Pattern.compile(
			"[A-Za-z_][\\w.]*(\\s+(asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(asc|desc))?)*",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Shared by all date filters and inserts in this instance; convertDate's output is appended
	 * as-is into the SQL text.
	 */
	private DateUtil dateUtil = new DateUtil();
	/**
	 * Number of pages from the latest getRequestTsList call, computed by
	 * CommonUtilFunction.getPageTotal; it stays 0 until that method runs on this instance.
	 */
	private int pageTotal;
	/**
	 * Row count behind pageTotal. It is set in the same setPageTotal call, so the two always
	 * describe the same query.
	 */
	private int rowTotal;
	
	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotal;
	}

	/**
	 * Both totals are written together. The pageSize given here may differ from the caller's page
	 * size: for type 8 it is the row count itself, so that all rows fit on one page.
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		pageTotal = CommonUtilFunction.getPageTotal(rowTotal, pageSize);
		this.rowTotal=rowTotal;
	}

	/**
	 * Parses the value as a long and prints it back, so only plain integer text reaches SQL.
	 * Surrounding spaces, a leading plus sign and leading zeros are normalised, e.g. ' 007 '
	 * becomes '7'. Anything else throws NumberFormatException, and null throws
	 * NullPointerException.
	 */
	private static String id(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Splits on commas and passes each piece through id, so '3, 5,7' becomes '3,5,7'. Trailing
	 * empty pieces are dropped by split, so '3,5,' gives '3,5'. An empty string or an inner empty
	 * piece, as in '3,,5', throws NumberFormatException.
	 */
	private static String idList(String values) {
		String[] parts = values.split(",");
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append(id(parts[i]));
		}
		return buf.toString();
	}

	/**
	 * Doubles every single quote so the value can sit inside a SQL string literal, e.g. O'Neil
	 * becomes O''Neil. Null is returned as null, and StringBuffer.append then writes it as the
	 * text null inside the quotes.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Checks the trimmed value but returns the untrimmed one. Null or any text that does not match
	 * throws IllegalArgumentException before the page query is built.
	 */
	private static String orderClause(String value) {
		if (value == null || !ORDER_BY.matcher(value.trim()).matches()) {
			throw new IllegalArgumentException("orderBy: " + value);
		}
		return value;
	}

	/**
	 * 获取所有任务单类型信息
	 * @param dbManager 数据基类
	 * @return  ArrayList 所有任务单类型信息对象集合
	 * @throws Exception
	 */
	public ArrayList getTasksView(DBManager dbManager)throws Exception {
		ArrayList returnList = new ArrayList();
		Vector vector = new Vector();
		String sql=null;
		try {
			// Reads every type row, including disabled ones, since no flag filter is applied. Each
			// row is a Hashtable read by upper-case column name, so a column that is missing from
			// the row makes toString throw and aborts the whole list.
			vector = dbManager.executeQueryVector3("select * from ts_tstype");
			for (Iterator iter = vector.iterator(); iter.hasNext();) {
					TSTypeVO tsTypeVO = new TSTypeVO();
					Hashtable hashtable = (Hashtable) iter.next();
					// flag and tstypeid must hold integer text; otherwise Integer.parseInt fails
					// and the catch below turns the failure into a plain Exception.
					tsTypeVO.setFlag(Integer.parseInt(hashtable.get("flag".toUpperCase())
							.toString()));
					tsTypeVO.setRemark(hashtable.get("remark".toUpperCase()).toString());
					tsTypeVO.setTsaction(hashtable.get("tsaction".toUpperCase())
							.toString());
					tsTypeVO.setTscode(hashtable.get("tscode".toUpperCase())
							.toString());
					tsTypeVO.setTsname(hashtable.get("tsname".toUpperCase())
							.toString());
					tsTypeVO.setTstypeid(Integer.parseInt(hashtable.get("tstypeid".toUpperCase())
							.toString()));
					tsTypeVO.setStaction(hashtable.get("staction".toUpperCase()).toString());
					returnList.add(tsTypeVO);
				}
		} catch (SQLException e) {
			log.error("getTasksView() [message]:"+e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
			// Each catch logs the error, then throws a new Exception that carries only the
			// message, so callers see neither the original exception type nor its stack trace.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getTasksView() [message]:"+e.getMessage()+ " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return returnList;
	}
	
	/**
	 * 获取任务单流程参与者
	 * @param dbManager 数据基类
	 * @return  Vector 任务单流程参与者信息
	 * @throws Exception
	 */
	public Vector getSimpleObject(DBManager dbManager)throws Exception {
		Vector returnVector = new Vector();
		// The text from PlatformUtils.getPlatformSQL(1) sits where the WHERE clause begins, and
		// the conditions after it are joined with and. Because s.openstat = 1 filters on the
		// left-joined table, entities with no matching entity_stat row drop out of the result.
		String sql = "select e.entityid,e.displayname from entity_info e left join entity_stat s on s.entityid = e.entityid "+PlatformUtils.getPlatformSQL(1)+
		" and e.delflag=0 and (e.entityid >= 2001 or e.entityid between 211 and 221) "+
		" and s.openstat = 1";
		try {
			returnVector = dbManager.executeQueryVector3(sql);
			// A null result is replaced by an empty Vector, so callers can iterate without
			// checking for null.
			if (returnVector == null) {
				returnVector = new Vector();
			}
		} catch (Exception e) {
			log.error("getSimpleObject() [message]:"+e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return returnVector;
	}
	/**
	 * 获取一条任务单类型信息
	 * @param dbManager 数据基类
	 * @param typeID 任务单类型信息ID
	 * @return  TSTypeVO 任务单类型信息对象
	 * @throws Exception
	 */
	public TSTypeVO getTSTypeVO(DBManager dbManager,String typeID)throws Exception {
		// Starts as a blank TSTypeVO and is returned unchanged when no row has that id, so callers
		// cannot tell "not found" from an all-default type.
		TSTypeVO tsTypeVO = new TSTypeVO();
		Vector vector = new Vector();
		String sql = null;
		try {
			// id(typeID) rejects a non-numeric id before the query runs; that
			// NumberFormatException is caught below, logged and rethrown.
			vector = dbManager.executeQueryVector3("select * from ts_tstype where tstypeid="+ id(typeID));
			// tstypeid is expected to match at most one row; if several matched, each would
			// overwrite the same object and the last one would win.
			for (Iterator iter = vector.iterator(); iter.hasNext();) {
				Hashtable hashtable = (Hashtable) iter.next();
				tsTypeVO.setFlag(Integer.parseInt(hashtable.get("flag".toUpperCase())
						.toString()));
				tsTypeVO.setRemark(hashtable.get("remark".toUpperCase()).toString());
				tsTypeVO.setTsaction(hashtable.get("tsaction".toUpperCase())
						.toString());
				tsTypeVO.setTscode(hashtable.get("tscode".toUpperCase())
						.toString());
				tsTypeVO.setTsname(hashtable.get("tsname".toUpperCase())
						.toString());
				tsTypeVO.setTstypeid(Integer.parseInt(hashtable.get("tstypeid".toUpperCase())
						.toString()));
				tsTypeVO.setStaction(hashtable.get("staction".toUpperCase()).toString());
				
			}
		} catch (SQLException e) {
			log.error("getTSTypeVO() [message]:"+e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getTSTypeVO() [message]:"+e.getMessage()+ " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return tsTypeVO;
	}
	/**
	 * 新增或编辑任务单类型信息对象
	 * @param dbManager 数据基类
	 * @param tSTypeVO 任务单类型信息对象
	 * @return  long 新增时为新的类型ID，编辑时为0
	 * @throws Exception
	 */
	public long insertTSTypeVO(DBManager dbManager,TSTypeVO tSTypeVO)throws Exception {
		StringBuffer stringBuffer = new StringBuffer();
		long newTypeId = 0;
		String strTscode = "";
		// A tstypeid of 0 selects the insert branch with a freshly drawn id. Any other value
		// updates the row that has that id.
		if(tSTypeVO.getTstypeid()==0){
			newTypeId = new UIDGenerator().getNewID(dbManager, "tstypeid");
			// tscode must be unique across all types. A non-empty result means another row already
			// uses the code, so the method throws before any insert is built.
			strTscode = dbManager.executeQueryString("select tscode from ts_tstype where tscode='"+quote(tSTypeVO.getTscode())+"'");
			if(strTscode!=null&&!strTscode.equals(""))
			{
				throw new Exception("任务单ID出现重复，请确认任务单ID是否唯一");
			}
			stringBuffer.append("insert into ts_tstype(tstypeid,tsname,tscode,tsaction,")
							.append("remark,flag,staction) values(")
							.append(newTypeId)
							.append(",").append("'")
							.append(quote(tSTypeVO.getTsname())).append("'").append(",")
							.append("'").append(quote(tSTypeVO.getTscode())).append("'")
							.append(",").append("'").append(quote(tSTypeVO.getTsaction()))
							.append("'").append(",").append("'")
							.append(quote(tSTypeVO.getRemark())).append("'").append(",")
							.append(tSTypeVO.getFlag()).append(",").append("'")
							.append(quote(tSTypeVO.getStaction())).append("'").append(")");
		}else{
			// The row being edited is excluded by tstypeid !=, so saving a type with its own
			// unchanged tscode passes. Only a clash with a different type is refused.
			strTscode = dbManager.executeQueryString("select tscode from ts_tstype where tstypeid!="+tSTypeVO.getTstypeid()+" and tscode='"+quote(tSTypeVO.getTscode())+"'");
			if(strTscode!=null&&!strTscode.equals(""))
			{
				throw new Exception("任务单ID出现重复，请确认该任务单ID是否唯一");
			}
			// The update rewrites name, code, action, remark and staction but leaves flag alone;
			// the flag changes only through updateTsTypeFlag.
			stringBuffer.append("update ts_tstype set ").append("tsname=")
						.append("'").append(quote(tSTypeVO.getTsname())).append("'")
						.append(",").append("tscode=").append("'")
						.append(quote(tSTypeVO.getTscode())).append("'").append(",")
						.append("tsaction=").append("'")
						.append(quote(tSTypeVO.getTsaction())).append("'").append(",")
						.append("remark=").append("'").append(quote(tSTypeVO.getRemark()))
						.append("'").append(",").append("staction=").append("'")
						.append(quote(tSTypeVO.getStaction())).append("'")
						.append(" where tstypeid"+ "="+tSTypeVO.getTstypeid());
		}
		// Both the insert and the update statement go through dbManager.insert. This method has no
		// try block, so failures from the duplicate check or the write reach the caller unchanged.
		dbManager.insert(stringBuffer.toString());
		return newTypeId;
	}

	/**
	 * 删除一条任务单类型信息数据
	 * @param dbManager 数据基类
	 * @param typeID 任务单类型信息ID
	 * @throws Exception
	 */
	public void deleteTSTypeid(DBManager dbManager,String typeID)throws Exception {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("delete from ts_tstype");
		// id(typeID) limits the delete to one numeric id; a blank or non-numeric value throws
		// before any SQL runs.
		stringBuffer.append(" where tstypeid = " + id(typeID));
		try {
			// Deletes only the type row; nothing here touches ts_baseinfo rows that refer to this
			// type.
			dbManager.update(stringBuffer.toString());
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 切换任务单类型的启用标识
	 * @param dbManager 数据基类
	 * @param typeID 任务单类型信息ID
	 * @param flag 当前标识
	 * @throws Exception
	 */
	public void updateTsTypeFlag(DBManager dbManager,String typeID,String flag)throws Exception {
		String flag2="";
		// Toggles based on the value the caller passes, not on what is stored: '0' becomes 1, and
		// any other text, such as '1' or '2', becomes 0. A null flag throws NullPointerException.
		if(flag.equals("0"))
		{
			flag2="1";
		}else{
			flag2="0";
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("update ts_tstype set ").append("flag=").append(flag2);
		stringBuffer.append(" where tstypeid = " + id(typeID));
		try {
			dbManager.update(stringBuffer.toString());
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 获取一个人有效且需要他来办理任务单集合
	 * @param dbManager 数据基类
	 * @param type 查询类型
	 * @param currPerson 当前用户
	 * @param request 查询条件
	 * @param  currentPageNo      当前页索引
     * @param  pageSize           每页记录数量  
     * @param  orderBy            排序方式
     * @param  currentUserid      当前用户ID
	 * @return ArrayList 任务单信息集合
	 * @throws Exception
	 */
	public ArrayList getRequestTsList(DBManager dbManager,int type,
			int currPerson,HashMap request,int currentPageNo, int pageSize,
			String orderBy,int currentUserid) throws Exception {
		WorkFlowDAO workFlowDAO = new WorkFlowDAO();
		ArrayList tsVOlist = new ArrayList();
		// Comma-separated status ids that count as closed. The text is placed unparsed inside not
		// in (...) or in (...) below, so it must form a valid SQL list.
		String closeStatuslist = workFlowDAO.getCloseStatuslist(dbManager);
		String condition = "";
		String idlist = "";
		// get list
		VPWFExcutor flowExcutor = new VPWFExcutor(String.valueOf(currentUserid), dbManager);
		// The objectids of the entries that qualify are joined into a comma list, e.g. entries
		// with objecttype 500 and 501 and objectids 12 and 40 give '12,40'.
		List needProcessList = flowExcutor.getMyFlowNeedProcess();
		FlowListVO objflow = null;
		
		for(int i=0;i<needProcessList.size();i++){
			objflow = (FlowListVO)needProcessList.get(i);
			// only task requests (types from 500 up) are collected
			if(objflow.objecttype<500)
				continue;
			if(idlist.equals("")){
				idlist = String.valueOf(objflow.objectid); 
			}else{
				idlist = idlist + "," + objflow.objectid;
			}
		}
		
		// With nothing pending, the list becomes '0', so the condition built next still has valid
		// syntax; it then matches only a task whose tsid is 0.
		if(idlist.equals("")){
			idlist ="0";
		}
		SQLUtils sqlutil=new SQLUtils();
		// convertInStatement turns the id list into a complete condition on tsid. That is why the
		// branches below wrap it in parentheses and combine it with or, rather than writing tsid
		// in themselves.
		idlist=sqlutil.convertInStatement("tsid", idlist);
		// my need process list
		if(type==401){
			condition = " and tsstat not in (" + closeStatuslist
						+ ") and (owner=" + currPerson + " or "+ idlist+")";
		}else if (type == 402) {// my ts
			condition = " and tsstat not in (" + closeStatuslist
						 + ") and owner=" + currPerson;
		}else if (type == 403) {// need process
			condition = " and tsstat not in (" + closeStatuslist
						+") and ("+ idlist +")";
		// for close ts search
		}else if (type == 404) {
			condition = " and tsstat in (" + closeStatuslist
						+ ") and ("+ idlist +" or owner="
			            + currPerson+ ")";
		}else if (type == 6 ||type==8) {// for enquiry ts search
			// Types 6 and 8 ignore the closed-status list. They append one filter for each request
			// key that is present and non-empty, and text fields match anywhere in the value
			// through like '%...%'.
			condition = " and (owner=" + currPerson + " or "+ idlist +")";
			// All Status SearchCondition
			String searchCondition = "";
			// Text filters double single quotes inline, the same escaping as quote. A key that is
			// absent, or maps to an empty string, adds nothing.
			searchCondition = request.get("tscode") == null ? "" : request
					.get("tscode").toString().replace("'", "''");
			if (!searchCondition.equals("")) {
				condition = condition + " and tscode like " + "'%"
						+ searchCondition + "%'";
			}
			searchCondition = request.get("tsname") == null ? "" : request
					.get("tsname").toString().replace("'", "''");
			if (!searchCondition.equals("")) {
				condition = condition + " and tsname like " + "'%"
						+ searchCondition + "%'";
			}
			searchCondition = request.get("remark") == null ? "" : request
					.get("remark").toString().replace("'", "''");
			if (!searchCondition.equals("")) {
				condition = condition + " and remark like " + "'%"
						+ searchCondition + "%'";
			}
			// tstype and tsstat accept comma-separated ids through idList, so '3,5' gives tstype
			// in (3,5). Any non-numeric piece throws NumberFormatException, which aborts the whole
			// listing.
			searchCondition = request.get("tstype") == null ? "" : request.get(
					"tstype").toString();
			if (!searchCondition.equals("")) {
				condition = condition +  " and tstype in (" + idList(searchCondition) + ")";
			}
			searchCondition = request.get("tsstat") == null ? "" : request
					.get("tsstat").toString();
			if (!searchCondition.equals("")) {
				condition = condition +  " and tsstat in (" + idList(searchCondition) + ")";
			}

			// Name filters resolve through subqueries on org_userinfo limited to delflag=0, so the
			// name of a deleted user no longer matches that user's tasks.
			searchCondition = request.get("ownerName") == null ? "" : request
					.get("ownerName").toString().replace("'", "''");
			if (!searchCondition.equals("")) {
				condition = condition + " and owner in (select userid from org_userinfo where delflag=0 and username like " + "'%"
						+ searchCondition + "%')";
			}
			searchCondition = request.get("projectName") == null ? "" : request
					.get("projectName").toString().replace("'", "''");
			if (!searchCondition.equals("")) {
				condition = condition + " and projectid in (select projectid from pj_baseinfo where delflag=0 and projectname like " + "'%"
						+ searchCondition + "%')";
			}
			searchCondition = request.get("identifyPersonName") == null ? "" : request
					.get("identifyPersonName").toString().replace("'", "''");
			if (!searchCondition.equals("")) {
				condition = condition + " and createperson in (select userid from org_userinfo where delflag=0 and username like " + "'%"
						+ searchCondition + "%')";
			}
			searchCondition = request.get("modifyPersonName") == null ? "" : request
					.get("modifyPersonName").toString().replace("'", "''");
			if (!searchCondition.equals("")) {
				condition = condition + " and modifyPerson in (select userid from org_userinfo where delflag=0 and username like " + "'%"
						+ searchCondition + "%')";
			}
			
			
			// identifyDate picks the comparison on createdate, compared by day only: '1' means on
			// or before date3, '2' on or after date3, '3' the same day, and '4' between date3 and
			// date4 inclusive. Any other value adds no date filter.
			searchCondition = request.get("identifyDate") == null ? "" : request
					.get("identifyDate").toString();
			// The date strings go through DateUtil.convertDate, and the result is placed unquoted
			// inside to_char(...) in the condition.
			String searchdate1=request.get("date3") == null ? "" : request.get("date3").toString();
			String searchdate2=request.get("date4") == null ? "" : request.get("date4").toString();
			if(searchCondition.equals("1"))
				condition = condition  + " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if(searchCondition.equals("2"))
				condition = condition  + " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if(searchCondition.equals("3"))
				condition = condition  + " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if(searchCondition.equals("4"))
				condition = condition  + " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')" +
						" and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(searchdate2)+",'yyyy-MM-dd'),'yyyy-MM-dd')";

			// modifyDate uses the same four codes against the modifyDate column, with date5 and
			// date6 as the bounds.
			searchCondition = request.get("modifyDate") == null ? "" : request
					.get("modifyDate").toString();
			searchdate1=request.get("date5") == null ? "" : request.get("date5").toString();
			searchdate2=request.get("date6") == null ? "" : request.get("date6").toString();
			if(searchCondition.equals("1"))
				condition = condition  + " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if(searchCondition.equals("2"))
				condition = condition  + " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if(searchCondition.equals("3"))
				condition = condition  + " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			else if(searchCondition.equals("4"))
				condition = condition  + " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(searchdate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')" +
						" and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(searchdate2)+",'yyyy-MM-dd'),'yyyy-MM-dd')";

		}
		
		
		// pageSplit
		int totalRecord = CommonUtilFunction.getRowCountOfTable(dbManager,
				"ts_baseinfo", " where delflag=0 " + condition);
		// The count uses the same condition as the page query, so the totals match the rows
		// returned.
		// Type 8 lists every row on one page (override below), so its page total counts that one
		// page. With zero rows, type 8 asks for pages of size 0.
		this.setPageTotal(totalRecord,type==8&&totalRecord>0?totalRecord:pageSize);
		// A page number past the end is clamped to pageTotal.
		currentPageNo = currentPageNo > pageTotal ? pageTotal : currentPageNo;
		// type 8 returns all records on one page
		if(type==8)
			pageSize=totalRecord;
		
		// The page query fills display names through correlated subqueries. ownerName and
		// projectName are selected, but only the task fields and the type and status names are
		// copied into each TSInfoVO below.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ts_baseinfo.* ")
		   .append(",(select username from org_userinfo where userid=ts_baseinfo.owner) ownerName")
		   .append(",(select projectname from pj_baseinfo where delflag=0 and projectid=ts_baseinfo.projectid) projectName")
		   .append(",(select classname from workprocess where classid=ts_baseinfo.tstype) tstypename")
		   .append(",(select statname from workprocess_stat where statid=ts_baseinfo.tsstat) tsstatname")
		   .append(" FROM ts_baseinfo where delflag=0 ").append(condition)
		   .append(" order by " + orderClause(orderBy));
		
		try {
			// Receives the clamped page number and the page size, which for type 8 is the full row
			// count.
			Vector vector = dbManager.executeQueryVector4(sql.toString(),currentPageNo,pageSize);
			for (Iterator iter = vector.iterator(); iter.hasNext();) {
				TSInfoVO tsInfoVO = new TSInfoVO();
				Hashtable hashtable = (Hashtable) iter.next();

				// Every column read here must be present in the row, since toString is called on
				// it; tsid, tsstat and tstype are then parsed by CommonUtilFunction.parseInt.
				tsInfoVO.setTscode(hashtable.get("tscode".toUpperCase()).toString());
				tsInfoVO.setTsid(CommonUtilFunction.parseInt(hashtable.get("tsid".toUpperCase()).toString()));
				tsInfoVO.setTsname(hashtable.get("tsname".toUpperCase()).toString());
				tsInfoVO.setTsstat(CommonUtilFunction.parseInt(hashtable.get("tsstat".toUpperCase()).toString()));
				tsInfoVO.setTstype(CommonUtilFunction.parseInt(hashtable.get("tstype".toUpperCase()).toString()));
				tsInfoVO.setTsstatname(hashtable.get("tsstatname".toUpperCase()).toString());
				tsInfoVO.setTstypename(hashtable.get("tstypename".toUpperCase()).toString());

				tsVOlist.add(tsInfoVO);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getRequestTsList:sql String is:"
					+ sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return tsVOlist;
	}
	/**
	 * 获取任务单状态集合
	 * @param dbManager 数据基类
	 * @return ArrayList 任务单状态集合
	 * @throws Exception
	 */
	public ArrayList getStatuslist(DBManager dbManager)
	throws Exception {
		ArrayList returnList = new ArrayList();
		// Only undeleted statuses with objectid above 499 are read, i.e. the same from-500 range
		// used for task requests in getRequestTsList, ordered by statid.
		String sql="select objectid,statid,statname,description,flag from workprocess_stat where delflag=0 and objectid>499 order by statid";
		try {
			Vector vector = dbManager.executeQueryVector3(sql);

			for (Iterator iter = vector.iterator(); iter.hasNext();) {

				StatusVO statusVO = new StatusVO();
				Hashtable hashtable = (Hashtable) iter.next();

				statusVO.setDescription(hashtable.get("description".toUpperCase())
						.toString());
				statusVO.setStatname(hashtable.get("statname".toUpperCase())
						.toString());
				// flag, statid and objectid must hold integer text; a single bad row makes the
				// whole call fail through the catch below.
				statusVO.setFlag(Integer.parseInt(hashtable.get("flag".toUpperCase())
						.toString()));
				statusVO.setStatid(Integer.parseInt((hashtable.get("statid".toUpperCase())
						.toString())));
				statusVO.setObjectid(Integer.parseInt((hashtable.get("objectid".toUpperCase())
						.toString())));
				returnList.add(statusVO);
			}
		} catch (SQLException e) {
			log.error("getStatuslist() [message]:"+e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getStatuslist() [message]:"+e.getMessage()+ " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return returnList;
	}
	
	/**
	 * 获取任务单状态类型集合
	 * @param dbManager 数据基类
	 * @return ArrayList 任务单类型集合
	 * @throws Exception
	 */
	public ArrayList getTypelist(DBManager dbManager)
	throws Exception {
		ArrayList returnList = new ArrayList();
		// Lists the undeleted classes from objectid 500 upward, with the name of each class's
		// default status taken from a subquery on workprocess_stat.
		String sql="select objectid,classid,classname,description,defaultstatid,"+
		           "(select statname from workprocess_stat where statid=workprocess.defaultstatid) statname from workprocess where delflag=0 and objectid>499"
				   + " order by classid";
		try {
			Vector vector = dbManager.executeQueryVector3(sql);

			for (Iterator iter = vector.iterator(); iter.hasNext();) {

				TypeVO typeVO = new TypeVO();
				Hashtable hashtable = (Hashtable) iter.next();

				typeVO.setDescription(hashtable.get("description".toUpperCase())
						.toString());
				typeVO.setClassname(hashtable.get("classname".toUpperCase())
						.toString());
				typeVO.setDefaultstatid(Integer.parseInt(hashtable.get("defaultstatid".toUpperCase())
						.toString()));
				typeVO.setClassid(Integer.parseInt(hashtable.get("classid".toUpperCase())
						.toString()));
				typeVO.setObjectid(Integer.parseInt(hashtable.get("objectid".toUpperCase())
						.toString()));
				// statname must resolve for every class, because toString is called on the
				// looked-up value.
				typeVO.setStatusName(hashtable.get("statname".toUpperCase())
						.toString());
				returnList.add(typeVO);
			}
		} catch (SQLException e) {
			log.error("getTypelist() [message]:"+e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getTypelist() [message]:"+e.getMessage()+ " [String]:"+e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return returnList;
	}
	
	/**
	 * 删除一个或多个任务单
	 * @param dbManager 数据基类
	 * @param tsidlist 任务单Id
	 * @param currUser 当前用户
	 * @return
	 * @throws Exception
	 */
	public boolean delTs(DBManager dbManager,String tsidlist,
			 String currUser) throws Exception {

		StringBuffer sql = new StringBuffer();
		ArrayList listSQL = new ArrayList();
		// Both the id list and the user id are parsed to integers first, so a malformed entry
		// stops the delete before any SQL runs.
		String ids = idList(tsidlist);
		String owner = id(currUser);
		sql.append("delete from ts_baseinfo ");
		sql.append("  where  tsid in (").append(ids + ")" );
		String nolist="";
		try {
			// Ownership check: the tscodes of any listed tasks owned by another user are
			// collected, e.g. tasks coded A1 and B2 give 'A1,B2'.
			Vector vector = dbManager
					.executeQueryVector3("select tscode from ts_baseinfo where owner !="
							+ owner+"  and tsid in ("
							+ ids+")");
			for (Iterator iter = vector.iterator(); iter.hasNext();) {
				Hashtable hashtable = (Hashtable) iter.next();
				if(nolist.equals(""))
				{
					nolist=hashtable.get("tscode".toUpperCase()).toString();
				}else{
					nolist=nolist+","+hashtable.get("tscode".toUpperCase()).toString();
				}
			}
			
			// All or nothing: if even one listed task belongs to someone else, nothing is deleted,
			// and the message names every refused code.
			if(!nolist.equals("")){
				throw new Exception("编号为"+nolist+" 没有权限删除");
			}else{
				// The task rows and their workflow rows with object type 500 and above are deleted
				// in one executeBatch call.
				listSQL.add(sql.toString());
				listSQL
				.add("delete obj_workflow where OBJECTTYPE>=500 and OBJECTID in ("
						+ ids + ")");
				dbManager.executeBatch(listSQL);
			}
				
		} catch (Exception e) {
			// The refusal thrown above also lands in this catch, so it is logged together with the
			// delete statement and rethrown with the same message.
			log.info("Erroe occur while delTs:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
		// Returns true whenever no exception is thrown, so callers learn of failures only through
		// the exception.
		return true;
	}
	 
	 /**
	  * 获取任务单所属类型的tsaction
	  * @param dbManager 数据基类
	  * @param tsid 任务单ID
	  * @return String 任务单类型的tsaction
	  * @throws Exception
	  */
	 public String getTsAction (DBManager dbManager ,String tsid) throws Exception {
			String tsobjectid ="";
			try {
				// First reads the task's tstype, which is a workprocess classid. It then reads the
				// tsaction of the ts_tstype row whose tstypeid equals that class's workprocess
				// objectid, so the two tables are linked here through workprocess.objectid.
				String tsstat = dbManager.executeQueryString("select tstype from ts_baseinfo where tsID=" +id(tsid));
				tsobjectid =  dbManager.executeQueryString("select tsaction from ts_tstype where TSTYPEID =(select objectid from workprocess where classid="+tsstat+")");
				
			} catch (SQLException e) {
				log.error("getTsAction() [message]:"+e.getMessage()+ " [String]:"+e.toString());
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				log.error("getTsAction() [message]:"+e.getMessage()+ " [String]:"+e.toString() );
				throw new Exception(e.getMessage());
			}
			return tsobjectid;
		}
	 
	 /**
	  * 获取任务单状态类型主键ID
	  * @param dbManager 数据基类
	  * @param tsid 任务单ID
	  * @return String 任务单状态类型主键ID
	  * @throws Exception
	  */
	 public String getTsObjecttype (DBManager dbManager ,String tsid) throws Exception {
			String tsobjectid ="";
			try {
				// Same first lookup as getTsAction. The result is the workprocess objectid of the
				// task's class, which getTsFlowID also uses as the object type for workflow
				// lookups.
				String tsstat = dbManager.executeQueryString("select tstype from ts_baseinfo where tsID=" +id(tsid));
				tsobjectid =  dbManager.executeQueryString("select objectid from workprocess where classid="+tsstat);
				
			} catch (SQLException e) {
				log.error("getTsObjecttype() [message]:"+e.getMessage()+ " [String]:"+e.toString());
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				log.error("getTsObjecttype() [message]:"+e.getMessage()+ " [String]:"+e.toString() );
				throw new Exception(e.getMessage());
			}
			return tsobjectid;
		}
	 
	 /**
	  * 获取任务单对象
	  * @param dbManager 数据基类
	  * @param tsid 任务单ID
	  * @return TSInfoVO 任务单对象
	  * @throws Exception
	  */
	public TSInfoVO getTsInfo(DBManager dbManager,String tsid) throws Exception {
		// Returned blank when no undeleted task has that id.
		TSInfoVO tsInfoVO = new TSInfoVO();
		StringBuffer sql = new StringBuffer();
		// Unlike the list query, this also resolves the department name, and the owner, project
		// and department names are all copied into the result.
		sql.append("SELECT ts_baseinfo.* ")
		   .append(",(select username from org_userinfo where userid=ts_baseinfo.owner) ownerName")
		   .append(",(select projectname from pj_baseinfo where delflag=0 and projectid=ts_baseinfo.projectid) projectName")
		   .append(",(select departmentname from dpt_department where delflag=0 and departmentid=ts_baseinfo.departmentid) departmentName")
		   .append(",(select classname from workprocess where classid=ts_baseinfo.tstype) tstypename")
		   .append(",(select statname from workprocess_stat where statid=ts_baseinfo.tsstat) tsstatname")
		   .append(" FROM ts_baseinfo where delflag=0 and tsid=" + id(tsid));
		
		try {
			Vector vector = dbManager.executeQueryVector3(sql.toString());
			for (Iterator iter = vector.iterator(); iter.hasNext();) {
				Hashtable hashtable = (Hashtable) iter.next();
				// Each column read here, including remark and the three resolved names, must be
				// present in the row, since toString is called on it.
				tsInfoVO.setTscode(hashtable.get("tscode".toUpperCase()).toString());
				tsInfoVO.setTsid(CommonUtilFunction.parseInt(hashtable.get("tsid".toUpperCase()).toString()));
				tsInfoVO.setTsname(hashtable.get("tsname".toUpperCase()).toString());
				tsInfoVO.setTsstat(CommonUtilFunction.parseInt(hashtable.get("tsstat".toUpperCase()).toString()));
				tsInfoVO.setTstype(CommonUtilFunction.parseInt(hashtable.get("tstype".toUpperCase()).toString()));
				tsInfoVO.setTsstatname(hashtable.get("tsstatname".toUpperCase()).toString());
				tsInfoVO.setTstypename(hashtable.get("tstypename".toUpperCase()).toString());
				tsInfoVO.setOwner(CommonUtilFunction.parseInt(hashtable.get("owner".toUpperCase()).toString()));
				tsInfoVO.setOwnerName(hashtable.get("ownerName".toUpperCase()).toString());
				tsInfoVO.setProjectid(CommonUtilFunction.parseInt(hashtable.get("projectid".toUpperCase()).toString()));
				tsInfoVO.setProjectname(hashtable.get("projectName".toUpperCase()).toString());
				tsInfoVO.setDepartmentid(CommonUtilFunction.parseInt(hashtable.get("departmentid".toUpperCase()).toString()));
				tsInfoVO.setDepartmentname(hashtable.get("departmentName".toUpperCase()).toString());
				tsInfoVO.setRemark(hashtable.get("remark".toUpperCase()).toString());
			}
		} catch (Exception e) {
			log.info("Erroe occur while getTsInfo:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return tsInfoVO;
	}
	
	/**
	 * 新增或更新任务单及其附件
	 * @param dbManager 数据基类
	 * @param tSInfoVO 任务单对象
	 * @param fileList 附件列表
	 * @param fileArray 保留的文件ID
	 * @return boolean 操作是否成功的标识
	 * @throws Exception
	 */

	public boolean insertTsInfo(DBManager dbManager,TSInfoVO tSInfoVO,ArrayList fileList,String fileArray[]) throws Exception {
		String str = "";
		StringBuffer sql = new StringBuffer();
		try {
			// Auto-commit is turned off so that the task row, the attachment deletions and the new
			// attachment rows commit together, or are rolled back together in the catch.
			dbManager.setAutoCommit(false);
			if(tSInfoVO.getTsid() ==0 ){
				// A tsid of 0 gets a new id, which is written back into the caller's TSInfoVO so
				// the caller sees the id that was used.
				tSInfoVO.setTsid((int)new UIDGenerator().getNewID(dbManager, "tsid"));
			}
			
			// Whether a row with this tsid already exists decides insert versus update, so a
			// caller-assigned tsid that is not in the table yet is inserted under that id.
			Hashtable ht = dbManager.executeQueryHashtable("select tscode from ts_baseinfo where tsid="+tSInfoVO.getTsid());
			if(ht==null||ht.isEmpty()||ht.size()==0){
				// This insert sets code, remark, type, status, department, owner, project and both
				// dates and persons; tsname is not among its columns.
				sql.append("insert into ts_baseinfo(projectid,tsid,tscode,Remark,tstype,tsstat")
				   .append(",departmentid,owner,modifyPerson,modifydate,createdate,createperson,delflag")
				   .append(") values(").append(tSInfoVO.getProjectid()).append(",").append(tSInfoVO.getTsid()).append(",")
				   .append("'").append(quote(tSInfoVO.getTscode())).append("'").append(",").append("'").append(quote(tSInfoVO.getRemark())).append("'")
				   .append(",").append(tSInfoVO.getTstype()).append(",").append(tSInfoVO.getTsstat()).append(",").append(tSInfoVO.getDepartmentid())
				   .append(",").append(tSInfoVO.getOwner()).append(",").append(tSInfoVO.getModifyPerson()).append(",").append(this.dateUtil.convertDate(tSInfoVO.getModifydate()))
				   .append(",").append(this.dateUtil.convertDate(tSInfoVO.getCreatedate())).append(",").append(tSInfoVO.getCreateperson()).append(",").append(0).append(")");
				dbManager.insert(sql.toString());
			}else {
				// An update changes only modifyperson, modifydate and remark; code, type, status,
				// owner and project keep their stored values.
				sql.append("update  ts_baseinfo set ")
				   .append(" modifyperson=").append(tSInfoVO.getModifyPerson());
				   sql.append(",modifydate=").append(this.dateUtil.convertDate(tSInfoVO.getModifydate())).append(",remark='").append(quote(tSInfoVO.getRemark())).append("'");
				   sql.append(" where ")
				   .append(" tsid=").append(tSInfoVO.getTsid());
				dbManager.insert(sql.toString());
			}
			// delete files whose ids are not in fileArray
			if(fileArray != null){
				for(int i=0;i<fileArray.length;i++){
					if(str.equals("")){
						str = id(fileArray[i]);
					}else{
						str = str + "," + id(fileArray[i]);
					}
				}
				if(!str.equals("")){
					dbManager.delete("delete ts_file where tsid="+ tSInfoVO.getTsid() + " and fileinfoid not in(" +str + ")");
				}
			}else{
				dbManager.delete("delete ts_file where tsid="+ tSInfoVO.getTsid());
			}

			// getNewID is asked for fileList.size() ids at once, and rows take iDoc, iDoc-1 and so
			// on downward, e.g. iDoc 120 with three files gives 120, 119 and 118.
			long iDoc = new UIDGenerator().getNewID(dbManager,"fileinfoid", fileList.size());
			for(int i=0;i<fileList.size();i++){
				FIleInfoVO fIleInfoVO = (FIleInfoVO)fileList.get(i);
				sql = new StringBuffer();
				// By position, UploadTime gets the task's modifydate, the url column gets an empty
				// string, the tsid column gets fIleInfoVO.getWbsid(), and parentpath gets
				// getUrl(); getTsfile later puts FileManagerPath in front of parentpath.
				sql.append("insert into ts_file(originalFileName,Remark,UploadTime,UploadUser,fileinfoid,FileVersion")
				   .append(",FileTypeID,Stage,url,status,tsid,parentpath,filesize,checkoutflag)values(")
				   .append("'").append(quote(fIleInfoVO.getOriginalFileName())).append("',")
				   .append("'',").append(this.dateUtil.convertDate(tSInfoVO.getModifydate())).append(",").append(fIleInfoVO.getUploadUser()).append(",").append(iDoc-i).append(",")
				   .append("0,0,0,'',0,").append(fIleInfoVO.getWbsid()).append(",'").append(quote(fIleInfoVO.getUrl())).append("',0,0)");
				dbManager.insert(sql.toString());
			}
			dbManager.commit();
			dbManager.setAutoCommit(true);
		} catch (Exception e) {
			// The rollback undoes every statement run since setAutoCommit(false); the log then
			// records the last SQL text built, which may be an attachment insert rather than the
			// task statement.
			dbManager.rollback();
			log.info("Erroe occur while insertTsInfo:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}
	
	/**
	 * 增加一个新任务单
	 * @param dbManager 数据基类
	 * @param tSInfoVO 任务单对象
	 * @param tstypeid 任务单类型ID
	 * @return boolean 操作是否成功的标识
	 * @throws Exception
	 */

	public boolean insertTsInfo(DBManager dbManager,TSInfoVO tSInfoVO,String tstypeid) throws Exception {
		StringBuffer sql = new StringBuffer();
		int tstype =0,tsstat=0;
		try {
			dbManager.setAutoCommit(false);
			// tstypeid is a workprocess objectid. Its classid becomes the task's tstype, and a
			// result of 0 aborts creation with a message before any tsid is drawn.
			tstype = dbManager.executeQueryInt("select classid  from workprocess where objectid="+id(tstypeid));;
			if(tstype ==0 ){
				throw new Exception("没有配置任务单类型,无法新建任务单");
			}
			// DEFAULTSTATID becomes the starting tsstat; a class with no default status also
			// aborts creation, and the catch rolls back.
			tsstat = dbManager.executeQueryInt("select DEFAULTSTATID  from workprocess where objectid="+id(tstypeid));
			if(tsstat ==0 ){
				throw new Exception("任务单类型没有配置默认状态,无法新建任务单");
			}
			tSInfoVO.setTstype(tstype);
			tSInfoVO.setTsstat(tsstat);
			// Always draws a new tsid, overwriting any id already set in the caller's TSInfoVO.
			tSInfoVO.setTsid((int)new UIDGenerator().getNewID(dbManager, "tsid"));
			
				// createperson fills both the modifyPerson and createperson columns, and
				// createdate fills both modifydate and createdate, so a new task starts as last
				// modified by its creator at its creation time.
				sql.append("insert into ts_baseinfo(projectid,tsid,tsname,tscode,Remark,tstype,tsstat")
				   .append(",departmentid,owner,modifyPerson,modifydate,createdate,createperson,delflag")
				   .append(") values(").append(tSInfoVO.getProjectid()).append(",").append(tSInfoVO.getTsid()).append(",")
				   .append("'").append(quote(tSInfoVO.getTsname())).append("',")
				   .append("'").append(quote(tSInfoVO.getTscode())).append("'").append(",").append("'").append(quote(tSInfoVO.getRemark())).append("'")
				   .append(",").append(tSInfoVO.getTstype()).append(",").append(tSInfoVO.getTsstat()).append(",").append(tSInfoVO.getDepartmentid())
				   .append(",").append(tSInfoVO.getOwner()).append(",").append(tSInfoVO.getCreateperson()).append(",").append(this.dateUtil.convertDate(tSInfoVO.getCreatedate()))
				   .append(",").append(this.dateUtil.convertDate(tSInfoVO.getCreatedate())).append(",").append(tSInfoVO.getCreateperson()).append(",").append(0).append(")");
				dbManager.insert(sql.toString());
			
			dbManager.commit();
			dbManager.setAutoCommit(true);
		} catch (Exception e) {
			dbManager.rollback();
			log.info("Erroe occur while insertTsInfo:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}
	
	/**
	 * 获取当前步骤ID和流程ID
	 * @param dbManager 数据基类
	 * @param tsid 任务单ID
	 * @param userid 当前用户
	 * @return HashMap 流程ID(flowid)和当前步骤ID(stepid)
	 * @throws Exception
	 */
	 public HashMap getTsFlowID (DBManager dbManager ,String tsid,String userid) throws Exception {
			String tsobjectid ="";
			HashMap flowIds = new HashMap();
			try {
				// Resolves the workflow object type the same way as getTsObjecttype, then asks
				// VPWFExcutor, running as userid, for the flow instances of that object type and
				// tsid.
				String tstype = dbManager.executeQueryString("select tstype from ts_baseinfo where tsID=" +id(tsid));
				tsobjectid =  dbManager.executeQueryString("select objectid from workprocess where classid="+tstype);
				VPWFExcutor vpwf = new VPWFExcutor(userid,dbManager);
				// Integer.parseInt on tsobjectid and tsid throws if either is not numeric; the
				// catch below logs the error and rethrows it.
				List flowList = vpwf.getInstanceList(Integer.parseInt(tsobjectid), Integer.parseInt(tsid));
				List steplist = null;
				for(int i=0;i<flowList.size();i++){
					WorkFlowVO workFlowVO = (WorkFlowVO)flowList.get(0);
					steplist = vpwf.getStepList(workFlowVO.flowInsID);
					flowIds.put("flowid", String.valueOf(workFlowVO.flowInsID));
					for(int j=0;j<steplist.size();j++){
						WorkStepVO stepvo = (WorkStepVO)steplist.get(j);
						// Every step with status 1 overwrites stepid, so the map ends with the
						// last such step. If no step has status 1, only flowid is set, and an
						// empty instance list returns an empty map.
						if(stepvo.status == 1){
							flowIds.put("stepid", String.valueOf(stepvo.stepInsID));
						}
					}
					
				}
			} catch (SQLException e) {
				log.error("getTsFlowID() [message]:"+e.getMessage()+ " [String]:"+e.toString());
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				log.error("getTsFlowID() [message]:"+e.getMessage()+ " [String]:"+e.toString() );
				throw new Exception(e.getMessage());
			}
			return flowIds;
		 }
	 
	 /**
	  * 获取任务单附件列表
	  * @param dbManager 数据基类
	  * @param tsid 任务单ID
	  * @return ArrayList 附件对象集合
	  * @throws Exception
	  */
	public ArrayList getTsfile(DBManager dbManager,String tsid) throws Exception {
		ArrayList fileList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// tsid is parsed by id before it is placed in the query, so a non-numeric value fails
		// early and goes through the catch below.
		sql.append("select fileinfoid,originalFileName,parentpath from ts_file where tsid="+id(tsid));
		try {
			Vector vector = dbManager.executeQueryVector3(sql.toString());
			for (Iterator iter = vector.iterator(); iter.hasNext();) {
				FIleInfoVO fIleInfoVO = new FIleInfoVO();
				Hashtable hashtable = (Hashtable) iter.next();

				fIleInfoVO.setFileinfoid(Integer.parseInt(hashtable.get("fileinfoid".toUpperCase()).toString()));
				// FileManagerPath is read from Environment for each row. A SystemConfigException
				// only prints its stack trace and leaves the prefix empty, so url falls back to
				// the bare parentpath.
				String strFileManagerPath="";
	    		try {
					strFileManagerPath  = Environment.getInstance().getParameter("FileManagerPath").getValue();
				} catch (SystemConfigException e) {
					e.printStackTrace();
				}
				
				fIleInfoVO.setUrl(strFileManagerPath+hashtable.get("parentpath".toUpperCase()).toString());
				fIleInfoVO.setOriginalFileName(hashtable.get("originalFileName".toUpperCase()).toString());
				// The system file name is filled from originalFileName as well, so both names on
				// the returned object are the same.
				fIleInfoVO.setSystemFileName(hashtable.get("originalFileName".toUpperCase()).toString());

				fileList.add(fIleInfoVO);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getChangeVO:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fileList;
	}
		 
}
