/*
 * Builds one page of project problem records for a grid and writes it as JavaScript object text.
 * The execute method turns paging, sorting and filter parameters into one HashMap, and can first
 * load a single entity relation through entityRelationService. It then calls getWorkViewListData
 * on projectProblemService through TranUtil. The returned rows of WorkitemFormField are written as
 * {totalProperty, successProperty, root}. Any failure after the paging step is reported as a
 * single root row holding _errMessage.
 */
package com.galnevia.web.action.wbs.problem;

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

public class ProjectProblemListDataAction extends Action{
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo uinfo = (UserInfo)session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");
		String sortName = request.getParameter("sort") == null ? "":request.getParameter("sort");
		String sortType = request.getParameter("dir") == null ? "":request.getParameter("dir");
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String searchByFilterid = request.getParameter("searchByFilterid");
		String weekProgress = request.getParameter("weekProgress");
		String quickSearchText = request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");
		if (searchByFilterid == null){
			searchByFilterid = "-1";
		}
		if (quickSearchText == null){
			quickSearchText = "";
		}
		if (projectID == null){
			projectID = "";
		}
		// Integer division turns the record offset into a 1-based page, e.g. start=40, limit=20
		// gives 40/20+1 = 3. Both parameters must be numeric: this parse runs outside any try, so
		// a bad or missing value throws out of execute.
		String pageNo = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit) + 1);
		HashMap args = new HashMap();			
		args.put("objectID",objectID);
		args.put("pageNo",pageNo);
		args.put("pageSize",limit);
		args.put("sortName",sortName);
		args.put("sortDir",sortType);
		args.put("searchByFilterid",searchByFilterid);
		args.put("weekProgress",weekProgress);
		// Menu data loading copies the menu paging and relation parameters, storing relationid
		// under rid. It also fetches one relation into args; if that call throws CommandException,
		// relation is simply left unset.
		if (request.getParameter("loadmenudata") != null && request.getParameter("loadmenudata").equals("1")){
			args.put("loadmenudata","1");
			args.put("menupageNo",request.getParameter("menupageNo"));
			args.put("menupageSize",request.getParameter("menupageSize"));
			args.put("eid",request.getParameter("eid"));
			args.put("iid",request.getParameter("iid"));
			args.put("reid",request.getParameter("reid"));
			args.put("rtype",request.getParameter("rtype"));
			args.put("display",request.getParameter("display"));
			args.put("rid",request.getParameter("relationid"));
			CommandResponse cmdRet = null;
			try{
				cmdRet = tran.doProcess(args, "loadSigleRealtion", "entityRelationService", uinfo);
				args.put("relation",cmdRet.getData().get("relation"));
			}catch(CommandException e){			
			}
		}else{
			args.put("loadmenudata","0");
		}
		if (request.getParameter("searchData") != null && request.getParameter("searchData").equals("1")){
			args.put("searchData","1");
			args.put("icode",request.getParameter("icode"));
			args.put("iname",request.getParameter("iname"));
		}else{
			args.put("searchData","0");
		}
		
		StringBuffer rst = new StringBuffer();
		try{
			String fName = request.getParameter("fieldName");
			String fType = request.getParameter("fieldType");
			String fValue = request.getParameter("fieldValue");
			String where2 = "";
			String owner2 = "";
			// Each key together with its value spells one predicate, the value starting just after
			// the column. A key may begin with "(" to open a group that its value closes, e.g.
			// "(owner" + " = 'u1' or assignto = 'u1')".
			Hashtable hashCondition = new Hashtable();
			if (fName != null){
				// With no projectID, rows are limited to the current user as owner or assignee.
				// owner2 keeps an owner-only variant.
				if (projectID.equals("")){
					String ownerStr = " = '" + uinfo.getUserID() + "' or assignto = '" + uinfo.getUserID() + "')";
					owner2 = " = '" + uinfo.getUserID() + "')";
					hashCondition.put("(owner",ownerStr);
				}
				
				// The three parameters are parallel lists joined by ";;;". Limit -1 keeps trailing
				// empty entries so the indices stay aligned. fType and fValue need at least as
				// many entries as fName, otherwise the index error lands in the generic handler
				// below.
				String fNames[] = fName.split(";;;", -1);
				String fTypes[] = fType.split(";;;", -1);
				String fValues[] = fValue.split(";;;", -1);
				for (int i=0;i<fNames.length;i++){
					String vName = fNames[i];
					String vType = fTypes[i];
					String vValue = fValues[i];
					if (vValue.equals("")){
						continue;
					}
					// Names must look like identifiers, optionally dotted, because they become
					// condition keys as written.
					if (!vName.matches("[A-Za-z_][A-Za-z0-9_.]*")){
						continue;
					}
					String fieldName = vName;
					String condition = "";
					// Type 0/1 gives a substring like. Types 4/11/15/999 give equality, and 12/16
					// give an in-list. 888 delegates to EntityUtils and skips when that returns
					// empty, and 887 is an operator-coded compare. An unmatched type stores an
					// empty condition.
					if (vType.equals("0") || vType.equals("1")){	
						condition = " like '%" + escapeSql(vValue) + "%'";
					}else if (vType.equals("4") || vType.equals("11") || vType.equals("15") || vType.equals("999")){
						condition = " = '" + escapeSql(vValue) + "'";
					}else if (vType.equals("12") || vType.equals("16")){
						// Escaping runs before the commas are split, so "a,b" becomes " in
						// ('a','b')".
						condition = " in ('" + escapeSql(vValue).replaceAll(",","','") + "')";
					}else if (vType.equals("888")){
						condition = EntityUtils.getDateSearcchCondition(vValue);
						if (condition.length()== 0){
							continue;
						}
					}else if (vType.equals("887")){
						// The value has the form op_value1[_value2], e.g. "5_10_20" gives "
						// between '10' and '20'". Without at least one "_", dataFlag[1] throws. An
						// operator outside 1 to 5 leaves the condition empty.
						String dataFlag[] = vValue.split("_");
						//0=请选择运算类型  1=>  2=< 3== 4!= 5 >=<=
						String dataDefaultFlag = dataFlag[0];
						String data1 = dataFlag[1].trim();
						String data2 = "";
						if (dataFlag.length > 2){
							data2 = dataFlag[2].trim();
						}
						if (dataDefaultFlag.equals("0") || data1.equals("")){
							continue;
						}
						if (dataDefaultFlag.equals("1")){
							condition = " > '" + escapeSql(data1) + "'";
						}else if (dataDefaultFlag.equals("2")){
							condition = " < '" + escapeSql(data1) + "'";
						}else if (dataDefaultFlag.equals("3")){ 
							condition = " = '" + escapeSql(data1) + "'";
						}else if (dataDefaultFlag.equals("4")){
							condition = " <> '" + escapeSql(data1) + "'";
						}else if (dataDefaultFlag.equals("5")){
							if (data2.equals("")){
								continue;
							}
							condition = " between '" + escapeSql(data1) + "' and '" + escapeSql(data2) + "'";
						}
					}
					hashCondition.put(fieldName, condition);
				}
			}
			// The status condition is added whenever the parameter is present, even when it is
			// empty. The name/description match is added only for non-empty text and is grouped
			// under "(name".
			if (request.getParameter("quickSearchText") != null){
				if (!quickSearchText.equals("")){
					String condition = " like '%" + escapeSql(quickSearchText) + "%' or description like '%" + escapeSql(quickSearchText) + "%')";
					hashCondition.put("(name", condition);
				}
				String tmp = "";
				// objectID must parse as an int here. The subquery drops statuses that
				// WORKPROCESS_STAT marks with flag 2 for that object, and where2 mirrors it with
				// the owner-only restriction.
				int oid = Integer.parseInt(objectID.trim());
				if (projectID.equals("")){
					tmp = " not in (select statid from WORKPROCESS_STAT where objectid = " + oid + " and flag = 2) and (owner = '" + uinfo.getUserID() + "' or assignto = '" + uinfo.getUserID() + "')";
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + oid + " and flag = 2) and (owner = '" + uinfo.getUserID() + "')";
				}else{
					tmp = " not in (select statid from WORKPROCESS_STAT where objectid = " + oid + " and flag = 2)";
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + oid + " and flag = 2)";
				}
				hashCondition.put("objstat", tmp);
			}
			// A given projectID replaces the per-user restriction with an equality on projectID.
			if (!projectID.equals("")){
				String condition = " = '" + escapeSql(projectID) + "'";
				hashCondition.put("projectID", condition);
			}
			args.put("searchCondition",hashCondition);
			args.put("where2",where2);
			args.put("(owner2",owner2);
			CommandResponse cmdRet = null;
			cmdRet = tran.doProcess(args, "getWorkViewListData", "projectProblemService", uinfo);
			// A null response, a fail flag and an exception flag all become an Exception. The
			// handler below turns it into an _errMessage row.
			if (cmdRet == null){
				throw new Exception("没有完成调用");
			}
			if (cmdRet.getFailFlag()){
				throw new Exception("调用错误信息!" + cmdRet.getRetMsg());
			}
			if (cmdRet.getIsException()){
				throw new Exception("调用错误信息!" + cmdRet.getRetMsg());
			}
			
			// rst1 and ret refer to the same map returned by getData.
			HashMap rst1 = cmdRet.getData();
			HashMap ret = cmdRet.getData();
			List workViewListData = (List)ret.get("workViewListData");
			StringBuffer rst2 = new StringBuffer();
			// Each row is a list of fields emitted as name:'escaped value', with rows separated by
			// commas. For example, fields code=A1 and name=X give {code:'A1',name:'X'}.
			for (int i = 0; i < workViewListData.size(); i++) {
				List fets = (List) workViewListData.get(i);
				if (i == 0) {
					rst2.append("{");
				} else {
					rst2.append(",{");
				}
				for (int j = 0; j < fets.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) fets.get(j);
					if (j > 0){
						rst2.append(",");
					}
					rst2.append(field.getName());
					rst2.append(":'" + WebUITools.escapeJs(field.getValue())+ "'");
				}
				rst2.append("}");
			}
			// rowTotal must be present in the result, otherwise toString throws and the error row
			// is written instead.
			rst.append("{totalProperty:" + ret.get("rowTotal").toString());
			rst.append(",successProperty:true,root:[" + rst2 +"]}");
		}catch (CommandException e) {
			// Both failure paths still report successProperty true and carry the message in a
			// single _errMessage row.
			rst.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		}catch (Exception e){
			e.printStackTrace();
			rst.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		}
		try {
			// Carriage returns and newlines are removed from the whole text before it is written,
			// and the writer is closed afterwards.
			response.getWriter().write(rst.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	// doubles single quotes so a value cannot leave its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
