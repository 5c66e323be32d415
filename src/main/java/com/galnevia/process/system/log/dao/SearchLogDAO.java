/*
 * Builds and runs the SQL that reads and edits log rows stored in sys_log and sys_log_temp.
 * searchLog turns the filled fields of a SearchLogVO into a where clause and applies it to both
 * tables joined by union. It maps each result row into a new SearchLogVO, then counts the matches
 * in each table to set pageTotal. Callers read that count with getPageTotal after the search.
 * updateLog writes one VO's fields to the row with its id in both tables. Text values are placed
 * in SQL literals with single quotes doubled.
 */
package com.galnevia.process.system.log.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.log.vo.SearchLogVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SearchLogDAO {

	private static ILogger log =LoggerManager.getInstance().create(SearchLogDAO.class.getName());
	
	/**
	 * Number of pages from the last searchLog call on this instance; 0 before any search.
	 */
	private int pageTotal;
	
	public SearchLogDAO(){
	}
	
	public int getPageTotal(){
		return this.pageTotal;
	}
	
	/**
	 * Rounds up: 45 rows at 20 per page gives 45%20=5, so 2+1=3 pages, while 40 rows gives exactly
	 * 2. A page_snt of 0 throws ArithmeticException.
	 */
	private void setPageTotal(int total,int page_snt){
		if(total%page_snt==0){
			pageTotal=total/page_snt;
		}else{
			pageTotal=total/page_snt+1;
		}
	}
	
	// 转义单引号，防止SQL注入
	private static String escapeSql(String value){
		// Doubling each quote keeps the value inside a '...' literal, so O'Neil becomes O''Neil.
		return value==null?null:value.replace("'","''");
	}
	
	public List searchLog(DBManager dbm,SearchLogVO searchLogVO,int pageNo,int pageSize) throws Exception {
		List logList=new ArrayList();
		StringBuffer sqlSb=new StringBuffer();
		
		String paramSql="";
		// A field counts as unset when it is null, empty or the text "null". Each clause is put in
		// front of the ones already built.
		if(searchLogVO.getModuleType()!=null&&!searchLogVO.getModuleType().equals("")&&!searchLogVO.getModuleType().equals("null")){
			paramSql="and  moduletype like '%"+escapeSql(searchLogVO.getModuleType())+"%'  "+paramSql;
		}
		if(searchLogVO.getModuleName()!=null&&!searchLogVO.getModuleName().equals("")&&!searchLogVO.getModuleName().equals("null")){
			paramSql="and  modulename like '%"+escapeSql(searchLogVO.getModuleName())+"%'  "+paramSql;
		}
		if(searchLogVO.getLoginName()!=null&&!searchLogVO.getLoginName().equals("")&&!searchLogVO.getLoginName().equals("null")){
			paramSql="and  employeecode like '%"+escapeSql(searchLogVO.getLoginName())+"%'  "+paramSql;
		}
		if(searchLogVO.getIpAddress()!=null&&!searchLogVO.getIpAddress().equals("")&&!searchLogVO.getIpAddress().equals("null")){
			paramSql="and  ipaddress like '%"+escapeSql(searchLogVO.getIpAddress())+"%'  "+paramSql;
		}
		if(searchLogVO.getContent()!=null&&!searchLogVO.getContent().equals("")&&!searchLogVO.getContent().equals("null")){
			paramSql="and  content like '%"+escapeSql(searchLogVO.getContent())+"%'  "+paramSql;
		}
		// Missing dates are replaced with a very wide range, and this changes the caller's VO too.
		if(searchLogVO.getModifyDate1()==null||searchLogVO.getModifyDate1().equals("")||searchLogVO.getModifyDate1().equals("null")){
			searchLogVO.setModifyDate1("1900-1-1");
		}
		if(searchLogVO.getModifyDate2()==null||searchLogVO.getModifyDate2().equals("")||searchLogVO.getModifyDate2().equals("null")){
			searchLogVO.setModifyDate2("9999-12-12");
		}
		
		// After the defaults above, both dates are always set, so this date clause is always
		// added.
		if(searchLogVO.getModifyDate1()!=null&&!searchLogVO.getModifyDate1().equals("")&&!searchLogVO.getModifyDate1().equals("null")&&
				searchLogVO.getModifyDate2()!=null&&!searchLogVO.getModifyDate2().equals("")&&!searchLogVO.getModifyDate2().equals("null")){
			// The start date is given 00:00:00 and the end date 23:59:59, so the whole end day
			// matches.
			paramSql="and  modifydate between "+DateUtil.convertDate(escapeSql(searchLogVO.getModifyDate1()+" 00:00:00"))+" and "+DateUtil.convertDate(escapeSql(searchLogVO.getModifyDate2()+" 23:59:59"))+"  "+paramSql;
		}
		if(searchLogVO.getUserName()!=null&&!searchLogVO.getUserName().equals("")&&!searchLogVO.getUserName().equals("null")){
			paramSql="and  userName like '%"+escapeSql(searchLogVO.getUserName())+"%'  "+paramSql;
		}
		
		// Because the date clause is always present, paramSql always begins with "and" here. Its
		// first three letters become " where ".
		if (paramSql.startsWith("and"))
			paramSql = " where "+ paramSql.substring(3);

        // The same filter is applied to each union branch; union also drops rows that are
        // identical in both tables. Rows come newest first, with id breaking ties.
        sqlSb.append("select c.id,c.moduletype,c.modulename,c.employeecode,c.username,c.ipaddress,c.modifydate,c.content from (select id,moduletype,modulename,employeecode,username,ipaddress,modifydate,content from sys_log ")
        .append(paramSql)
        .append(" union select id,moduletype,modulename,employeecode,username,ipaddress,modifydate,content from sys_log_temp ")
        .append(paramSql)
        .append(" ) c order by c.modifydate desc, c.id desc, c.content");
		
		try{
			String sql = "";
			Vector resultVector = null ;			
			
			// -1 for both values selects the unpaged query method; any other values use the paged
			// one.
			if (pageNo == -1 && pageSize == -1)
				resultVector = dbm.executeQueryVector3(sqlSb.toString());
			else
				resultVector = dbm.executeQueryVector4(sqlSb.toString(),pageNo,pageSize);
			
			Iterator iterator = resultVector.iterator();
			while (iterator.hasNext()) {
				SearchLogVO logInfoVO =new SearchLogVO();
				// Columns are looked up by upper-case name. A missing key gives null, and toString
				// then throws; the catch below rethrows that as an Exception.
				Hashtable ht =(Hashtable) iterator.next();
				logInfoVO.setModuleType(ht.get("moduletype".toUpperCase()).toString());
				logInfoVO.setModuleName(ht.get("moduleName".toUpperCase()).toString());
				logInfoVO.setLoginName(ht.get("employeecode".toUpperCase()).toString());
				logInfoVO.setIpAddress(ht.get("ipaddress".toUpperCase()).toString());
				// The row's timestamp is stored in ModifyDate1, which the export uses for its time
				// column.
				logInfoVO.setModifyDate1(ht.get("modifydate".toUpperCase()).toString());
				logInfoVO.setContent(ht.get("content".toUpperCase()).toString());
				logInfoVO.setUserName(ht.get("username".toUpperCase()).toString());
				logInfoVO.setId(Long.parseLong(ht.get("id".toUpperCase()).toString()));
				logList.add(logInfoVO);
			}
			// 统计两张表的总行数
			sqlSb=new StringBuffer();
			// Each table is counted on its own with the same filter, and the two counts are added.
			sqlSb.append("select count(id) rowTotal from sys_log ");
			sqlSb.append(paramSql);
			sqlSb.append(" ");
			int logCnt=dbm.executeQueryInt(sqlSb.toString());
			sqlSb=new StringBuffer();
			sqlSb.append("select count(id) rowTotal from sys_log_Temp ");
			sqlSb.append(paramSql);
			sqlSb.append(" ");
			logCnt=logCnt+dbm.executeQueryInt(sqlSb.toString());
			
			// An unpaged result is one page if anything matched, otherwise zero.
			if (pageNo == -1 && pageSize == -1)
				pageTotal = logCnt > 0 ? 1 : 0;
			else
				setPageTotal(logCnt,pageSize);
		}catch(SQLException e){
			// The logged message includes the SQL text to help trace a failing query.
			log.error("searchLog() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sqlSb);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("searchLog() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sqlSb);
			throw new Exception(e.getMessage());
		}
		return logList;
	}
	/**
	 * Both updates match on the id as a quoted literal and set modifydate through
	 * DateUtil.convertDate. It returns true, or throws what dbm.update throws.
	 */
	public boolean updateLog(DBManager dbm,SearchLogVO searchLogVO) throws Exception{
		StringBuffer sqlSb=new StringBuffer();
		sqlSb.append("update sys_log set moduleType='"+escapeSql(searchLogVO.getModuleType())+"',")
			.append(" moduleName='"+escapeSql(searchLogVO.getModuleName())+"',")
			.append(" employeecode='"+escapeSql(searchLogVO.getLoginName())+"',")
			.append(" userName='"+escapeSql(searchLogVO.getUserName())+"',")
			.append(" ipaddress='"+escapeSql(searchLogVO.getIpAddress())+"',")
			.append(" modifydate="+DateUtil.convertDate(escapeSql(searchLogVO.getModifyDate1()))+",")
			.append(" content='"+escapeSql(searchLogVO.getContent())+"' where id='"+searchLogVO.getId()+"'");
		
		StringBuffer sqlSb1=new StringBuffer();
		sqlSb1.append("update sys_log_temp set moduletype='"+escapeSql(searchLogVO.getModuleType())+"',")
			.append(" modulename='"+escapeSql(searchLogVO.getModuleName())+"',")
			.append(" employeecode='"+escapeSql(searchLogVO.getLoginName())+"',")
			.append(" username='"+escapeSql(searchLogVO.getUserName())+"',")
			.append(" ipaddress='"+escapeSql(searchLogVO.getIpAddress())+"',")
			.append(" modifydate="+DateUtil.convertDate(escapeSql(searchLogVO.getModifyDate1()))+",")
			.append(" content='"+escapeSql(searchLogVO.getContent())+"' where id='"+searchLogVO.getId()+"'");
		
		try{
			dbm.update(sqlSb.toString());
			// Runs only if the sys_log update did not throw.
			dbm.update(sqlSb1.toString());
		} catch (Exception e) {
			throw e;
		}
		return true;
		
		
	}
}
