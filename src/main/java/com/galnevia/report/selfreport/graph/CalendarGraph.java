/*
 * Builds the data for a one-month calendar chart. getDrillCondition stores the year and month.
 * getGraphData then builds two queries from temporary grids of name, date and date-type columns,
 * and unions them under a month date-range filter. collectTableData turns each result row into a
 * JSON object that carries a click URL. The inherited group, page and sorter are set aside during
 * the query and restored afterwards. getGraphConfig returns only an empty grid object.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptCalendarChartVO;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.report.selfreport.GraphCondition;
import com.galnevia.report.selfreport.GraphGrid;
import com.galnevia.report.selfreport.GraphGroup;
import com.galnevia.report.selfreport.GraphPage;
import com.galnevia.report.selfreport.GraphSorter;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CalendarGraph extends AbstractGraph {

	/**
	 * Set on each getGraphData call; collectTableData leaves these two fields out of each row
	 * object and uses them to build rpt_url instead.
	 */
	private RptEntityFieldVO  idvo = null;
	private RptEntityFieldVO namevo = null;
	private String year;
	private String month;
	
	public CalendarGraph(DBManager dbm, RptOutputVO curOutputVO) {
		super(dbm,curOutputVO);
	}

	@Override
	protected void getField() throws Exception {
		return;
	}
	
	private JSONObject getSingleTable(){
		return new JSONObject();
	}
	
	/**
	 * Row keys are upper-cased field names; fields with no value are skipped. The id value goes
	 * through Integer.parseInt, so a non-numeric id throws here.
	 */
	private JSONArray collectTableData(Vector vt) throws Exception {
		JSONArray ja = new JSONArray();
		Iterator it = vt.iterator();
		ClickURL url = new ClickURL();
		LinkedList<RptEntityFieldVO> mlist = grid.getList();
		while (it.hasNext()){
			Hashtable ht = (Hashtable) it.next();
			JSONObject json = new JSONObject();
			for (int i=0;i<mlist.size();i++){
				RptEntityFieldVO ls = mlist.get(i);
				String aString = ls.getRptFieldName();
				if (ht.get(aString.toUpperCase()) == null){
					continue;
				}
				if (aString.equalsIgnoreCase(idvo.getRptFieldName())){
					continue;
				}
				if (aString.equalsIgnoreCase(namevo.getRptFieldName())){
					continue;
				}
				json.put(aString, ht.get(aString.toUpperCase()).toString());
			}
			json.put("rpt_url", url.getURL(reportCfg.getEntityID(), Integer.parseInt(ht.get(idvo.getFldname().toUpperCase()).toString()),ht.get(this.namevo.getFldname().toUpperCase()).toString()));
			ja.add(json);
		}
		return ja;
	}
	
	/**
	 * The date-type argument picks which entry of getDateInfo's list gives the CurDate expression,
	 * while entry 0 always gives the Name expression. The argument is also emitted as a constant
	 * datype column, so the unioned rows can be told apart. With no calendar chart config the grid
	 * is left unchanged.
	 */
	private void getMyGrid(int datype){
		RptCalendarChartVO vo = reportCfg.getRptCalendarChartVO();
		if (vo == null){
			return;
		}
		int daytype = vo.getDateType();
		LinkedList<RptEntityFieldVO> aList = new LinkedList<RptEntityFieldVO>();
		RptEntityFieldVO ls = this.crtFieldVO("Name", 0);
		RptEntityFieldVO time = this.crtFieldVO("CurDate", 8);
		RptEntityFieldVO ds = this.crtFieldVO("datype", 4);
		LinkedList<String> bmList = this.getDateInfo(daytype);
		
		ls.setValsql(bmList.get(0)+" "+ls.getFldname());
		ls.setDspvalsql(ls.getValsql());
		
		aList.add(ls);
		time.setValsql(bmList.get(datype)+" "+time.getFldname());
		
		time.setDspvalsql(time.getValsql());
		aList.add(time);
		
		ds.setValsql(datype+" "+ds.getFldname());
		ds.setDspvalsql(ds.getValsql());
		aList.add(ds);
		setGrid(new GraphGrid(aList));
	}
	
	/**
	 * The end day comes from moving to the first of the next month and stepping back one day, so
	 * month 2 yields 28 or 29. The start string uses year and month exactly as stored.
	 */
	private String getMonthCond() {
		StringBuffer sb = new StringBuffer();
		Calendar c = Calendar.getInstance();
		// year and month must be set through getDrillCondition first; while they are null,
		// parseInt throws.
		c.set(Calendar.YEAR, Integer.parseInt(year));
		c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		
		c.add(Calendar.MONTH, 1); //下个月
		c.add(Calendar.DAY_OF_MONTH, -1); //下个月一号减去一天
		String start_time = year+"-"+month+"-01";
		String end_time = c.get(Calendar.YEAR) + "-" +(c.get(Calendar.MONTH)+1)+
			"-" + c.get(Calendar.DAY_OF_MONTH);
		
		//日期范围的条件
		sb.append("to_date(to_char(curdate,'yyyy-MM-dd'),'yyyy-MM-dd') ").append(" between ");
		sb.append("to_date('").append(start_time).append("','yyyy-MM-dd')");
		sb.append(" and to_date('").append(end_time).append("','yyyy-MM-dd')");
		return sb.toString();
	}
	
	@Override
	protected JSONObject getGraphConfig() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("grid",this.getSingleTable());
		
		return obj;
	}
	
	@Override
	protected JSONArray getGraphData(int piece) throws Exception {
		GraphGroup group1 = this.group;
		GraphGrid grid1 = this.grid;
		GraphPage page1 = this.page;
		GraphSorter sorter1 = this.sorter;
		group = null;
        page = null;
        sorter = null;
        
        String con = getMonthCond();
		/////////////////////临时SQL///////////////////////////////////////////
        getMyGrid(1);
		idvo = ClickURL.getIDName(reportCfg.getEntityID());
		namevo = ClickURL.getNameName(reportCfg.getEntityID());
		// The id and name columns are appended so the query returns what rpt_url needs.
		if ((grid != null)&&(grid.size()>0)){
			grid.add(idvo);
			grid.add(namevo);
		}
		String sql1 = this.getSQL(pageno);
		getMyGrid(2);
		if ((grid != null)&&(grid.size()>0)){
			grid.add(idvo);
			grid.add(namevo);
		}
		String sql2 = this.getSQL(pageno);

		// When object or user conditions exist, the month filter is joined with and; otherwise it
		// opens the where clause.
		String where = "where";
		if ((objcond != null)&&(objcond.size()>0)){
			where = "and";
		}
		if ((cond != null)&&(cond.size()>0)){
			where = "and";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select * from (");
		sb.append(sql1).append(" ").append(where).append(" ").append(con);
		sb.append(" union all ");
		sb.append(sql2).append(" ").append(where).append(" ").append(con);
		sb.append(")");
		// Rows for the same day and name sit together, with date-type 1 before 2.
		sb.append(" order by curdate, name, datype");
		Vector vt = getDataBySql(sb.toString());
		JSONArray ja = new JSONArray();
		// The whole row array is added as a single element.
		ja.add(this.collectTableData(vt));
		
		group =group1;
		grid = grid1;
		page = page1;
		sorter = sorter1;
		return ja;
	}

	@Override
	public GraphCondition getDrillCondition(JSONArray ja) throws Exception {
		// Only the first two elements are read; null means no extra drill condition is added.
		year = ja.getString(0);
		month = ja.getString(1);
		return null;
	}
}
