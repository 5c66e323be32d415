/*
 * Serves the department search screens as Struts dispatch handlers. Most handlers read request
 * parameters and the session's "userInfo", pass a HashMap to TranUtil.doProcess with an operation
 * name and "searchDepartmentService", and check the CommandResponse. They then write a
 * single-quoted JavaScript object literal straight to the response writer. getGroupList and
 * initSearchCondition instead forward to named Struts forwards, putting any message or result into
 * request attributes. getSearchDeptTree builds its tree nodes through getJson, which takes keys
 * from the two instance counters below; it resets them first and is synchronized, so concurrent
 * calls of it on one instance do not interleave the reset and the increments.
 */
package com.galnevia.web.action.share;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

/**
* 描述：查询部门Action
*
*/
public class SearchDeptAction extends DispatchAction{
	
	/**
	 * Counter read by getSkey. getSearchDeptTree resets it to 0 before building nodes, so the
	 * first generated suffix is 9001.
	 */
	private Integer sequencekey = 0;
	/**
	 * Counter read by getIndex. It is reset alongside sequencekey, so the first node of each tree
	 * response gets index 01.
	 */
	private Integer index = 0;	
	/**
	  * 初始化查询部门树
	  * 
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * 
	  */
	public ActionForward initSearchDeptTree(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
		// Builds the fixed top level: two non-leaf nodes with nodeID '0' and _parent null. Their
		// nodeType values 1 and 4 are the two cases that getSearchDeptTree reads child rows for.
		StringBuffer result= new StringBuffer();
		result.append("{successProperty:true,root:[");
		result.append("{'nodeID':'0','nodeType':1,'dataType':'top','name':'部门结构','_id':1,'sequencekey':'1000','_parent':null,'_is_leaf':false},");
		result.append("{'nodeID':'0','nodeType':4,'dataType':'top','name':'自定义分组','_id':4,'sequencekey':'4000','_parent':null,'_is_leaf':false}");
		result.append("]}");
		
		try {
			// CR and LF are stripped so the body goes out as one line. An IOException while
			// writing is only printed, and the method still returns normally.
			response.getWriter().write(result.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The body is already written, so the returned value is only the mapping's lookup for an
		// empty forward name.
		return mapping.findForward("");
	}
	
	/**
	  * 初始化部门列表
	  * 
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * 
	  */
	public ActionForward initDeptList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
	
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		
        //获取请求参数
        String deptIDStr = request.getParameter("deptID");
        // The deptID parameter must be present; an empty string gives an empty list. "12,34"
        // becomes ["12","34"].
        ArrayList<String> deptIDList = new ArrayList<String>();
        if(!deptIDStr.equals("")){
        	String[] deptIDStrNode = deptIDStr.split(",");
        	for(int i=0;i<deptIDStrNode.length;i++){
        		deptIDList.add(deptIDStrNode[i]);
        	}
        }
        
    	//调用service
	    HashMap<String, Object> tranPar = new HashMap<String, Object>();
	    
		tranPar.put("dataList",deptIDList); 
		
		StringBuffer result= new StringBuffer();
		
	    try{
		    // A null response, a set fail flag or a set exception flag each become an Exception
		    // carrying the return message. It is caught below and rendered as success:false with
		    // that message.
		    CommandResponse res=tranUtil.doProcess(tranPar, "initDeptList", "searchDepartmentService", user);
			if(res==null){
				throw new Exception("没有完成调用");
			}else if(res.getFailFlag()){
				throw new Exception(res.getRetMsg());
			}else if(res.getIsException()){
				throw new Exception(res.getRetMsg());
			}else{
				
				//结果数据
				ArrayList<Hashtable> deptList = (ArrayList<Hashtable>)res.getData().get("deptList");
				
				//结果转换
				StringBuffer jsonStr = new StringBuffer();
	
				StringBuffer strDept = new StringBuffer();
				strDept.append("{success:true,root:[");
	
				//部门列表
				for(int i=0;i<deptList.size();i++){
					Hashtable deptInfo = deptList.get(i);
					// Row keys are looked up upper-cased, e.g. "departmentid" becomes
					// "DEPARTMENTID". Each row needs all six columns non-null, or toString throws
					// inside the try and the reply becomes success:false.
					String departmentID = deptInfo.get("departmentid".toUpperCase()).toString();
					String departmentName = deptInfo.get("departmentname".toUpperCase()).toString();
					String departmentCode = deptInfo.get("departmentcode".toUpperCase()).toString();
					String departmentOwner = deptInfo.get("departmentOwner".toUpperCase()).toString();
					String departmentManager = deptInfo.get("deptManager".toUpperCase()).toString();
					String sequencekey = deptInfo.get("sequencekey".toUpperCase()).toString();
					// Only the name and the owner go through escapeJs. Every entry ends with a
					// comma, which is removed after the loop.
					strDept.append("{'departmentID':'"+departmentID+"','departmentName':'"+WebUITools.escapeJs(departmentName)+"',departmentCode:'"+departmentCode+"','departmentManager':'"+departmentManager+"','departmentOwner':'"+WebUITools.escapeJs(departmentOwner)+"','sequencekey':'"+sequencekey+"'},");
				}
				
				strDept.append("]}");
				
				// Drops the comma after the last entry: "{...},]}" becomes "{...}]}". An empty
				// list already reads "{success:true,root:[]}" and is left unchanged.
				jsonStr.append(strDept.toString().replace(",]}", "]}"));
				
				result.append(jsonStr);
			}
	    }catch(CommandException ce){
	    	// In this handler the error message is escaped with escapeJs. Only the generic
	    	// Exception branch also prints a stack trace.
	    	result.append("{success:false,errMessage:'"+WebUITools.escapeJs(ce.getMessage())+"'}");	    	
	    }catch(Exception e){
	    	e.printStackTrace();
	    	result.append("{success:false,errMessage:'"+WebUITools.escapeJs(e.getMessage())+"'}");
		}
	
		//返回结果
		try {
			response.getWriter().write(result.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
	
	/**
	  * 获取查询部门树
	  * 
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * 
	  */
	public synchronized ActionForward getSearchDeptTree(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
	
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		
        //获取请求参数
        String nodeID = request.getParameter("nodeID");
        String nodeType = request.getParameter("nodeType");
        // nodeParentID and nodeSequencekey are not sent to the service; they only seed the keys
        // that getJson generates for the children.
        String nodeParentID = request.getParameter("nodeParentID");
        String nodeSequencekey = request.getParameter("nodeSequencekey");
        
    	//调用service
	    HashMap<String, Object> tranPar = new HashMap<String, Object>();
		tranPar.put("nodeID",nodeID);    
		// nodeType decides below how each treeList row is read.
		tranPar.put("nodeType",nodeType);
		
		StringBuffer result= new StringBuffer();
		
	    try{
		    CommandResponse res=tranUtil.doProcess(tranPar, "getSearchDeptTree", "searchDepartmentService", user);
			if(res==null){
				throw new Exception("没有完成调用");
			}else if(res.getFailFlag()){
				throw new Exception(res.getRetMsg());
			}else if(res.getIsException()){
				throw new Exception(res.getRetMsg());
			}else{
				
				//结果数据
				HashMap data = res.getData();
				ArrayList<Hashtable> subList = (ArrayList<Hashtable>)data.get("treeList");
				ArrayList<Hashtable> deptList = (ArrayList<Hashtable>)data.get("deptList");
				
				//结果转换
				StringBuffer jsonStr = new StringBuffer();
				// Per-request reset. Children of parent key P get sequencekeys P9001, P9002 and so
				// on, in output order; with parent id 5 their _id values are 501, 502 and so on.
				sequencekey = 0;
				index = 0;
				
				StringBuffer strDept = new StringBuffer();
				strDept.append("{success:true,root:[");
	
				//部门列表
				for(int i=0;i<deptList.size();i++){
					Hashtable deptInfo = deptList.get(i);
					String deptID = deptInfo.get("departmentid".toUpperCase()).toString();
					String deptName = deptInfo.get("departmentname".toUpperCase()).toString();
					String departmentCode = deptInfo.get("departmentCode".toUpperCase()).toString();
					String departmentOwner = deptInfo.get("departmentowner".toUpperCase()).toString();
					String departmentSekey = deptInfo.get("sequencekey".toUpperCase()).toString();
					// deptList rows are emitted first, as leaves ("true"). The counters are not
					// reset between the two lists, so numbering continues into the treeList nodes.
					strDept.append(getJson(deptID, nodeType, "dept", deptName, nodeSequencekey, nodeParentID,departmentCode,departmentOwner,departmentSekey, "true"));
				}
				
				//解析叶子节点列表
				for(int i=0;i<subList.size();i++){
					
					String id = "";
					String str = "";
					String dataType= "";
					String departmentCode = "";
					String departmentOwner = "";
					String departmentSekey = "";
					
					// For nodeType "1" a treeList row is read as a department.
					if(nodeType.equals("1")){
						Hashtable deptInfo = subList.get(i);
						id = deptInfo.get("departmentid".toUpperCase()).toString();
						str = deptInfo.get("departmentname".toUpperCase()).toString();
						dataType = "dept";
						departmentCode = deptInfo.get("departmentCode".toUpperCase()).toString();
						departmentOwner = deptInfo.get("departmentowner".toUpperCase()).toString();
						departmentSekey = deptInfo.get("sequencekey".toUpperCase()).toString();
					}
					// For nodeType "4" a row is read as a group, and the department fields stay
					// empty. With any other nodeType the node is still emitted, with all fields
					// empty.
					if(nodeType.equals("4")){
						Hashtable deptInfo = subList.get(i);
						id = deptInfo.get("groupid".toUpperCase()).toString();
						str = deptInfo.get("groupname".toUpperCase()).toString();
						dataType = "group";
					}
	 				// treeList entries are emitted as non-leaf nodes ("false"), so the tree can
	 				// request their children.
	 				strDept.append(getJson(id, nodeType, dataType, str, nodeSequencekey, nodeParentID,departmentCode,departmentOwner,departmentSekey, "false"));
				}
	
				strDept.append("]}");
				jsonStr.append(strDept.toString().replace(",]}", "]}"));
				
				result.append(jsonStr);
			}
	    }catch(CommandException ce){
	    	// Unlike initDeptList, the message is inserted here without escapeJs.
	    	result.append("{success:false,errMessage:'"+ce.getMessage()+"'}");	    	
	    }catch(Exception e){
	    	e.printStackTrace();
	    	result.append("{success:false,errMessage:'"+e.getMessage()+"'}");
		}
	
		//返回结果
		try {
			response.getWriter().write(result.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
	
	
	/**
	  * 获取查询部门树数据列表
	  * 
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * 
	  */
	public ActionForward searchDeptList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
	
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		
        //获取请求参数
        String[] dataList = request.getParameterValues("dataList[]");
        if(dataList == null){
        	// A missing parameter is treated as no items, so the service receives an empty list.
        	dataList = new String[0];
        }
        
        //dataList数据
        ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
        
        for(int i = 0;i<dataList.length;i++){
        	
        	// Each element must contain a comma; without one, data[1] throws before the try block.
        	String[] data = dataList[i].split(",");
        	
        	String dataID = data[0];
        	String dataType = data[1];
        	
    	    HashMap<String,String> search = new HashMap<String,String>();
			search.put("dataID",dataID);    
			search.put("dataType",dataType);
			list.add(search);
        }
        
    	//调用service
	    HashMap<String, Object> tranPar = new HashMap<String, Object>();
		// The service receives a list of maps, each with the keys dataID and dataType.
		tranPar.put("dataList",list); 
		
		StringBuffer result= new StringBuffer();
		
	    try{
		    CommandResponse res=tranUtil.doProcess(tranPar, "searchDeptList", "searchDepartmentService", user);
			if(res==null){
				throw new Exception("没有完成调用");
			}else if(res.getFailFlag()){
				throw new Exception(res.getRetMsg());
			}else if(res.getIsException()){
				throw new Exception(res.getRetMsg());
			}else{
				
				//结果数据
				ArrayList<Hashtable> deptList = (ArrayList<Hashtable>)res.getData().get("deptList");
				
				//结果转换
				StringBuffer jsonStr = new StringBuffer();
	
				StringBuffer strDept = new StringBuffer();
				strDept.append("{success:true,root:[");
	
				//部门列表
				for(int i=0;i<deptList.size();i++){
					Hashtable deptInfo = deptList.get(i);
					String departmentID = deptInfo.get("departmentid".toUpperCase()).toString();
					String departmentName = deptInfo.get("departmentname".toUpperCase()).toString();
					String departmentCode = deptInfo.get("departmentcode".toUpperCase()).toString();
					String departmentOwner = deptInfo.get("departmentOwner".toUpperCase()).toString();
					String departmentManager = deptInfo.get("deptManager".toUpperCase()).toString();
					String sequencekey = deptInfo.get("sequencekey".toUpperCase()).toString();
					strDept.append("{'departmentID':'"+departmentID+"','departmentName':'"+WebUITools.escapeJs(departmentName)+"',departmentCode:'"+departmentCode+"','departmentManager':'"+departmentManager+"','departmentOwner':'"+WebUITools.escapeJs(departmentOwner)+"','sequencekey':'"+sequencekey+"'},");
				}
				
				strDept.append("]}");
				
				jsonStr.append(strDept.toString().replace(",]}", "]}"));
				
				result.append(jsonStr);
			}
	    }catch(CommandException ce){
	    	result.append("{success:false,errMessage:'"+ce.getMessage()+"'}");	    	
	    }catch(Exception e){
	    	e.printStackTrace();
	    	result.append("{success:false,errMessage:'"+e.getMessage()+"'}");
		}
	
		//返回结果
		try {
			response.getWriter().write(result.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
	
	
	/**
	  * 查询部门
	  * 
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * 
	  */
	public ActionForward searchDept(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
	
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		
        //获取请求参数
        String deptName = request.getParameter("deptName");
        String fieldName = request.getParameter("fieldName");
        
        String fieldType = request.getParameter("fieldType");
        String fieldValue = request.getParameter("fieldValue");
        	
        Hashtable<String,String> searchInfo = new Hashtable<String,String>();
        
	    // fieldName must be present; an empty value skips all field conditions.
	    if(!fieldName.equals("")){   	
	    	
	    	String whereCondition = "";
	    	
        	// fieldName, fieldType and fieldValue are parallel lists joined by ";;;". fieldType
        	// and fieldValue need at least as many entries as fieldName.
        	String[] fieldArr = fieldName.split(";;;");
        	String[] typeArr = fieldType.split(";;;");
        	// The limit -1 keeps trailing empty values so positions stay aligned: "a;;;" gives
        	// ["a",""].
        	String[] valueArr = fieldValue.split(";;;", -1);
        	 
        	for(int i=0;i<fieldArr.length;i++){	
        		
        		String field = fieldArr[i];
        		String type = typeArr[i];
        		//单引号转义，防止SQL注入
        		String value = valueArr[i].replace("'", "''");
        		
        		// A field with an empty value adds no condition.
        		if(value.equals("")){
        			continue;
        		}
        		
        		// The field name becomes the map key as given. A repeated field name keeps only
        		// its last condition.
        		String searchOrN = field;
        		String searchCondition = "";
        	
        		if(type.equals("0") || type.equals("1")){
        			// Types 0 and 1 use a substring match: value A1 gives " like '%A1%'".
        			searchCondition = " like '%"+value+"%'";
        		}else if(type.equals("4") || type.equals("11") || type.equals("15") || type.equals("999")){
        			//字符下拉框或者无数值的数字下拉框且选择为全部时则跳过本条件
        			if(type.equals("999") && value.equals("0")){
        				continue;
        			}
        			// Types 4, 11, 15 and 999 use an exact match.
        			searchCondition = " = '"+value+"'";
        		}else if(type.equals("12") || type.equals("16")){
        			// Types 12 and 16 use a list: "a,b" gives " in ('a','b')".
        			searchCondition = " in ('"+value.replaceAll(",", "','")+"')";
        		}else if(type.equals("888")){
        			// For type 888 the fragment comes from EntityUtils; an empty result adds no
        			// condition.
        			searchCondition = EntityUtils.getDateSearcchCondition(value);
       			  	
        			if(searchCondition.length()==0){       			  		
       			  		continue;
        			}
        			
        		}else if(type.equals("887")){

        			// A type 887 value is "mode_first_second". The limit -1 keeps empty parts:
        			// "5_10_" gives ["5","10",""]. At least one underscore is required for arr[1].
        			String[] arr = value.split("_", -1);

        			String searchMode = arr[0];
        			String fieldValue1 = arr[1].trim();
        			String fieldValue2 = "";
        			if(arr.length>2){
        				fieldValue2 = arr[2].trim();
        			}
        			
        			if(searchMode.equals("0"))continue;
        			
        			// Besides mode 0, an empty first value also adds no condition.
        			if(fieldValue1.equals(""))continue;
        			
        			//范围,条件对照:0:不限制，1:大于，2:小于，3:等于，4:不等于，5:区间
        			if(searchMode.equals("1")){
        				searchCondition = " > '"+fieldValue1+"'";
        			}else if(searchMode.equals("2")){
        				searchCondition = " < '"+fieldValue1+"'";
        			}else if(searchMode.equals("3")){
        				searchCondition = " = '"+fieldValue1+"'";
        			}else if(searchMode.equals("4")){
        				searchCondition = " <> '"+fieldValue1+"'";
        			}else if(searchMode.equals("5")){
        				// The range mode needs both bounds: "5_10_20" gives " between '10' and
        				// '20'".
        				if(fieldValue2.equals(""))continue;	
        				searchCondition = " between '"+fieldValue1+"' and '"+fieldValue2+"'";
        			}
        		}
        		
           		// A type matched by no branch, or an 887 mode outside 1 to 5, stores an empty
           		// string for that field.
           		searchInfo.put(searchOrN, searchCondition);
        	}         
	    }   
    	//调用service
	    HashMap<String, Object> tranPar = new HashMap<String, Object>();
	    
		// deptName is passed unchanged; the service receives the field-to-fragment table as
		// searchCondition.
		tranPar.put("deptName",deptName); 
		tranPar.put("searchCondition",searchInfo); 
		
		StringBuffer result= new StringBuffer();
		
	    try{
		    CommandResponse res=tranUtil.doProcess(tranPar, "searchDept", "searchDepartmentService", user);
			if(res==null){
				throw new Exception("没有完成调用");
			}else if(res.getFailFlag()){
				throw new Exception(res.getRetMsg());
			}else if(res.getIsException()){
				throw new Exception(res.getRetMsg());
			}else{
				
				//结果数据
				ArrayList<Hashtable> deptList = (ArrayList<Hashtable>)res.getData().get("deptList");
				
				//结果转换
				StringBuffer jsonStr = new StringBuffer();
	
				StringBuffer strDept = new StringBuffer();
				strDept.append("{success:true,root:[");
	
				//部门列表
				for(int i=0;i<deptList.size();i++){
					Hashtable deptInfo = deptList.get(i);
					String departmentID = deptInfo.get("departmentid".toUpperCase()).toString();
					String departmentName = deptInfo.get("departmentname".toUpperCase()).toString();
					String departmentCode = deptInfo.get("departmentcode".toUpperCase()).toString();
					String departmentOwner = deptInfo.get("departmentOwner".toUpperCase()).toString();
					String departmentManager = deptInfo.get("deptManager".toUpperCase()).toString();
					String sequencekey = deptInfo.get("sequencekey".toUpperCase()).toString();
					strDept.append("{'departmentID':'"+departmentID+"','departmentName':'"+WebUITools.escapeJs(departmentName)+"',departmentCode:'"+departmentCode+"','departmentManager':'"+departmentManager+"','departmentOwner':'"+WebUITools.escapeJs(departmentOwner)+"','sequencekey':'"+sequencekey+"'},");
				}
				
				strDept.append("]}");
				
				jsonStr.append(strDept.toString().replace(",]}", "]}"));
				
				result.append(jsonStr);
			}
	    }catch(CommandException ce){
	    	result.append("{success:false,errMessage:'"+ce.getMessage()+"'}");	    	
	    }catch(Exception e){
	    	e.printStackTrace();
	    	result.append("{success:false,errMessage:'"+e.getMessage()+"'}");
		}
	
		//返回结果
		try {
			response.getWriter().write(result.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
	
	
	
	
	
	/**
	  * 获取分组列表
	  * 
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * 
	  */
	public ActionForward getGroupList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
	
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		
        //获取请求参数
        String groupType = request.getParameter("groupType");
        
    	//调用service
	    HashMap<String, Object> tranPar = new HashMap<String, Object>();
	    
		// groupType is passed unchanged. This handler renders a page instead of writing the
		// response itself.
		tranPar.put("groupType",groupType); 
		
	    try{

		    CommandResponse res=tranUtil.doProcess(tranPar, "getGroupList", "searchDepartmentService", user);
			if(res==null){
				throw new Exception("没有完成调用");
			}else if(res.getFailFlag()){
				throw new Exception(res.getRetMsg());
			}else if(res.getIsException()){
				throw new Exception(res.getRetMsg());
			}else{
				
				//结果数据
				ArrayList<Hashtable> groupList = (ArrayList<Hashtable>)res.getData().get("groupList");
				
				//结果转换
				request.setAttribute("groupList", groupList);
			}
	    }catch(CommandException ce){
	    	// Any failure forwards to "error" with a message attribute. On success, "addGroup" is
	    	// reached with groupList set on the request.
	    	request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
	    	return mapping.findForward("error");
	    }catch(Exception e){
	    	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
	    	return mapping.findForward("error");
		}
		
		return mapping.findForward("addGroup");
	}
	
	/**
	  * 初始化查询条件
	  * 
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * 
	  */
	public ActionForward initSearchCondition(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
	
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
	
    	//调用service
	    HashMap<String, Object> tranPar = new HashMap<String, Object>();
	    
	    try{

		    // The service is called with an empty parameter map. Its outcome only chooses between
		    // "error" and "searchCondition"; no result data is put on the request.
		    CommandResponse res=tranUtil.doProcess(tranPar, "initSearchCondition", "searchDepartmentService", user);
			if(res==null){
				throw new Exception("没有完成调用");
			}else if(res.getFailFlag()){
				throw new Exception(res.getRetMsg());
			}else if(res.getIsException()){
				throw new Exception(res.getRetMsg());
			}else{
				
				//结果数据
				res.getData();
			}
	    }catch(CommandException ce){
	    	request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
	    	return mapping.findForward("error");
	    }catch(Exception e){
	    	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
	    	return mapping.findForward("error");
		}
		
		return mapping.findForward("searchCondition");
	}
	
	
	/**
	 * Increments the counter and appends 9000 plus the counter as decimal text. The sum is
	 * computed before concatenation, so parent "1000" with counter 1 gives "10009001".
	 */
	private String getSkey(String parentSequencekey){
		sequencekey = sequencekey + 1;
		return parentSequencekey + (9000+sequencekey);
	}
	
	/**
	 * Increments the counter and pads it to two digits below 10: parent "5" with index 3 gives
	 * "503", and index 12 gives "512".
	 */
	private String getIndex(String parentId){
		index = index + 1;
		if(index<10){
			return parentId+"0"+index;
		}else{
			return parentId+index;
		}
	}
	
	/**
	 * Builds one node literal ending with a comma; the caller removes the final comma. Each call
	 * advances both counters once, so nodes must be built in their output order.
	 */
	private String getJson(String nodeID,String nodeType,String dataType,String name,String parentKey,String parentId,String departmentCode,String departmentOwner,String departmentKey, String isLeaf){

		StringBuffer jsonStr = new StringBuffer();
		
		jsonStr.append("{");
		//加入树配置信息
		jsonStr.append("'nodeID':'"+nodeID+"',");
		jsonStr.append("'nodeType':'"+nodeType+"',");
		jsonStr.append("'dataType':'"+dataType+"',");
		jsonStr.append("'name':'"+WebUITools.escapeJs(name)+"',");
		jsonStr.append("'departmentCode':'"+departmentCode+"',");
		jsonStr.append("'departmentOwner':'"+WebUITools.escapeJs(departmentOwner)+"',");
		// departmentSekey carries the row's own sequencekey, while sequencekey below is newly
		// generated from the parent key.
		jsonStr.append("'departmentSekey':'"+departmentKey+"',");
		jsonStr.append("'sequencekey':'"+getSkey(parentKey)+"',");
		// Echoes the key passed in, so the client can link the child to its parent.
		jsonStr.append("'parentSequencekey':'"+parentKey+"',");
		// _id and _parent are written without quotes, so they are numeric only when parentId is
		// numeric text. A missing parentId is written as null.
		jsonStr.append("'_id':"+getIndex(parentId)+",");
		jsonStr.append("'_parent':"+parentId+",");
		jsonStr.append("'_is_leaf':"+isLeaf);				
		jsonStr.append("},");
		
		return jsonStr.toString();
	}

}
