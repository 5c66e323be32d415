/*
 * Builds the list of baseline versions stored in tk_baseinfo_his, either for a project or for a
 * single task, as a JSON array. Both public methods only build the query and pass it to getBases.
 * getBases puts a version 0 entry first and then adds one entry per distinct taskver, newest
 * first, each labelled with its version rendered as a date and time.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.utils.DBManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CompareGamttDAO {

	/**
	 * 根据项目取得基线信息
	 * @param dbm
	 * @param projectId
	 * @return
	 */
	public JSONArray getBasesByProject(DBManager dbm, String projectId){
		String sql = "select distinct taskver from tk_baseinfo_his where projectid=" 
			+ toIdLiteral(projectId) + " order by taskver desc";
		return getBases(dbm, sql);
	}
	
	/**
	 * 根据任务取得基线信息
	 * @param dbm
	 * @param taskid
	 * @return
	 */
	public JSONArray getBasesByTask(DBManager dbm, String taskid){
		String sql = "select distinct taskver from tk_baseinfo_his where taskId=" 
			+ toIdLiteral(taskid) + " order by taskver desc";
		return getBases(dbm, sql);		
	}
	
	/**
	 * Parsing to long means only a plain number reaches the SQL text, e.g. " 42 " becomes "42". A
	 * null or non-numeric id yields the literal null, and "= null" matches no rows, so the result
	 * holds only the version 0 entry.
	 */
	private String toIdLiteral(String id){
		if(id == null){
			return "null";
		}
		try{
			return String.valueOf(Long.parseLong(id.trim()));
		}catch(NumberFormatException e){
			return "null";
		}
	}
	
	private JSONArray getBases(DBManager dbm, String sql){		
		JSONArray bases = new JSONArray();
		JSONObject nowbase = new JSONObject();
		nowbase.put("text", "当前");
		nowbase.put("version", 0);
		bases.add(nowbase);	  
		try{			
			List v = dbm.executeQueryVector3(sql);
	    for (Iterator iterator = v.iterator(); iterator.hasNext();) {
	      Hashtable thastable = (Hashtable) iterator.next();
	      // The TASKVER column is read as a string and treated as milliseconds since the epoch,
	      // then formatted as yyyy-MM-dd HH:mm in the default time zone.
	      long version = Long.valueOf((String)thastable.get("TASKVER")).longValue();
	      DateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	      String ds = formatter.format(new Date(version));
	      JSONObject newObject = new JSONObject();
	      newObject.put("version", version);
	      newObject.put("text", "基线" + "(" +  ds +")");
	      bases.add(newObject);
	    }
	    return bases;	    
		}catch(Exception e){
			e.printStackTrace();
			return bases;
		}		
	}
	
}
