/*
 * Serves a user-picker screen through a Struts DispatchAction, where each public method handles
 * one request and reaches the "searchUserService" through TranUtil.doProcess under a command name
 * equal to the method's name. The exception is initSearchUserTree, which calls no service. The
 * calling methods read the session's userInfo and request parameters into a HashMap and turn a
 * null response, a fail flag or an exception flag into an Exception. Five methods then write a
 * hand-built JSON-like text (single-quoted values, some unquoted keys) straight to the response
 * and close the writer. The other two set request attributes and forward to a page.
 * getSearchUserTree shares the instance counters sequencekey and index with getSkey and getIndex,
 * which number the nodes it emits.
 */
package com.galnevia.web.action.share;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class GetSearchTreeAction extends DispatchAction {
	
	/**
	 * Counter read and advanced by getSkey. getSearchUserTree sets it to 0 before building a
	 * reply, so numbering restarts for every expanded node.
	 */
	private Integer sequencekey = 0;
	
	/**
	 * Counter read and advanced by getIndex to build each node's _id. It is reset together with
	 * sequencekey in getSearchUserTree.
	 */
	private Integer index = 0;
	
	/**
	 * Writes the four fixed root nodes, each with nodeID '0', nodeType 1 to 4, sequencekey 1000 to
	 * 4000, no parent and not a leaf. Their nodeType values are the ones getSearchUserTree
	 * branches on: 1 department, 2 project, 3 resource type, 4 group. No service call and no
	 * session data are involved.
	 */
	public ActionForward initSearchUserTree(
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		
		StringBuffer returnMsgStr = new StringBuffer();
		returnMsgStr.append("{successProperty:true,root:[");
		returnMsgStr.append("{'nodeID':'0','nodeType':1,'dataType':'top','name':'部门结构','_id':1,'sequencekey':'1000','_parent':null,'_is_leaf':false},");
		returnMsgStr.append("{'nodeID':'0','nodeType':2,'dataType':'top','name':'公司项目','_id':2,'sequencekey':'2000','_parent':null,'_is_leaf':false},");
		returnMsgStr.append("{'nodeID':'0','nodeType':3,'dataType':'top','name':'资源类型','_id':3,'sequencekey':'3000','_parent':null,'_is_leaf':false},");
		returnMsgStr.append("{'nodeID':'0','nodeType':4,'dataType':'top','name':'自定义分组','_id':4,'sequencekey':'4000','_parent':null,'_is_leaf':false}");
		returnMsgStr.append("]}");
		
		try {
			// CR and LF are stripped before writing, and the writer is closed so this text is the
			// whole response body. The same write-and-close step ends every JSON-returning method
			// here.
			response.getWriter().write(returnMsgStr.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
	
	/**
	 * Returns user rows for a comma-separated userID parameter. For example, "u1,u2" is sent to
	 * the service as the list [u1, u2].
	 */
	public ActionForward initUserList(
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException{

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo info = (UserInfo) session.getAttribute("userInfo");

		String uStr = request.getParameter("userID");
		ArrayList<String> uList = new ArrayList<String>();
		// An empty userID yields an empty dataList. The parameter must be present, because equals
		// is called on it outside the try block.
		if (!uStr.equals("")) {
			String[] t1 = uStr.split(",");
			for (int i = 0; i < t1.length; i++) {
				uList.add(t1[i]);
			}
		}
		
		HashMap<String, Object> dataCond = new HashMap<String, Object>();
		dataCond.put("dataList", uList);

		StringBuffer returnMsgStr = new StringBuffer();
		try {
			CommandResponse response1 = tran.doProcess(dataCond, "initUserList", "searchUserService", info);
			// A null response, a fail flag or an exception flag each become a plain Exception.
			// These are handled by the second catch, which prints the stack trace, unlike a
			// CommandException.
			if (response1 == null) {
				throw new Exception("没有完成调用");
			}
			//错误信息返回
			if (response1.getFailFlag()) {
				throw new Exception(response1.getRetMsg());
			}
			//系统异常
			if (response1.getIsException()) {
				throw new Exception(response1.getRetMsg());
			}
			
			// Rows are Hashtables keyed by upper-case column names, so each lookup upper-cases the
			// name ("departmentName" becomes "DEPARTMENTNAME"). Every looked-up value must be
			// non-null, since toString is called on it.
			ArrayList<Hashtable<String, Object>> userList = (ArrayList<Hashtable<String, Object>>) response1.getData().get("userList");
			
			//将结果转换为json字符串
			StringBuffer retStr2 = new StringBuffer();
			retStr2.append("{success:true,root:[");
			for (int i = 0; i < userList.size(); i++) {

				Hashtable<String, Object> rowData = userList.get(i);
				
				String userid = rowData.get("userid".toUpperCase()).toString();
				String userName = rowData.get("username".toUpperCase()).toString();
				String resourceTypeName = rowData.get("resourceTypeName".toUpperCase()).toString();
				String phonenumber = rowData.get("phonenumber".toUpperCase()).toString();
				// An empty resource type name is shown as the default label. getSearchUserTree
				// uses the same label for its extra resource-type node.
				if (resourceTypeName.equals("")) resourceTypeName = "未指定";
				
				String departmentName = rowData.get("departmentName".toUpperCase()).toString();
				// An empty department name is shown as the default label. getSearchUserTree uses
				// the same label for its extra department node.
				if (departmentName.equals("")) departmentName = "外部人员";
				String departmentOwner = rowData.get("departmentOwner".toUpperCase()).toString();
				
				String employeeCode = rowData.get("employeeCode".toUpperCase()).toString();
				
				// One object per row, each followed by a comma. Only userName and departmentName
				// pass through escapeJs, and the resourceTypeName key is written without quotes.
				retStr2.append("{"
							+"'employeeCode':'" + employeeCode + "',"
							+"'userID':'" + userid + "',"
							+"'userName':'"+ WebUITools.escapeJs(userName) + "',"
							+"resourceTypeName:'" + resourceTypeName + "',"
							+"'departmentName':'" + WebUITools.escapeJs(departmentName) + "',"
							+"'departmentOwner':'" + departmentOwner + "',"
							+"'phonenumber':'" + phonenumber + "'"
							+"},");
			} 
			retStr2.append("]}");
			
			// Removes the comma after the last row, so "[{..},]}" becomes "[{..}]}". With no rows
			// the text is "{success:true,root:[]}", which has nothing to replace.
			returnMsgStr.append(retStr2.toString().replace(",]}", "]}"));
			
		} catch (CommandException e) {
			// Errors go back in the same channel as data, as {success:false,errMessage:...}, so
			// the client reads one shape either way.
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		} catch (Exception e) {
			e.printStackTrace();
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		}
		
		//处理返回消息的处理
		try {
			response.getWriter().write(returnMsgStr.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
	
	
	
	
	/**
	 * Expands one tree node. The service returns userList and treeList; users are emitted first as
	 * leaves, then child nodes shaped by nodeType as non-leaves. The method is synchronized
	 * because getJson advances the two instance counters, and concurrent calls would otherwise
	 * interleave one reply's numbering with another's.
	 */
	public synchronized ActionForward getSearchUserTree(
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException{

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo info = (UserInfo) session.getAttribute("userInfo");

		String nodeID = request.getParameter("nodeID");
		String nodeType = request.getParameter("nodeType");
		String nodeParentID = request.getParameter("nodeParentID");
		String nodeSequencekey = request.getParameter("nodeSequencekey");
		String roleID = request.getParameter("roleID");
		String componentID = request.getParameter("componentID");
		
		HashMap<String, Object> dataCond = new HashMap<String, Object>();
		dataCond.put("nodeID", nodeID);
		dataCond.put("nodeType", nodeType);
		dataCond.put("roleID", roleID);	
		dataCond.put("componentID", componentID);	

		
		StringBuffer returnMsgStr = new StringBuffer();
		try {
			CommandResponse response1 = tran.doProcess(dataCond, "getSearchUserTree", "searchUserService", info);
			if (response1 == null) {
				throw new Exception("没有完成调用");
			}
			//错误信息返回
			if (response1.getFailFlag()) {
				throw new Exception(response1.getRetMsg());
			}
			//系统异常
			if (response1.getIsException()) {
				throw new Exception(response1.getRetMsg());
			}
			
			HashMap treeResult = response1.getData();
			
			ArrayList<Object> treeList = (ArrayList<Object>) treeResult.get("treeList");
			ArrayList<Hashtable<String, Object>> userList = (ArrayList<Hashtable<String, Object>>) treeResult.get("userList");
			
			//将结果转换为json字符串
			StringBuffer retStr2 = new StringBuffer();
			
			// The reset makes the first emitted node get sequencekey parent+"9001" and _id
			// parent+"01". For example, with parent key "1000" and parent id "1", the keys are
			// "10009001" and "101".
			sequencekey = 0;
			index = 0;
			
			retStr2.append("{success:true,root:[");
			// Users are appended before tree nodes, so they take the lowest index numbers in the
			// reply.
			for (int i = 0; i < userList.size(); i++) {
				Hashtable<String, Object> rowData = userList.get(i);
				
				String id = rowData.get("userid".toUpperCase()).toString();
				String dataType = "user";
				String name = rowData.get("username".toUpperCase()).toString();

				retStr2.append(getJson(id, nodeType, dataType, name, nodeSequencekey, nodeParentID, "true"));		
			} 
			
			for (int i = 0; i < treeList.size(); i++) {
				
				String id = "";
				String name = "";
				String dataType = "";
				// nodeType decides how a treeList entry is read. Types 1, 3 and 4 are Hashtables
				// with upper-case keys, and type 2 is a ProjectVO. Any other nodeType matches no
				// branch and still emits a node with empty id, name and dataType.
				if (nodeType.equals("1")) {
					
					Hashtable<String, Object> rowData = (Hashtable<String, Object>) treeList.get(i);
					
					id = rowData.get("departmentid".toUpperCase()).toString();
					name = rowData.get("departmentname".toUpperCase()).toString();
					dataType = "dept";
				}

				if (nodeType.equals("2")) {
					
					ProjectVO projVO = (ProjectVO) treeList.get(i);

					// projectid is converted with String.valueOf, so a numeric field becomes its
					// decimal text.
					id = String.valueOf(projVO.projectid);
					name = projVO.projectname;
					dataType = "project";
				}

				if (nodeType.equals("3")) {
					
					Hashtable<String, Object> rowData = (Hashtable<String, Object>) treeList.get(i);
					
					id = rowData.get("resourcetypeid".toUpperCase()).toString();
					name = rowData.get("name".toUpperCase()).toString();
					dataType = "resource";
				}

				if (nodeType.equals("4")) {
					
					Hashtable<String, Object> rowData = (Hashtable<String, Object>) treeList.get(i);
					
					id = rowData.get("groupid".toUpperCase()).toString();
					name = rowData.get("groupname".toUpperCase()).toString();
					dataType = "group";
				}
				
				// Tree entries are emitted as non-leaves so the client can expand them through
				// this same method.
				retStr2.append(getJson(id, nodeType, dataType, name, nodeSequencekey, nodeParentID, "false"));
			} 
			
			// nodeID "0" marks a root from initSearchUserTree. For department and resource-type
			// roots, one more child with id "100" is added, labelled with the same fallback texts
			// that the user lists show for an empty department or resource type. Project and group
			// roots get no extra node.
			if (nodeID.equals("0")) {
				String id = "100";
				String name = "";
				String dataType = "";
				if (nodeType.equals("1")) {
					retStr2.append(getJson(id, nodeType, "dept", "外部人员", nodeSequencekey, nodeParentID, "false"));	
				}

				if (nodeType.equals("3")) {
					retStr2.append(getJson(id, nodeType, "resource", "未指定", nodeSequencekey, nodeParentID, "false"));	
				}
			}
			
			
			retStr2.append("]}");
			
			// Drops the trailing comma left by getJson, the same way as in initUserList.
			returnMsgStr.append(retStr2.toString().replace(",]}", "]}"));
			
		} catch (CommandException e) {
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		} catch (Exception e) {
			e.printStackTrace();
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		}
		
		//处理返回消息的处理
		try {
			response.getWriter().write(returnMsgStr.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}

	
	//加入用户数据
	public ActionForward searchUserList(
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException{

		// Returns user rows for a set of picked entries, passing roleID and componentID along with
		// them. Each dataList[] value has the form "id,type"; for example, "12,dept" becomes
		// {dataID:"12", dataType:"dept"}.
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo info = (UserInfo) session.getAttribute("userInfo");
		
		
		String roleID = request.getParameter("roleID");
		String componentID = request.getParameter("componentID");
		String[] userData = request.getParameterValues("dataList[]");
		
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		
		// The dataList[] parameter must be present, and each value needs at least one comma, or
		// indexing t1[1] fails outside the try block. Parts after the second one are ignored.
		for (int i = 0; i < userData.length; i++) {
			String s = userData[i];
			String[] t1 = s.split(",");
			
			String dataID = t1[0];
			String dataType = t1[1];
			
			HashMap<String, String> tmpData = new HashMap<String, String>();
			tmpData.put("dataID", dataID);
			tmpData.put("dataType", dataType);

			dataList.add(tmpData);
			
		}
		
		HashMap<String, Object> dataCond = new HashMap<String, Object>();
		dataCond.put("dataList", dataList);
		
		dataCond.put("roleID", roleID);	
		dataCond.put("componentID", componentID);	
		
		StringBuffer returnMsgStr = new StringBuffer();
		try {
			CommandResponse response1 = tran.doProcess(dataCond, "searchUserList", "searchUserService", info);
			if (response1 == null) {
				throw new Exception("没有完成调用");
			}
			//错误信息返回
			if (response1.getFailFlag()) {
				throw new Exception(response1.getRetMsg());
			}
			//系统异常
			if (response1.getIsException()) {
				throw new Exception(response1.getRetMsg());
			}
			
			// From here the reply is built exactly as in initUserList, with the same defaults,
			// escaping and trailing-comma removal.
			ArrayList<Hashtable<String, Object>> userList = (ArrayList<Hashtable<String, Object>>) response1.getData().get("userList");
			
			//将结果转换为json字符串
			StringBuffer retStr2 = new StringBuffer();
			retStr2.append("{success:true,root:[");
			for (int i = 0; i < userList.size(); i++) {
			
				Hashtable<String, Object> rowData = userList.get(i);
				
				String userid = rowData.get("userid".toUpperCase()).toString();
				String userName = rowData.get("username".toUpperCase()).toString();
				String resourceTypeName = rowData.get("resourceTypeName".toUpperCase()).toString();
				if (resourceTypeName.equals("")) resourceTypeName = "未指定";

				String departmentName = rowData.get("departmentName".toUpperCase()).toString();
				if (departmentName.equals("")) departmentName = "外部人员";

				String phonenumber = rowData.get("phonenumber".toUpperCase()).toString();
	
				String departmentOwner = rowData.get("departmentOwner".toUpperCase()).toString();
				
				String employeeCode = rowData.get("employeeCode".toUpperCase()).toString();
				
				retStr2.append("{"
									+"'employeeCode':'" + employeeCode + "',"
									+"'userID':'" + userid + "',"
									+"'userName':'"+ WebUITools.escapeJs(userName) + "',"
									+"resourceTypeName:'" + resourceTypeName + "',"
									+"'departmentName':'" + WebUITools.escapeJs(departmentName) + "',"
									+"'departmentOwner':'" + departmentOwner + "',"
									+"'phonenumber':'" + phonenumber + "'"
									+"},");
			} 
			retStr2.append("]}");
			
			returnMsgStr.append(retStr2.toString().replace(",]}", "]}"));
			
		} catch (CommandException e) {
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		} catch (Exception e) {
			e.printStackTrace();
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		}
		
		//处理返回消息的处理
		try {
			response.getWriter().write(returnMsgStr.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}

	
	//查询用户
	public ActionForward searchUser(
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException{

		// Searches users by name plus field filters. Three parallel ";;;"-separated parameters
		// hold field names, types and values. Each usable field becomes an SQL fragment (operator
		// and right-hand side) in searchCondition, keyed by column name.
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo info = (UserInfo) session.getAttribute("userInfo");

		String roleID = request.getParameter("roleID");
		String componentID = request.getParameter("componentID");
		String userName = request.getParameter("userName");
		String fieldName = request.getParameter("fieldName");
		String fieldType = request.getParameter("fieldType");
		String fieldValue = request.getParameter("fieldValue");
		
		Hashtable<String, Object> searchCondition = new Hashtable<String, Object>();
		
		if (!fieldName.equals("")) {
			String sql = "";
			
			// Only the values are split with limit -1, so a trailing empty value keeps its slot:
			// "x;;;" gives ["x", ""]. The type list must have at least as many entries as the name
			// list.
			String[] fn = fieldName.split(";;;"); 
			String[] ft = fieldType.split(";;;");
			String[] fv = fieldValue.split(";;;", -1);

			for (int i = 0; i < fn.length; i++) {
				String fName = fn[i];
				String fType = ft[i];
				String fValue = fv[i];

				// An empty value means no filter for that field.
				if (fValue.equals("")) continue;

				String fNameTmp = fName;
				String conditionSql = "";
				
				// Types 0 and 1 are text inputs and use a contains match with quotes doubled. For
				// example, O'Neil becomes like '%O''Neil%'.
				if (fType.equals("0") || fType.equals("1")) {
					//文本输入
					conditionSql = " like '%" + fValue.replace("'", "''") + "%'";
				}  else if (fType.equals("4") || fType.equals("11") || 
							fType.equals("15") || fType.equals("999") ) {

					// For type 999, the value "0" is treated as no filter.
					if (fType.equals("999") && fValue.equals("0")) continue;

					// A project filter becomes a subquery on assignments with ismatch = 1, and the
					// key changes to "userid". For example, the value 7 yields userid in (SELECT
					// a.userid ... AND a.projectid = '7').
					if (fNameTmp.equals("projectid")) {
						
						StringBuffer sqlBuffer = new StringBuffer();
						sqlBuffer.append("SELECT a.userid FROM pj_assignment a WHERE a.ismatch = 1 AND a.projectid = '" + fValue.replace("'", "''") + "'");
						
						fValue = "(" + sqlBuffer.toString() + ")";
						conditionSql = " in " + fValue;
						fNameTmp = "userid";
					
					} else if (fNameTmp.equals("roleid")) {
						
						// A role filter becomes a subquery on org_userroleinfo, keyed as
						// "u.userid".
						StringBuffer sqlBuffer = new StringBuffer();
						sqlBuffer.append("select userid from org_userroleinfo where roleid = '" + fValue.replace("'", "''") + "'");
						
						fValue = "(" + sqlBuffer.toString() + ")";
						conditionSql = " in " + fValue;
						fNameTmp = "u.userid";
						
					} else {
						//下拉框
						conditionSql = " = '" + fValue.replace("'", "''") + "'";
					}
					
				}  else if (fType.equals("12") || fType.equals("16")) {
					//多选下拉框
					fValue = fValue.replace("'", "''").replaceAll(",", "','");
					// Multi-select values are comma-separated, so "a,b" becomes in ('a','b').
					conditionSql = " in ('" + fValue + "')";
					
				}  else if (fType.equals("888")) { //搜索时间控件
					// The date condition text comes from EntityUtils. An empty result skips the
					// field.
					conditionSql =  EntityUtils.getDateSearcchCondition(fValue);
					if (conditionSql.length() == 0) continue;
					
				}  else if (fType.equals("887")) { //搜索数字控件
					//格式为：逻辑选择符_条件值_条件值2
					
					String[] v1 = fValue.split("_", -1);
					
					// The value format is operator_value1_value2. For example, "5_10_20" gives
					// between '10' and '20', and "1_10" gives > '10'. At least one underscore is
					// required, or v1[1] fails.
					String operator = v1[0];//0：请选择，1：大于，2：小于， 3：等于，4：不等于，5：介于
					String value1 = v1[1].trim().replace("'", "''");
					
					String value2 = "";
					if (v1.length > 2) {
						value2 = v1[2].trim().replace("'", "''");
					}
					
					// Operator 0, or an empty first value, skips the field.
					if (operator.equals("0") || value1.equals("")) continue;
					// An operator outside 1 to 5 leaves conditionSql empty, and the empty fragment
					// is still stored below.
					if (operator.equals("1")) {
						//大于
						conditionSql = " > '" + value1 + "'";
					} else if (operator.equals("2")) {
						//小于
						conditionSql = " < '" + value1 + "'";
					} else if (operator.equals("3")) {
						//等于
						conditionSql = " = '" + value1 + "'";
					} else if (operator.equals("4")) {
						//不等于
						conditionSql = " <> '" + value1 + "'";
					} else if (operator.equals("5")) {
						//介于
						if (value2.equals("")) continue;
						
						// A range is built only when both bounds are present; otherwise the field
						// is skipped.
						conditionSql = " between '" + value1 + "' and '" + value2 + "'";
					}
					
				}
				
				// A field type matching no branch also stores an empty fragment. Two fields that
				// map to the same key keep only the later condition, because Hashtable.put
				// replaces the earlier one.
				searchCondition.put(fNameTmp, conditionSql);
				
			}
		}
		
		HashMap<String, Object> dataCond = new HashMap<String, Object>();

		dataCond.put("userName", userName);
		dataCond.put("searchCondition", searchCondition);	
		dataCond.put("roleID", roleID);	
		dataCond.put("componentID", componentID);	

		StringBuffer returnMsgStr = new StringBuffer();
		try {
			CommandResponse response1 = tran.doProcess(dataCond, "searchUser", "searchUserService", info);
			if (response1 == null) {
				throw new Exception("没有完成调用");
			}
			//错误信息返回
			if (response1.getFailFlag()) {
				throw new Exception(response1.getRetMsg());
			}
			//系统异常
			if (response1.getIsException()) {
				throw new Exception(response1.getRetMsg());
			}
			
			// The reply uses the same row shape as initUserList, with phonenumber placed earlier
			// in each object.
			ArrayList<Hashtable<String, Object>> userList = (ArrayList<Hashtable<String, Object>>) response1.getData().get("userList");
			
			//将结果转换为json字符串
			StringBuffer retStr2 = new StringBuffer();
			retStr2.append("{success:true,root:[");
			for (int i = 0; i < userList.size(); i++) {
			
				Hashtable<String, Object> rowData = userList.get(i);
				
				String userID = rowData.get("userid".toUpperCase()).toString();
				String userNameTmp = rowData.get("username".toUpperCase()).toString();
				String phonenumber = rowData.get("phonenumber".toUpperCase()).toString();
				String resourceTypeName = rowData.get("resourceTypeName".toUpperCase()).toString();
				if (resourceTypeName.equals("")) resourceTypeName = "未指定";

				String departmentName = rowData.get("departmentName".toUpperCase()).toString();
				if (departmentName.equals("")) departmentName = "外部人员";

				String employeeCode = rowData.get("employeeCode".toUpperCase()).toString();
				String departmentOwner = rowData.get("departmentOwner".toUpperCase()).toString();
				
				retStr2.append("{"
									+"'employeeCode':'" + employeeCode + "',"
									+"'userID':'" + userID + "',"
									+"'phonenumber':'" + phonenumber + "',"
									+"'userName':'"+ WebUITools.escapeJs(userNameTmp) + "',"
									+"resourceTypeName:'" + resourceTypeName + "',"
									+"'departmentName':'" + WebUITools.escapeJs(departmentName) + "',"
									+"'departmentOwner':'" + departmentOwner + "'"
									+"},");
			} 
			retStr2.append("]}");
			
			returnMsgStr.append(retStr2.toString().replace(",]}", "]}"));
			
		} catch (CommandException e) {
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		} catch (Exception e) {
			e.printStackTrace();
			returnMsgStr.append("{success:false,errMessage:'" + e.getMessage() + "'}");
		}
		
		//处理返回消息的处理
		try {
			response.getWriter().write(returnMsgStr.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}

	
	//获取分组列表
	public ActionForward getGroupList(
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException{

		// Loads the groups of the requested groupType into the "groupList" request attribute and
		// forwards to "addGroup". Any failure forwards to "error" with the error text in
		// "errorMessage".
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo info = (UserInfo) session.getAttribute("userInfo");

		String groupType = request.getParameter("groupType");
		
		HashMap<String, Object> dataCond = new HashMap<String, Object>();

		dataCond.put("groupType", groupType);
		
		try {
			CommandResponse response1 = tran.doProcess(dataCond, "getGroupList", "searchUserService", info);
			if (response1 == null) {
				throw new Exception("没有完成调用");
			}
			//错误信息返回
			if (response1.getFailFlag()) {
				throw new Exception(response1.getRetMsg());
			}
			//系统异常
			if (response1.getIsException()) {
				throw new Exception(response1.getRetMsg());
			}
			
			// The list is passed to the page as-is, without conversion.
			request.setAttribute("groupList", (ArrayList<Hashtable<String, Object>>) response1.getData().get("groupList"));

			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("addGroup");
	}
	
	
	//初始化查询条件
	public ActionForward initSearchCondition(
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException{

		// Sends an empty condition map and exposes resourceList and roleList to the
		// "searchCondition" page. Failures forward to "error" in the same way as getGroupList.
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo info = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> dataCond = new HashMap<String, Object>();

		try {
			CommandResponse response1 = tran.doProcess(dataCond, "initSearchCondition", "searchUserService", info);
			if (response1 == null) {
				throw new Exception("没有完成调用");
			}
			//错误信息返回
			if (response1.getFailFlag()) {
				throw new Exception(response1.getRetMsg());
			}
			//系统异常
			if (response1.getIsException()) {
				throw new Exception(response1.getRetMsg());
			}
			
			HashMap data = response1.getData();
			
			ArrayList<Hashtable<String, Object>> resourceList = (ArrayList<Hashtable<String, Object>>) data.get("resourceList");
			ArrayList<Hashtable<String, Object>> roleList = (ArrayList<Hashtable<String, Object>>) data.get("roleList");
			
			request.setAttribute("resourceList", resourceList);
			request.setAttribute("roleList", roleList);
		
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("searchCondition");
	}
	
	
	/**
	 * Advances sequencekey and appends 9000 plus the counter to the parent key as text. For
	 * example, "2000" with counter 1 gives "20009001". The suffix stays four digits only up to
	 * counter 999; at 1000 it becomes "10000".
	 */
	private String getSkey(String parentSkey){
		
		sequencekey = sequencekey + 1;
		return parentSkey + (9000+sequencekey);
	}
	
	/**
	 * Advances index and appends it to the id, zero-padded below 10. For example, id "3" gives
	 * "301" for the first node and "310" for the tenth, and past 99 the suffix grows to three
	 * digits.
	 */
	private String getIndex(String id) {
		
		index = index + 1;
		if (index < 10) {
			return id + "0" + index;
		} else {
			return id + index;
		}
	}

	
	/**
	 * Builds one node object that ends with a comma, which callers remove with the closing
	 * replace. Each call runs getSkey and getIndex once, so the order of calls within a reply
	 * fixes every node's sequencekey and _id.
	 */
	private String getJson(String id, String nodeType, String dataType, String name, String nodeSequencekey, String parentID, String is_leaf) {
		
		StringBuffer retStr2 = new StringBuffer();
		
		retStr2.append("{");
		retStr2.append("'nodeID':'" + id + "',");
		retStr2.append("'nodeType':'" + nodeType + "',");
		retStr2.append("'dataType':'" + dataType + "',");
		retStr2.append("'name':'" + WebUITools.escapeJs(name) + "',");
		retStr2.append("'sequencekey':'" + WebUITools.escapeJs(getSkey(nodeSequencekey)) + "',");
		retStr2.append("'parentSequencekey':'" + WebUITools.escapeJs(nodeSequencekey) + "',");
		// _id and _parent are written without quotes, so they come out as bare tokens such as 301
		// and 3 rather than strings.
		retStr2.append("'_id':" + WebUITools.escapeJs(getIndex(parentID)) + ",");
		retStr2.append("'_parent':" + WebUITools.escapeJs(parentID) + ",");
		retStr2.append("'_is_leaf':" + is_leaf);
		retStr2.append("},");
		
		return retStr2.toString();
		
	}
	
	
}
