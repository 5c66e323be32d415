/*
 * Serves the document-view screens as Struts dispatch actions. getDocumentViewFiled loads view
 * fields, filters and tree views from the documentViewService command and forwards to a page.
 * getDocumentViewData turns request parameters into a data map plus two sets of SQL condition
 * fragments (searchToSE and searchCondition), runs the service, can post-process through
 * newWorkService, and writes JSON text straight to the response. isDelDocument and delDocument
 * check and perform deletion. Each public method builds a fresh TranUtil and passes the session's
 * userInfo, and isError turns a failed CommandResponse into the request's errorMessage attribute
 * before the method forwards to "error".
 */
package com.galnevia.web.action.document;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.util.DocumentViewFilter;
import com.galnevia.process.document.util.SearchDocConditionParser;
import com.galnevia.process.document.vo.DelDocumentVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * 
 * @模块名称：文档视图
 * 
 */
public class DocumentViewAction extends DispatchAction {

	/**
	 * 获取文档视图字段。
	 * 
	 */

	public ActionForward getDocumentViewFiled(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil ts = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// viewFilter, pageName and loadmenudata default to "" so the service never receives null
		// for them; objectID has no default.
		String viewFilter = request.getParameter("viewFilter");//视图过滤器ID
		if (viewFilter == null)
			viewFilter = "";

		String objectID = request.getParameter("objectID");
		String pageName = request.getParameter("pageName");
		if (pageName == null)
			pageName = "";
		String loadmenudata = request.getParameter("loadmenudata");
		if (loadmenudata == null)
			loadmenudata = "";

		HashMap data = new HashMap();
		data.put("objectID", objectID);
		data.put("viewFilter", viewFilter);
		data.put("loadmenudata", loadmenudata);
		data.put("pageName", pageName);
		try {

			CommandResponse cres = null;
			// A missing or non-numeric objectID makes Integer.parseInt throw, and the catch below
			// forwards to "error" with the exception message.
			ts.setObjectId(Integer.parseInt(objectID));
			cres = ts.doProcess(data, "getDocumentViewFiled",
					"documentViewService", userInfo);
			// isError has already stored errorMessage on the request, so the error page only needs
			// the forward.
			if (this.isError(cres, request))
				return mapping.findForward("error");

			// 返回结果的数据处理
			HashMap curMap = cres.getData();
			request.setAttribute("fieldList", (List) curMap.get("fieldList")); // 实体字段
			request.setAttribute("lastFilter", curMap.get("lastFilter")); // 默认选择的过滤器Id
			request.setAttribute("userFilters", (List) curMap.get("userFilters")); // 个人设置过滤器
			request.setAttribute("viewFilterList",
					(List) curMap.get("viewFilterList")); // 过滤器列表
			request.setAttribute("viewFilter",
					(String) curMap.get("viewFilter")); // 过滤器ID
			request.setAttribute("fieldConfig", curMap.get("fieldConfig")); // 实体字段设置
			
			//获得树型视图列表
			request.setAttribute("treeViewList", (ArrayList)curMap.get("treeViewList"));
			//实体列表
			request.setAttribute("entityList", EntityUtils.getEntityList());
			
			// fromType is echoed from the request as-is, not taken from the service result.
			request.setAttribute("fromType", request.getParameter("fromType"));
			
			request.setAttribute("objIcon", (String)curMap.get("objIcon")); //图标

			return mapping.findForward("viewList");
		} catch (Exception e) {
			// The fixed message prefix is followed by the exception's own message.
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 获取文档视图列表。
	 * 
	 */
	public ActionForward getDocumentViewData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil ts = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// 取得树型视图的ID
		String curtreeViewID = request.getParameter("treeViewID");
		String showLevel=request.getParameter("showLevel");
		String viewType=request.getParameter("viewType");
		// An empty treeViewID selects the plain list view; viewType defaults to "0".
		if (curtreeViewID == null)
			curtreeViewID = "";
		if (viewType==null)
			viewType="0";
		//树型视图ID为0且viewType为1时，直接返回空内容
		if ("0".equals(curtreeViewID)&&"1".equals(viewType)){
			try {
				response.getWriter().write("");
                response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mapping.findForward("");
		}
			
		HashMap treeMap = new HashMap();
		treeMap.put("treeViewID", curtreeViewID);
		treeMap.put("showLevel", showLevel);
		// Requires userInfo in the session; this runs before the try block.
		treeMap.put("userID", userInfo.getUserID());
		treeMap.put("viewType", viewType);
		String fromType=request.getParameter("fromType");
		if (fromType==null) fromType="";
		String exportExcel=request.getParameter("exportExcel");
		if (exportExcel==null) exportExcel="";
		String pageName=request.getParameter("pageName");
		if (pageName==null) pageName="";
		String objectID=request.getParameter("objectID");
		String projectID=request.getParameter("projectID");
		String sortName = request.getParameter("sort")==null?"":request.getParameter("sort");
		String sortDir = request.getParameter("dir")==null?"":request.getParameter("dir");
		
		//分页参数
		String start = RequestUtils.getIntParameter(request, "start", 0) + "";
		String limit = RequestUtils.getIntParameter(request, "limit", 999999999) + "";
		String searchByFilterid=request.getParameter("searchByFilterid");
		String quickSearchText=request.getParameter("quickSearchText"); //快捷查询文本
		if (searchByFilterid == null){
			searchByFilterid = "-1";
		}
		if (quickSearchText == null){
			quickSearchText = "";
		}
		// 根据分页参数计算pageNo
		String pageNo = String.valueOf((Integer.parseInt(start) / Integer
				.parseInt(limit)) + 1);
		// A tree view always loads every row on page 1 and ignores the requested sort.
		if (!"".equals(curtreeViewID)) {// 树型视图的情况下，一次性显示全部
			pageNo = "1";
			limit = "999999999";
			sortName = "";
		}
		
		// The paging values from before the newWork override are kept and handed to getDocNewWork
		// as pageNoTemp/pageSizeTemp.
		String pageNoTemp=pageNo;
		String pageSizeTemp=limit;
		// The newWork page fetches every row with filter id "410" and applies the real paging only
		// in the second service call.
		if ("newWork".equals(pageName)){//待办工作
			pageNo="1";
			limit="999999999";
			searchByFilterid="410";
		}
		
		HashMap data = new HashMap();
		data.put("objectID", objectID);
		data.put("treeMap", treeMap);
		data.put("pageNo", pageNo);
		data.put("pageSize", limit);
		data.put("sortName", sortName);
		data.put("sortDir", sortDir);
		
		data.put("fromType", fromType);
		data.put("exportExcel", exportExcel);
		data.put("pageName", pageName);
		data.put("projectID", projectID);
		data.put("searchByFilterid", searchByFilterid);
		
		// Only relPage carries the relation parameters; every other page gets loadmenudata "0".
		if ("relPage".equals(pageName)){//相关工作
			data.put("relationID", request.getParameter("relationID"));
			data.put("mainEntityInstanseID", request.getParameter("mainEntityInstanseID"));
			data.put("isMainEntity", request.getParameter("isMainEntity"));
		}else {
			data.put("loadmenudata", "0");
		}
		// searchData is "1" only when the parameter is exactly "1", and only then are icode and
		// iname passed.
		if (request.getParameter("searchData")!=null&&request.getParameter("searchData").equals("1")){
			data.put("searchData", "1");
			data.put("icode", request.getParameter("icode"));
			data.put("iname", request.getParameter("iname"));
		}else {
			data.put("searchData", "0");
		}
		
		/**
		 * 封装查询条件
		 */
		StringBuffer xmlStr = new StringBuffer();// 要返回的字符串
		DBManager dbmanager = null;
		try {
			String fieldName= request.getParameter("fieldName");
			String fieldType=request.getParameter("fieldType");
			String fieldValue=request.getParameter("fieldValue");
			// The connection opened here is shared with each SearchDocConditionParser in the loop
			// and is closed in the finally block.
			dbmanager = new DBManager();
			dbmanager.newConnection();// 取得连接
			WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
			workitemConfig.getWorkitem(Integer
					.parseInt(objectID));
			Hashtable searchCondition = new Hashtable();
			Hashtable searchToSE = new Hashtable();
			// A fieldName parameter means an advanced search, sent as three parallel lists
			// separated by ";;;".
			if (fieldName != null) {
				String curPersonSystemID = userInfo.getUserID(); // 当前登录用户的系统ID
				Integer curPersonSystemID_Obj = Integer
						.parseInt(curPersonSystemID);
				// The search flag is false only when searchByFilterid is "ralationobject".
				if(!searchByFilterid.equals("ralationobject")){
					data.put("search",true); //默认是true
				}else{
					data.put("search",false); //按关联对象查询时为false
				}
				
				String[] fieldNameArr = fieldName.split(";;;"); //字段名称
				String[] fieldTypeArr = fieldType.split(";;;"); //字段类型
				// The -1 limit keeps trailing empty values so the indexes stay aligned with the
				// names: names "a;;;b" with values "x;;;" give ["x",""], so b is skipped instead
				// of index 1 being out of range.
				String[] fieldValueArr = fieldValue.split(";;;", -1); //字段值
				
				for (int i = 0; i < fieldNameArr.length; i++) {
					fieldName=fieldNameArr[i];
					fieldType = fieldTypeArr[i];
					fieldValue=fieldValueArr[i];
					// Empty values add no condition; otherwise the returned pair becomes a key/SQL
					// entry in searchToSE, and a null pair is dropped.
					if (!fieldValue.equals("")) {
						String[] condition = EntityUtils
								.getSearchConditionSQL(dbmanager,
										curPersonSystemID_Obj, fieldName,
										fieldType, fieldValue,
										new SearchDocConditionParser(dbmanager,
												Integer.valueOf(userInfo.getUserID())));
						if (condition != null) {
							searchToSE.put(condition[0], condition[1]);
						}

					}
				}
			} else {
				data.put("search",false);
			}
			data.put("searchToSE", searchToSE);
			
			// This block runs whenever the parameter is present, even if empty, so the fixed
			// filter conditions are added even without search text.
			if (request.getParameter("quickSearchText") != null){
				if (!"".equals(quickSearchText)){//快捷查询有值时按名称和描述模糊查询
					// Single quotes are doubled, e.g. O'Neil becomes O''Neil; the key opens a
					// parenthesis that the value closes, keeping NAME and DESCRIPTION in one OR
					// group.
					String quickSearchSql = escapeSql(quickSearchText);
					searchCondition.put("(NAME", " LIKE '%"+quickSearchSql+"%' OR DESCRIPTION LIKE '%"+quickSearchSql+"%')");
				}				
				//每个过滤器一些固定的查询条件，文档库和项目页面不走过滤器
				if (!"repository".equals(pageName)&&!"project".equals(pageName)){
					new DocumentViewFilter().setAllFilter(searchCondition,Integer
							.valueOf(userInfo.getUserID()), Integer
							.valueOf(objectID), projectID,pageName);
				}
			}
			
			// nowOpen adds the MODIFYDATE range first, then the fixed filter conditions.
			if ("nowOpen".equals(pageName)){
				String timeFilter=request.getParameter("timeFilter");
				String startDateValue=request.getParameter("startDate");
				String endDateValue=request.getParameter("endDate");
				if (timeFilter==null) timeFilter="";
				getTimeFilterSQL(timeFilter,searchCondition,startDateValue,endDateValue);
				//每个过滤器一些固定的查询条件
				new DocumentViewFilter().setAllFilter(searchCondition,Integer
						.valueOf(userInfo.getUserID()), Integer
						.valueOf(objectID), projectID,pageName);
			}
			
			
			//文档库、项目、模板页面按文件夹或容器过滤
			if ("repository".equals(pageName)||"project".equals(pageName)||"template".equals(pageName)){
				// Plain browsing, with neither fieldName nor quickSearchText sent, filters by
				// folderId; any search on these pages filters by containerId.
				if (fieldName==null&&request.getParameter("quickSearchText")==null){
					if(null==searchCondition.get("folderId")){
						String  folderId=request.getParameter("folderId");
						// toIdLiteral gives "=null" for a missing id and throws for a non-numeric
						// one, which ends in the catch below.
						searchCondition.put("A.FOLDERID","="+toIdLiteral(folderId));
					}
				}else {
					String containId=request.getParameter("containerId");
					searchCondition.put("A.CONTAINID","="+toIdLiteral(containId));
				}
			}
			data.put("searchCondition", searchCondition);

			CommandResponse cres = null;
			cres = ts.doProcess(data, "getDocumentViewData",
					"documentViewService", userInfo);

			if (this.isError(cres, request))
				return mapping.findForward("error");

			// 返回数据处理
			List curList = (List)cres.getData().get("workViewListData");
			
			// On newWork, the first result is fed into getDocNewWork, and its list and response
			// replace the first ones.
			if ("newWork".equals(pageName)){//待办工作
				data.put("pageNoTemp", pageNoTemp);
				data.put("pageSizeTemp", pageSizeTemp);
				data.put("workViewListData", curList);
				cres = ts.doProcess(data, "getDocNewWork",
						"newWorkService", userInfo);
				if (this.isError(cres, request)){
					return mapping.findForward("error");
				}
				curList = (List)cres.getData().get("workViewListData");
			}
			
			if ("exportExcel".equals(exportExcel)){
				// In export mode, only the generated file name is returned, read from the last
				// service response.
				String fileName=cres.getData().get("fileName").toString();
				xmlStr.append("{'success':true,'fileName':'"+fileName+"'}");
			}else if (!"".equals(curtreeViewID)) { // "树型视图ID"不为空，则转为JSON字符串
				// showLevel must be numeric in tree view, or parseInt throws into the catch.
				int level=Integer.parseInt(showLevel);
				xmlStr.append(new TreeViewRunAction().genJson(curList, userInfo, curtreeViewID, level));
			} else {// 默认"视图";
				// 处理普通视图字段
				String field = "";
				StringBuffer dataValue=new StringBuffer();
				// Each row becomes an object of unquoted field names and escaped single-quoted
				// values, e.g. two rows with one NAME column give {NAME:'a'},{NAME:'b'}.
				for (int i = 0; i < curList.size(); i++) {
					List rowDataList = (List) curList.get(i);
					if (i==0){
						dataValue.append("{");
					}else {
						dataValue.append(",{");
					}
					
					for (int j = 0; j < rowDataList.size(); j++) {
						WorkitemFormField colDataObj = (WorkitemFormField) rowDataList
								.get(j);
						if (j>0) dataValue.append(",");
						field = colDataObj.getName();
						dataValue.append(field);
						dataValue.append(":'"+WebUITools.escapeJs(colDataObj.getValue())+"'");
					}
					dataValue.append("}");
				}
				// totalProperty comes from rowTotal, not the list size, so the grid can page.
				xmlStr.append("{totalProperty:"+cres.getData().get("rowTotal").toString());
				xmlStr.append(",successProperty:true,root:["+dataValue+"]}");
			}
		} catch (CommandException ee) {
			// Export requests get success:false; grid requests get successProperty true with one
			// row holding _errMessage for display.
			if ("exportExcel".equals(exportExcel)){
				ee.printStackTrace();
				xmlStr.append("{'success':false,'errMessage':'\u9519\u8bef\u4fe1\u606f:" + WebUITools.escapeJs(ee.getMessage()) + "'}");
			}else {
				ee.printStackTrace();
				xmlStr
						.append("{successProperty:true,root:[{_errMessage:'" + WebUITools.escapeJs(ee.getMessage())
								+ "'}]}");
			}
		} catch (Exception ee) {
			if ("exportExcel".equals(exportExcel)){
				ee.printStackTrace();
				xmlStr.append("{'success':false,'errMessage':'\u9519\u8bef\u4fe1\u606f:" + WebUITools.escapeJs(ee.getMessage()) + "'}");
			}else {
				ee.printStackTrace();
				xmlStr
						.append("{successProperty:true,root:[{_errMessage:'" + WebUITools.escapeJs(ee.getMessage())
								+ "'}]}");
			}
		} finally {
			dbmanager.closeConnection();
		}
		try {
			// Line breaks are stripped so the whole response is a single line.
			String xmlcontent=xmlStr.toString().replaceAll("\n","").replaceAll("\r","");
			this.Write2Page(xmlcontent, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The response is already written and closed, so the forward name is empty.
		return mapping.findForward("");
	}
	
	/**
	 * 删除文档前的检查
	 */
	public ActionForward isDelDocument(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException {		
		HttpSession session = request.getSession();
		TranUtil ts = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String documentID=request.getParameter("documentID");
		String pageName=request.getParameter("pageName")==null?"":request.getParameter("pageName");
		HashMap data = new HashMap();
		data.put("pageName", pageName);
		data.put("documentID", documentID);
    	try {
		    CommandResponse cres = null;
		    // objectId is the fixed value 41 here, not a request parameter.
		    ts.setObjectId(41);
		    cres = ts.doProcess(data,"isDelDocument", "documentViewService",userInfo);
		    if (this.isError(cres,request))
		          return mapping.findForward("error");
		    // 返回结果的数据处理
            HashMap curMap =cres.getData();
            // The DelDocumentVO from the service is shown by the delDocument page.
            request.setAttribute("vo", (DelDocumentVO)curMap.get("vo"));
		    return mapping.findForward("delDocument");
		} catch (Exception e) {
			 request.setAttribute("errorMessage","\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!" + e.getMessage());
			 return mapping.findForward("error");
		}
	}
	/**
	 * Deletes the documents named in enableDocumentID and writes {success:<returnVal>} with
	 * returnVal inserted unquoted; relPage also sends relationID, mainEntityInstanseID,
	 * isMainEntity and mainEntityID.
	 */
	public ActionForward delDocument(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException {		
		HttpSession session = request.getSession();
		TranUtil ts = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");	
		StringBuffer xmlStr = new StringBuffer();
    	try {
    		HashMap data = new HashMap();
    		String enableDocumentIDs=request.getParameter("enableDocumentID");
   		    String pageName=request.getParameter("pageName");
   		    // A null or empty pageName is normalised to "".
   		    if (pageName==null||pageName.length()<=0)pageName="";
   		    if("relPage".equals(pageName)){ 
   		    	//相关流程
   		        data.put("relationID", request.getParameter("relationID"));
   		        data.put("mainEntityInstanseID", request.getParameter("mainEntityInstanseID"));
   		        data.put("isMainEntity", request.getParameter("isMainEntity"));
   		        data.put("mainEntityID", request.getParameter("mainEntityID"));
   		    }
   		    data.put("enableDocumentIDs", enableDocumentIDs);
	   		data.put("pageName", pageName);    
		    CommandResponse cres = null;
		    cres = ts.doProcess(data,"delDocument", "documentViewService",userInfo);
		    if (this.isError(cres,request))
		          return mapping.findForward("error");
		    // 返回结果的数据处理
            String returnVal=((String)cres.getData().get("returnVal")).toString();
            xmlStr.append("{success:"+returnVal+"}");
		} catch (Exception e) {
			e.printStackTrace();
			xmlStr.append("{success:false,errMessage:'"+e.getMessage()+"'}");
		}
		try {
			this.Write2Page(xmlStr.toString(), response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	/*------------------------私有方法集合-------------------------*/
	//处理错误信息并封装
	private boolean isError(CommandResponse cres, HttpServletRequest request) {
		// The checks run in order (no response, fail flag, exception flag) and the first match
		// sets the message; the !isError guards keep later checks from dereferencing a null cres.
		boolean isError = false;
		if (!isError && cres == null) {
			request.setAttribute("errorMessage", "\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
			isError = true;
		}
		if (!isError && cres.getFailFlag()) {
			request.setAttribute("errorMessage", "\u8c03\u7528\u9519\u8bef\u4fe1\u606f!"
					+ cres.getRetMsg());
			isError = true;
		}
		if (!isError && cres.getIsException()) {
			request.setAttribute("errorMessage", "\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!"
					+ cres.getRetMsg());
			isError = true;
		}
		return isError;
	}

	//页面输出
	private void Write2Page(String str, HttpServletResponse response)throws IOException {
		// The writer is closed after the write, so this is the last output for the request.
		PrintWriter pw = response.getWriter();
		pw.write(str);
		pw.close();
	}

	//转义SQL字符串中的单引号
	private String escapeSql(String value) {
		// Doubles single quotes so the value stays inside a SQL string literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	//将ID参数转换为SQL数值
	private String toIdLiteral(String value) {
		// Trims and parses as long, e.g. " 015 " gives "15"; null gives "null"; non-numeric input
		// throws NumberFormatException.
		return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
	}
	
	/**
	 * 文档视图时间过滤器：今天，昨天，最近7天，最近30天，自定义时间
	 */
	private void getTimeFilterSQL(String timeFilterValue,Hashtable searchCondition,String startDateValue,String endDateValue) throws Exception{
		// Codes are "1" today, "2" yesterday, "" or "3" the last 7 days, "4" the last 30 days, and
		// "5" a custom range; any other code adds no condition, and each branch writes the same
		// key, so at most one date entry exists.
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        if ("1".equals(timeFilterValue)){ //今天
        	searchCondition.put("TO_CHAR(MODIFYDATE,'yyyy-MM-dd')"," = '"+sdf.format(getDateTime(date,0))+"'");
        }else if ("2".equals(timeFilterValue)){ //昨天
        	searchCondition.put("TO_CHAR(MODIFYDATE,'yyyy-MM-dd')"," = '"+sdf.format(getDateTime(date,-1))+"'");
        }else if ("".equals(timeFilterValue)||"3".equals(timeFilterValue)){//默认最近7天(type为空的时候)
        	// BETWEEN today-7 and today is inclusive, covering eight calendar days; yyyy-MM-dd
        	// strings compare in date order.
        	searchCondition.put("TO_CHAR(MODIFYDATE,'yyyy-MM-dd')"," BETWEEN '"+sdf.format(getDateTime(date,-7))+"' AND '"+sdf.format(getDateTime(date,0))+"'");
        }else if ("4".equals(timeFilterValue)){ //最近30天
        	searchCondition.put("TO_CHAR(MODIFYDATE,'yyyy-MM-dd')"," BETWEEN '"+sdf.format(getDateTime(date,-30))+"' AND '"+sdf.format(getDateTime(date,0))+"'");
        }else if ("5".equals(timeFilterValue)){ //自定义时间
        	// Custom bounds are only quote-escaped and passed as given.
        	searchCondition.put("TO_CHAR(MODIFYDATE,'yyyy-MM-dd')"," BETWEEN '"+escapeSql(startDateValue)+"' AND '"+escapeSql(endDateValue)+"'");
        }
	}
	
	//获取当前日期滚动后的日期  
    private Date getDateTime(Date curDate, int num) throws Exception{  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
        //把创建好的时间赋给日历  
        Calendar cd = Calendar.getInstance();  
        cd.setTime(curDate);  
        //给日历增加num天，num为负数即是減  
        cd.add(Calendar.DAY_OF_YEAR, num);  
        curDate = cd.getTime();//此时的curDate已经是加了num天以后的时间  
        return curDate;  
    }  
}
