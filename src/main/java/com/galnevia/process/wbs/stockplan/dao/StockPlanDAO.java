/*
 * Reads and writes procurement plan rows in pj_stockplan and its version history pj_stockplan_his
 * through DBManager, building each statement as SQL text. Writes pass text values through escape
 * and append numbers directly. Reads add their FROM and WHERE clause through benchmarkSql, which
 * picks one of four views by type 0 to 3. wrapVO then turns each row Hashtable, keyed by
 * upper-case column names, into a StockPlanVO and runs one more query per row to fetch the
 * editor's user name. Failures are logged with the SQL text and rethrown, except the lookups
 * inside wrapVO, which are logged and swallowed.
 */
package com.galnevia.process.wbs.stockplan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.stockplan.vo.StockPlanVO;
import com.galnevia.web.action.UserInfo;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class StockPlanDAO {
	
	private ILogger log = LoggerManager.getInstance().create(StockPlanDAO.class.getName());
	private DBManager dbm;
	
	public StockPlanDAO(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escape(String value) {
		// Doubles each single quote, so "O'Neil" becomes "O''Neil". A null value stays null, and
		// StringBuffer.append then writes the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 修改设备记录
	 * @param vo
	 * @return boolean 成功返回true,失败时抛出异常
	 */
	public boolean updateStock(StockPlanVO vo) throws Exception{
		// The statement rewrites every descriptive column but never projectid or stockid, and
		// matches the row by stockid alone.
		StringBuffer sb = new StringBuffer();
		sb.append("update pj_stockplan set ");
		sb.append("stockname='").append(escape(vo.getStockname()));
		sb.append("',configinfo='").append(escape(vo.getConfiginfo()));
		sb.append("',expectperiod='").append(escape(vo.getExpectperiod()));
		sb.append("',supplier='").append(escape(vo.getSupplier()));
		sb.append("',maintain=");
		sb.append("'").append(escape(vo.getMaintain()));
		sb.append("',stockcode='").append(escape(vo.getStockcode()));
		sb.append("',remark='").append(escape(vo.getRemark()));
		sb.append("',type='").append(escape(vo.getType()));
		sb.append("',quantity=").append(vo.getQuantity());
		// The result of DateUtil.convertDate is appended without quotes, so whatever it returns
		// goes into the SQL as it is.
		sb.append(",modifydate=").append(DateUtil.convertDate(vo.getModifydate()));
		sb.append(",modifyperson=").append(vo.getModifyperson());
		sb.append(" where stockid=").append(vo.getStockid());
		try{
			dbm.update(sb.toString());
		}catch(Exception e){
			log.info("Erroe occur while updateStock:sql String is:" + sb.toString() + " and Exception info is:" + e.toString());
			throw e;
		}
		// The method reaches this line only if the update did not throw, so callers never receive
		// false.
		return true;
	}
	
	/**
	 * 增加设备记录
	 * @param vo
	 * @return boolean 成功返回true,失败时抛出异常
	 */
	public boolean addStock(StockPlanVO vo) throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append("insert into pj_stockplan(stockid,projectid,stockname,type,configinfo,quantity,expectperiod,supplier,maintain,stockcode,remark,modifydate,modifyperson) ");
		sb.append("values(");
		// The stockid must already be set; StockPlanService assigns it from UIDGenerator. The
		// values follow the same order as the column list above.
		sb.append(vo.getStockid()).append(",");
		sb.append(vo.getProjectid()).append(",");
		sb.append("'").append(escape(vo.getStockname())).append("',");
		sb.append("'").append(escape(vo.getType())).append("',");
		sb.append("'").append(escape(vo.getConfiginfo())).append("',");
		sb.append(vo.getQuantity()).append(",");
		sb.append("'").append(escape(vo.getExpectperiod())).append("',");
		sb.append("'").append(escape(vo.getSupplier())).append("',");
		sb.append("'").append(escape(vo.getMaintain())).append("',");
		sb.append("'").append(escape(vo.getStockcode())).append("',");
		sb.append("'").append(escape(vo.getRemark())).append("',");
		sb.append(DateUtil.convertDate(vo.getModifydate())).append(",");
		sb.append(vo.getModifyperson()).append(")");
		try{
			dbm.insert(sb.toString());
		}catch(Exception e){
			log.error("Erroe occur while addStock:sql String is:" + sb.toString() + " and Exception info is:" + e.toString());
			throw e;
		}
		return true;
	}
	
	public int getStocksCount(int projectId,int type) throws Exception{
		StringBuffer sb = new StringBuffer("select count(*) ");
		// For a type outside 0 to 3, benchmarkSql appends nothing, leaving a statement with no
		// FROM clause, which the database rejects.
		benchmarkSql(projectId,type,sb);
		int totalnum = 0;
		try{
			totalnum = dbm.executeQueryInt(sb.toString());
		}catch (SQLException e){
			log.error("["+e+"]["+sb+"]",e.fillInStackTrace());
			throw e;
		}catch (Exception e){
			log.error("["+e+"]["+sb+"]",e.fillInStackTrace());
			throw e;
		}
		return totalnum;
	}
	
	public List getStocks(int projectId,int type,int currentPage,int pageSize) throws Exception{
		StringBuffer sb = new StringBuffer("select * ");
		benchmarkSql(projectId,type,sb);
		List vos = new ArrayList();
		Vector v = null;
		try{
			// currentPage and pageSize are passed straight to DBManager, which does the paging.
			v = dbm.executeQueryVector4(sb.toString(),currentPage,pageSize);
		}catch (SQLException e){
			log.error("["+e+"]["+sb+"]",e.fillInStackTrace());
			throw e;
		}catch (Exception e){
			log.error("["+e+"]["+sb+"]",e.fillInStackTrace());
			throw e;
		}
		for(int i=0;i<v.size();i++){
			// Each row is given the caller's projectId rather than its own column value, and costs
			// one extra user lookup inside wrapVO.
			vos.add((StockPlanVO)this.wrapVO(projectId,(Hashtable)v.get(i)));
		}
		return vos;
	}
	/**
	 * Type 0 reads the lowest projectVer in history, type 1 the highest version below the newest,
	 * type 2 the newest history version, and type 3 the live table. With versions 1, 2 and 3,
	 * types 0, 1 and 2 read versions 1, 2 and 3. With a single version, type 1's subquery yields
	 * NULL, so no row matches.
	 */
	private void benchmarkSql(int projectId,int type,StringBuffer sb){
		switch(type){
			case 0:
				sb.append(" FROM pj_stockplan_his where projectid=").append(projectId);
				sb.append(" and projectVer=(select min(projectVer) from pj_stockplan_his where projectid=").append(projectId).append(")");
				break;
			case 1:
				sb.append(" FROM pj_stockplan_his where projectid=").append(projectId);
				sb.append(" and projectVer=(");
				sb.append(" select max(projectVer) from pj_stockplan_his");
				sb.append(" where projectid=").append(projectId).append(" and projectVer<(select max(projectVer)");
				sb.append(" from pj_stockplan_his where projectid=").append(projectId).append("))");
				break;
			case 2:
				sb.append(" FROM pj_stockplan_his where projectid=").append(projectId);
				sb.append(" and projectVer=(select max(projectVer) from pj_stockplan_his where projectid=").append(projectId).append(")");
				break;
			case 3:
				sb.append(" FROM pj_stockplan where projectid=").append(projectId);
				break;
		}
	}
	/**
	 * 封装StockPlanVO对象
	 * @param projectid
	 * @param query 
	 * @return
	 */
	private Object wrapVO(int projectid,Hashtable query){
		// Each column is read with toString, so a column missing from the Hashtable gives null and
		// throws NullPointerException.
		StockPlanVO stock = new StockPlanVO();
		stock.setStockname(query.get("stockname".toUpperCase()).toString());
		stock.setRemark(query.get("remark".toUpperCase()).toString());
		stock.setStockid(Integer.parseInt(query.get("stockid".toUpperCase()).toString()));
		// The quantity is parsed as a float and truncated, so "12.0" becomes 12 and "3.7" becomes
		// 3.
		stock.setQuantity(((int)Float.parseFloat(query.get("quantity".toUpperCase()).toString())));
		stock.setType(query.get("type".toUpperCase()).toString());
		stock.setConfiginfo(query.get("configinfo".toUpperCase()).toString());
		stock.setProjectid(projectid);
		stock.setExpectperiod(query.get("expectperiod".toUpperCase()).toString());
		stock.setSupplier(query.get("supplier".toUpperCase()).toString());
		stock.setMaintain(query.get("maintain".toUpperCase()).toString());
		stock.setStockcode(query.get("stockcode".toUpperCase()).toString());
		// A date that fails to parse is logged and leaves modifydate unset, and the row is still
		// returned.
		try {
			stock.setModifydate(DateUtil.convertStringToDate((String)query.get("modifydate".toUpperCase())));
		}catch (ParseException e){
			log.error(e.getMessage(),e.fillInStackTrace());
			e.printStackTrace();
		} 
		stock.setModifyperson(Integer.parseInt(query.get("modifyperson".toUpperCase()).toString()));
		int i = Integer.parseInt((String)query.get("modifyperson".toUpperCase()));
		Hashtable query2 = null;
		// A failed lookup is logged and swallowed. With no matching user row, the VO still gets a
		// UserInfo, but with no name set.
		try {
			query2 = dbm.executeQueryHashtable("select * from org_userinfo t where userid=" + i);
		}catch (SQLException e){
			log.error(e.getMessage(),e.fillInStackTrace());
			e.printStackTrace();
		}catch (Exception e){
			log.error(e.getMessage(),e.fillInStackTrace());
			e.printStackTrace();
		}
		UserInfo userinfo = new UserInfo();
		if(query2 != null && query2.size() > 0)
			userinfo.setUserName(query2.get("username".toUpperCase()).toString());
		stock.setModifypersonInfo(userinfo);
		return stock;
	}
	/**
	 * 删除项目采购设备记录
	 * @param stockids int[]
	 * @return boolean
	 * */
	public boolean delStocks(int[] stockids) throws Exception{
		// The list is seeded with "0" so an empty array yields "in (0)" rather than invalid "in
		// ()". For example, ids [5, 9] become "in (0,5,9)".
		StringBuffer sb = new StringBuffer("0");
		for(int i=0; i<stockids.length; i++){
			sb.append(",").append(stockids[i]);
		}
		// Only the live table is touched; rows in pj_stockplan_his stay.
		StringBuffer sb1 = new StringBuffer("delete from pj_stockplan where stockid in (");
		sb1.append(sb.toString()).append(")");
		try{
			dbm.delete(sb1.toString());
		}catch(Exception e){
			log.error("Erroe occur while delStocks:sql String is:" + sb1.toString() + " and Exception info is:" + e.toString());
			throw e;
		}
		return true;
	}
	
	public boolean delStock(StockPlanVO vo) throws Exception{
		// Removes the single live row whose stockid matches the VO's and ignores every other
		// field.
		StringBuffer sb = new StringBuffer("delete from pj_stockplan where stockid=").append(vo.getStockid());
		try{
			dbm.delete(sb.toString());
		}catch(Exception e){
			log.error("Erroe occur while delStockPlan:sql String is:" + sb.toString() + " and Exception info is:" + e.toString());
			throw e;
		}
		return true;
	}
	/**
	 * 查询指定项目采购计划的视图
	 * @param sid int 采购计划的主键值
	 * @param type int 视图类型
	 * @return StockPlanVO
	 * @throws Exception 
	 * */
	public StockPlanVO getPlan(int sid,int type) throws Exception{
		StringBuffer sb = new StringBuffer("select * ");
		// Type 3 reads the current table and 0 to 2 read the history table at the version of the
		// project that the type names, as benchmarkSql picks it for the list. Any other type logs
		// and returns null. No matching row returns an empty VO rather than null.
		if(type == 3){
			sb.append(" FROM pj_stockplan where stockid=").append(sid);
		}else if(type >= 0 && type < 3){
			benchmarkSql(dbm.executeQueryInt("select max(projectid) from pj_stockplan_his where stockid=?", sid), type, sb);
			sb.append(" and stockid=").append(sid);
		}else{
			log.error("[error his type number]["+type+"]");
			return null;
		}
		Hashtable query = null;
		try{
			query = dbm.executeQueryHashtable(sb.toString());
		}catch (SQLException e){
			log.error("["+e+"]["+sb+"]",e.fillInStackTrace());
			throw e;
		}catch (Exception e){
			log.error("["+e+"]["+sb+"]",e.fillInStackTrace());
			throw e;
		}
		if(query != null && query.size() > 0) {
			// Unlike getStocks, the project id here comes from the row's own PROJECTID column.
			return (StockPlanVO)this.wrapVO(Integer.parseInt(query.get("PROJECTID").toString()),query);
		}else{
			return new StockPlanVO();
		}
	}
}
