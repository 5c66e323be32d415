/*
 * Handles project search requests for a Struts dispatch action. Each public method reads request
 * parameters, calls a "searchProjectService" operation through TranUtil.doProcess with the
 * session's userInfo, and writes a single-quoted, JSON-like text body directly to the response
 * writer. initSearchProjectTree emits the fixed top-level tree nodes. The nodeType, sequencekey
 * and _id values it emits are what the client sends back to getSearchProjectTree, which builds
 * child nodes through getJson, getSkey and getIndex. Those helpers share the instance counters
 * sequencekey and index, which getSearchProjectTree resets on every call and guards by being
 * synchronized. The other methods return flat project lists, except initSearchCondition, which
 * forwards to a page.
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
* 功能：查询项目 Action
*/

public class SearchProjectAction  extends DispatchAction {
	
	/**
	 * Consumed by getSkey, one step per emitted child node; getSearchProjectTree resets it to 0 so
	 * the first child of every expanded node gets suffix 9001.
	 */
	private Integer sequencekey = 0;//等待添加的节点的键值
	/**
	 * Consumed by getIndex, one step per emitted child node, and reset to 0 together with
	 * sequencekey at the start of each getSearchProjectTree response.
	 */
	private Integer index = 0;//index
	
	/**
	 * 
	 * <p>方法名:initSearchProjectTree</p>
	 * <p>功能:初始化项目检索树</p>
	 * <p>参数: @param mapping
	 * <p>参数: @param form
	 * <p>参数: @param request
	 * <p>参数: @param response
	 * <p>参数: @return
	 * <p>参数: @throws IOException</p>
	 * <p>返回类型: ActionForward</p>
	 */
	public ActionForward initSearchProjectTree(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		/** 0:显示项目群组节点，1:显示项目节点，2:都显示 */
		String type = request.getParameter("type");

		// Keys and strings are single-quoted here as in every response this class builds, so the
		// client must accept that loose syntax rather than strict JSON.
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("{successProperty:true,root:["); 
		// Root nodes have _id 1 to 5 and a null _parent. The sub-nodes 201/202 and 301/302 point
		// at roots 2 and 3, and their sequencekey extends the root's, e.g. '2000' becomes
		// '20000001'.
		sBuf.append("{'nodeID':'0','nodeType':1,'dataType':'top','name':'项目列表','_id':1,'sequencekey':'1000','_parent':null,'_is_leaf':false},");
		sBuf.append("{'nodeID':'0','nodeType':2,'dataType':'top','name':'按类别','_id':2,'sequencekey':'2000','_parent':null,'_is_leaf':false},");
		// The type parameter is expected on every call: "0" adds only the group sub-node, "1" only
		// the project sub-node, "2" both, and any other value leaves just the five root nodes.
		if(type.equals("0") || type.equals("2")) {//显示项目群组
			sBuf.append("{'nodeID':'0','nodeType':21,'dataType':'top','name':'项目群组','_id':201,'sequencekey':'20000001','_parent':2,'_is_leaf':false},");
		}
		if(type.equals("1") || type.equals("2")) {//显示项目
			sBuf.append("{'nodeID':'0','nodeType':22,'dataType':'top','name':'项目','_id':202,'sequencekey':'20000002','_parent':2,'_is_leaf':false},");
		}
		sBuf.append("{'nodeID':'0','nodeType':3,'dataType':'top','name':'按状态','_id':3,'sequencekey':'3000','_parent':null,'_is_leaf':false},");
		if(type.equals("0") || type.equals("2")) {//显示项目群组
			sBuf.append("{'nodeID':'0','nodeType':31,'dataType':'top','name':'项目群组','_id':301,'sequencekey':'30000001','_parent':3,'_is_leaf':false},");
		}
		if(type.equals("1") || type.equals("2")) {//显示项目
			sBuf.append("{'nodeID':'0','nodeType':32,'dataType':'top','name':'项目','_id':302,'sequencekey':'30000002','_parent':3,'_is_leaf':false},");
		}
		sBuf.append("{'nodeID':'0','nodeType':4,'dataType':'top','name':'按部门','_id':4,'sequencekey':'4000','_parent':null,'_is_leaf':false},");
		// The last entry carries no trailing comma, so this method needs none of the ",]}" cleanup
		// used by the list methods.
		sBuf.append("{'nodeID':'0','nodeType':5,'dataType':'top','name':'自定义分组','_id':5,'sequencekey':'5000','_parent':null,'_is_leaf':false}");
		sBuf.append("]}");
		try {
			// Carriage returns and line feeds are stripped from the whole body before writing, so
			// the reply is always a single line.
			response.getWriter().write(sBuf.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * 
	 * <p>方法名:initProjectList</p>
	 * <p>功能:根据项目ID检索符合条件的项目列表</p>
	 * <p>参数: @param mapping
	 * <p>参数: @param form
	 * <p>参数: @param request
	 * <p>参数: @param response
	 * <p>参数: @return
	 * <p>参数: @throws IOException</p>
	 * <p>返回类型: ActionForward</p>
	 */
	public ActionForward initProjectList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();
		TranUtil trum = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		// Comma-separated ids, e.g. "12,15" becomes the list ["12","15"]. The parameter must be
		// present, and an empty string sends an empty list to the service.
		String projectID = request.getParameter("projectID"); //项目ID，多个用逗号分隔
		
		ArrayList<String> dataList = new ArrayList<String>();
		if(!projectID.equals("")) {
			String [] idsArea = projectID.split(",");
			for(int i=0;i<idsArea.length;i++) {
				dataList.add(idsArea[i]);
			}
		}
		
		HashMap<String,Object> queryData = new HashMap<String,Object>();
		queryData.put("dataList", dataList);
		
		StringBuffer sBuf = new StringBuffer();
		try {
			// The three checks that follow turn a null reply, a fail flag or an exception flag
			// into an Exception carrying the service message. The catch blocks below report it as
			// success:false.
			CommandResponse response1 = trum.doProcess(queryData, "initProjectList", "searchProjectService", userInfo);

		    	if (null == response1) {
		    		throw new Exception("没有完成调用");
		    	} else if (response1.getFailFlag()) {
					throw new Exception(response1.getRetMsg());
		    	} else if (response1.getIsException()) {
		    		throw new Exception(response1.getRetMsg());
		    	}   
		    	
		    	// Rows come back keyed by upper-case column names, so every lookup upper-cases its
		    	// key, e.g. "projectManager" becomes "PROJECTMANAGER". Each column must be
		    	// present, because toString is called on it.
		    	ArrayList<Hashtable<String,Object>> projectList = (ArrayList<Hashtable<String,Object>>)response1.getData().get("projectList");
		    	
		    	StringBuffer sBuf1 = new StringBuffer();
				sBuf1.append("{success:true,root:[");
	
				for(int i=0;i<projectList.size();i++) {
					Hashtable<String,Object> data = projectList.get(i);
					String projectid = data.get("projectid".toUpperCase()).toString();
					String projectname = data.get("projectname".toUpperCase()).toString();
					String projectcode = data.get("projectcode".toUpperCase()).toString();
					String projecttype = data.get("projecttype".toUpperCase()).toString();
					String type = data.get("type".toUpperCase()).toString();
					String departmentname = data.get("departmentname".toUpperCase()).toString();
					String projectManager = data.get("projectManager".toUpperCase()).toString();
					String departmentOwner = data.get("departmentOwner".toUpperCase()).toString();
					
					// Only projectName and departmentName pass through WebUITools.escapeJs; every
					// other value is inserted as it came from the service.
					sBuf1.append("{'projectID':'"+projectid+"','projectName':'"+WebUITools.escapeJs(projectname)+"',");
					sBuf1.append("projectCode:'"+projectcode+"','projectType':'"+projecttype+"',");
					sBuf1.append("'departmentName':'"+WebUITools.escapeJs(departmentname)+"','projectManager':'"+projectManager+"',");
					// Every record ends with a comma; the replace below removes the one after the
					// last record.
					sBuf1.append("'departmentOwner':'"+departmentOwner+"','type':'"+type+"'},");
				}
				sBuf1.append("]}");
	
				// With two records the text ends "...},]}" and becomes "...}]}". With no records
				// it is "{success:true,root:[]}", which has no ",]}" and stays unchanged.
				sBuf.append(sBuf1.toString().replace(",]}", "]}"));
	    	
		} catch (CommandException e) {
			// Both catch paths put the exception message into errMessage; only the generic one
			// also prints the stack trace.
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}catch (Exception e) {
			e.printStackTrace();
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}
		
		try {
			response.getWriter().write(sBuf.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * 
	 * <p>方法名:getSearchProjectTree</p>
	 * <p>功能:检索项目树</p>
	 * <p>参数: @param mapping
	 * <p>参数: @param form
	 * <p>参数: @param request
	 * <p>参数: @param response
	 * <p>参数: @return
	 * <p>参数: @throws IOException</p>
	 * <p>返回类型: ActionForward</p>
	 */
	public synchronized ActionForward getSearchProjectTree(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();
		TranUtil trum = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		// nodeID, nodeType and type go to the service. nodeParentID and nodeSequencekey stay local
		// and are used only to derive the keys of the child nodes built below.
		String nodeID = request.getParameter("nodeID"); //主键 - 用于给节点分类
		String nodeType = request.getParameter("nodeType"); //节点类型 - 表示为根节点（或子分类）
		String nodeParentID = request.getParameter("nodeParentID"); //父节点ID
		String nodeSequencekey = request.getParameter("nodeSequencekey"); //sequencekey
		String type = request.getParameter("type");
		String from = request.getParameter("from");	//设置数据来源 - 用于某些必须判断的环境中
		// A missing from is sent to the service as an empty string; type and nodeType are passed
		// on as received.
		if(from==null) {
			from = "";
		}
		
		HashMap<String,Object> queryData = new HashMap<String,Object>();
		queryData.put("nodeID", nodeID);
		queryData.put("nodeType", nodeType);
		queryData.put("type", type);
		queryData.put("from", from);
		
		StringBuffer sBuf = new StringBuffer();
		try {
			CommandResponse response1 = trum.doProcess(queryData, "getSearchProjectTree", "searchProjectService", userInfo);

		    	if (null == response1) {
		    		throw new Exception("没有完成调用");
		    	} else if (response1.getFailFlag()) {
					throw new Exception(response1.getRetMsg());
		    	} else if (response1.getIsException()) {
		    		throw new Exception(response1.getRetMsg());
		    	}   
		    	
		    	HashMap<String,Object> retData = response1.getData();
		    	ArrayList<Hashtable<String,Object>> treeList = (ArrayList<Hashtable<String,Object>>)retData.get("treeList");
		    	ArrayList<Hashtable<String,Object>> projectList = (ArrayList<Hashtable<String,Object>>)retData.get("projectList");
		    	
		    	StringBuffer sBuf1 = new StringBuffer();
		    	// The counters restart for each request, so keys under one parent always begin at
		    	// 9001 and _id suffixes at 01; synchronized keeps two requests from advancing them
		    	// at once.
		    	sequencekey = 0;
		    	index = 0;
				sBuf1.append("{success:true,root:[");
				
				/** 填充项目列表数据 */
				for(int i=0;i<projectList.size();i++) {
					Hashtable<String,Object> dataTree = projectList.get(i);
					String id = dataTree.get("projectid".toUpperCase()).toString();
					String name = dataTree.get("projectname".toUpperCase()).toString();
					String stype = dataTree.get("type".toUpperCase()).toString();
					sBuf1.append(getJson(id,nodeType,"project",name,stype,nodeSequencekey,nodeParentID,"true"));
				}
				
				/** 填添分类数据 */
				for(int i=0;i<treeList.size();i++) {
					String id = "";
					String name = "";
					String dataType = "";
					String stype = "";  
					// nodeType decides which columns are read. For any value other than 1, 21, 22,
					// 31, 32, 4 or 5, id, name and dataType stay empty strings and a node is still
					// emitted with them.
					if(nodeType.equals("1")) {	//项目列表
						Hashtable<String,Object> dataTree = treeList.get(i);
						id = dataTree.get("projectid".toUpperCase()).toString();
						name = dataTree.get("projectname".toUpperCase()).toString();
						// Only nodeType "1" fills stype; category nodes are sent with an empty
						// type.
						stype = dataTree.get("type".toUpperCase()).toString();
						dataType = "pj";
					}
					// Group (21/31) and project (22/32) sub-nodes read the same columns; the two
					// differ only in the nodeType value the service receives.
					if(nodeType.equals("21")||nodeType.equals("22")) {	//按类别
						Hashtable<String,Object> dataTree = treeList.get(i);
						id = dataTree.get("classid".toUpperCase()).toString();
						name = dataTree.get("classname".toUpperCase()).toString();
						dataType = "type";
					}if(nodeType.equals("31")||nodeType.equals("32")) {	//按状态
						Hashtable<String,Object> dataTree = treeList.get(i);
						id = dataTree.get("statid".toUpperCase()).toString();
						name = dataTree.get("statname".toUpperCase()).toString();
						dataType = "state";
					}
					if(nodeType.equals("4")) {	//按部门
						Hashtable<String,Object> dataTree = treeList.get(i);
						id = dataTree.get("departmentid".toUpperCase()).toString();
						name = dataTree.get("departmentname".toUpperCase()).toString();
						dataType = "dept";
					}
					if(nodeType.equals("5")) {	//用户自定义分组
						Hashtable<String,Object> dataTree = treeList.get(i);
						id = dataTree.get("groupid".toUpperCase()).toString();
						name = dataTree.get("groupname".toUpperCase()).toString();
						dataType = "group";
					}
		    		// Category nodes are emitted as non-leaf, so expanding one sends its nodeType,
		    		// its sequencekey and its _id back to this method as the next parent.
		    		sBuf1.append(getJson(id,nodeType,dataType,name,stype,nodeSequencekey,nodeParentID,"false"));
				}	
				sBuf1.append("]}");
				sBuf.append(sBuf1.toString().replace(",]}", "]}"));
	    	
		} catch (CommandException e) {
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}catch (Exception e) {
			e.printStackTrace();
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}
		
		try {
			response.getWriter().write(sBuf.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * 
	 * <p>方法名:searchProjectList</p>
	 * <p>功能:根据项目树的元素检索项目</p>
	 * <p>参数: @param mapping
	 * <p>参数: @param form
	 * <p>参数: @param request
	 * <p>参数: @param response
	 * <p>参数: @return
	 * <p>参数: @throws IOException</p>
	 * <p>返回类型: ActionForward</p>
	 */
	public ActionForward searchProjectList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil trum = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String type = request.getParameter("type");
		/** dataList 每项格式为 ID,TYPE */
		/** ID：数据对应的ID */
		/** TYPE：数据的类型 */
		String [] dataList = request.getParameterValues("dataList[]"); 
		
		ArrayList<HashMap<String,String>> dataArray = new ArrayList<HashMap<String,String>>();
		// A missing dataList[] gives an empty list. Each entry is split on commas, e.g. "17,dept"
		// becomes dataID 17 and dataType dept; it needs at least one comma, and anything after a
		// second comma is ignored.
		for(int i=0;dataList!=null && i<dataList.length;i++) {
			String [] datas = dataList[i].split(","); 
			String ID = datas[0];
			String TYPE = datas[1];
			HashMap<String,String> data = new HashMap<String,String>();
			data.put("dataID", ID);
			data.put("dataType", TYPE);
			dataArray.add(data);
		}
		
		HashMap<String,Object> queryData = new HashMap<String,Object>();
		queryData.put("type", type);
		queryData.put("dataList", dataArray);
		
		StringBuffer sBuf = new StringBuffer();
		try {
			CommandResponse response1 = trum.doProcess(queryData, "searchProjectList", "searchProjectService", userInfo);

		    	if (null == response1) {
		    		throw new Exception("没有完成调用");
		    	} else if (response1.getFailFlag()) {
					throw new Exception(response1.getRetMsg());
		    	} else if (response1.getIsException()) {
		    		throw new Exception(response1.getRetMsg());
		    	}   
		    	
		    	ArrayList<Hashtable<String,Object>> projectList = (ArrayList<Hashtable<String,Object>>)response1.getData().get("projectList");
		    	
		    	StringBuffer sBuf1 = new StringBuffer();
				sBuf1.append("{success:true,root:[");
	
				for(int i=0;i<projectList.size();i++) {
					Hashtable<String,Object> data = projectList.get(i);
					String projectid = data.get("projectid".toUpperCase()).toString();
					String projectname = data.get("projectname".toUpperCase()).toString();
					String projectcode = data.get("projectcode".toUpperCase()).toString();
					String projecttype = data.get("projecttype".toUpperCase()).toString();
					String type1 = data.get("type".toUpperCase()).toString();
					String departmentname = data.get("departmentname".toUpperCase()).toString();
					String projectManager = data.get("projectManager".toUpperCase()).toString();
					String departmentOwner = data.get("departmentOwner".toUpperCase()).toString();
					
					sBuf1.append("{'projectID':'"+projectid+"','projectName':'"+WebUITools.escapeJs(projectname)+"',");
					sBuf1.append("projectCode:'"+projectcode+"','projectType':'"+projecttype+"',");
					sBuf1.append("'departmentName':'"+WebUITools.escapeJs(departmentname)+"','projectManager':'"+projectManager+"',");
					sBuf1.append("'departmentOwner':'"+departmentOwner+"','type':'"+type1+"'},");
				}
				sBuf1.append("]}");
	
				sBuf.append(sBuf1.toString().replace(",]}", "]}"));
	    	
		} catch (CommandException e) {
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}catch (Exception e) {
			e.printStackTrace();
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}
		
		try {
			response.getWriter().write(sBuf.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * 
	 * <p>方法名:searchProject</p>
	 * <p>功能:根据条件查询项目</p>
	 * <p>参数: @param mapping
	 * <p>参数: @param form
	 * <p>参数: @param request
	 * <p>参数: @param response
	 * <p>参数: @return
	 * <p>参数: @throws IOException</p>
	 * <p>返回类型: ActionForward</p>
	 */
	public ActionForward searchProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil trum = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String projectName = request.getParameter("projectName"); //项目名称条件
		String type = request.getParameter("type");
		String from = request.getParameter("from"); //项目来源
		String fieldName = request.getParameter("fieldName"); //需要查询的字段，用 ;;; 分隔 - 与fieldType及fieldValue是一一对应的
		String fieldType = request.getParameter("fieldType"); //字段类型，用 ;;; 分隔
		String fieldValue = request.getParameter("fieldValue"); //查询的值，用 ;;; 分隔
		
		Hashtable<String,String> searchCondition = new Hashtable<String,String>();
		// fieldName must be present; an empty value sends an empty condition table. The three
		// parameters are parallel lists, so position i in each describes the same field.
		if(!fieldName.equals("")) {
			String newFieldValue = "";
			String [] fieldAear = fieldName.split(";;;");
			String [] typeAear = fieldType.split(";;;");
			// The -1 limit keeps trailing empty values, e.g. "a;;;" gives ["a",""] rather than
			// ["a"], so valueAear stays aligned with fieldAear when the last fields are blank.
			String [] valueAear = fieldValue.split(";;;", -1);
			for(int i=0;i<fieldAear.length;i++) {
				String fn = fieldAear[i];
				String ft = typeAear[i];
				String fv = valueAear[i];
				// A blank value drops that field from the conditions entirely.
				if(fv.equals("")){ 
					continue;
				}
				// 单引号转义，避免破坏拼接的 SQL 条件
				fv = fv.replace("'", "''");
				// Each entry maps a raw field name to an operator fragment. For example, field
				// "code" with type 0 and value ab gives " like '%ab%'". A repeated field name
				// overwrites the earlier entry.
				String key = fn;
				String value = "";
				if (ft.equals("0") || ft.equals("1")){
					/** 0、1 模糊匹配 */
					value = " like '%"+fv+"%'";
				}else if(ft.equals("4") || ft.equals("11") || ft.equals("15") || ft.equals("999")) {
					/** 4、11、15、999 等于；999 的值为 0 时忽略 */
					if(ft.equals("999") && fv.equals("0")) {
						continue;
					}
					// For example, type 4 with value 7 gives " = '7'". Type 999 with value 0 was
					// already skipped above.
					value = " = '"+fv+"'";
				}else if(ft.equals("12") || ft.equals("16")) {
					/** 12、16 in， fv 是 3,7 - 转化为 ('3','7') */
					value = " in ('"+fv.replaceAll(",", "','")+"')";
				}else if(ft.equals("888")) {
					/** 888 时间范围检索 */
					value = EntityUtils.getDateSearcchCondition(fv);
					// An empty string from getDateSearcchCondition means no date condition could
					// be built, and the field is skipped.
					if(value.length()==0) {
						continue;
					}
				}else if(ft.equals("887")) {
					/** 887 数值范围检索 */
					/**  [条件]_[开始]_[结束]  */
					/**  条件：1 >，2 <，3 =，4 <>，5 between  */
					String [] rangeAear = fv.split("_", -1);
					// The value has the form operator_start_end, e.g. "5_10_20" gives " between
					// '10' and '20'". It needs at least one underscore; the -1 limit keeps "1_" as
					// ["1",""], which the check below then skips.
					String bzf1 = rangeAear[0];
					String value1 = rangeAear[1].trim();
					String value2 = "";
					if(rangeAear.length>2) {
						value2 = rangeAear[2].trim();
					}
					// Operator "0" or an empty start value drops the field.
					if (bzf1.equals("0") || value1.equals("")) {
						continue;
					} else if (bzf1.equals("1")) {
						value = " > '"+value1+"'";
					} else if (bzf1.equals("2")) {
						value = " < '"+value1+"'";
					} else if (bzf1.equals("3")) {
						value = " = '"+value1+"'";
					} else if (bzf1.equals("4")) {
						value = " <> '"+value1+"'";
					} else if (bzf1.equals("5")) {
						// A between range needs both bounds; with an empty end the field is
						// dropped.
						if (value2.equals("")) {
							continue;
						}
						value = " between '" + value1 + "' and '" + value2 + "'";
					}
				}
				
				// value is still empty here when an 887 operator falls outside 1 to 5, or when ft
				// matches no branch; such fields are stored with an empty string.
				searchCondition.put(key, value);
			}
		}
		
		HashMap<String,Object> queryData = new HashMap<String,Object>();
		queryData.put("projectName", projectName);
		queryData.put("searchCondition", searchCondition);
		queryData.put("type", type);
		queryData.put("from", from);
		
		StringBuffer sBuf = new StringBuffer();
		try {
			// Uses service operation "searchProject1"; the reply is rendered into the same record
			// format as initProjectList.
			CommandResponse response1 = trum.doProcess(queryData, "searchProject1", "searchProjectService", userInfo);

		    	if (null == response1) {
		    		throw new Exception("没有完成调用");
		    	} else if (response1.getFailFlag()) {
					throw new Exception(response1.getRetMsg());
		    	} else if (response1.getIsException()) {
		    		throw new Exception(response1.getRetMsg());
		    	}   
		    	
		    	ArrayList<Hashtable<String,Object>> projectList = (ArrayList<Hashtable<String,Object>>)response1.getData().get("projectList");
		    	
		    	StringBuffer sBuf1 = new StringBuffer();
				sBuf1.append("{success:true,root:[");
	
				for(int i=0;i<projectList.size();i++) {
					Hashtable<String,Object> data = projectList.get(i);
					String projectid = data.get("projectid".toUpperCase()).toString();
					String projectname = data.get("projectname".toUpperCase()).toString();
					String projectcode = data.get("projectcode".toUpperCase()).toString();
					String projecttype = data.get("projecttype".toUpperCase()).toString();
					String type1 = data.get("type".toUpperCase()).toString();
					String departmentname = data.get("departmentname".toUpperCase()).toString();
					String projectManager = data.get("projectManager".toUpperCase()).toString();
					String departmentOwner = data.get("departmentOwner".toUpperCase()).toString();
					
					sBuf1.append("{'projectID':'"+projectid+"','projectName':'"+WebUITools.escapeJs(projectname)+"',");
					sBuf1.append("projectCode:'"+projectcode+"','projectType':'"+projecttype+"',");
					sBuf1.append("'departmentName':'"+WebUITools.escapeJs(departmentname)+"','projectManager':'"+projectManager+"',");
					sBuf1.append("'departmentOwner':'"+departmentOwner+"','type':'"+type1+"'},");
				}
				sBuf1.append("]}");
	
				sBuf.append(sBuf1.toString().replace(",]}", "]}"));
	    	
		} catch (CommandException e) {
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}catch (Exception e) {
			e.printStackTrace();
			sBuf.append("{success:false,errMessage:'"+e.getMessage() + "'}");
		}
		
		try {
			response.getWriter().write(sBuf.toString().replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	
	
	/**
	 * 初始化查询条件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward initSearchCondition(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil trum = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String from = request.getParameter("from"); //项目来源
		if(from == null) {
			from = "";
		}
		// A missing type defaults to "1" and a missing from to an empty string; both are handed to
		// the page rather than the service.
		String type = request.getParameter("type");
		if(type == null) {
			type = "1";
		}
		// The service call receives no query values.
		HashMap<String,Object> queryData = new HashMap<String,Object>();

		try {
			CommandResponse response1 = trum.doProcess(queryData, "initSearchCondition", "searchProjectService", userInfo);

			if (null == response1) {
	    		throw new Exception("没有完成调用");
	        } else if (response1.getFailFlag()) {
	                throw new Exception(response1.getRetMsg());
	        } else if (response1.getIsException()) {
	        		throw new Exception(response1.getRetMsg());
	        }
			    	
			response1.getData();
			// These two attributes are set only after the service call succeeds; any failure
			// forwards to "error" instead of "searchCondition".
			request.setAttribute("from", from);		
			request.setAttribute("type", type);

		}catch(CommandException e) {
			// Both exception kinds go to the "error" forward, with a fixed prefix in front of the
			// exception message.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}catch(Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("searchCondition");
	}
	
	/**
	 * 
	 * <p>方法名:getSkey</p>
	 * <p>功能:返回sequencekey</p>
	 * <p>参数: @param nodeSequencekey 父节点sequencekey
	 * <p>参数: @return</p>
	 * <p>返回类型: String 返回计算的子节点的sequencekey</p>
	 */
	private String getSkey(String nodeSequencekey) {
		//从9001开始，不够就增长
		int a= sequencekey++;
		// a takes the old counter value and is then pre-incremented. With the counter at 0, b is
		// 9001; with it at 999, b grows to 10000.
		int b = 9000 + ++a;
		// The suffix is appended as text, e.g. parent "20000001" gives "200000019001" for the
		// first child and "200000019002" for the second.
		String sk = nodeSequencekey+b;//点的sequencekey
		return sk;
	}

	/**
	 * For parent "202", the first child gets "20201" and the tenth gets "20210". The result is
	 * written unquoted as _id, so parentIndex must be numeric text.
	 */
	private String getIndex(String parentIndex) {
		//从1开始，小于10时补0为两位
		index++;
		
		if(index<10) {
			return parentIndex +"0"+index; 
		}else {
			return parentIndex +index; 
		}
	}
	
	/**
	 * Builds one child node object ending in a comma, which the caller strips with its ",]}"
	 * replace. Each call advances both shared counters once, so call order fixes every node's
	 * keys.
	 */
	private String getJson(String id, String nodeType,String datatype,String name,
			String type,String nodeSequencekey,String nodeParentID,String isleaf) {
		
		//生成每个节点的json格式值
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("{");
		sBuf.append("'nodeID':'"+id+"',");
		sBuf.append("'nodeType':'"+nodeType+"',");
		sBuf.append("'dataType':'"+datatype+"',");
		sBuf.append("'name':'"+WebUITools.escapeJs(name)+"',");
		sBuf.append("'type':'"+type+"',");
		// The child key comes from getSkey, and the parent key is written beside it so the client
		// keeps the link between them.
		sBuf.append("'sequencekey':'"+getSkey(nodeSequencekey)+"',");
		sBuf.append("'parentSequencekey':'"+nodeSequencekey+"',");
		sBuf.append("'_id':"+getIndex(nodeParentID)+",");
		// nodeParentID is written unquoted, like _id, so it must be numeric text or the literal
		// null.
		sBuf.append("'_parent':"+nodeParentID+",");
		sBuf.append("'_is_leaf':"+isleaf);
		sBuf.append("},");
		
		return sBuf.toString();
	}
	
}
