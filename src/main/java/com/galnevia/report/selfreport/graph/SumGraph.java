/*
 * Produces a table holding a single value: the number of records the report query returns.
 * getGraphData swaps in a grid of only the entity's ID field and clears sorter, group and page
 * while getSQL builds the query, restores them, and wraps that query in a count. collectTableData
 * turns the count into an integer. getGraphConfig describes the columns and page size, and
 * drill-down returns nothing.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.report.selfreport.GraphCondition;
import com.galnevia.report.selfreport.GraphGrid;
import com.galnevia.report.selfreport.GraphGroup;
import com.galnevia.report.selfreport.GraphPage;
import com.galnevia.report.selfreport.GraphSorter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>类名: 记录数统计表</p> 
 */

public class SumGraph extends AbstractGraph
{
	public SumGraph(DBManager dbm,RptOutputVO reportCfg)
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
	 * Parses each row's THECOUNT, the alias set in getGraphData, as an int. A count(*) without
	 * grouping yields one row, so the array holds one number.
	 */
	private JSONArray collectTableData(Vector vt) 
	{
		JSONArray array = new JSONArray();
		Iterator it = vt.iterator();
		while(it.hasNext())
		{
			Hashtable ht = (Hashtable)it.next();

			int count = Integer.parseInt(ht.get("THECOUNT").toString());
			array.add(count);
		}
		return array;
	}
	protected JSONObject getGraphConfig() throws Exception	
	{
		JSONObject config = new JSONObject();
		config.put("grid", getSingleTable());
		return config;
	}

	protected JSONArray getGraphData(int pageno) throws Exception	//取数据
	{
		//保存页对象
		GraphGrid grid = this.grid;
		GraphSorter sorter = this.sorter;
		GraphGroup group = this.group;
		GraphPage page = this.page;
		
		RptEntityFieldVO idvo = ClickURL.getIDName(reportCfg.getEntityID());
		LinkedList<RptEntityFieldVO>	conditions = new LinkedList<RptEntityFieldVO>();
		conditions.add(idvo);
		this.grid = new GraphGrid(conditions);
		
		this.sorter = null;
		this.group = null;
		this.page = null;
		String sql = this.getSQL(this.pageno);

		//反还页对象
		this.grid = grid;
		this.sorter = sorter;
		this.group = group;
		this.page = page;

		if(sql==null || sql.length()==0) return new JSONArray();
		StringBuffer buffer = new StringBuffer();
		// Counting over the whole query as a subquery gives one row, such as THECOUNT = 120.
		buffer.append("select count(*) thecount from (");

		buffer.append(sql);
		buffer.append(")");
		
		return this.collectTableData(getDataBySql(buffer.toString()));
	}
	/**
	 * No drill-down from this table.
	 */
	public GraphCondition getDrillCondition(JSONArray iids) throws Exception
	{		
		return null;
	}
	protected void getField() throws Exception
	{
	}
}
