/*
 * Builds the table data for a Gantt chart report, one JSON row per task with its name, start date,
 * end date, percent done and a click-through URL. getGraphData saves the inherited group and grid,
 * swaps in a fixed four-column grid built by getMyGrid, and runs the paged query. It then hands
 * the rows to collectTableData. While reading dates, collectTableData widens the mindate and
 * maxdate fields, which getGraphData then pads and snaps to whole weeks for the chart's time axis.
 * Nothing here resets those two fields, so on a reused instance they keep the extremes of earlier
 * calls.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptGanttChartVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.process.wbs.task.TaskDateUtil;
import com.galnevia.report.selfreport.GraphCondition;
import com.galnevia.report.selfreport.GraphGrid;
import com.galnevia.report.selfreport.GraphGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class GanttGraph extends AbstractGraph {
	private RptEntityFieldVO idvo = null;

	private RptEntityFieldVO namevo = null;

	private RptEntityFieldVO pidvo = null;

	/**
	 * Earliest StartDate or EndDate seen in the rows, or null until one is read.
	 */
	private Date mindate;  //减少7天处理  起始日期=最小操作日期-7天
	
	/**
	 * Latest StartDate or EndDate seen in the rows, or null until one is read.
	 */
	private Date maxdate;  //增加7天处理  结束日期=最大操作日期+7天
	
	public GanttGraph(DBManager db, RptOutputVO out) {
		super(db, out);
	}

	protected void getField() throws Exception {
	}

	/**
	 * Only the page size is sent for the grid; the Gantt columns are fixed and need no headers.
	 */
	private JSONObject getSingleTable() {
		JSONObject obj = new JSONObject();
		obj.put("pageSize", page.getPagenum());
		return obj;
	}
	
	/**
	 * Row values are looked up by the upper-cased report field name, and null values are left out
	 * of the row object. The id, name and parent-id columns are added to the grid only to build
	 * the URL, so they are not copied into the row.
	 */
	private JSONArray collectTableData(Vector vec) throws Exception{
		JSONArray arr = new JSONArray();
		ClickURL clickurl = new ClickURL();  
		LinkedList ll = grid.getList();
		for(Iterator it = vec.iterator(); it.hasNext();) {
			JSONObject obj = new JSONObject();
			Hashtable hash = (Hashtable) it.next();
			for(int i=0; i<ll.size(); i++){
                RptEntityFieldVO vo = (RptEntityFieldVO)ll.get(i);
                String fieldName = vo.getRptFieldName();
                Object val = hash.get(fieldName.toUpperCase());
                if(val != null){               	
                	 if((!fieldName.equalsIgnoreCase(idvo.getRptFieldName())) &&
                         (!fieldName.equalsIgnoreCase(namevo.getRptFieldName())) &&
                         (!(pidvo != null && fieldName.equalsIgnoreCase(pidvo.getRptFieldName())))){
                		 // A task whose end equals its start keeps the raw string; otherwise the
                		 // end date goes through TaskDateUtil's finish-date conversion.
                		 if(fieldName.equalsIgnoreCase("EndDate")){
                			 String endDate = hash.get(fieldName.toUpperCase()).toString();
                			 String startDate = hash.get("STARTDATE").toString();
                			 if(endDate.equalsIgnoreCase(startDate)){
                				 obj.put(fieldName, endDate);
                			 }else{
                				 obj.put(fieldName, TaskDateUtil.convertToJsonFinishDate(endDate));
                			 }
                		 }else{
                			 obj.put(fieldName, hash.get(fieldName.toUpperCase()).toString());
                		 }
                		 // The min and max are taken from the raw strings, before any finish-date
                		 // conversion.
                		 if(fieldName.equalsIgnoreCase("EndDate") || fieldName.equalsIgnoreCase("STARTDATE")){
        					val = hash.get(fieldName.toUpperCase()).toString();
        					if(mindate==null){
        						mindate = DateUtil.convertStringToDate((String)val);
        					}else{
        						Date temp = DateUtil.convertStringToDate((String)val);
        						if(temp!=null && temp.before(mindate)){
        							mindate = temp;
        						}
        					}
        					if(maxdate==null){
        						maxdate = DateUtil.convertStringToDate((String)val);
        					}else{
        						Date temp = DateUtil.convertStringToDate((String)val);
        						if(temp!=null && temp.after(maxdate)){
        							maxdate = temp;
        						}
        					}
        				}
                     }
                }
            }
			// Without a parent-id field, entity IDs 16 and 17 build the URL from the row's own
			// ENTITYID, OBJECTID, FLOWID and WFID columns, and other entities use the report's
			// entity ID and the row id.
			if (pidvo == null) {
		
				if(reportCfg.getEntityID() == 16 
						|| reportCfg.getEntityID() == 17){
					obj.put("rpt_url", clickurl.getURL(
						Integer.parseInt(hash.get("ENTITYID").toString()),
						Integer.parseInt(hash.get("OBJECTID").toString()),
						hash.get(namevo.getFldname().toUpperCase()).toString(), 
						Integer.parseInt(hash.get("FLOWID").toString()), 
						Integer.parseInt(hash.get("WFID").toString())));	
				}else{				
					obj.put("rpt_url", clickurl.getURL(reportCfg.getEntityID(),
							Integer.parseInt(hash.get(idvo.getFldname().toUpperCase()).toString()),
							hash.get(namevo.getFldname().toUpperCase()).toString()));
				}
			} else {
				// When the entity has a parent-id field, its value is passed as an extra URL
				// argument.
				obj.put("rpt_url", clickurl.getURL(
						reportCfg.getEntityID(),
						Integer.parseInt(hash.get(idvo.getFldname().toUpperCase()).toString()),
						hash.get(namevo.getFldname().toUpperCase()).toString(),
						Integer.parseInt(hash.get(pidvo.getFldname().toUpperCase())
										.toString())));
			}
			arr.add(obj);
		}
		return arr;
	}
	
	/**
	 * Leaves grid untouched when the report has no Gantt settings.
	 */
	private void getMyGrid(){
		RptGanttChartVO ggvo  =reportCfg.getRptGatteChartVO();
		if (ggvo == null) {
            return;
		}
		int type = ggvo.getDateType();
		LinkedList<RptEntityFieldVO> ll = new LinkedList<RptEntityFieldVO>();
		RptEntityFieldVO name = crtFieldVO("Name", 0);
		RptEntityFieldVO sDate = crtFieldVO("StartDate", 8);
		RptEntityFieldVO eDate = crtFieldVO("EndDate", 8);
		RptEntityFieldVO pDone = crtFieldVO("PercentDone", 4);
		// getDateInfo returns four SQL expressions in the order name, start, end, percent done;
		// each becomes a select item aliased by the field name, such as "expr StartDate".
		LinkedList ll1 = this.getDateInfo(type);
		name.setValsql((String)ll1.get(0) + " " + name.getFldname());
		name.setDspvalsql(name.getValsql());
		ll.add(name);
		sDate.setValsql((String)ll1.get(1) + " " + sDate.getFldname());
		sDate.setDspvalsql(sDate.getValsql());
		eDate.setValsql((String)ll1.get(2) + " " + eDate.getFldname());
		eDate.setDspvalsql(eDate.getValsql());
		pDone.setValsql((String)ll1.get(3) + " " + pDone.getFldname());
		pDone.setDspvalsql(pDone.getValsql());
		ll.add(sDate);// 添加开始时间
		ll.add(eDate);// 添加结束时间
		ll.add(pDone);// 添加进程百分比
		this.setGrid(new GraphGrid(ll));
	}
	
	protected JSONObject getGraphConfig() throws Exception{
		JSONObject config_obj = new JSONObject();
		config_obj.put("grid", getSingleTable());
		return config_obj;
	}

	/**
	 * Group is cleared so the query is not grouped; group and grid are restored before returning.
	 * The result array holds, in order, the rows, the total count (only when a count query
	 * exists), the page number, the axis start and the axis end.
	 */
	protected JSONArray getGraphData(int data_type) throws Exception{
		GraphGroup group_temp = group;
		GraphGrid grid_temp = grid;
		group = null;
		getMyGrid();
		idvo= ClickURL.getIDName(reportCfg.getEntityID());
		namevo= ClickURL.getNameName(reportCfg.getEntityID());
		pidvo= ClickURL.getPIDName(reportCfg.getEntityID());
		if (grid != null && grid.size() > 0) {
			grid.add(idvo);
			grid.add(namevo);
			if(pidvo != null){
				grid.add(pidvo);
			}
		}
		
		String document_sql = this.getSQL(pageno);
		if (document_sql == null || document_sql.length() == 0) {
			return new JSONArray();
		}
		Vector document_vet = this.getDataBySql(document_sql);
		JSONArray ja = new JSONArray();
		ja.add(collectTableData(document_vet));
		
		String count_sql = this.getCountSQL();
		if(count_sql != null && count_sql.length() > 0) {
			Vector count_vet = this.getDataBySql(count_sql);
			Hashtable hash = (Hashtable)count_vet.get(0);
			// The total is read from the first count row under the id field's column name.
			ja.add(hash.get(idvo.getFldname().toUpperCase()).toString());
		}
		ja.add(pageno+"");
		// With no dates in the rows, the axis is centred on today.
		if(mindate==null){
			mindate = new Date();
		}
		Date preDate = DateUtil.addDays(mindate, -7);//preDate:初始日期-7天后的Date
		Calendar cal = Calendar.getInstance();
		cal.setTime(preDate);
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. Example: a padded date on Thursday
		// (5) moves back 3 days to Monday, and a Sunday moves back 6 to the previous Monday.
		int week = cal.get(Calendar.DAY_OF_WEEK);
		if(week>=2){
			cal.add(Calendar.DAY_OF_MONTH, -week+2);//计算结果为圆点在周一时需要的前推天数
		}else{
			cal.add(Calendar.DAY_OF_MONTH, -6);
		}
		ja.add(DateUtil.convertDateToString2(cal.getTime()));
		if(maxdate==null){
			maxdate = new Date();
		}
		Date nextDate = DateUtil.addDays(maxdate, 7);
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(nextDate);
		// Example: a padded date on Wednesday (4) moves forward 4 days to Sunday; a Sunday is left
		// as is.
		int n = cal1.get(Calendar.DAY_OF_WEEK);
		if(n>=2){
			cal1.add(Calendar.DAY_OF_MONTH, 7-n+1);//计算结果为圆点在周日时需要的后推天数
		}
		ja.add(DateUtil.convertDateToString2(cal1.getTime()));
		group = group_temp;
		grid = grid_temp;
		return ja;
		
	}
	
	
	
	public GraphCondition getDrillCondition(JSONArray value) throws Exception {
		return null;
	}
	


}
