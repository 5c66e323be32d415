/*
 * Builds the configuration and data for a pie chart whose slices are the values of a group field
 * and whose sizes come from getSliceSQL. getXY resolves the fields from the report entity and
 * fills the name fields that the other methods read, so getGraphCfg and getGraphData call it
 * first. getGraphData wraps the inherited report query in a grouped select, and collectData turns
 * each result row into a slice. getField stores the field objects that getDrillCondition later
 * filters on.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.dao.RptConfigDAO;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.process.system.report.vo.RptPieChartVO;
import com.galnevia.report.selfreport.GraphCondition;
import com.galnevia.report.selfreport.GraphGrid;
import com.galnevia.report.selfreport.GraphGroup;
import com.galnevia.report.selfreport.GraphSorter;
import com.galnevia.report.selfreport.SelfReportDAO;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>类名: 饼形图</p> 
 */

public class PieGraph extends MixGraph
{
	/**
	 * Name under which the slice value is passed to getSliceSQL and read back, upper-cased, from
	 * each result row.
	 */
	private static final String COUNTNAME = "thecount";
	private  String slicename = COUNTNAME ;//值
	private  String xfieldName = null ;//分类
	private  String xDspFieldName = null ;//分类描述
	private  String yfieldName = null ;//值
	public PieGraph(DBManager dbm,RptOutputVO reportCfg)
	{
		super(dbm,reportCfg);
	}
	
	protected JSONObject getGraphCfg() throws Exception
	{
		RptPieChartVO vo = this.reportCfg.getRptGraphVO().getRptPieCharVO();
		JSONObject graphconfig = new JSONObject();
		getXY();
		graphconfig.put("xAxis", xfieldName);
		graphconfig.put("yAxis", slicename);
		graphconfig.put("type", "pie");
		graphconfig.put("maxCount", vo.getMaxSlicedCount());
		return graphconfig;
	}
	
	/**
	 * Row keys are upper-case column names, so every lookup upper-cases the field name. The label
	 * comes from the display column and is written only when the group column is present. The raw
	 * group value is stored as slice for ordering.
	 */
	private JSONArray collectData(Vector vt,String xfieldName ,String slicename,String xDspFieldName) throws Exception
	{
		JSONArray array = new JSONArray();
		Iterator it = vt.iterator();
		while(it.hasNext())
		{
			Hashtable ht = (Hashtable)it.next();
			JSONObject jsonobj = new JSONObject();
			if(ht.get(xfieldName.toUpperCase())!=null){
				jsonobj.put(xfieldName, ht.get(xDspFieldName.toUpperCase()).toString());
			}
			if(ht.get(slicename.toUpperCase())!=null){
				jsonobj.put(slicename, floor(ht.get(slicename.toUpperCase()).toString(),2));
			}
			if(ht.get(xfieldName.toUpperCase())!=null){
				jsonobj.put("slice", ht.get(xfieldName.toUpperCase()).toString());//去分组字段值作为排序iid
			}

			array.add(jsonobj);
		}
		return array;
	}
	/**
	 * Resets yfieldName and slicename on every call so that a sliced field from an earlier call is
	 * not kept after the size type changes.
	 */
	private LinkedList<RptEntityFieldVO> getXY() throws Exception
	{
		RptPieChartVO vo = this.reportCfg.getRptGraphVO().getRptPieCharVO();
		RptConfigDAO dao = new RptConfigDAO(dbm);
		RptEntityFieldVO xfieldvo = dao.getRptEntityField(reportCfg.getEntityID(), vo.getGroupField());
		
		LinkedList<RptEntityFieldVO> conditions = new LinkedList<RptEntityFieldVO>();
		conditions.add(xfieldvo);
		
		xfieldName = xfieldvo.getGroupFieldName();
		xDspFieldName = xfieldvo.getRptFieldName();
		yfieldName = null;
		slicename = COUNTNAME;
		// Size types 3 and above use no sliced field, so yfieldName stays null for getSliceSQL.
		if(vo.getSlicedSizeType()<3){
			RptEntityFieldVO yfieldvo = dao.getRptEntityField(reportCfg.getEntityID(), vo.getSlicedField());
			// Compared by reference, so the field is added only once when the DAO returns the same
			// object for both lookups.
			if(yfieldvo!=xfieldvo)
			{
				conditions.add(yfieldvo);
			}
			yfieldName = yfieldvo.getGroupFieldName();
			
		}
		return conditions;
	}
	/**
	 * Runs select <group and display names>, <slice value> from (<report query>) group by <group
	 * and display names>.
	 */
	protected JSONArray getGraphData() throws Exception
	{
		RptPieChartVO vo = this.reportCfg.getRptGraphVO().getRptPieCharVO();
		LinkedList<RptEntityFieldVO> conditions = getXY();
		this.setGrid(new GraphGrid(conditions));
		// Sorter and group are cleared only while getSQL runs, and they are restored before the
		// empty-query check. The grid, in contrast, stays replaced.
		GraphSorter sorter = this.sorter;
		this.sorter = null;
		GraphGroup group = this.group;
		this.group = null;
		String sql = this.getSQL(this.pageno);
		this.sorter = sorter;
		this.group = group;
		if(sql==null || sql.length()==0)		return new JSONArray();
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("select ");
		
		Vector<String> v = new Vector<String>();
		v.add(xfieldName);
		v.add(xDspFieldName);
		Vector<String> namev = getDistinctSQLNames(v,null);
		
		String names = getNameStrings(namev);
		buffer.append(names);
		buffer.append(", ").append(getSliceSQL(vo.getSlicedSizeType(),xfieldName, yfieldName, slicename));//添加值
		buffer.append(" from (").append(sql).append(")");	//添加查询语句
		buffer.append(" group by ").append(names);		//添加分组
		return this.collectData(getDataBySql(buffer.toString()),xfieldName,slicename,xDspFieldName);
	}

	/**
	 * Filters on the slice field that getField stored, using the first value of the clicked slice,
	 * so getField must have run first.
	 */
	public GraphCondition getDrillCondition(JSONArray values) throws Exception
	{
		GraphCondition condition = new GraphCondition();
		RptPieChartVO vo = this.reportCfg.getRptGraphVO().getRptPieCharVO();
		condition.add(vo.getSleceField(), values.getString(0));
		return condition;
	}

	protected void getField() throws Exception
	{
		RptPieChartVO vo = this.reportCfg.getRptGraphVO().getRptPieCharVO();
		// Builds a quoted list such as 'amount','dept' so both fields come back in one query.
		String names = "'"+vo.getSlicedField()+"'"+",'"+vo.getGroupField()+"'";
		SelfReportDAO dao = new SelfReportDAO();
		List<RptEntityFieldVO> fieldlist = dao.getRptEntityFields(dbm, reportCfg.getEntityID(), names);
		for(int i=0;i<fieldlist.size();i++)
		{
			RptEntityFieldVO fieldvo = fieldlist.get(i);
			if(fieldvo.getFldname().equals(vo.getGroupField())){
				vo.setSleceField(fieldvo);
			}
			if(fieldvo.getFldname().equals(vo.getSlicedField())){
				vo.setSizeField(fieldvo);
			}
		}
	}
}
