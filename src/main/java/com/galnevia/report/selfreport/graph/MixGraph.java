/*
 * Base for chart reports that can show a data grid beside the chart. Subclasses supply the field
 * setup, the chart configuration and the chart data. getGraphData(int) sends the chart request to
 * the subclass with paging turned off and sends the table request to getTableData. getTableData
 * adds the id, name and optional parent-id fields to the grid, runs the paged query and passes the
 * rows to collectTableData. collectTableData rounds numbers, joins picture values, builds
 * click-through URLs and, when grouping is on, fits the rows under group header rows into a tree
 * by _id and _parent.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.process.system.report.vo.RptTableVO;
import com.galnevia.report.selfreport.GraphPage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public abstract class MixGraph extends AbstractGraph {
	private RptEntityFieldVO idvo = null;

	private RptEntityFieldVO namevo = null;

	private RptEntityFieldVO pidvo = null;
	
	/**
	 * Number of decimal places kept when numeric grid values are floored.
	 */
	protected final static int precision = 2;
	
	public MixGraph(DBManager db, RptOutputVO out) {
		super(db, out);
	}

	protected abstract void getField() throws Exception;
	
	/**
	 * Example: grouptype 2, field_alias "amt", alias "v" gives "avg(amt) v"; grouptype 5 gives
	 * "count(*) v", because counting ignores the field.
	 */
	protected String getSliceSQL(int grouptype, String field, String field_alias, String alias){
		StringBuffer sql = new StringBuffer();
		String fieldName = field_alias;
		// 0、1：求和；2：平均；其余：计数
		if(grouptype == 0 || grouptype == 1){
			sql.append("sum");
		}else if(grouptype == 2){
			sql.append("avg");
		}else{
			sql.append("count");
			fieldName = "*";
		}
		sql.append("(").append(fieldName).append(") ").append(alias);
		return sql.toString();
	}
	
	/**
	 * Replaces the page field with a new GraphPage sized by the table's row count, 0 when there is
	 * no table settings object.
	 */
	private JSONObject getSingleTable() {
		JSONObject obj = new JSONObject();
		// 构造表头
		LinkedList ll = this.getDrilldownTableList();  
		JSONArray arr_column = new JSONArray();
		for(int i=0; i<ll.size(); i++){
           JSONObject obj_column = new JSONObject();
           RptEntityFieldVO vo = (RptEntityFieldVO)ll.get(i);
           obj_column.put("header", vo.getDisplayname()); //字段标题
           obj_column.put("width", vo.getWidth());  //字段列宽
           obj_column.put("id", vo.getRptFieldName());
           obj_column.put("dataType", vo.getFldtype());
           arr_column.add(obj_column);
       }
	   obj.put("columns", arr_column);
	   
	   RptTableVO tbl = reportCfg.getRptGraphVO().getRptTableVO();
	   int pageSize = 0;
	   if(tbl != null){
		   pageSize = tbl.getCount();
	   }
	   page = new GraphPage(pageSize);
	   obj.put("pageSize", page.getPagenum());
	   return obj;
	}
	
	/**
	 * parent holds the _id of the latest group header row, so each data row attaches under the
	 * header that was most recently emitted.
	 */
	private JSONArray collectTableData(Vector vec){
		JSONArray arr = new JSONArray();
		ClickURL clickurl = new ClickURL();  
		LinkedList ll = this.getDrilldownTableList();
		String parent = null;
		Iterator it = vec.iterator();
		boolean isGroup = false;
		if(group != null && group.size() > 0){
			isGroup = true;
		}
		while(it.hasNext()) {
			Hashtable hash = (Hashtable) it.next();
			JSONObject obj = new JSONObject();
			for(int i=0; i<ll.size(); i++){
                RptEntityFieldVO vo = (RptEntityFieldVO)ll.get(i);
                String fieldName = vo.getRptFieldName();
                Object val = hash.get(fieldName.toUpperCase());
                if(val != null){               	
               	 if((!fieldName.equalsIgnoreCase(idvo.getRptFieldName())) &&
                        (!fieldName.equalsIgnoreCase(namevo.getRptFieldName())) &&
                        (!(pidvo != null && fieldName.equalsIgnoreCase(pidvo.getRptFieldName())))){
                	 // Picture columns are sent as the picture field's value, then "#", then the
                	 // display value.
                	 if (!vo.isPicVal()){
               		 	//取整数据
               			if(vo.getFldtype() == 4 && val.toString().indexOf(".") != -1){
               				obj.put(fieldName, this.floor(val.toString(), precision));
               			}else{
               				obj.put(fieldName, hash.get(fieldName.toUpperCase()).toString());
               			}
               	     }else{
               		     obj.put(fieldName, hash.get(vo.getPicFieldName().toUpperCase()).toString() 
                                       + "#" + hash.get(fieldName.toUpperCase()).toString());
                     }
                }
               }
            }
			
			
			if(isGroup){
				int size = arr.size();
				// getGroup returns any header rows needed before this row, using the first grid
				// column's name; if it added any, the last one becomes the parent.
				LinkedList<JSONObject> temp = this.getGroup(hash, parent, ((RptEntityFieldVO)ll.get(0)).getRptFieldName());
				arr.addAll(temp);
				if(arr.size() > size){
					JSONObject parentObj = arr.getJSONObject(arr.size() - 1);
					parent = parentObj.getString("_id");
				}
			}
			// URL choice matches the one in GanttGraph: entity IDs 16 and 17 use the row's own
			// workflow columns unless a parent-id field exists.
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
						Integer.parseInt(hash.get(idvo.getFldname().toUpperCase())
										.toString()),
						hash.get(namevo.getFldname().toUpperCase()).toString()));
				}
			} else {
				obj.put("rpt_url", clickurl.getURL(
						reportCfg.getEntityID(),
						Integer.parseInt(hash.get(idvo.getFldname().toUpperCase()).toString()),
						hash.get(namevo.getFldname().toUpperCase()).toString(),
						Integer.parseInt(hash.get(pidvo.getFldname().toUpperCase())
										.toString())));
			}
			obj.put("_is_leaf", true);
			obj.put("_parent", parent == null ? "" : parent);
			String id = hash.get(idvo.getRptFieldName().toUpperCase()).toString();
			// Prefixing the parent keeps ids unique when one record appears under several groups,
			// for example parent "g1" and id 42 give "g1_42".
			obj.put("_id", parent == null ? id : parent + '_' + id);
			arr.add(obj);
		}
		return arr;
	}
	
	// 图表配置，由子类提供
	protected abstract JSONObject getGraphCfg() throws Exception;
	
	//为图标设置属性
	protected JSONObject getGraphConfig() throws Exception{
		JSONObject config_obj = new JSONObject();
		RptTableVO tbl = reportCfg.getRptGraphVO().getRptTableVO();
		int count = 0;
		if(tbl != null){
			count = tbl.getCount();
		}
		LinkedList ll = tbl == null ? null : tbl.getViewList();
		if(ll == null || ll.size() == 0){
			count = 0;
		}
		if(count > 0){
			config_obj.put("grid", getSingleTable());
		}
		config_obj.put("chart", getGraphCfg());
		return config_obj;
	}
	
	protected abstract JSONArray getGraphData() throws Exception;

	protected JSONArray getGraphData(int data_type) throws Exception{
		// Chart data ignores any drill condition and, with page cleared for the call, is fetched
		// unpaged; page is restored afterwards.
		if(data_type == AbstractGraph.DATA_GRAPH){
			drillcond = null;
			GraphPage page_temp = page;
			page = null;
			JSONArray ja = getGraphData();
			page = page_temp;
			return ja;
		}else if(data_type == AbstractGraph.DATA_TABLE){
			return getTableData();
		}
		// Any other data type yields an empty array.
		return new JSONArray();
	}
	
	private JSONArray getTableData()throws Exception{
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
			// Unlike GanttGraph, no page number or date range follows the rows and count.
			ja.add(hash.get(idvo.getFldname().toUpperCase()).toString());
		}
		
		return ja;
	}

}
