/*
 * Serves one page of project risk rows to a grid as a JavaScript object literal written straight
 * to the response. It reads paging, sorting and filter parameters, and can first load a relation
 * through entityRelationService. It then turns the dynamic field filters, quick search and project
 * scope into a Hashtable that maps column text to SQL fragments, and passes everything to
 * projectRiskService's getWorkViewListData. The rows come back as lists of WorkitemFormField and
 * are serialized with totalProperty, successProperty and root. Any failure becomes a single root
 * row carrying _errMessage.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectRiskListDataAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String objectID = request.getParameter("objectID");
		String sortName = request.getParameter("sort") == null ? "" : request.getParameter("sort");
		String sortDir = request.getParameter("dir") == null ? "" : request.getParameter("dir");
		String pageNo = request.getParameter("start");
		String pageSize = request.getParameter("limit");
		String filterID = request.getParameter("searchByFilterid");
		String weekProgress = request.getParameter("weekProgress");
		String quickSearchText =request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");
		
		if(filterID==null){
			filterID = "-1";
		}
		if(quickSearchText==null){
			quickSearchText = "";
		}
		if(projectID==null){
			projectID = "";
		}
		// The grid sends a row offset, which is turned into a 1-based page number: start=40 and
		// limit=20 give 40/20+1=3. Both must be integers and limit must be non-zero. This line
		// sits outside the try blocks, so a parse error leaves execute.
		pageNo = String.valueOf((Integer.parseInt(pageNo)/Integer.parseInt(pageSize))+1);
		
		HashMap diparams = new HashMap();
		diparams.put("objectID", objectID);
		diparams.put("pageNo", pageNo);
		diparams.put("pageSize", pageSize);
		diparams.put("sortName", sortName);
		diparams.put("sortDir", sortDir);
		diparams.put("searchByFilterid", filterID);
		diparams.put("weekProgress", weekProgress);
		
		//关联菜单数据的查询参数
		String relationError = null;
		// Relation lookup failures are only recorded in relationError here, so that they can be
		// reported later through the same _errMessage output as the main query.
		if(request.getParameter("loadmenudata")!=null && request.getParameter("loadmenudata").equals("1")){
			diparams.put("loadmenudata", "1");

			diparams.put("menupageNo", request.getParameter("menupageNo"));
			diparams.put("menupageSize", request.getParameter("menupageSize"));
			diparams.put("eid", request.getParameter("eid"));
			diparams.put("iid", request.getParameter("iid"));
			diparams.put("reid", request.getParameter("reid"));
			diparams.put("rtype", request.getParameter("rtype"));
			diparams.put("display", request.getParameter("display"));
			diparams.put("rid", request.getParameter("relationid"));
			try{
				CommandResponse cmdResponse = tranUtil.doProcess(diparams, "loadSigleRealtion", "entityRelationService", userInfo);
				if (cmdResponse == null) {
					relationError = "没有完成调用";
				} else if (cmdResponse.getFailFlag() || cmdResponse.getIsException()) {
					relationError = "调用错误信息!" + cmdResponse.getRetMsg();
				} else {
					HashMap retps = cmdResponse.getData();
					// The relation returned by the lookup travels on to the list query inside the
					// same parameter map.
					diparams.put("relation", retps.get("relation"));
				}
				
			}catch (CommandException ce){
				relationError = "调用错误信息!" + ce.getMessage();
			}
		}else{
			diparams.put("loadmenudata", "0");
		}
		
		//按编码和名称检索的参数
		if(request.getParameter("searchData")!=null && request.getParameter("searchData").equals("1")){
			diparams.put("searchData", "1");
			
			diparams.put("icode", request.getParameter("icode"));
			diparams.put("iname", request.getParameter("iname"));
		}else{
			diparams.put("searchData", "0");
		}

		StringBuffer webpageBuffer = new StringBuffer();
		
		try {
			
			CommandResponse cmdResponse = null;
			// Rethrowing here sends a relation failure to the generic catch, so the grid gets an
			// error row and getWorkViewListData is never called.
			if (relationError != null) {
				throw new Exception(relationError);
			}

			//处理GRID动态列,LIST动态
			String fieldNames =	request.getParameter("fieldName");
			String fieldTypes = request.getParameter("fieldType");
			String fieldValues = request.getParameter("fieldValue");
			
			Hashtable searchCondition = new Hashtable();
			
			String owner2="";
			
			// fieldName, fieldType and fieldValue are parallel lists split on ";;;" and read by
			// the same index. fieldType and fieldValue must have at least as many entries as
			// fieldName.
			if(fieldNames!=null){
				String newcondition="";

				//未指定工程时,默认只查询与自己相关的数据.
				if(projectID.equals("")){
					// The key "(owner" opens a parenthesis that this value closes, so the two
					// joined read (owner = 'id' or assignto = 'id'). This limits unscoped searches
					// to the current user's own or assigned rows.
					newcondition = " = '"+userInfo.getUserID()+"' or assignto = '"+userInfo.getUserID()+"')";
					owner2 =" = '"+userInfo.getUserID()+"')";
					searchCondition.put("(owner",newcondition);
				}
				
				String[] fields = fieldNames.split(";;;");
				String[] types = fieldTypes.split(";;;");
				String[] values = fieldValues.split(";;;");
				
				for(int i=0;i<fields.length;i++){
					String name = fields[i];
					String type = types[i];
					String value = values[i];
					
					if(value.equals("")){
						continue;
					}
					
					// The field name is used as the left-hand SQL text, so only plain identifiers
					// such as "t.code" pass; a name such as "a b" is skipped.
					if(!isColumnName(name)){
						continue;
					}
					
					String key = name;
					String condition="";
					
					// Type codes pick the operator: 0/1 text contains, 4/11/15/999 exact match,
					// 12/16 multi-select, 888 date, 887 number.
					if(type.equals("0")||type.equals("1")){//文本查找
						condition = " like '%"+escapeSql(value)+"%'";
					}else if(type.equals("4")//选择
							||type.equals("11")||type.equals("15")||type.equals("999")){
						condition = " = '"+escapeSql(value)+"'";
					}else if(type.equals("12")||type.equals("16")){//多选
						// A comma list becomes an IN list: "a,b" gives in ('a','b').
						condition = " in ('"+escapeSql(value).replaceAll(",", "','")+"')";
					}else if(type.equals("888")){//日期
						// The date helper returns an empty string when it can build no condition,
						// and that field is then dropped.
						condition = EntityUtils.getDateSearcchCondition(value);
						if(condition.length()==0){
							continue;
						}
					}else if(type.equals("887")){//数字
						// The number filter has the form op_value[_value2]: "1_7" gives > '7', and
						// "5_10_20" gives between '10' and '20'. Op 0 or an empty first value
						// skips the field. An op outside 1–5 leaves the condition empty, but the
						// key is still stored.
						String[] values2 = value.split("_");
						String valuef = values2[0];
						String valued1 = escapeSql(values2[1].trim());
						String valued2 = "";
						if(values2.length>2){
							valued2 =escapeSql(values2[2].trim());
						}
						
						if(valuef.equals("0")||valued1.equals("")){
							continue;
						}
						if(valuef.equals("1")){
							condition = " > '"+valued1+"'";
						}else if(valuef.equals("2")){
							condition = " < '"+valued1+"'";
						}else if(valuef.equals("3")){
							condition = " = '"+valued1+"'";
						}else if(valuef.equals("4")){
							condition = " <> '"+valued1+"'";
						}else if(valuef.equals("5")){
							if(valued2.equals("")){
								continue;
							}
							condition = " between '"+valued1+"' and '"+valued2+"'";
						}
						
					}
					
					// Keys are column names in a Hashtable, so a repeated field name keeps only
					// its last condition.
					searchCondition.put(key,condition);
				}
			}
			
			//快速查询时排除flag = 2的状态
			String where2="";
			// This tests the raw parameter rather than the defaulted variable. The objstat
			// exclusion is therefore added whenever the parameter is sent, even when it is empty.
			if(request.getParameter("quickSearchText")!=null){

				if(!quickSearchText.equals("")){
					String quickText = escapeSql(quickSearchText);
					searchCondition.put("(name", " like '%"+quickText+"%' or description like '%"+quickText+"%')");
				}
				
				// A non-integer objectID becomes the SQL literal null inside the subquery.
				String objectIdSql = sqlNumber(objectID);
				if(projectID.equals("")){
					String newcondition = " not in (select statid from WORKPROCESS_STAT where objectid = "+objectIdSql+" and flag = 2) "+
												"and (owner = '"+userInfo.getUserID()+"' or assignto = '"+userInfo.getUserID()+"')";
					searchCondition.put("objstat",newcondition);
					
					// where2 repeats the status exclusion but scopes it to owner only, without
					// assignto.
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = "+objectIdSql+" and flag = 2) "+
								"and (owner = '"+userInfo.getUserID()+"')";
				}else{
					String newcondition = " not in (select statid from WORKPROCESS_STAT where objectid = "+objectIdSql+" and flag = 2)";
					searchCondition.put("objstat",newcondition);
					
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = "+objectIdSql+" and flag = 2)";
				}
			}
			
			if(!projectID.equals("")){
				// With a project given, rows are scoped to that project instead of to the user.
				String newcondition = " = '"+escapeSql(projectID)+"'";
				searchCondition.put("projectID",newcondition);
			}
			
			diparams.put("searchCondition", searchCondition);
			diparams.put("where2", where2);
			diparams.put("(owner2", owner2);
			
			cmdResponse = tranUtil.doProcess(diparams,
					"getWorkViewListData", "projectRiskService", userInfo);
			
			if (cmdResponse == null) {
				throw new Exception("没有完成调用");
			} else {
				if (cmdResponse.getFailFlag()) {
					throw new Exception("调用错误信息!"	+ cmdResponse.getRetMsg());
				} else {
					if (cmdResponse.getIsException()) {
						
						throw new Exception("调用错误信息!"	+ cmdResponse.getRetMsg());
					} else {
						
						HashMap returnMap = cmdResponse.getData();
						
						// workViewListData is a list of rows, and each row is a list of
						// WorkitemFormField.
						List datalist = (List)returnMap.get("workViewListData");
						
						StringBuffer sb =new StringBuffer();
						for(int i=0;i<datalist.size();i++){
							List row = (List)datalist.get(i);
							
							// The first object gets no leading comma, so the root array stays well
							// formed.
							if(i==0){
								sb.append("{");
							}else{
								sb.append(",{");
							}
							
							for(int j=0;j<row.size();j++){
								WorkitemFormField ff = (WorkitemFormField)row.get(j);
								if(j>0){
									sb.append(",");
								}
								// The field name is emitted unquoted as the property key, and the
								// value is single-quoted after JavaScript escaping.
								sb.append(ff.getName());
								sb.append(":'"+WebUITools.escapeJs(ff.getValue())+"'");
							}
							sb.append("}");
						}
						// rowTotal must be present. A missing value throws, and the generic catch
						// turns that into an error row.
						webpageBuffer.append("{totalProperty:"+returnMap.get("rowTotal").toString());
						webpageBuffer.append(",successProperty:true,root:[" +sb+"]}");
					}
				}
			}
		} catch (CommandException ce) {

			// Errors still report successProperty:true; the grid has to look for _errMessage in
			// the first row.
			webpageBuffer.append("{successProperty:true,root:[{_errMessage:'"+ce.getMessage()+"'}]}");
		}catch (Exception ce) {
			ce.printStackTrace();
			webpageBuffer.append("{successProperty:true,root:[{_errMessage:'"+ce.getMessage()+"'}]}");
		}
		
		try {
			// Carriage returns and line feeds are stripped so the whole reply goes out on one
			// line.
			response.getWriter().write(webpageBuffer.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The reply is already written to the response, and the empty forward name is what is
		// returned.
		return mapping.findForward("");
	}

	//SQL字符串常量中的单引号转义
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL string: O'Brien becomes O''Brien.
		return value.replace("'", "''");
	}

	//字段名只允许由字母、数字、下划线和点组成的列名
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	//只允许整数进入SQL,否则按null处理
	private static String sqlNumber(String value) {
		// "12" is kept as is, while "12a", "" or null all become the literal null.
		return value != null && value.matches("-?\\d+") ? value : "null";
	}
}
