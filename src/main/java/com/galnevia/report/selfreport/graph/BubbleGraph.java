/*
 * Builds the configuration and data JSON for a bubble chart whose points are grouped into colour
 * series by one field. getGraphCfg runs a distinct-value query on the colour field through
 * setColumnYAxisAndLengends to produce one set of series keys and one legend entry per value.
 * getGraphData wraps the inherited report SQL in a grouping query over x, y and colour, and
 * collectData turns each row into a point keyed by its colour value. Both paths fill the shared
 * colorMap through initColorMap before reading it. The x, y, size and colour field objects they
 * use are set on the bubble VO by getField.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptBubbleChartVO;
import com.galnevia.process.system.report.vo.RptColorRuleVO;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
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

public class BubbleGraph extends MixGraph {
	private static final String COUNTNAME = "thecount";
	private RptEntityFieldVO idvo = null;
	private RptEntityFieldVO namevo = null;
	private String slicename = COUNTNAME;
	private JSONObject colorMap;

	public BubbleGraph(DBManager dbm, RptOutputVO curOutputVO) {
		super(dbm,curOutputVO);
	}

	/**
	 * 用于取得图例中的颜色值用
	 */
	private Vector setColumnYAxisAndLengends(RptEntityFieldVO field) {
		// 存原GRID
		GraphGrid prigrid = grid;
		// 设置新的GRID
		LinkedList<RptEntityFieldVO> aList = new LinkedList<RptEntityFieldVO>();
		// The grid is replaced by a one-field grid before getSQL, so the inner query is built from
		// this field alone; the original grid is held in prigrid and put back after the query
		// runs.
		aList.add(field);
		setGrid(new GraphGrid(aList));

		// 存原SORTER PAGE GROUP
		GraphPage prippage = page;
		GraphSorter prisort = sorter;
		GraphGroup prigroup = group;
		// Sorter, group and page are cleared so the inner query does not inherit the report's
		// sort, grouping or paging; all three are restored before returning.
		sorter = null;
		group = null;
		page = null;
		// 得到周边的SQL
		String sql = getSQL();
		StringBuffer strsql = new StringBuffer();
		// The distinct column is aliased to its own name so that rows can be read back by that
		// name (upper-cased) in getGraphCfg. For group name G, report name R and sort name S, the
		// result is "select distinct(G) G, R from (inner) order by S".
		strsql.append("select distinct(").append(field.getGroupFieldName()).append(") ").append(field.getGroupFieldName());
		// The report column is added only when its name differs from the group column, ignoring
		// case, so the same column is never selected twice.
		if (!field.getRptFieldName().equalsIgnoreCase(field.getGroupFieldName())) {
			strsql.append(", ").append(field.getRptFieldName());
		}
		strsql.append(" from (").append(sql).append(")");
		strsql.append(" order by ").append(field.getSortFieldName());
		Vector vt = getDataBySql(strsql.toString());
		
		//还原SORTER PAGE GROUP
		sorter = prisort;
		group = prigroup;
		// 还原GRID
		grid = prigrid;
		// 还原分页
		page = prippage;
		return vt;
	}

	/**
	 * Rule 0 takes the default map from SelfReportDAO. Any other rule builds the map from the
	 * configured list: a rule with type ID 5 and colour c adds "color_5" mapped to c and
	 * "color_5_index" mapped to 5. When two rules share a type ID, the later one overwrites the
	 * earlier. An empty list gives an empty map.
	 */
	private void initColorMap(RptEntityFieldVO ls,int colorrule,List<RptColorRuleVO> colorcfg){
		if (colorrule == 0){
			colorMap = new SelfReportDAO().genDefaultColorMap(dbm, reportCfg.getEntityID(), ls);
		}else{
			colorMap = new JSONObject();
			for (int i=0;i<colorcfg.size();i++){
				RptColorRuleVO vos = colorcfg.get(i);
				colorMap.put("color_"+vos.getTypeID(), vos.getColor());
				colorMap.put("color_"+vos.getTypeID()+"_index", vos.getTypeID());
			}
		}
	}
	
	/**
	 * Returns the series key lists, the legends, the colours and the axis titles. The keys match
	 * the ones collectData writes on each point.
	 */
	@Override
	protected JSONObject getGraphCfg() {
		RptBubbleChartVO vo = reportCfg.getRptGraphVO().getRptBubbleChartVO();
		JSONObject obj = new JSONObject();

		RptEntityFieldVO aField = vo.getColorField();
		Iterator it = this.setColumnYAxisAndLengends(aField).iterator();
		JSONArray index = new JSONArray();
		JSONArray xAxis = new JSONArray();
		JSONArray yAxis = new JSONArray();
		JSONArray vAxis = new JSONArray();
		JSONArray legends = new JSONArray();
		while (it.hasNext()) {
			Hashtable temp = (Hashtable) it.next();
			// Each distinct colour value v adds x_v, y_v, v_v and color_v in the same position of
			// the four arrays. For v = 3, a point whose colour column is 3 carries x_3, y_3 and
			// v_3.
			String leg = temp.get(aField.getGroupFieldName().toUpperCase()).toString();
			xAxis.add("x_" + leg);
			yAxis.add("y_" + leg);
			vAxis.add("v_" + leg);
			index.add("color_" + leg);
			// Legend text prefers the display column and falls back to the field's own column when
			// the display value is absent.
			if (temp.get(aField.getDspFldName().toUpperCase()) != null) {
				legends.add(temp.get(aField.getDspFldName().toUpperCase()).toString());
			} else {
				legends.add(temp.get(aField.getFldname().toUpperCase()).toString());
			}
		}
		obj.put("xAxis", xAxis);
		obj.put("yAxis", yAxis);
		obj.put("valueAxis", vAxis);
		obj.put("legends", legends);
		obj.put("index", index);
		
		initColorMap(aField,vo.getColorRule(),vo.getColorRuleList());
		obj.put("colors", colorMap);
		
		obj.put("colorRule", vo.getColorRule());
		obj.put("type", "bubble");
		obj.put("maxCount", vo.getMaxBubbleCount());
		obj.put("xAxisName", vo.getxField().getDisplayname());
		obj.put("yAxisName", vo.getyField().getDisplayname());
		return obj;
	}

	/**
	 * Each row yields one point. The point has series-specific keys (x_u, y_u, v_u) for series u
	 * as well as generic x, y and series keys. Its colour is looked up in colorMap under "color_"
	 * + u.
	 */
	private JSONArray collectData(RptBubbleChartVO bubbleVO,Vector vt, String fld1, String fld2, String fld3,String fld4) throws Exception {
		JSONArray ja = new JSONArray();
		Iterator it = vt.iterator();
		while (it.hasNext()){
			Hashtable ht = (Hashtable) it.next();
			JSONObject json = new JSONObject();
			String x = ht.get(fld1.toUpperCase()).toString();
			String y = ht.get(fld2.toUpperCase()).toString();
			String bubble = ht.get(fld3.toUpperCase()).toString();
			String u = ht.get(fld4.toUpperCase()).toString();
			json.put("x_"+u, x);
			json.put("y_"+u, y);
			json.put("v_"+u, bubble);
			json.put("color", (String) colorMap.get("color_" + u));
			json.put("index", u);
			json.put("x", x);
			json.put("y", y);
			json.put("series", u);
			// The name column is read only for size type 0, which is the only type for which
			// getGraphData selects it.
			if (bubbleVO.getBubbleSizeType()==0){
				json.put("prefix", ht.get(namevo.getFldname().toUpperCase()).toString());
			}else{
				json.put("prefix", "");
			}
			ja.add(json);
		}
		return ja;
	}
	
	@Override
	protected JSONArray getGraphData() throws Exception {
		RptBubbleChartVO bubbleVO = reportCfg.getRptGraphVO().getRptBubbleChartVO();
		RptEntityFieldVO x = bubbleVO.getxField();
		RptEntityFieldVO y = bubbleVO.getyField();
		RptEntityFieldVO u = bubbleVO.getColorField();
		
		LinkedList<RptEntityFieldVO> aList = new LinkedList<RptEntityFieldVO>();
		aList.add(x);
		// getField assigns the same object to several roles when their names match, so a reference
		// comparison is enough to skip duplicate columns.
		if (y != x) {
			aList.add(y);
		}
		//x,y可能是同一个字段
		if ((u != x)&&(u != y)){
			aList.add(u);
		}
		RptEntityFieldVO z = null;
		// With size type 3 there is no size field: z stays null and an empty name is passed to
		// getSliceSQL.
		if (bubbleVO.getBubbleSizeType() != 3){
			z = bubbleVO.getSizeField();
			if ((z != x)&&(z != y)&&(z != u)){
				aList.add(z);
			}
		}
		idvo = ClickURL.getIDName(reportCfg.getEntityID());
		namevo = ClickURL.getNameName(reportCfg.getEntityID());
		aList.add(idvo);
		aList.add(namevo);

		setGrid(new GraphGrid(aList));
		// Sorter and group are cleared only around getSQL(pageno) and restored immediately
		// afterwards; page is left in place.
		GraphSorter sorsort = sorter;
		sorter = null;
		GraphGroup visrcgroup = group;
		group = null;
		
		String innersql = this.getSQL(pageno);
		sorter = sorsort;
		group = visrcgroup;
		// An empty inner query returns an empty array before colorMap is initialised.
		if ((innersql == null)||(innersql.length()==0)){
			return new JSONArray();
		}
		
		Vector mt = new Vector();
		mt.add(x.getFldname());
		mt.add(y.getFldname());
		mt.add(u.getFldname());
		// The x, y and colour names, after getDistinctSQLNames, form both the select list and the
		// group-by list, so the two lists stay in step.
		Vector nt = getDistinctSQLNames(mt,null);
		
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append(this.getNameStrings(nt));
		if (bubbleVO.getBubbleSizeType() == 0){
			sql.append(",").append(idvo.getFldname());
			sql.append(",").append(namevo.getFldname());
		}
		// The size expression is aliased as slicename, and collectData reads the bubble value back
		// by that alias.
		sql.append(", ").append(getSliceSQL(bubbleVO.getBubbleSizeType(),x.getFldname(),(z==null)?"":z.getFldname(),slicename));
		sql.append(" from (").append(innersql).append(")");
		// Rows with a null colour are dropped; collectData calls toString on every colour value.
		sql.append(" where ").append(u.getFldname()).append(" is not null ");
		sql.append(" group by ");
		sql.append(this.getNameStrings(nt));
		// The id and name columns join the group-by list exactly when they are selected, for size
		// type 0.
		if (bubbleVO.getBubbleSizeType() == 0){
			sql.append(",").append(idvo.getFldname());
			sql.append(",").append(namevo.getFldname());
		}
		Vector vt = getDataBySql(sql.toString());
		
		initColorMap(u,bubbleVO.getColorRule(),bubbleVO.getColorRuleList());
		
		return collectData(bubbleVO,vt,x.getFldname(), y.getFldname(),slicename, u.getFldname());
	}

	@Override
	public GraphCondition getDrillCondition(JSONArray ja) throws Exception {
		GraphCondition aCondition = new GraphCondition();
		RptBubbleChartVO vo = reportCfg.getRptGraphVO().getRptBubbleChartVO();
		if (ja.size()>0){
			aCondition.add(vo.getxField(), ja.getString(0));
		}
		if (ja.size()>1){
			aCondition.add(vo.getyField(), ja.getString(1));
		}
		if (ja.size()>2){
			aCondition.add(vo.getColorField(), ja.getString(2));
		}
		
		return aCondition;
	}

	@Override
	protected void getField() throws Exception {
		RptBubbleChartVO vo = reportCfg.getRptGraphVO().getRptBubbleChartVO();
		// Produces a quoted, comma-separated name list such as 'a','b','c','d' for the DAO lookup.
		String fields = "'" + vo.getxAxis() + "','" + vo.getyAxis()+ "','" + vo.getBubbleSizeField()+ "','" + vo.getBubbleColorField()+"'";
		SelfReportDAO dao = new SelfReportDAO();
		List fld = dao.getRptEntityFields(dbm,reportCfg.getEntityID(), fields);
		// Every returned field is compared against all four configured names, so one field can
		// fill several roles. A role with no matching field keeps whatever the VO held before.
		for (int i=0;i<fld.size();i++){
			RptEntityFieldVO ls = (RptEntityFieldVO)fld.get(i);
			if (ls.getFldname().equals(vo.getxAxis())){
				vo.setxField(ls);
			}
			if (ls.getFldname().equals(vo.getyAxis())){
				vo.setyField(ls);
			}
			if (ls.getFldname().equals(vo.getBubbleSizeField())){
				vo.setSizeField(ls);
			}
			if (ls.getFldname().equals(vo.getBubbleColorField())){
				vo.setColorField(ls);
			}
		}
	}
}
