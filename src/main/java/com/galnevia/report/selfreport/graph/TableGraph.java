/*
 * Builds a paged table of report records, optionally nested under group rows, where each record
 * carries a link to open it. getGraphData looks up the entity's ID, name and optional parent-ID
 * fields and adds them to the grid. It then runs the report query and hands the rows to
 * collectTableData, which reads those same fields, so they must be set before any rows are
 * collected. The result pairs the rows with a total count whenever getCountSQL yields a query.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.report.selfreport.GraphCondition;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>类名: n行统计表</p> 
 */
public class TableGraph extends AbstractGraph
{
	/**
	 * Set on each getGraphData call. pidvo is null for entities without a parent ID, and that
	 * choice selects which link form collectTableData builds.
	 */
	private RptEntityFieldVO idvo = null;
	private RptEntityFieldVO namevo = null;
	private RptEntityFieldVO pidvo = null;
	public TableGraph(DBManager dbm,RptOutputVO reportCfg)
	{
		super(dbm,reportCfg);
	}
	private JSONObject getSingleTable()
	{
		JSONObject config = new JSONObject();
		LinkedList<RptEntityFieldVO> tables = getTableList();	
		JSONArray columns = new JSONArray();
		for(int i=0;i<tables.size();i++)
		{
			JSONObject column = new JSONObject();
			RptEntityFieldVO rptEntityFieldVO = tables.get(i);
			
			column.put("header", rptEntityFieldVO.getDisplayname());
			column.put("width", rptEntityFieldVO.getWidth());
			column.put("id", rptEntityFieldVO.getRptFieldName());
			column.put("dataType", rptEntityFieldVO.getFldtype());
			
			
			columns.add(column);
		}
		config.put("columns", columns);
		config.put("pageSize", this.page.getPagenum());
		config.put("onlyCount", this.reportCfg.getRptTableVO().getShowSum()==0);
		return config;
	}
	/**
	 * Columns missing from a row are skipped. The ID, name and parent-ID columns only feed the
	 * link and row keys and never become a visible cell.
	 */
	private JSONArray collectTableData(Vector vt) 
	{
		JSONArray array = new JSONArray();
		LinkedList<RptEntityFieldVO> tables = getTableList();	
		Iterator it = vt.iterator();
		ClickURL clickURL = new ClickURL();
		String parent = null;
		boolean isgroup = false;
		if(this.group!=null && this.group.size()>0) isgroup = true;
		while(it.hasNext())
		{
			Hashtable ht = (Hashtable)it.next();
			JSONObject rowObj = new JSONObject();

			for(int i=0;i<tables.size();i++)
			{
				RptEntityFieldVO rptEntityFieldVO = tables.get(i);
				String fieldname = rptEntityFieldVO.getRptFieldName();
				if(ht.get(fieldname.toUpperCase())==null) continue;
				if(!fieldname.equalsIgnoreCase(idvo.getRptFieldName()) && !fieldname.equalsIgnoreCase(namevo.getRptFieldName()) && !(pidvo!=null && fieldname.equalsIgnoreCase(pidvo.getRptFieldName()))){
					if(rptEntityFieldVO.isPicVal()){
						// Sent as the picture column's value, a hash sign, then the field's own
						// value.
						rowObj.put(fieldname, ht.get(rptEntityFieldVO.getPicFieldName().toUpperCase()).toString()+"#"+ht.get(fieldname.toUpperCase()).toString());
					}else{
						String value = ht.get(fieldname.toUpperCase()).toString();
						// Only field type 4 with a decimal point goes through floor with 2 digits.
						// Other values pass through as text.
						if(rptEntityFieldVO.getFldtype()==4 && value.indexOf(".")!=-1) 	rowObj.put(fieldname, floor(value,2));
						else 															rowObj.put(fieldname, value);

					}
				}
				
			}
			// getGroup may emit header rows before this record. When it does, the last header's
			// _id becomes the parent for this record and for later ones until another header
			// appears.
			if(isgroup)
			{
				int size = array.size();
				LinkedList<JSONObject> groups = this.getGroup(ht,parent,tables.get(0).getRptFieldName());
				array.addAll(groups);
				if(array.size()>size) parent =array.getJSONObject(array.size()-1).getString("_id");
			}
			
			
			if(this.pidvo == null)
			{
				// Entities 16 and 17 take the target entity, object, flow and WF ids from the
				// row's ENTITYID, OBJECTID, FLOWID and WFID columns.
				if(reportCfg.getEntityID() == 16 || reportCfg.getEntityID() == 17)
				{
					rowObj.put("rpt_url", clickURL.getURL(Integer.parseInt(ht.get("ENTITYID").toString()),Integer.parseInt(ht.get("OBJECTID").toString()),ht.get(namevo.getFldname().toUpperCase()).toString(),Integer.parseInt(ht.get("FLOWID").toString()),Integer.parseInt(ht.get("WFID").toString())));	
				}
				else
				{
					rowObj.put("rpt_url", clickURL.getURL(reportCfg.getEntityID(),Integer.parseInt(ht.get(idvo.getFldname().toUpperCase()).toString()),ht.get(namevo.getFldname().toUpperCase()).toString()));	
				}
			}
			else
			{
				rowObj.put("rpt_url", clickURL.getURL(reportCfg.getEntityID(),Integer.parseInt(ht.get(idvo.getFldname().toUpperCase()).toString()),ht.get(namevo.getFldname().toUpperCase()).toString(),Integer.parseInt(ht.get(pidvo.getFldname().toUpperCase()).toString())));
			}
			rowObj.put("_is_leaf", true);
			rowObj.put("_parent", parent==null?"":parent);
			String objectid = ht.get(this.idvo.getRptFieldName().toUpperCase()).toString();
			// Keys nest under the parent. For example, parent g1 and ID 42 give g1_42, and without
			// a parent the key is 42.
			rowObj.put("_id", parent==null?objectid:parent+"_"+objectid);
			array.add(rowObj);
			
		}

		return array;
	}
	protected JSONObject getGraphConfig() throws Exception	//请求图形配置信息
	{
		JSONObject config = new JSONObject();
		config.put("grid", getSingleTable());
		return config;
	}

	protected JSONArray getGraphData(int pageno) throws Exception	//请求图形链接数据
	{
		//ID名称
		idvo = ClickURL.getIDName(reportCfg.getEntityID());
		//NAME名称
		namevo = ClickURL.getNameName(reportCfg.getEntityID());
		//TreeID名称
		pidvo = ClickURL.getPIDName(reportCfg.getEntityID());
		

		// Added only when the grid already has columns, so each row carries the values needed for
		// links and keys.
		if(grid!=null && grid.size()>0)
		{
			grid.add(idvo);
			grid.add(namevo);
			if(pidvo!=null)
			{
				grid.add(pidvo);
			}
		}
		
		String sql = this.getSQL(this.pageno);
		
		if(sql==null || sql.length()==0) return new JSONArray();
		
		Vector v =getDataBySql(sql);
		

		JSONArray array1 = new JSONArray();
		JSONArray array = collectTableData(v);
		// The result is [rows], or [rows, count] where the count is the ID field's value in the
		// count query's first row, sent as a string.
		array1.add(array);
		String countsql = this.getCountSQL();
		
		
		if(countsql!=null && countsql.length()>0)
		{
			Vector v_count =getDataBySql(countsql);
			Hashtable ht = (Hashtable)v_count.get(0);
			array1.add(ht.get(idvo.getFldname().toUpperCase()).toString());
		}
		
		
		return array1;
	}
	/**
	 * No drill-down from this table.
	 */
	public GraphCondition getDrillCondition(JSONArray iid) throws Exception	//数据到钻详细图表
	{		
		return null;
	}
	protected void getField() throws Exception
	{
	}
}
