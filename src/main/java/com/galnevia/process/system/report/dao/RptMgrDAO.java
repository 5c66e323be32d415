/*
 * Stores, copies, lists and deletes report and report-group rows in rpt_reginfo, along with their
 * rows in rpt_rptaccess, rpt_output, rpt_usefield, rpt_colorrule, rpt_filterfield and
 * cfg_dashboard, by building SQL strings and running them through a DBManager that the caller
 * passes in. Most write methods run a check first (commonCheck or commonCheck4Custom). They then
 * turn off auto-commit, collect statements in a list, run them with one executeBatch and commit.
 * On error they roll back, and auto-commit is switched back on in finally. The read methods take
 * their column list from the keys of vo2FieldExpMap and turn each Hashtable row into a ReportVO
 * with map2VO. v2Map then attaches each report to its group. The static option maps are the
 * code-to-label tables that map2VO uses when it fills ParaInfo labels.
 */
package com.galnevia.process.system.report.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.system.report.bean.RptAccessCheckerFactory;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.SequenceKeyUtils;
import com.galnevia.process.system.report.utils.SqlUtils;
import com.galnevia.process.system.report.utils.VOUtils;
import com.galnevia.process.system.report.vo.ReportVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RptMgrDAO {

	/**
	 * One logger shared by every instance. Instances themselves hold no fields, so all database
	 * state lives in the DBManager that each call receives.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			RptMgrDAO.class.getName());

	/**
	 * 列出所有报表的过滤条件
	 */
	public static int FILTER_REPORTMGRLIST_OBJECTTYPE = 8000;

	/**
	 * Value 80001 has no case in the private list switch, so it falls to the default branch and
	 * adds no condition, which lists every row. The switch compares against the literal numbers
	 * rather than these fields, so a changed value here must also be changed there.
	 */
	public static int FILTER_REPORTMGRLIST_ID_ALL = 80001;

	/** 使用中的报表 */
	public static int FILTER_REPORTMGRLIST_ID_INUSE = 80002;

	/** 被禁用的报表 */
	public static int FILTER_REPORTMGRLIST_ID_UNUSE = 80003;

	/**
	 * 报表状态
	 */
	public static Map MAP_OPTION_STATUS = new LinkedHashMap();

	/**
	 * 报表种类
	 */
	public static Map MAP_OPTION_TYPE = new LinkedHashMap();

	/**
	 * 数据类型
	 */
	public static Map MAP_OPTION_DATATYPE = new LinkedHashMap();
	
	/**
	 * 是否为自定义报表
	 */
	public static Map MAP_OPTION_ISCUSTOMRPT = new LinkedHashMap();
	
	/**
	 * 显示模式
	 */
	public static Map MAP_OPTION_STYLETYPE = new LinkedHashMap();

	/**
	 * 角色和报表种类的映射
	 */
	public static Map MAP_RELATION_ROLETYPE_TYPE = new LinkedHashMap();

	static {
		// Keys 0 and 1 are the statusid values this class writes. The add methods store 0 and the
		// list filters test statusid=1 or statusid=0. map2VO looks up the label by the parsed
		// Integer.
		MAP_OPTION_STATUS.put(new Integer(0), "禁用");
		MAP_OPTION_STATUS.put(new Integer(1), "启用");

		MAP_OPTION_TYPE.put(new Integer(1), "组织级报表");
		// Key 2 is registered only if isVPAccess() is true when the class loads. Otherwise map2VO
		// builds a typeid 2 ParaInfo with a null label.
		if (PlatformUtils.isVPAccess()) {
			MAP_OPTION_TYPE.put(new Integer(2), "单项目报表");
		}

		MAP_RELATION_ROLETYPE_TYPE.put(new Integer(1), new Integer(8));
		MAP_RELATION_ROLETYPE_TYPE.put(new Integer(2), new Integer(4));

		MAP_OPTION_DATATYPE.put(new Integer(1), "实时数据");
		MAP_OPTION_DATATYPE.put(new Integer(2), "定时数据");
		MAP_OPTION_DATATYPE.put(new Integer(3), "混合数据");
		
		// Labels for the iscustomrpt column. addForCustom and copyForCustom write 1 literally, and
		// add leaves the column out of its insert.
		MAP_OPTION_ISCUSTOMRPT.put(new Integer(0), "预定义报表");
		MAP_OPTION_ISCUSTOMRPT.put(new Integer(1), "自定义报表");
		
		MAP_OPTION_STYLETYPE.put(new Integer(1), "列表");
		MAP_OPTION_STYLETYPE.put(new Integer(2), "图形");
		MAP_OPTION_STYLETYPE.put(new Integer(3), "混合");
	}
	
	/**
	 * 报表复制：返回一个旧报表信息的List
	 */
	public List getOldReport(String rptid,DBManager manager){
		// If the manager returns null, oldReports becomes null. The thrown "not found" exception
		// is caught here and only logged, so callers receive null or an empty list, never an
		// exception.
		List oldReports = new ArrayList();
		
		try {
			oldReports = manager.executeQueryVector3("select * from rpt_reginfo where rptid="+rptid);
		    if(oldReports == null || oldReports.size() == 0)
		    	throw new Exception("没有找到要复制的报表信息！");
		} catch (Exception e) {   			
			e.printStackTrace();
			log.error("获取要复制的报表信息出错[getOldReport]！", e);
		}
		
		return oldReports;
	}
	
	/**
	 * 获取旧报表信息
	 */
	public ReportVO getOldReportVO(String rptid,DBManager manager){
		ReportVO report = new ReportVO();
		try {
			// Only the first row is used. Keys are looked up in upper case, the same as every
			// other row Hashtable in this class. When no row matches, an empty ReportVO comes
			// back. A null column makes toString throw, which is only logged and leaves a partly
			// filled VO.
			Vector reports = manager.executeQueryVector3("select code,name,id from rpt_reginfo where rptid="+rptid);
		    if(reports != null && reports.size() != 0){
		    	Hashtable h = (Hashtable)reports.get(0);
		    	report.setName(h.get("name".toUpperCase()).toString());
		    	report.setCode(h.get("code".toUpperCase()).toString());
		    	report.setId(h.get("id".toUpperCase()).toString());
		    }   	
		} catch (Exception e) {
			e.printStackTrace();
			log.error("获取就报表信息出错[getOldReportVO]！", e);
		}
		
		return report;
	}
	
	/**
	 * 获取新报表信息
	 */
	public ReportVO getNewReportVO(String rptid,DBManager manager){
		ReportVO report = new ReportVO();
		try {
			Vector reports = manager.executeQueryVector3("select code,name,id from rpt_reginfo where rptid="+rptid);
		    if(reports != null && reports.size() != 0){
		    	Hashtable h = (Hashtable)reports.get(0);
		    	report.setName("");
		    	// New identifiers are made by appending "01", so code "R7" becomes "R701" and id
		    	// "A3" becomes "A301". The name is left empty for the caller to fill.
		    	// commonCheck4Custom will later reject the copy if "R701" or "A301" already
		    	// exists.
		    	report.setCode(h.get("code".toUpperCase()).toString()+"01");
		    	report.setId(h.get("id".toUpperCase()).toString()+"01");
		    }   	
		} catch (Exception e) {
			e.printStackTrace();
			log.error("获取就报表信息出错[getOldReportVO]！", e);
		}
		
		return report;
	}
	
	public void addCustomRptAccess(List componentidList, DBManager manager, String rptId){
		// 准备SQL语句的列表
				List sqlList = new ArrayList();

				// 准备变量
				String sql = "";

				try {
					// Existing access rows are deleted first, so the list replaces them. A null or
					// empty list leaves the report with no access rows at all.
					sqlList.add("delete from rpt_rptaccess where rptid=" + rptId);
					
					if(componentidList == null || componentidList.size() == 0){
						
					}else{
						 // 把角色加入SQL语句的列表
						 for (int i = 0; i < componentidList.size(); i ++) {
							 Map m = (Map)componentidList.get(i);
							 // Each element must be a Map with "reportId" and "roleID" entries.
							 // The inserted rptid comes from the map, not from the rptId
							 // parameter, so the two must agree for the delete and the inserts to
							 // touch the same report.
							 sql = "insert into rpt_rptaccess (rptid,componentid) values (" + m.get("reportId") + "," + m.get("roleID")  + ")";
							 sqlList.add(sql);
						 }
					}
					 // 批量执行语句
					manager.executeBatch(sqlList);
				}catch(Exception e) {   			
					e.printStackTrace();
					log.error("Error occor on addCustomRptAccess()!Exception is :", e);
					throw new RuntimeException(e);
				}
	}
	
	public List getCustomRptRoleAccessList(String rptid,DBManager manager) {
		List roleList = new ArrayList();
		try {
			Vector selectComponentIdsVector = manager.executeQueryVector3("select * from rpt_rptaccess where rptid = "+rptid);
			if (selectComponentIdsVector != null) {
				for (int i = 0; i < selectComponentIdsVector.size(); i++) {
					// Each componentid is returned as a String in query order. A null result
					// vector yields an empty list.
					String componentid=((Hashtable)selectComponentIdsVector.get(i)).get("componentid".toUpperCase()).toString();
					roleList.add(componentid);
				}
			}
		}catch(Exception e) {   			
			e.printStackTrace();
			log.error("Error occor on getCustomRptRoleAccessList()!Exception is :", e);
			throw new RuntimeException(e);
		}
		
		return roleList;
	}
	
	/**
	 * 新增自定义报表
	 * @param manager
	 * @param vo
	 * @param componentIds
	 * @throws Exception 
	 */
	public void addForCustom(DBManager manager, ReportVO vo, int[] componentIds, UserInfo user) 
	throws Exception {
		String sql = "";
		// 准备SQL语句的列表
		List sqlList = new ArrayList();

		// Steps for a new custom report, in order: validate, open the transaction, take a new
		// rptid, apply group or quick-view rules, compute the sequence key, derive the URL from
		// the rptid, then insert one row with iscustomrpt set to 1. No rpt_rptaccess rows are
		// written here.
		try {
			// 检查报表的信息是否合法
			checkForAdd4Custom(manager, vo);

			// 关闭自动提交开关
			manager.setAutoCommit(false);
			
			// The long from UIDGenerator is narrowed to int with intValue. A value above
			// Integer.MAX_VALUE would wrap.
			long id = new UIDGenerator().getNewID(
				manager, 
				"rpt_reginfo");
			vo.setRptid(new Long(id).intValue());

            // 取当前用户和系统日期作为修改人信息
			vo.setModifyPerson(user);
			vo.setModifyDate(new Date());
			
			//分组在快速浏览中总是显示
			if (vo.isGroup()){
				ReportVO g = new ReportVO();
				g.setRptid(new Integer(0)); //令分组不能循环嵌套
				vo.setGroup(g);
				vo.setQuickRpt(true);
				vo.setDefShowInQk(true);
				
			}else{
				vo.setStatus(new ParaInfo("0", null)); //设置报表初始为禁用状态
				vo.setQuickRpt(vo.getType().value.equals("1"));
				vo.setDefShowInQk(vo.isQuickRpt());
			}

			// 重置序号
			vo.setSequenceKey(
					new SequenceKeyUtils(manager, 
							"rpt_reginfo", 
							"rptid", 
							"groupid", 
							"sequencekey").newSequenceKey(
									vo.getGroup() == null ? 0 : vo.getGroup().getRptid().intValue()
					));
			
			//设置数据浏览的url
			vo.setUrl(getReportUrl(vo));

			// 准备添加报表的SQL语句
			Map fieldExpMap = vo2FieldExpMap(vo);
			Map sqlMap = SqlUtils.fieldExpMap2InsertSqlExp(fieldExpMap);
			String fieldsSql = (String)sqlMap.get(SqlUtils.KEY_FIELDSEXP);
			String valuesSql = (String)sqlMap.get(SqlUtils.KEY_VALUESEXP);
			// Single quotes in the id are doubled so the literal stays intact. For example, O'K is
			// written as 'O''K'.
			sql = "INSERT INTO rpt_reginfo"+
				"(rptid,id,iscustomrpt,"+fieldsSql+") "+
				"VALUES("+
				vo.getRptid()+","+
				(vo.getId() == null ? "null" : "'"+vo.getId().replace("'", "''")+"'")+",1,"+
				valuesSql+
				")";
			// 把添加报表的SQL语句加入SQL语句的列表
			sqlList.add(sql);

			// 批量执行语句
			manager.executeBatch(sqlList);
			
			// 提交操作
			manager.commit();
		}
		//	 处理异常
		catch(Exception e) {
			// Rollback failures are swallowed so that the original exception is the one rethrown.
			try{ manager.rollback(); }catch(Exception ee){}
			e.printStackTrace();
			log.error("Error occor on add()!Exception is :"+e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}
		// 处理完后恢复自动提交
		finally {
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}

	/**
	 * 复制自定义报表
	 * @param manager
	 * @param vo
	 * @param componentIds
	 * @param user
	 * @param srcRptId
	 * @throws Exception
	 */
	public void copyForCustom(DBManager manager, ReportVO vo, int[] componentIds, UserInfo user, String srcRptId)
	throws Exception {
		String sql = "";
		// 准备SQL语句的列表
		List sqlList = new ArrayList();

		// Repeats the addForCustom steps for the new row. It then reads the child rows of srcRptId
		// from five tables and queues copies pointed at newId. All inserts run in one batch and
		// one commit, so either everything is copied or the transaction is rolled back.
		try {
			// 检查报表的信息是否合法
			checkForAdd4Custom(manager, vo);

			// 关闭自动提交开关
			manager.setAutoCommit(false);
			
			long newId = new UIDGenerator().getNewID(
				manager, 
				"rpt_reginfo");
			vo.setRptid(new Long(newId).intValue());

            // 取当前用户和系统日期作为修改人信息
			vo.setModifyPerson(user);
			vo.setModifyDate(new Date());
			
			//分组在快速浏览中总是显示
			if (vo.isGroup()){
				ReportVO g = new ReportVO();
				g.setRptid(new Integer(0)); //令分组不能循环嵌套
				vo.setGroup(g);
				vo.setQuickRpt(true);
				vo.setDefShowInQk(true);
				
			}else{
				vo.setStatus(new ParaInfo("0", null)); //设置报表初始为禁用状态
				vo.setQuickRpt(vo.getType().value.equals("1"));
				vo.setDefShowInQk(vo.isQuickRpt());
			}

			// 重置序号
			vo.setSequenceKey(
					new SequenceKeyUtils(manager, 
							"rpt_reginfo", 
							"rptid", 
							"groupid", 
							"sequencekey").newSequenceKey(
									vo.getGroup() == null ? 0 : vo.getGroup().getRptid().intValue()
					));
			
			//设置数据浏览的url
			vo.setUrl(getReportUrl(vo));

			// 准备添加报表的SQL语句
			Map fieldExpMap = vo2FieldExpMap(vo);
			Map sqlMap = SqlUtils.fieldExpMap2InsertSqlExp(fieldExpMap);
			String fieldsSql = (String)sqlMap.get(SqlUtils.KEY_FIELDSEXP);
			String valuesSql = (String)sqlMap.get(SqlUtils.KEY_VALUESEXP);
			sql = "INSERT INTO rpt_reginfo"+
				"(rptid,id,iscustomrpt,"+fieldsSql+") "+
				"VALUES("+
				vo.getRptid()+","+
				(vo.getId() == null ? "null" : "'"+vo.getId().replace("'", "''")+"'")+",1,"+
				valuesSql+
				")";
			// 把添加报表的SQL语句加入SQL语句的列表
			sqlList.add(sql);
			
			//把角色加入sql语句列表 
			
			Vector rptAccesses = manager.executeQueryVector3("select componentid from rpt_rptaccess where rptid="+srcRptId);
		    // Each source access row becomes an insert for the new rptid. The component ids are
		    // copied as they are.
		    for(int i = 0; i < rptAccesses.size(); i++){
		    	Hashtable h = (Hashtable)rptAccesses.get(i);
		    	sql = "INSERT INTO rpt_rptaccess (rptid,componentid) "+
					"VALUES("+newId+","+h.get("componentid".toUpperCase()).toString()+")";
		    	sqlList.add(sql);
		    }
		    
		    //复制数据规则 
		    Vector rptDataRulesVector = manager.executeQueryVector3("select type,contents from rpt_output where rptid = "+srcRptId);
		    for(int i = 0; i < rptDataRulesVector.size(); i++){
		    	Hashtable hashtable = (Hashtable)rptDataRulesVector.get(i);
		    	String contents = hashtable.get("contents".toUpperCase()).toString();
		    	// Quotes in contents are doubled before the value is placed inside the quoted
		    	// literal.
		    	contents = contents.replaceAll("'", "''");
		    	sql ="insert into rpt_output (rptid,type,contents) values ("+newId+","+hashtable.get("type".toUpperCase()).toString()+",'"+contents+"')";
		    	sqlList.add(sql);
		    }
		    
		    //复制使用字段
		    Vector rptUseFieldsVector = manager.executeQueryVector3("select rptid,entityid,fldname,displayname,sort,sequence,width,type from rpt_usefield where rptid="+srcRptId);
		    for(int i = 0; i < rptUseFieldsVector.size(); i++){
		    	Hashtable h = (Hashtable)rptUseFieldsVector.get(i);
		    	//width为空时取0
		    	String width = h.get("width".toUpperCase()).toString(); 
		    	// A width that comes back as an empty string is stored as "0".
		    	if(width == null || "".equals(width)) width ="0";
		    	
		    	sql = "insert into rpt_usefield (rptid,entityid,fldname,displayname,sort,sequence,width,type) values ("+newId+"," 
		    		+ h.get("entityid".toUpperCase()).toString()+",'"
		    		+ h.get("fldname".toUpperCase()).toString()+"','"
		    		+ h.get("displayname".toUpperCase()).toString().replaceAll("'", "''")+"','"
		    		+ h.get("sort".toUpperCase()).toString()+"','"
		    		+ h.get("sequence".toUpperCase()).toString()+"','"
		    		+ width+"','"
		    		+ h.get("type".toUpperCase()).toString()+"')";
		    	
		    	sqlList.add(sql);
		    }
		    
		    //复制颜色规则
		    Vector rptColorRulesVector = manager.executeQueryVector3("select rptid,typeid,color from rpt_colorrule where rptid="+srcRptId);
		    for(int i = 0; i < rptColorRulesVector.size(); i++){
		    	Hashtable h = (Hashtable)rptColorRulesVector.get(i);
		    	sql = "insert into rpt_colorrule (rptid,typeid,color) values ("+newId+","
		    		+h.get("typeid".toUpperCase()).toString()+",'"
		    		+h.get("color".toUpperCase()).toString()+"')";
		    	
		    	sqlList.add(sql);
		    }
		    
		    //复制过滤条件
		    Vector rptFilterFieldsVector = manager.executeQueryVector3("select RPTID,FLDNAME,VALUE,SHOWJSON,ISPARAM,SEQUENCE from rpt_filterfield where RPTID="+srcRptId);
		    for(int i = 0; i < rptFilterFieldsVector.size(); i++){
		    	Hashtable h = (Hashtable)rptFilterFieldsVector.get(i);
		    	// These column names are already upper case in the select, so the Hashtable keys
		    	// are used directly. VALUE and SHOWJSON have their quotes doubled. ISPARAM and
		    	// SEQUENCE are inserted unquoted.
		    	sql ="insert into rpt_filterfield (RPTID,FLDNAME,VALUE,SHOWJSON,ISPARAM,SEQUENCE) values("+newId+",'"
		    		+h.get("FLDNAME").toString()+"','"
		    		+h.get("VALUE").toString().replaceAll("'", "''")+"','"
		    		+h.get("SHOWJSON").toString().replaceAll("'", "''")+"',"
		    		+h.get("ISPARAM").toString()+","
		    		+h.get("SEQUENCE").toString()+")";
		    	
		    	sqlList.add(sql);
		    }
		   
			// 批量执行语句
			manager.executeBatch(sqlList);
			
			// 提交操作
			manager.commit();
		}
		//	 处理异常
		catch(Exception e) {
			try{ manager.rollback(); }catch(Exception ee){}
			e.printStackTrace();
			log.error("Error occor on add()!Exception is :"+e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}
		// 处理完后恢复自动提交
		finally {
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}
	
	/**
	 * 定义报表数据浏览的url
	 * @param vo
	 * @return 定义报表数据浏览的url
	 */
	private String getReportUrl(ReportVO vo){
		// For rptid 42 this gives "...selfDefineReportlayoutDef.jsp?reportId=42".
		return "/project/report/stdreport/selfDefineReportlayoutDef.jsp?reportId="+vo.getRptid();
	}

	/**
	 * 新增报表
	 * @param manager
	 * @param vo
	 * @param componentIds
	 * @throws Exception 
	 */
	public void add(DBManager manager, ReportVO vo, int[] componentIds, UserInfo user) 
	throws Exception {
		String sql = "";
		// 准备SQL语句的列表
		List sqlList = new ArrayList();

		// The non-custom insert. It validates with checkForAdd, which also requires url because
		// this path never sets one. It leaves iscustomrpt out of the insert and writes one
		// rpt_rptaccess row per entry in componentIds.
		try {
			// 检查报表的信息是否合法
			checkForAdd(manager, vo);

			// 关闭自动提交开关
			manager.setAutoCommit(false);
			
			long id = new UIDGenerator().getNewID(
				manager, 
				"rpt_reginfo");
			vo.setRptid(new Long(id).intValue());

            // 取当前用户和系统日期作为修改人信息
			vo.setModifyPerson(user);
			vo.setModifyDate(new Date());
			
			//分组在快速浏览中总是显示
			if (vo.isGroup()){
				ReportVO g = new ReportVO();
				g.setRptid(new Integer(0)); //令分组不能循环嵌套
				vo.setGroup(g);
				vo.setQuickRpt(true);
				vo.setDefShowInQk(true);
				
			}else{
				vo.setStatus(new ParaInfo("0", null)); //设置报表初始为禁用状态
				vo.setQuickRpt(vo.getType().value.equals("1"));
				vo.setDefShowInQk(vo.isQuickRpt());
			}

			// 重置序号
			vo.setSequenceKey(
					new SequenceKeyUtils(manager, 
							"rpt_reginfo", 
							"rptid", 
							"groupid", 
							"sequencekey").newSequenceKey(
									vo.getGroup() == null ? 0 : vo.getGroup().getRptid().intValue()
					));

			// 准备添加报表的SQL语句
			Map fieldExpMap = vo2FieldExpMap(vo);
			Map sqlMap = SqlUtils.fieldExpMap2InsertSqlExp(fieldExpMap);
			String fieldsSql = (String)sqlMap.get(SqlUtils.KEY_FIELDSEXP);
			String valuesSql = (String)sqlMap.get(SqlUtils.KEY_VALUESEXP);
			sql = "INSERT INTO rpt_reginfo"+
				"(rptid,id,"+fieldsSql+") "+
				"VALUES("+
				vo.getRptid()+","+
				(vo.getId() == null ? "null" : "'"+vo.getId().replace("'", "''")+"'")+","+
				valuesSql+
				")";
			// 把添加报表的SQL语句加入SQL语句的列表
			sqlList.add(sql);

			// 把角色加入SQL语句的列表
			for (int i = 0; i < componentIds.length; i ++) {
				sql = "INSERT INTO rpt_rptaccess"+
					"(rptid,componentid) "+
					"VALUES("+
					vo.getRptid()+","+
					componentIds[i]+")";

				sqlList.add(sql);
			}

			// 批量执行语句
			manager.executeBatch(sqlList);
			// 提交操作
			manager.commit();
		}
		//	 处理异常
		catch(Exception e) {
			try{ manager.rollback(); }catch(Exception ee){}
			e.printStackTrace();
			log.error("Error occor on add()!Exception is :"+e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}
		// 处理完后恢复自动提交
		finally {
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}
	
	/**
	 * 删除指定的分组记录
	 * @param manager 数据库管理器
	 * @param rptId 记录的ID
	 * @param user 当前用户
	 * @throws Exception
	 */
	public void deleteGroup(DBManager manager, int rptId, UserInfo user)
	throws Exception{
		String sql = "";
		try{
			//判断要删除的组是不是为空，不为空，不能删除
			if(manager.executeQueryInt("select count(1) from rpt_reginfo where groupid="+rptId) > 0){
				throw new RuntimeException("分组包含子元素，不能删除！");
			}

			// The isGroup=1 condition means an rptid that belongs to a report deletes nothing.
			sql = "delete from rpt_reginfo where isGroup=1 and rptid = "+rptId;
			manager.delete(sql);
		}catch(Exception e){
			log.error("Error occor on deleteGroup()!Exception is :"
					+e.getMessage()+". SQL:"+sql);
			throw e;
		}		
	}
	
	/**
	 * 删除指定的报表记录
	 * @param manager 数据库管理器
	 * @param rptId 记录的ID
	 * @param user 当前用户
	 * @throws Exception
	 */
	public void deleteRpt(DBManager manager, int rptId, UserInfo user)
	throws Exception{
		String sql = "";
		String copysql = "";
		List sqlList = new ArrayList();
		try{
			// 关闭自动提交开关
			manager.setAutoCommit(false);
			// Only non-group rows match this delete. The child-table deletes that follow are keyed
			// only by rptid and run whether or not a reginfo row was removed.
			sql = "delete from rpt_reginfo where isGroup=0 and rptid = "+rptId;
			sqlList.add(sql);
			
			//删除报表相关的cfg_dashboard记录
			sqlList.add("delete from cfg_dashboard where rptid = "+rptId);
			
			//删除报表相关联的数据规则
			sqlList.add("delete from rpt_output where rptid="+rptId);
			
			//删除报表相关联的字段
			sqlList.add("delete from rpt_usefield where rptid="+rptId); 
			
			//删除报表相关联的颜色规则
			sqlList.add("delete from rpt_colorrule where rptid="+rptId);
			
			//删除报表关联的过滤条件
			sqlList.add("delete from rpt_filterfield where rptid="+rptId);
			
			//批量执行语句
			manager.executeBatch(sqlList);

			manager.commit();
		}catch(Exception e){
			//	 处理异常
			try{ manager.rollback(); }catch(Exception ee){}
			// sql still holds the first statement, so the log shows the reginfo delete whatever
			// statement failed.
			log.error("Error occor on deleteRpt()!Exception is :"
					+e.getMessage()+". SQL:"+sql);
			throw e;
		}finally{
			//处理完之后恢复自动提交
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}

	/**
	 * 更新自定义报表
	 * @param manager
	 * @param vo
	 * @param componentIds
	 * @throws Exception 
	 */
	public void updateForCustom(DBManager manager, ReportVO vo, int[] componentIds, UserInfo user) throws Exception {
		String sql = "";

		try {
			// 准备SQL语句的列表
			List sqlList = new ArrayList();

			// 检查报表的信息是否合法
			checkForUpdate4Custom(manager, vo);

			// 关闭自动提交开关
			manager.setAutoCommit(false);

			// The stored row is read before any write so its group can be compared with the new
			// one.
			ReportVO old = get(manager, vo.getRptid(), user);

			// 取当前用户和系统日期作为修改人信息
			vo.setModifyPerson(user);
			vo.setModifyDate(new Date());
			
			//设置数据浏览的url
			vo.setUrl(getReportUrl(vo));
			
			//分组在快速浏览中总是显示
			if (vo.isGroup()){
				ReportVO g = new ReportVO();
				g.setRptid(new Integer(0)); //令分组不能循环嵌套
				vo.setGroup(g);
				vo.setQuickRpt(true);
				vo.setDefShowInQk(true);
				
			}else{
				//不改变报表状态
				vo.setQuickRpt(vo.getType().value.equals("1"));
				vo.setDefShowInQk(vo.isQuickRpt());
				
				// Both the stored report and vo need a group here, since get leaves group unset
				// when groupid is empty or 0. When the key is not regenerated and vo carries no
				// sequence key, vo2FieldExpMap supplies the bare column name sequencekey, so the
				// stored value is kept.
				if(old.getGroup().getRptid().intValue() != vo.getGroup().getRptid().intValue())
					// 分组变化时重置序号
					vo.setSequenceKey(
							new SequenceKeyUtils(manager, 
									"rpt_reginfo", 
									"rptid", 
									"groupid", 
									"sequencekey").newSequenceKey(
											vo.getGroup() == null ? 0 : vo.getGroup().getRptid().intValue()
							));
			}

			// 准备更新报表的SQL语句
			Map fieldExpMap = vo2FieldExpMap(vo);
			String fieldsSql = SqlUtils.fieldExpMap2UpdateSqlExp(fieldExpMap);
			// statusid is written from whatever vo carries, so the caller decides the status. The
			// id is quote-doubled the same way as in the inserts.
			sql = "UPDATE rpt_reginfo SET "+
					"id="+(vo.getId() == null ? "null" : "'"+vo.getId().replace("'", "''")+"'")+", "+ 
					fieldsSql + " "+
					"WHERE rptid="+vo.getRptid();
			// 把更新报表的SQL语句加入SQL语句的列表
			sqlList.add(sql);

			// 批量执行语句
			manager.executeBatch(sqlList);
			// 提交操作
			manager.commit();
		}
		//	 处理异常
		catch(Exception e) {
			try{ manager.rollback(); }catch(Exception ee){}
			e.printStackTrace();
			log.error("Error occor on update()!Exception is :"+e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}
		// 处理完后恢复自动提交
		finally {
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}
	
	/**
	 * 更新报表
	 * @param manager
	 * @param vo
	 * @param componentIds
	 * @throws Exception 
	 */
	public void update(DBManager manager, ReportVO vo, int[] componentIds, UserInfo user) throws Exception {
		String sql = "";

		// Same flow as updateForCustom, except it uses checkForUpdate, leaves url as the caller
		// set it, and also replaces the report's access rows.
		try {
			// 准备SQL语句的列表
			List sqlList = new ArrayList();

			// 检查报表的信息是否合法
			checkForUpdate(manager, vo);

			// 关闭自动提交开关
			manager.setAutoCommit(false);

			ReportVO old = get(manager, vo.getRptid(), user);

			// 取当前用户和系统日期作为修改人信息
			vo.setModifyPerson(user);
			vo.setModifyDate(new Date());
			
			//分组在快速浏览中总是显示
			if (vo.isGroup()){
				ReportVO g = new ReportVO();
				g.setRptid(new Integer(0)); //令分组不能循环嵌套
				vo.setGroup(g);
				vo.setQuickRpt(true);
				vo.setDefShowInQk(true);
				
			}else{
				//不改变报表状态
				vo.setQuickRpt(vo.getType().value.equals("1"));
				vo.setDefShowInQk(vo.isQuickRpt());
				
				if(old.getGroup().getRptid().intValue() != vo.getGroup().getRptid().intValue())
					// 分组变化时重置序号
					vo.setSequenceKey(
							new SequenceKeyUtils(manager, 
									"rpt_reginfo", 
									"rptid", 
									"groupid", 
									"sequencekey").newSequenceKey(
											vo.getGroup() == null ? 0 : vo.getGroup().getRptid().intValue()
							));
			}

			// 准备更新报表的SQL语句
			Map fieldExpMap = vo2FieldExpMap(vo);
			String fieldsSql = SqlUtils.fieldExpMap2UpdateSqlExp(fieldExpMap);
			sql = "UPDATE rpt_reginfo SET "+
					"id="+(vo.getId() == null ? "null" : "'"+vo.getId().replace("'", "''")+"'")+", "+ 
					fieldsSql + " "+
					"WHERE rptid="+vo.getRptid();
			// 把更新报表的SQL语句加入SQL语句的列表
			sqlList.add(sql);

			// 把角色从报表权限中清除
			sql = "DELETE FROM rpt_rptaccess WHERE rptid="+vo.getRptid();
			sqlList.add(sql);

			// 把角色加入SQL语句的列表
			for (int i = 0; i < componentIds.length; i ++) {
				sql = "INSERT INTO rpt_rptaccess"+
					"(rptid,componentid) "+
					"VALUES("+
					vo.getRptid()+","+
					componentIds[i]+")";

				sqlList.add(sql);
			}

			// 批量执行语句
			manager.executeBatch(sqlList);
			// 提交操作
			manager.commit();
		}
		//	 处理异常
		catch(Exception e) {
			try{ manager.rollback(); }catch(Exception ee){}
			e.printStackTrace();
			log.error("Error occor on update()!Exception is :"+e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}
		// 处理完后恢复自动提交
		finally {
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}
	
	/**
	 * 批量设置报表使用状态
	 * @param manager
	 * @param rptIdList 报表的ID列表
	 * @param inUseStatusId 启用状态的ID
	 * @param user 当前用户
	 * @throws Exception
	 */
	public void setInUseStatusBatch(DBManager manager, List rptIdList, int inUseStatusId, UserInfo user)
	throws Exception{
		String sql = "";
		// 准备SQL语句的列表
		List sqlList = new ArrayList();
		try{
			// The return happens inside try, so the finally block still runs setAutoCommit(true)
			// even though auto-commit was never turned off.
			if (rptIdList == null || rptIdList.size() == 0) {
				return;
			}

			// 关闭自动提交开关
			manager.setAutoCommit(false);

			// The ids are joined with commas. A list of 3 and 7 gives "rptid in (3,7)". Per
			// MAP_OPTION_STATUS, an inUseStatusId of 1 enables and 0 disables.
			String strId = CommonUtils.StringUtil.concatSequence(rptIdList, ",");
			sql = "UPDATE rpt_reginfo set statusid="+inUseStatusId+" where rptid in ("+strId+")";
			
			// 批量执行语句
			sqlList.add(sql);
			manager.executeBatch(sqlList);
			// 提交操作
			manager.commit();
		}catch(Exception e){
			//	 处理异常
			try{ manager.rollback(); }catch(Exception ee){}
			e.printStackTrace();
			log.error("Error occor on setInUseStatusBatch()!Exception is :"+
					e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}finally{
			//处理完之后恢复自动提交
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}
	
	/**
	 * 设置报表使用状态
	 * @param manager
	 * @param vo
	 * @param user 当前用户
	 * @throws Exception
	 */
	public void setInUseStatus(DBManager manager, ReportVO vo, UserInfo user)
	throws Exception{
		String sql = "";
		// 准备SQL语句的列表
		List sqlList = new ArrayList();
		try{
			// 关闭自动提交开关
			manager.setAutoCommit(false);

			// vo.getStatus() must be non-null. Its raw value goes into the SQL unquoted.
			sql = "UPDATE rpt_reginfo set statusid="+vo.getStatus().value+" where rptid="+vo.getRptid();
			
			// 批量执行语句
			sqlList.add(sql);
			manager.executeBatch(sqlList);
			// 提交操作
			manager.commit();
		}catch(Exception e){
			//	 处理异常
			try{ manager.rollback(); }catch(Exception ee){}
			e.printStackTrace();
			log.error("Error occor on setInUseStatus()!Exception is :"+
					e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}finally{
			//处理完之后恢复自动提交
			try{ manager.setAutoCommit(true); }catch(Exception ee){}
		}
	}

	/**
	 * 获取指定ID的报表
	 * @param manager
	 * @param rptId
	 * @param user 当前用户
	 * @return
	 * @throws Exception
	 */
	public ReportVO get(DBManager manager, int rptId, UserInfo user)
	throws Exception {
		Hashtable t = null;
		String sql = "";

		try {
			// 准备要执行的SQL语句
			Map fieldExpMap = vo2FieldExpMap(new ReportVO());
			String fieldsExp = (String)SqlUtils.fieldExpMap2InsertSqlExp(fieldExpMap).get(SqlUtils.KEY_FIELDSEXP);
			// Only the keys of the blank VO's expression map are used, as the column list. A
			// correlated subquery adds the modifier's username as MODIFYPERSONNAME for map2VO.
			sql = "select rptid,id,iscustomrpt,"+
				fieldsExp+""+
				", (select username from org_userinfo where userid=rpt_reginfo.modifyperson) modifyPersonName"+
				" from rpt_reginfo where rptid="+rptId;
			t = manager.executeQueryHashtable(sql);


			// 准备要返回的信息
			ReportVO r = map2VO(t);
			// The group is loaded by a recursive get. Groups are stored with groupid 0, so the
			// recursion goes one level deep.
			String groupidStr = (String)t.get("GROUPID");
			if ( !"".equals(groupidStr) && !"0".equals(groupidStr)) { 
				ReportVO group = get(manager, Integer.parseInt(groupidStr), user);
				r.setGroup(group);
			}
			return r;
		}
		//	 处理异常
		catch(Exception e) {
			e.printStackTrace();
			log.error("Error occor on get()!Exception is :"+e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}
	}
	
	/**
	 * 获取报表列表
	 * @param manager 数据库管理器
	 * @param filterId 过滤条件的ID
	 * @param user 当前用户
	 * @return 报表列表
	 * @throws Exception
	 */
	public List list(DBManager manager,
			int filterId, 
			UserInfo user) 
	throws Exception {
		// Passes 1 and 0 for the role component and group arguments.
		return list(manager, filterId, 1, 0, user);
	}
	
	/**
	 * 获取报表列表
	 * @param manager 数据库管理器
	 * @param filterId 过滤条件的ID
	 * @param rolecomponentId
	 * @param groupid
	 * @param user 当前用户
	 * @return 报表列表
	 * @throws Exception
	 */
	private List list(DBManager manager,
			int filterId, 
			int rolecomponentId,
			int groupid,
			UserInfo user) 
	throws Exception {
		// 准备要返回的列表
		List list = new ArrayList();

		try{
			// 准备查询条件
			String condition = " ";
			// 80002 and 80003 are the INUSE and UNUSE filter values. Because AND binds tighter
			// than OR, " and isgroup=1 or statusid=1" after "where 1=1" reads as (isgroup=1) or
			// (statusid=1). That returns every group plus the matching reports.
			switch (filterId) {

			case 80002:
				{
					condition = " and isgroup=1 or statusid=1 ";
					break;
				}

			case 80003:
				{
					condition = " and isgroup=1 or statusid=0 ";
					break;
				}

			default:
				{
					break;
				}
			}
			list = list(manager, condition);
		}
		//	 处理异常
		catch(Exception e) {
			e.printStackTrace();
			log.error("Error occor on list()!Exception is :"+ e.getMessage()+".");
			// 继续上抛异常
			throw e;
		}

		return list;
	}
	
	public List listForModule(DBManager manager,
			int typeid, 
			int all,
			String keyword,
			int roleType,
			UserInfo user) 
	throws Exception {
		// 准备要返回的列表
		ArrayList list = new ArrayList();

		try{
			// 准备查询条件
			StringBuffer condition = new StringBuffer(" and statusid=1");
			// The access checker returns the rptids this user may reach for the given type and
			// role type. An empty array returns an empty list without querying rpt_reginfo.
			int[] rptidint =  RptAccessCheckerFactory.getAccessChecker().getAllArrive(manager,Integer.parseInt(user.getUserID()),typeid,roleType);
			if(rptidint.length==0){
				return list;
			}
			String rptId = CommonUtils.StringUtil.concatSequence(rptidint, ",");
			condition.append( " and rptid in ("+rptId+")");
			// A typeid of -1 skips the type filter.
			if (typeid!=-1){	
				condition.append(" and typeid="+typeid);
			}
			// A non-empty keyword is matched against name or description with quotes doubled.
			// all==1 only adds a no-op 1=1 and applies only when no keyword is given.
			if (keyword!=null&&!"".equals(keyword)){
				String kw = keyword.replace("'", "''");
				condition.append(" and (name like'%"+kw+"%' or description like '%"+kw+"%')");
			}else if (all==1){
				condition.append(" and 1=1");
			}
			// By precedence this OR returns every group row whatever the earlier filters say,
			// which gives v2Map the groups to attach the matching reports to.
			condition.append(" or isgroup=1");

			return list(manager, condition.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
			log.error("Error occor on listForModule()!Exception is :"+ e.getMessage()+".");
			// 继续上抛异常
			throw e;
		}
	}
	
	private List list(DBManager manager, String condition) 
	throws Exception {
		// Converts the rows into the group-rooted list built by v2List.
		return v2List(listAsVector(manager, condition));
	}

	/**
	 * 获取报表列表
	 * 结果是一个Vector
	 * @param manager
	 * @param condition
	 * @return 报表列表
	 * @throws Exception
	 */
	private Vector listAsVector(DBManager manager, String condition) 
	throws Exception {
		Vector v = new Vector();
		StringBuffer sql = new StringBuffer();

		try {
			// 准备要执行的SQL语句
			Map fieldExpMap = vo2FieldExpMap(new ReportVO());
			String fieldsExp = (String)SqlUtils.fieldExpMap2InsertSqlExp(fieldExpMap).get(SqlUtils.KEY_FIELDSEXP);
			
			//实时数据类型不取最后生成时间，
			//否则取定时计划生成数据的时间。
			sql.append("select base.*")
				.append(", case base.dataTypeId when 1 then null else join1.lastdate end lastDate")
				.append(" from (select rptid,id,iscustomrpt,")
				.append(fieldsExp+"")
				.append(                 // 修改人
						", (select username from org_userinfo where userid=rpt_reginfo.modifyperson) modifyPersonName")
				.append(" from rpt_reginfo")
				.append(" where 1=1 ")
				.append(condition);// 添加条件
		
			// The platform fragment is appended straight after the join condition. Ordering by
			// groupid puts the groupid 0 rows, which is what the write methods store for groups,
			// ahead of rows with a larger groupid.
			sql.append(" ) base")
				.append(" left join rpt_schdinfo join1 on base.rptid = join1.rptid"
					+ PlatformUtils.getPlatformSQL(4))
				.append( " order by base.groupid, base.name");

			v = manager.executeQueryVector3(sql.toString());
		}
		// 处理异常
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		return v;
	}
	
	public List getGroups(DBManager manager, UserInfo user) 
	throws Exception {
		// 准备要返回的列表
		List list = new ArrayList();
		String sql = "";

		try {
			// 准备要执行的SQL语句
			Map fieldExpMap = vo2FieldExpMap(new ReportVO());
			String fieldsExp = (String)SqlUtils.fieldExpMap2InsertSqlExp(fieldExpMap).get(SqlUtils.KEY_FIELDSEXP);
			// The table is aliased base, and the platform fragment is placed between the table and
			// " and isgroup=1", so the result holds group rows only, sorted by name.
			sql = "select rptid,base.id,iscustomrpt,"+
				fieldsExp+""+
				", (select username from org_userinfo where userid=base.modifyperson) modifyPersonName"+
				" from rpt_reginfo base "+
				PlatformUtils.getPlatformSQL(4)+" and isgroup=1 order by name" ;
			Vector v = manager.executeQueryVector3(sql);

			// 准备要返回的信息
			if (v != null) {
				for (int i = 0; i < v.size(); i ++) {
					Hashtable t = (Hashtable)v.get(i);

					// Null or empty rows are skipped rather than passed to map2VO, which would
					// return null for them.
					if (t != null && t.size() != 0) {
						ReportVO r = map2VO(t);

						list.add(r);
					}
				}
			}
		}
		// 处理异常
		catch(Exception e) {
			e.printStackTrace();
			log.error("Error occor on getGroups()!Exception is :"+e.getMessage()+". Sql is :"+sql);
			// 继续上抛异常
			throw e;
		}
		return list;
	}
	
	/**
	 * 将处理过的结果集转成列表
	 * @param v
	 * @return 列表
	 * @throws Exception
	 */
	public List v2List(Vector v) throws Exception {
		List list = null;
		// Only groups are ever put into the map, so the returned list holds just the groups in
		// first-seen order. The reports are reachable through each group's children set.
		Map vMap = v2Map(v);
		Collection c = vMap.values();
		list = new LinkedList(c); 
		
		return list;
	}
	
	/**
	 * 将处理过的结果集转成MAP
	 * @param v
	 * @return MAP
	 * @throws Exception
	 */
	private LinkedHashMap v2Map(Vector v) throws Exception {
		LinkedHashMap map = new LinkedHashMap();
		if (v == null) {
			return map;
		}

		ReportVO g = null;
		for (Iterator iter = v.iterator(); iter.hasNext();) {
			Hashtable t = (Hashtable)iter.next();

			ReportVO r = map2VO(t);

			// Groups are keyed by their Integer rptid so that later rows can find them.
			if (r.isGroup()) {
				map.put(r.getRptid(), r);
			} else {
				String groupidStr = (String)t.get("GROUPID");
				if (
						"".equals(groupidStr) 
						|| "null".equals(groupidStr)
				) {
					// An empty or "null" groupid is treated as group 0.
					groupidStr = "0";
				}
				
				// The group must already be in the map. If it has not appeared earlier in v, g is
				// null and adding the child throws NullPointerException. The ordering and
				// isgroup=1 clauses in the queries are what put groups first.
				g = (ReportVO)map.get(new Integer(groupidStr));
				r.setGroup(g);
				ReportVO gTemp = g;
				gTemp.getChildrenSet().add(r);
			}
		}
		
		return map;
	}
	
	/**
	 * 报表VO转表达式
	 * 转成的Map，其KEY是"集合"字段，其VALUE为表达式
	 * @param vo
	 * @return 字段表达式
	 */
	public Map vo2FieldExpMap(ReportVO vo, String rptPrefix) {
		String prefix = "";
		if (rptPrefix != null && !"".equals(rptPrefix)) {
			// With rptPrefix "r", the keys become "r.code", "r.name" and so on. A null or empty
			// prefix leaves the bare column names.
			prefix = rptPrefix + ".";
		}
		
		Map exp = new LinkedHashMap();
		
		// The values are SQL expression fragments. Strings are quote-wrapped with inner quotes
		// doubled, so a null code becomes ''. Flags become 1 or 0, and null references become null
		// entries.
		exp.put(prefix+"code", "'"+(vo.getCode() == null ? "" : vo.getCode().replace("'", "''")) + "'");
		exp.put(prefix+"name", "'"+(vo.getName() == null ? null : vo.getName().replace("'", "''")) + "'");
		exp.put(prefix+"description", "'"+(vo.getDescription() == null ? "" : vo.getDescription().replace("'", "''")) + "'");
		exp.put(prefix+"isgroup", vo.isGroup() ? 1 : 0);
		exp.put(prefix+"groupid", vo.getGroup() == null ? null : vo.getGroup().getRptid());
		exp.put(prefix+"statusid", vo.getStatus() == null ? null : vo.getStatus().value);
		exp.put(prefix+"typeid", vo.getType() == null ? null : vo.getType().value);
		exp.put(prefix+"datatypeid", vo.getDataType() == null ? null : vo.getDataType().value);
		exp.put(prefix+"dataobject", vo.getDataObject() == null ? null : vo.getDataObject().value);
		exp.put(prefix+"styletypeid", vo.getStyleType() == null ? null : vo.getStyleType().value);
		exp.put(prefix+"url", "'"+(vo.getUrl() == null ? "" : vo.getUrl().replace("'", "''")) + "'");
		// A null sequence key maps to the bare column name rather than a literal.
		exp.put(prefix+"sequencekey", vo.getSequenceKey() == null ? "sequencekey" : "'"+vo.getSequenceKey()+"'");
		// Key order fixes the column order used by get, listAsVector and getGroups, which read
		// only the keys.
		exp.put(prefix+"modifyperson", vo.getModifyPerson() == null ? "" : vo.getModifyPerson().getUserID());
		exp.put(prefix+"modifydate", DateUtil.convertDate(vo.getModifyDate()));
		exp.put(prefix+"isquickrpt", vo.isQuickRpt() ? 1 : 0);
		exp.put(prefix+"defshowinqk", vo.isDefShowInQk() ? 1 : 0);
		
		return exp;
	}

	/**
	 * 报表VO转表达式
	 * 转成的Map，其KEY是"集合"字段，其VALUE为表达式
	 * @param vo
	 * @return 字段表达式
	 */
	public Map vo2FieldExpMap(ReportVO vo) {
		return vo2FieldExpMap(vo, null);
	}
	
	/**
	 * 报表MAP转VO
	 * @param t
	 * @return 报表VO
	 * @throws Exception
	 */
	public ReportVO map2VO(Map t) throws Exception {
		// A null or empty map yields null, not an empty VO.
		if (t == null || t.size() == 0) {
			return null;
		}

		ReportVO r = null;

		// 初始化对象
		r = new ReportVO();

		// 设置值
		r.setGroup("1".equals((String)t.get("ISGROUP")));
		r.setRptid(new Integer((String)t.get("RPTID")));
		r.setName((String)t.get("NAME"));
		// A group row stops here with only isGroup, rptid and name set, so status, type, URL and
		// dates stay unset for groups.
		if (r.isGroup()) return r;
		r.setId((String)t.get("ID"));
		r.setCode((String)t.get("CODE"));
		r.setDescription((String)t.get("DESCRIPTION"));
		
		String statusid = (String)t.get("STATUSID");
		// An empty string means no value. Otherwise the code is parsed and its label looked up,
		// and a code missing from the map gets a null label.
		if ("".equals(statusid)) {
			r.setStatus(null);
		}else{
			Integer s = Integer.parseInt(statusid);
			r.setStatus(new ParaInfo(s.toString(), (String)MAP_OPTION_STATUS.get(s)));
		}
		
		String typeid = (String)t.get("TYPEID");
		if ("".equals(typeid)) {
			r.setType(null);
		}else{
			Integer s = Integer.parseInt(typeid);
			r.setType(new ParaInfo(s.toString(), (String)MAP_OPTION_TYPE.get(s)));
		}
		
		String datatypeid = (String)t.get("DATATYPEID");
		if ("".equals(datatypeid)) {
			r.setDataType(null);
		}else{
			Integer s = Integer.parseInt(datatypeid);
			r.setDataType(new ParaInfo(s.toString(), (String)MAP_OPTION_DATATYPE.get(s)));
		}
		
		String dataobject = (String)t.get("DATAOBJECT");
		if ("".equals(dataobject)) {
			r.setDataObject(null);
		}else{
			Integer s = Integer.parseInt(dataobject);
			// The data-object label comes from getEntityDisplayName, not from a static map.
			r.setDataObject(new ParaInfo(s.toString(), this.getEntityDisplayName(s.intValue())));
		}
		
		//是否自定义报表
		String isCustomRpt=(String)t.get("ISCUSTOMRPT");
		// ISCUSTOMRPT also accepts a missing key, since add never writes that column.
		if("".equals(isCustomRpt)||isCustomRpt==null){
			r.setIsCustomRpt(null);
		}else{
			Integer s = Integer.parseInt(isCustomRpt);
			r.setIsCustomRpt(new ParaInfo(s.toString(), (String)MAP_OPTION_ISCUSTOMRPT.get(s)));
		}

		
		//显示模式
		String styletypeid = (String)t.get("STYLETYPEID");
		if ("".equals(styletypeid)) {
			r.setStyleType(null);
		}else{
			Integer s = Integer.parseInt(styletypeid);
			r.setStyleType(new ParaInfo(s.toString(), (String)MAP_OPTION_STYLETYPE.get(s)));
		}
					
		
		r.setUrl((String)t.get("URL"));
		r.setSequenceKey((String)t.get("SEQUENCEKEY"));
		
		// A new UserInfo is built from the MODIFYPERSON id and the MODIFYPERSONNAME subquery
		// column.
		UserInfo u = new UserInfo();
		u.setUserID((String)t.get("MODIFYPERSON"));
		u.setUserName((String)t.get("MODIFYPERSONNAME"));
		r.setModifyPerson(u);
		
		r.setModifyDate(DateUtil.convertStringToDate((String)t.get("MODIFYDATE")));
		r.setQuickRpt("1".equals((String)t.get("ISQUICKRPT")) ? true : false);
		r.setDefShowInQk("1".equals((String)t.get("DEFSHOWINQK")) ? true : false);
		// SHOWABLE is optional. When the key is absent the value stays null, otherwise Boolean
		// parses it with "true" in any case giving TRUE.
		r.setShowInQk(t.get("SHOWABLE") ==  null ? null : new Boolean((String)t.get("SHOWABLE")));
		// LASTDATE is only present in rows from listAsVector.
		r.setGenerateDate(DateUtil.convertStringToDate((String)t.get("LASTDATE")));

		return r;
	}
	
	/**
	 * 检查报表的合法性：用于新增记录
	 * @param manager 数据库管理器
	 * @param vo 报表VO
	 * @throws Exception
	 */
	public void checkForAdd(DBManager manager, ReportVO vo) throws Exception {
		// Add and update share one check. The extra clause in commonCheck is what tells them
		// apart.
		commonCheck(manager, vo);
	}
	
	/**
	 * 检查报表的合法性：用于更新记录
	 * @param manager 数据库管理器
	 * @param vo 报表VO
	 * @throws Exception
	 */
	public void checkForUpdate(DBManager manager, ReportVO vo) throws Exception {
		commonCheck(manager, vo);
	}
	
	/**
	 * 检查报表的合法性的通用方法
	 * @param manager 数据库管理器
	 * @param vo 报表VO
	 * @throws Exception
	 */
	public void commonCheck(DBManager manager, ReportVO vo) throws Exception {
		// 检查报表名称是否为空
		if (vo.getName() == null || "".equals(vo.getName().trim())) {
			throw new RuntimeException("请输入名称！");
		}

		//检查名称是否重复
		String extra = vo.getRptid() == null ? "" : " and rptid!="+vo.getRptid();
		if (manager.executeQueryInt("select count(1) from rpt_reginfo where name = '"+vo.getName().replace("'", "''")+"'"+extra) > 0) {
			throw new RuntimeException("名称不能重复!");
		}

		// A group only needs a unique non-blank name. A report must also have id, code, url and
		// group, and a group with a non-null rptid.
		if (!vo.isGroup()) {
			// 检查报表其它字段内容是否合法
			Set names = new LinkedHashSet();
			names.add("id");
			names.add("code");
			names.add("url");
			names.add("group");
			VOUtils.checkNecessary(vo, names);
			if (vo.getGroup().getRptid() == null) {
				throw new RuntimeException("请输入所属分组！");
			}
			//检查ID是否重复
			if (manager.executeQueryInt("select count(1) from rpt_reginfo where id='"+vo.getId().replace("'", "''")+"'"+extra) > 0) {
				throw new RuntimeException("ID不能重复!");
			}

			//检查编号是否重复
			if (manager.executeQueryInt("select count(1) from rpt_reginfo where code = '"+vo.getCode().replace("'", "''")+"'"+extra) > 0) {
				throw new RuntimeException("编号不能重复!");
			}
		}
	}
	
	/**
	 * 检查自定义报表的合法性：用于新增记录
	 * @param manager 数据库管理器
	 * @param vo 报表VO
	 * @throws Exception
	 */
	public void checkForAdd4Custom(DBManager manager, ReportVO vo) throws Exception {
		// Shared by add and update, the same way as checkForAdd.
		commonCheck4Custom(manager, vo);
	}
	
	/**
	 * 检查自定义报表的合法性：用于更新记录
	 * @param manager 数据库管理器
	 * @param vo 报表VO
	 * @throws Exception
	 */
	public void checkForUpdate4Custom(DBManager manager, ReportVO vo) throws Exception {
		commonCheck4Custom(manager, vo);
	}
	
	/**
	 * 检查自定义报表的合法性的通用方法
	 * @param manager 数据库管理器
	 * @param vo 报表VO
	 * @throws Exception
	 */
	public void commonCheck4Custom(DBManager manager, ReportVO vo) throws Exception {
		// 检查报表名称是否为空
		if (vo.getName() == null || "".equals(vo.getName().trim())) {
			throw new RuntimeException("请输入名称！");
		}

		//检查名称是否重复
		String extra = vo.getRptid() == null ? "" : " and rptid!="+vo.getRptid();
		if (manager.executeQueryInt("select count(1) from rpt_reginfo where name = '"+vo.getName().replace("'", "''")+"'"+extra) > 0) {
			throw new RuntimeException("名称不能重复!");
		}

		// The same as commonCheck except that url is not required, because addForCustom and
		// copyForCustom derive it after this check.
		if (!vo.isGroup()) {
			// 检查报表其它字段内容是否合法
			Set names = new LinkedHashSet();
			names.add("id");
			names.add("code");
			names.add("group");
			VOUtils.checkNecessary(vo, names);
			if (vo.getGroup().getRptid() == null) {
				throw new RuntimeException("请输入所属分组！");
			}
			//检查ID是否重复
			if (manager.executeQueryInt("select count(1) from rpt_reginfo where id='"+vo.getId().replace("'", "''")+"'"+extra) > 0) {
				throw new RuntimeException("ID不能重复!");
			}

			//检查编号是否重复
			if (manager.executeQueryInt("select count(1) from rpt_reginfo where code = '"+vo.getCode().replace("'", "''")+"'"+extra) > 0) {
				throw new RuntimeException("编号不能重复!");
			}
		}
	}

	private String getEntityDisplayName(int entityId) {
		// Entity ids 101, 16 and 17 have fixed labels. Any other id is resolved through a new
		// WorkitemConfiguration on each call.
		if (entityId == 101) {
			return "报工单";
		} else if (entityId == 16) {
			return "流程统计";
		} else if (entityId == 17) {
			return "步骤统计";
		}
		
		WorkitemConfiguration conf = new WorkitemConfiguration();
		return conf.getWorkitem(entityId).getDisplayname().toString();
	}
	
}
