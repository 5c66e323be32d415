/*
 * Builds SQL for the cfg_calendar table and runs it through the DBManager each caller passes in,
 * covering insert, rename, soft delete, paged listing and counting. Deleting sets delflag to 1,
 * and every read filters on delflag=0, so deleted calendars drop out of lists and counts. A delete
 * is refused while cfg_calendaritem still has live items for that calendar. getPageTotal only
 * reports the value stored by the last getCalendarTable call on this instance.
 */
package com.galnevia.process.system.workcalendar.calendar.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.workcalendar.calendar.vo.CalendarVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description: 实现工作日历表的创建，更新，删除</p>
 */
public class CalendarDAO {

	private static ILogger log = LoggerManager.getInstance().create(CalendarDAO.class.getName());

	List sqlBatch = new ArrayList();

	// 支持分页
	private int pageTotal;

	public CalendarDAO(){

	}
	
	// 返回记录总页数.
	public int getPageTotal(){
		// Stays 0 until getCalendarTable has run on this instance.
		return this.pageTotal;
	}

	/**
	 * Rounds up so a partial last page counts: 25 rows with pageSize 10 give 25/10+1 = 3, while 20
	 * rows give exactly 2. A pageSize of 0 throws ArithmeticException.
	 */
	private void setPageTotal(int totalNum, int pageSize){
		if(totalNum % pageSize == 0){
			pageTotal = totalNum / pageSize ;
		}else{
			pageTotal = totalNum / pageSize + 1;
		}
	}

	/**
	 * Any failure is logged and 0 is returned instead of an exception.
	 */
	public int getTotalCount(DBManager _oracle) {
	    int total = 0;
	    try {
	    	total = _oracle.executeQueryInt("select count(*) from cfg_calendar where delflag=0");
	    } catch (SQLException ex) {
	    	log.error("getTotalCount() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
	    } catch (Exception e) {
	    	log.error("getTotalCount() [message]:" + e.getMessage() + " [String]:" + e.toString());
	    }
	    return total;
	}

	public void delCalendar(DBManager _oracle,CalendarVO vo)throws Exception{

		StringBuffer sql = new StringBuffer();
		int _rownum = 0;

		// 检验该日历表中是否有day数据，如果有，不能删除
		StringBuffer checkSql = new StringBuffer();
		checkSql.append("select count(*) from cfg_calendaritem where delflag=0 and ").
			append(" calendarid=").append(vo.getCalendarId());

		// This count runs outside the try below, so its failure propagates without the fatal log.
		int totalItem = _oracle.executeQueryInt(checkSql.toString());
		// A single live item is enough to block the delete, and this message is what callers see.
		if (totalItem >=1){
			throw new Exception("删除的日历表中有数据，不能删除！！");
		}

		// The row stays in the table, hidden from every query here by delflag=1.
		sql.append("update  cfg_calendar set delflag=1 where ").
				append("calendarid=").append(vo.getCalendarId());

		log.info(sql.toString());

		int i = 0;
		// 调用DBManager 的update 方法.
		try{
				_oracle.update(sql.toString()) ;
		}catch(Exception e){
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw new Exception(e.getMessage());
		}
	}

	public int updateCalendar(DBManager _oracle,CalendarVO vo)throws Exception{

		StringBuffer sql = new StringBuffer();
		int _rownum = 0;

		sql.append("UPDATE  cfg_calendar SET calendarname=").
				append("'").append(escapeSql(vo.getCalendarName())).append("'").
				append("where calendarid=").append(vo.getCalendarId());
		
		// 调用DBManager 的update 方法.
		try{
			// DBManager reports the affected row count, so 0 means no calendar had that id.
			_rownum = _oracle.update(sql.toString()) ;
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return _rownum;
	}

	public int insertCalendarTable(DBManager oracle,CalendarVO vo)throws Exception{

		StringBuffer sql = new StringBuffer();
		int rownum = 0;
		// The id comes from the caller's VO, and delflag starts at 0 so the row is listed at once.
		sql.append("insert into cfg_calendar (calendarid,calendarname,delflag) values(").
			append(vo.getCalendarId()).append(",").
			append("'").append(escapeSql(vo.getCalendarName())).append("'").append(",").
			append("0").append(")");

		// 调用DBManager 的insert 方法.
		try{
			rownum = oracle.insert(sql.toString()) ;
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw new Exception(e.getMessage());
		}

		return rownum;

	}

	public ArrayList getCalendarTable(DBManager oracle, int currPage, int pageSize)throws Exception{

		ArrayList calendarList = new ArrayList();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT calendarid,calendarname FROM cfg_calendar where delflag=0 order by calendarid");

		try{
			// One Hashtable per row of the requested page, keyed by upper-cased column names,
			// which is why the lookups below upper-case their keys.
			Iterator it = oracle.executeQueryVector4(sql.toString(),currPage,pageSize).iterator();
			while(it.hasNext()){
				CalendarVO vo = new CalendarVO();
				Hashtable h = (Hashtable)it.next();
				vo.setCalendarId(Integer.parseInt(h.get("calendarid".toUpperCase()).toString()));
				vo.setCalendarName(h.get("CalendarName".toUpperCase()).toString());
				calendarList.add(vo);
			}

			// Counted separately from the paged query so the page count stored for getPageTotal
			// covers all live rows.
			int totalItem = oracle.executeQueryInt("SELECT count(calendarid) FROM cfg_calendar where delflag=0");
			setPageTotal(totalItem,pageSize);
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return calendarList;
	}

	public void delCalendarList(DBManager dbm, List calendarVOList)
		throws Exception{
			// Stops at the first failure; calendars deleted earlier in the loop are not restored
			// here.
			for (int i=0; i<calendarVOList.size(); i++){
				try{
					delCalendar(dbm, (CalendarVO)calendarVOList.get(i));

				} catch (Exception ex){
					log.error("delWorkCalendarList() [message]:" + ex.getMessage() +
					" [String]:" + ex.toString());
					throw new Exception(ex.getMessage());
				}
			}
	}

	public List getSqlBatch(){
		return this.sqlBatch;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubling each single quote keeps the value inside its SQL literal, so it's becomes
		// it''s; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
