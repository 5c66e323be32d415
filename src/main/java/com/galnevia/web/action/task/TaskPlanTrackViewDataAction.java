/*
 * Serves tree data for the task-plan tracking grid as the raw response body rather than through a
 * view. execute turns the request's field filters and quick-search text into a map from column
 * name to SQL condition fragment. It sends that map with the other search inputs to
 * getTaskPlanTrackViewData. genTreeJSON then nests the returned rows into a JSON tree by
 * sequencekey length. On error the body is instead a one-row JSON object carrying _errMessage.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskPlanTrackViewDataAction extends Action {
	
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
			
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String objectID = request.getParameter("objectID");
		String projectID = request.getParameter("projectID");
		String taskID = request.getParameter("taskID");
		
		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		
		String taskname = isNull(request.getParameter("taskname"));	
		String resource = isNull(request.getParameter("resource"));	
		String tasktype = isNull(request.getParameter("tasktype"));		
		String taskstat = isNull(request.getParameter("taskstat"));	
		
		String starttime = isNull(request.getParameter("starttime"));	
		String endtime = isNull(request.getParameter("endtime"));	
		String sequencekey = isNull(request.getParameter("sequencekey"));
		
		String v_showDepth = request.getParameter("showDepth");		
		// showDepth is required: Integer.valueOf throws on a null or non-numeric value before the
		// try block, so in that case nothing is written.
		int showDepth = Integer.valueOf(v_showDepth);		
		
		if (searchByFilterid == null)
			searchByFilterid = "-1";
		
		if (quickSearchText == null)
			quickSearchText = "";
		
		StringBuffer Out=new StringBuffer();
		String taskPlanTrackViewData = "";
				
		try {
			String fieldName = request.getParameter("fieldName");	
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
						
			Hashtable searchCondition = new Hashtable();	
			
			// fieldName, fieldType and fieldValue are parallel lists joined by ';;;', and
			// fieldType needs at least as many entries as fieldName. fieldValue is split with
			// limit -1 so trailing empty values keep their slot: names "a;;;b" with values "x;;;"
			// give ["x",""], and b is skipped.
			if (fieldName != null) {
				String[] fieldName_array = fieldName.split(";;;");
				String[] fieldType_array = fieldType.split(";;;");
				String[] fieldValue_array = fieldValue.split(";;;", -1);
				
				for (int i=0; i<fieldName_array.length; i++) {
					String key = fieldName_array[i];
					String type = fieldType_array[i];
					String value = fieldValue_array[i];
					
					if (value.equals(""))
						continue;
					
					// 字段名直接作为列名使用,只接受标识符形式
					if (!key.matches("\\w+(\\.\\w+)?"))
						continue;
					
					// 转义单引号,防止拼接进SQL条件时被截断
					value = value.replace("'", "''");
					
					// A type matching none of the branches leaves condition empty, and the key is
					// still stored with that empty fragment.
					String condition = "";
					String realKey = key;
					
					//字符型(包括distiff)
					if (type.equals("0") || type.equals("1"))
						condition = " like '%"+value+"%'";
					//数值型(包括整型、货币型、百分比型)
					else if (type.equals("4") || type.equals("11") || type.equals("15") || type.equals("999"))
						condition = " = '"+value+"'";
					//列表型
					else if (type.equals("12") || type.equals("16"))
						condition = " in ('"+value.replaceAll(",", "','")+"')";
					//日期
					else if (type.equals("888")) {
						// The date helper builds the whole fragment; an empty result drops the
						// field.
						condition = EntityUtils.getDateSearcchCondition(value);
					
						if (condition.length() == 0)
							continue;
					}
					//无固定值
					else if (type.equals("887")) {
						// The value has the form valueType_min[_max]. For example "5_10_20" gives
						// " between '10' and '20'" and "1_3" gives " > '3'". valueType 0 or an
						// empty min adds nothing.
						String[] array = value.split("_", -1);
						if (array.length < 2)
							continue;
						String valueType = array[0];
						String minValue = array[1].trim();
						String maxValue = "";
						if (array.length > 2)
							maxValue = array[2].trim();
						
						if (valueType.equals("0") || minValue.equals(""))
							continue;
						
						if (valueType.equals("1"))
							condition = " > '"+minValue+"'";
						else if (valueType.equals("2"))
							condition = " < '"+minValue+"'";
						else if (valueType.equals("3"))
							condition = " = '"+minValue+"'";
						else if (valueType.equals("4"))
							condition = " <> '"+minValue+"'";
						else if (valueType.equals("5")) {
							// A range needs both ends; an empty max drops the field.
							if (maxValue.equals(""))
								continue;
							
							condition = " between '"+minValue+"' and '"+maxValue+"'";
						}							
					}
				
					// A field name that appears twice keeps only its later condition in the
					// Hashtable.
					searchCondition.put(realKey, condition);	
				}
			}
			
			// Stored under the key "(taskname" with a value ending in ")". Text ab makes key plus
			// value read "(taskname like '%ab%' or description like '%ab%')".
			if (request.getParameter("quickSearchText") != null && !quickSearchText.equals("")) {
				String escapedText = quickSearchText.replace("'", "''");
				String value = "like '%"+escapedText+"%' or description like '%"+escapedText+"%'";
				searchCondition.put("(taskname", " "+value+")");
			}
			
			// 传递输入参数
			HashMap data = new HashMap();			
			// taskstat is sent under the key taskstate, and showDepth goes in as an int boxed to
			// Integer.
			data.put("taskname", taskname);
			data.put("resource", resource);
			data.put("tasktype", tasktype);
			data.put("taskstate", taskstat);
			data.put("starttime", starttime);
			data.put("endtime", endtime);
			data.put("userInfo", userInfo);
			data.put("objectID", objectID);
			data.put("projectID", projectID);
			data.put("taskID", taskID);
			data.put("searchByFilterid", searchByFilterid);
			data.put("searchCondition", searchCondition);
			data.put("sequencekey", sequencekey);			
			data.put("showDepth", showDepth);
			
			CommandResponse resp = null;
			
			resp = tran.doProcess(data, "getTaskPlanTrackViewData", "taskPlanService", userInfo);			
				
			if (null == resp) {				
				throw new Exception("没有完成调用");
			}else if (resp.getFailFlag()) {			
				throw new Exception("调用错误信息!" + resp.getRetMsg());
			}else if (resp.getIsException()) {			
				throw new Exception("调用错误信息!" + resp.getRetMsg());
			}
			
			String projectName = (String)resp.getData().get("projectName");
			List list = (List) resp.getData().get("listData");
			int realDepth = 1;		
			// An empty sequencekey means a full search, and the depth comes from the service's
			// realDepth. Otherwise one node is being expanded, and its key has four characters per
			// level, so a 12-character key gives realDepth 3.
			boolean isSearch = (sequencekey == null || sequencekey.trim().equals(""))? true:false;
			
			if (!isSearch)
				realDepth = sequencekey.length()/4;
			else
				 realDepth = Integer.valueOf(resp.getData().get("realDepth").toString());
																
			taskPlanTrackViewData = genTreeJSON(list, isSearch, realDepth, projectName, projectID, taskID);
		} catch (CommandException ce) {
			// Only Out is filled on error, and taskPlanTrackViewData stays empty, so the body is
			// just this error object.
			Out.append("{successProperty:true,root:[{" + "_errMessage:'" + ce.getMessage() + "'}]}");
		} catch (Exception me) {			
			me.printStackTrace();
			Out.append("{successProperty:true,root:[{" + "_errMessage:'" + me.getMessage()	+ "'}]}");
		}
		
		try {			
			// Concatenation writes whichever part is non-empty; closing the writer ends the body
			// before the forward lookup below.
			response.getWriter().write(taskPlanTrackViewData + Out);
			response.getWriter().close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
	
	/**
	 * Builds {successProperty:true,root:[...]} with one flat object per row. Each field is written
	 * as name:'value', with the value inside single quotes unchanged, and nothing is nested.
	 */
	private String getFlatTree(List list) {	
		//生成数据字符串
		StringBuffer data = new StringBuffer();		
		
		for (int i=0; i<list.size(); i++) {
			List dataList = (List)list.get(i);
						
			if (i == 0)
				data.append("{");
			else
				data.append(",{");
			
			for (int j=0; j<dataList.size(); j++) {
				WorkitemFormField field = (WorkitemFormField)dataList.get(j);					
				
				if (j > 0)
					data.append(",");
				
				data.append(field.getName());
				data.append(":'" + field.getValue() + "'");			
			}
			
			data.append("}");	
		}
		
		//root结点
		StringBuffer treeData = new StringBuffer();
		treeData.append("{successProperty:true,root:[" + data + "]}");		
		return treeData.toString();
	}
	
	/**
	 * Walks the rows from last to first, keeping built nodes on a stack, and nests them by
	 * sequencekey length. For rows 0001, 00010001, 00010002, 0002, the row 0001 pops 00010001 and
	 * 00010002 as its children, and 0002 stays a top-level sibling. This relies on parents
	 * preceding their descendants in the list.
	 */
	private String genTreeJSON(List dataList, boolean isSearch, int realDepth, String projectName,String projectID, String taskID) {
		// depth is the sequencekey length of the deepest level shown; realDepth -1 gives depth -4,
		// a case handled separately below.
		int depth = realDepth * 4;
		Stack tflFactTasks = new Stack();
		
		for (int i=dataList.size()-1; i>=0; i--) {
			List list = (List) dataList.get(i);		
			JSONObject jsonTask = new JSONObject();
			
			for (int j=0; j<list.size(); j++) {
				WorkitemFormField field = (WorkitemFormField)list.get(j);				
				String value = field.getValue();				
				jsonTask.put(field.getName(), value);			
			}
			
			int currentSequencekeyLen = jsonTask.getString("sequencekey").length();
			
			// realDepth -1 keeps every row, collapsed. Otherwise a search keeps rows at most depth
			// characters long, and an expansion keeps only rows exactly one level below the
			// expanded key: an 8-character key (realDepth 2) keeps 12-character rows.
			if (realDepth == -1) {
				jsonTask.put("expanded", Boolean.valueOf(false));
			} else {
				if (isSearch) {
					if(currentSequencekeyLen > depth)
						continue;
				} else if (currentSequencekeyLen != depth+4)
					continue;
				
				// Rows above the depth limit start expanded and rows at the limit start collapsed.
				if (currentSequencekeyLen < depth) { 
					jsonTask.put("expanded", Boolean.valueOf(true));
				} else { 
					jsonTask.put("expanded", Boolean.valueOf(false));
				}
			}
				
			//判断是否为叶子结点
			if (realDepth == -1) {
				jsonTask.put("leaf", Boolean.valueOf(true));
			} else {
				// A row is a leaf unless its metatype equals the summary-task string.
				jsonTask.put("leaf", Boolean.valueOf(!jsonTask.getString("metatype").equals("摘要任务")));
			}
			
			int isParent = 0;
			if (tflFactTasks.size() > 0) {
				JSONArray newtflFactTasks = new JSONArray();
				// Pops each stacked node exactly four characters longer than this row, and stops
				// at the first node of any other length.
				while (tflFactTasks != null && tflFactTasks.size() > 0) {
					JSONObject curFactTask = (JSONObject) tflFactTasks.peek();
					String curSequencekey = curFactTask.getString("sequencekey");	
					int curSequencekeyLen = curSequencekey.length();
					
					if (curSequencekeyLen - currentSequencekeyLen == 4) {
						JSONObject tempJSONObject = (JSONObject) tflFactTasks.pop();
						newtflFactTasks.add(tempJSONObject);
					} else {			
						break;
					}
				}
				
				if (newtflFactTasks.size() > 0) {					
					jsonTask.put("children", newtflFactTasks);	
					
					// With realDepth -1, any row that gains children becomes an expanded non-leaf.
					if (realDepth == -1) {
						jsonTask.put("expanded", Boolean.valueOf(true));
						jsonTask.put("leaf", Boolean.valueOf(false));
					}
					isParent = 1;
				}
			}
			
			// An expanded row that kept no children, such as a summary task whose children were
			// all filtered out, becomes a collapsed leaf.
			if ( jsonTask.getBoolean("expanded") && isParent==0) {
				jsonTask.put("expanded", Boolean.valueOf(false));
				jsonTask.put("leaf", Boolean.valueOf(true));
			}
				
			tflFactTasks.push(jsonTask);
		}

		// A synthetic project root wraps the top-level nodes. Its taskid and _id are "-1" and its
		// taskname is the project name; expanded is the string "true" rather than a boolean.
		JSONArray planTrackChildrenList = new JSONArray();
		JSONObject planTrackRootJSON = new JSONObject();
		
		planTrackRootJSON.put("sequencekey", "");	
		planTrackRootJSON.put("processors", "");
		planTrackRootJSON.put("metatype", "");
		planTrackRootJSON.put("res", "");
		planTrackRootJSON.put("actualstartdate", "");
		planTrackRootJSON.put("forecastworkload", "");
		planTrackRootJSON.put("projectid", projectID);
		planTrackRootJSON.put("projectname", "");		
		planTrackRootJSON.put("planstartdate", "");
		planTrackRootJSON.put("taskid", "-1");
		planTrackRootJSON.put("isread", "");
		planTrackRootJSON.put("_is_leaf", Boolean.valueOf(true));
		planTrackRootJSON.put("_id", "-1");
		planTrackRootJSON.put("flags", "");
		planTrackRootJSON.put("planduration", "");
		planTrackRootJSON.put("planenddate", "");
		planTrackRootJSON.put("mspwbsid", "");
		planTrackRootJSON.put("parenttaskname", "");
		planTrackRootJSON.put("_parent", "null");
		planTrackRootJSON.put("actualenddate", "");
		planTrackRootJSON.put("milestoneortask", "-1");
		planTrackRootJSON.put("forecastenddate", "");
		planTrackRootJSON.put("m_taskno", "");
		planTrackRootJSON.put("forecaststartdate", "");
		planTrackRootJSON.put("planworkload", "");
		planTrackRootJSON.put("completepercent", "");
		planTrackRootJSON.put("keyTask", "");
		planTrackRootJSON.put("expanded", "true");
		planTrackRootJSON.put("leaf", Boolean.valueOf(false));
		planTrackRootJSON.put("taskname", projectName);
		
		if (tflFactTasks.size() > 0) {
			JSONArray tempTflFactTasks = new JSONArray();
			
			try {
				// Popping yields the top-level nodes in their list order, because they were pushed
				// last row first.
				while (tflFactTasks != null && tflFactTasks.size() > 0) {										
					tempTflFactTasks.add(tflFactTasks.pop());				
				}
			} catch (Exception e) {}
						
			planTrackChildrenList = tempTflFactTasks;
		}		
		
		planTrackRootJSON.put("children", planTrackChildrenList);
		
		// A search returns an object named root whose leaf is true only when no top-level node is
		// left. Its children are the project root when taskID is exactly empty, and the top-level
		// nodes otherwise, including when taskID is null. An expansion returns only the array of
		// child nodes.
		if (isSearch) {
			JSONObject topJSONObj = new JSONObject();
			topJSONObj.put("name", "root");			
			boolean noRoot = planTrackChildrenList.size() == 0? true:false;
			topJSONObj.put("leaf", noRoot);
			
			if ("".equals(taskID)) {
				topJSONObj.put("children", planTrackRootJSON);
			} else {
				topJSONObj.put("children", planTrackChildrenList);
			}
			
			return topJSONObj.toString();
		}
	
		return planTrackChildrenList.toString();
	}
	
	/**
	 * Turns a missing parameter into an empty string, so the service gets a value for each of
	 * these keys.
	 */
	private String isNull(String para) {
		if (para == null)
			return "";
		else
			return para;
	}
	
}
