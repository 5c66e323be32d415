/*
 * Produces column-chart settings and data as JSON from the report's histogram settings. getField
 * resolves the group, type and length field names into entity field objects and stores them as the
 * x, series and y fields that the other methods read. getGraphData wraps the report SQL in a
 * grouping query and pivots the rows into one JSON object per x value, with each series value
 * stored under "columnyaxis_" plus that value. getGraphCfg lists the same prefixed keys as yAxis,
 * and getDrillCondition strips the prefix again. Several methods swap the inherited grid, sorter,
 * group and page state, build SQL, then put the saved state back.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptHistogramVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.report.selfreport.GraphCondition;
import com.galnevia.report.selfreport.GraphGrid;
import com.galnevia.report.selfreport.GraphGroup;
import com.galnevia.report.selfreport.GraphPage;
import com.galnevia.report.selfreport.GraphSorter;
import com.galnevia.report.selfreport.SelfReportDAO;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ColumnGraph extends MixGraph {
	/**
	 * Alias of the aggregated value column in the grouping query. collectData reads each row's
	 * value back under this name.
	 */
	private static final String COUNTNAME = "valueAxis";
	private String slicename = COUNTNAME;
	/**
	 * Shared by the series keys in the data rows and the yAxis names, so a renamed prefix must
	 * still match in all three places that use it.
	 */
	private String prefix = "columnyaxis_";
	public ColumnGraph(DBManager dbm, RptOutputVO vo) {
		super(dbm, vo);
	}

	/**
	 * 为了是整个y轴的域固定 
	 */
	private Vector setColumnYAxisAndLengends(RptEntityFieldVO field){
		//备份
		GraphGrid tmpGrid = grid;
		LinkedList lst = new LinkedList();
		lst.add(field);
		setGrid(new GraphGrid(lst));
		GraphPage tmpPage = page;
		GraphSorter tmpSorter =sorter ;
		sorter = null;
		GraphGroup tmpGroup = group;
		group = null;		
		page = null;
		
		String sqlString = this.getSQL();
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select distinct(").append(field.getGroupFieldName()).append(") ")
			.append(field.getGroupFieldName());
		// Adds the report field column only when it differs from the group column, so the same
		// column is not selected twice.
		if(!field.getRptFieldName().equalsIgnoreCase(field.getGroupFieldName()))
			sqlBuf.append(", ").append(field.getRptFieldName());
			
		sqlBuf.append(" from (").append(sqlString).append(")");
		sqlBuf.append(" order by ").append(field.getSortFieldName());
		Vector vResult = getDataBySql(sqlBuf.toString());
		
		//恢复
		sorter = tmpSorter;
		group = tmpGroup;
		grid = tmpGrid;
		page = tmpPage;
		return vResult;
		
	}
	protected JSONObject getGraphCfg() {
		RptHistogramVO histogramVO = reportCfg.getRptGraphVO().getRptHistogramVO();
		JSONObject json = new JSONObject();
		json.put("xAxis", histogramVO.getxField().getRptFieldName());
		// A type field of "0" means the chart has no series. yAxis and legends are set to the text
		// "[]" and isCluster to 0.
		if(histogramVO.getTypeField().equals("0")){
			json.put("yAxis", "[]");
			json.put("legends", "[]");
			json.put("isCluster", 0);
		}else{
			RptEntityFieldVO field = histogramVO.getSeriesField();
			Iterator i = setColumnYAxisAndLengends(field).iterator();
			
			JSONArray yAxis = new JSONArray();
			JSONArray legends = new JSONArray();
			while(i.hasNext()){
				Hashtable hash = (Hashtable)i.next();
				// Result rows are read with upper-case column names as keys, here and elsewhere in
				// this class.
				yAxis.add( prefix + hash.get(field.getGroupFieldName().toUpperCase()).toString());
				
				// The legend uses the display field when the row has it, and otherwise falls back
				// to the field's own name.
				if(hash.get(field.getDspFldName().toUpperCase())!= null)
					legends.add( hash.get(field.getDspFldName().toUpperCase()).toString());
				else
					legends.add( hash.get(field.getFldname().toUpperCase()).toString());
			}
			json.put("yAxis", yAxis);
			json.put("legends", legends);
			json.put("isCluster", histogramVO.getShowType());
		}
		json.put("type", "column");
		json.put("maxCount", histogramVO.getMaxGroupCount());
		json.put("maxSeries", histogramVO.getMaxTypeCount());
		json.put("xAxisName", histogramVO.getxField().getDisplayname());
		json.put("yAxisName", getName(histogramVO));
		return json;
	}
	/**
	 * With no y field the axis shows the record-count label. Length type 1 wraps the display name
	 * in the total label, 2 in the average label, and any other value shows the bare display name.
	 */
	private String getName(RptHistogramVO histogramVO){
		if(histogramVO.getyField() == null)
			return "记录数";
		StringBuffer buffer = new StringBuffer();
		switch(histogramVO.getLengthType()){
			case 1:{
				buffer.append("汇总(").append(histogramVO.getyField().getDisplayname()).append(")");
				break;
			}	
			case 2:{
				buffer.append("平均(").append(histogramVO.getyField().getDisplayname()).append(")");
				break;
			}
			default:
				buffer.append(histogramVO.getyField().getDisplayname());
		}
		return buffer.toString();
	}
	/**
	 * Without series, each row becomes one object holding the x value, the aggregate rounded by
	 * floor to 2 places, and "group" set to the group-column value. With series, consecutive rows
	 * with the same group value are merged into one object. For example, rows
	 * (A,s1,3),(A,s2,5),(B,s1,2) become {group:A, columnyaxis_s1:3, columnyaxis_s2:5} and
	 * {group:B, columnyaxis_s1:2}.
	 */
	private JSONArray collectData(RptHistogramVO  histogramVO,Vector vResult,String groupField,String field,String countName,String typeField) throws Exception {
		JSONArray array = new JSONArray();
		Iterator i = vResult.iterator();
		if(histogramVO.getTypeField().equals("0")){
			while(i.hasNext()){
				Hashtable hash = (Hashtable)i.next();
				JSONObject json = new JSONObject();
				if(hash.get(groupField.toUpperCase())!=null){
					json.put(groupField, hash.get(groupField.toUpperCase()).toString());
				}
				if(hash.get(countName.toUpperCase())!=null){
					json.put(countName, this.floor(hash.get(countName.toUpperCase()).toString(),2));
				}
				json.put("group", hash.get(field.toUpperCase()).toString());
				
				
				array.add(json);
			}
			
		}else{
			String temp = null;
			JSONObject json = null;
			while(i.hasNext()){
				Hashtable hash = (Hashtable)i.next();
				String groupValue = hash.get(groupField.toUpperCase()).toString();	
				String tfield = hash.get(field.toUpperCase()).toString();
				//type的值(S_)
				String tType = hash.get("S_"+typeField.toUpperCase()).toString();
				// Merging depends on the rows arriving ordered by x, so that equal group values
				// sit next to each other. If they were not adjacent, the same x value would come
				// out as separate objects.
				if(temp == null || !tfield.equalsIgnoreCase(temp)){
					if(json != null){
						array.add(json);
					}
					json = new JSONObject();
					json.put(groupField, groupValue);			
					json.put("group", tfield);
					json.put(prefix + tType, this.floor(hash.get(countName.toUpperCase()).toString(),2));
					temp = tfield;
				}else{
					json.put(prefix + tType, this.floor(hash.get(countName.toUpperCase()).toString(),2));
				}
			}
			// The last object is still pending after the loop ends, so it is added here.
			if(json!= null)
				array.add(json);
		}
		return array;
	}
	protected JSONArray getGraphData() throws Exception {
		RptHistogramVO histogramVO = reportCfg.getRptGraphVO().getRptHistogramVO();
		RptEntityFieldVO xField = histogramVO.getxField();
		LinkedList lst = new LinkedList();
		lst.add(xField);
		String field = xField.getGroupFieldName();
		RptEntityFieldVO countField  = null;
		String countName = null;
		// Only length types below 3 add the y field and give an aggregate column name. For other
		// types countName stays null when passed to getSliceSQL.
		if (histogramVO.getLengthType() < 3){
			countField = histogramVO.getyField();
			// The identity checks keep a field from being added to the grid twice when it fills
			// more than one role.
			if (countField != xField)
				lst.add(countField);
			countName = countField.getFldname();
		}
		RptEntityFieldVO typeField = null;
		String typeField1 = null;
		if (!histogramVO.getTypeField().equals("0")){
			typeField = histogramVO.getSeriesField();
			if (typeField != xField && typeField != countField)
				lst.add(typeField);
			typeField1 = typeField.getGroupFieldName();
		}
		setGrid(new GraphGrid(lst));	
		// Sorter and group are cleared only while the inner SQL for the current page is built, so
		// the outer query below does the grouping and ordering. They are restored right after.
		GraphSorter tmp = sorter;
		sorter = null;
		GraphGroup tmpgroup = group;
		group = null;
		String sql = getSQL(pageno);
		sorter = tmp;
		group = tmpgroup;
		// An empty or null inner query gives an empty data array.
		if (sql == null || sql.length()==0)
			return new JSONArray();
		Vector vecNames= new Vector();
		vecNames.add(field);
		vecNames.add(xField.getSortFieldName());
		vecNames.add(xField.getRptFieldName());
		vecNames = getDistinctSQLNames(vecNames,null);
		StringBuffer newsql = new StringBuffer();
		newsql.append("select "+getNameStrings(vecNames));
		newsql.append(", ").append(this.getSliceSQL(histogramVO.getLengthType(),field,countName,slicename));
		if (typeField1 != null) {
			// The series column and, when it differs, its sort column are selected under "s_"
			// aliases, which collectData looks up as "S_".
			newsql.append(","+typeField1 + " s_"+ typeField1);
			if (!(typeField1.equalsIgnoreCase(typeField.getSortFieldName())))
				newsql.append(","+typeField.getSortFieldName()+" s_"+ typeField.getSortFieldName());
		}
		newsql.append(" from ("+sql+")");
		newsql.append(" group by ");
		Vector v = new Vector();
		v.add(field);
		v.add(xField.getSortFieldName());
		v.add(xField.getRptFieldName());
		if (typeField1 != null) {
			v.add(typeField1);
			v.add(typeField.getSortFieldName());			
		}
		v = getDistinctSQLNames(v, null);			
		// The group-by list repeats every non-aggregate column selected above, including the
		// series columns.
		newsql.append(getNameStrings(v)+" order by ");
		v = new Vector();
		// Ordering by the x sort column first, then by the series sort column, is what lets
		// collectData merge adjacent rows.
		v.add(xField.getSortFieldName());
		if (typeField1 != null) 
			v.add(typeField.getSortFieldName());
		v = getDistinctSQLNames(v, null);
		newsql.append(getNameStrings(v));
		Vector vresult = getDataBySql(newsql.toString());
		// The x report-field name becomes the key holding the x value, and the group column fills
		// "group".
		return collectData(histogramVO,vresult,xField.getRptFieldName(),field,slicename,typeField1);
	}

	/**
	 * array[0] is the clicked x value. array[1], when present, is a series key whose prefix is
	 * removed, so "columnyaxis_high" becomes "high" for the series-field condition.
	 */
	public GraphCondition getDrillCondition(JSONArray array) throws Exception {
		GraphCondition result = new GraphCondition();
		RptHistogramVO histogramVO = reportCfg.getRptGraphVO().getRptHistogramVO();
		if(array.size()>0)
			result.add(histogramVO.getxField(), array.getString(0));
		if(array.size()>1){
			result.add(histogramVO.getSeriesField(), array.getString(1).substring(prefix.length()));
		}	
		return result;
	}

	protected void getField() throws Exception {
		RptHistogramVO histogramVO = reportCfg.getRptGraphVO().getRptHistogramVO();
		// The three field names are sent to the DAO as one comma-separated list of quoted SQL
		// literals.
		String fieldNames = quoteLiteral(histogramVO.getTypeField())+","+quoteLiteral(histogramVO.getGroupField())+","+quoteLiteral(histogramVO.getLengthField());
		SelfReportDAO dao = new SelfReportDAO();
		List list =  dao.getRptEntityFields(dbm,reportCfg.getEntityID(),fieldNames);
		// Each returned field is matched by name against all three roles, so one field can become
		// the x, series and y field at once.
		for (int i= 0; i< list.size(); i++){
			RptEntityFieldVO field = (RptEntityFieldVO)list.get(i);
			if (field.getFldname().equals(histogramVO.getGroupField())) 
				histogramVO.setxField(field);
			if (field.getFldname().equals(histogramVO.getTypeField())) 
				histogramVO.setSeriesField(field);
			if (field.getFldname().equals(histogramVO.getLengthField())) 
				histogramVO.setyField(field);
		}
	}

	/**
	 * Doubles single quotes and wraps the result in quotes, so a'b becomes 'a''b'. A null value
	 * becomes the literal text 'null'.
	 */
	private static String quoteLiteral(String value) {
		String text = value == null ? "null" : value;
		return "'" + text.replace("'", "''") + "'";
	}
}
