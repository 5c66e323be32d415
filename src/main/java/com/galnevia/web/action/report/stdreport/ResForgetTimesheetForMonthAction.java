/*
 * Serves four monthly timesheet reports, for resources and for departments, plus a resource-type
 * checkbox fragment, all through resForgetTimesheetForMonthService. execute reads the method
 * parameter, builds a service map with the matching setServiceParamters helper, calls the service
 * and passes the returned jsonStr and pagerecnum to returnData. returnData either writes a grid
 * page or, for an export, builds a title set with the matching getExcelTitlesFor helper and calls
 * dumpExcel. dumpExcel flattens the rows with getDataForExcel and reports the file name produced
 * by ExportExcelUtil. The method string is the key shared by execute and returnData, so a new
 * report needs a branch in both.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResForgetTimesheetForMonthAction extends GenReportAction{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil tu = new TranUtil();
		CommandResponse cmdRes;
		HashMap parameters;
		HashMap resultData;
		Vector  resourceTypeVector;
		String method=request.getParameter("method");
		String getResourceType=request.getParameter("getresourcetype");
		try{
			// The resource-type request is checked before method, so getresourcetype=1 wins
			// whatever method says; it answers with an HTML fragment, not JSON.
			if("1".equals(getResourceType)){
				parameters=new HashMap();
				cmdRes=tu.doProcess( parameters, "getResourceTypeData", "resForgetTimesheetForMonthService", userInfo);  
				// When isError returns true the request goes to the error forward before any
				// result data is read; each branch below repeats this check.
				if(this.isError(cmdRes, request)){
					return mapping.findForward("error");
				}
				// The service returns a Vector of Hashtables under resTypeVector, which
				// getResourceTypeData reads with upper-case keys.
				resourceTypeVector=(Vector)cmdRes.getData().get("resTypeVector");
				String resourceTypeDatas=this.getResourceTypeData(resourceTypeVector);
				// The encoding is set before getWriter because the writer's charset is fixed when
				// it is obtained.
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(resourceTypeDatas);
				return null;
			} 
			//月资源漏报工
			if("resourceforgettimesheetmonth".equals(method)){
				parameters=setServiceParamtersForForgetTimesheetMonth(request);
				cmdRes=tu.doProcess( parameters, "getResForgetTimesheetForMonthData", "resForgetTimesheetForMonthService", userInfo); 
				if(this.isError(cmdRes, request)){
					return mapping.findForward("error");
				}
				resultData=cmdRes.getData();
				// pagerecnum comes back as a String and is parsed here; a null or non-numeric
				// value throws into the catch below.
				this.returnData(request, response, (String)resultData.get("jsonStr"),
						Integer.parseInt((String)resultData.get("pagerecnum")),method); 
				return null;
			}
			//月资源工时占比
			if("resourceworktimeproportionmonth".equals(method)){
				parameters=setServiceParamtersForWorkTimeProportionMonth(request);
				cmdRes=tu.doProcess( parameters, "getResWorkTimeProportionForMonthData", "resForgetTimesheetForMonthService", userInfo); 
				if(this.isError(cmdRes, request)){
					return mapping.findForward("error");
				}
				resultData=cmdRes.getData();
				this.returnData(request, response, (String)resultData.get("jsonStr"),
						Integer.parseInt((String)resultData.get("pagerecnum")),method);
				
				return null;
			}
			//月部门漏报工
			if("deptforgettimesheetmonth".equals(method)){
				parameters=setServiceParamtersForDeptForgetTimesheetMonth(request);
				cmdRes=tu.doProcess( parameters, "getDeptForgetTimesheetForMonthData", "resForgetTimesheetForMonthService", userInfo); 
				if(this.isError(cmdRes, request)){
					return mapping.findForward("error");
				}
				resultData=cmdRes.getData();
				this.returnData(request, response, (String)resultData.get("jsonStr"),
						Integer.parseInt((String)resultData.get("pagerecnum")),method); 
				return null;
			}
			//月部门工时占比
			if("deptworktimeproportionmonth".equals(method)){
				parameters=setServiceParamtersForDeptWorkTimeProportionMonth(request);
				cmdRes=tu.doProcess( parameters, "getDeptWorkTimeProportionForMonthData", "resForgetTimesheetForMonthService", userInfo); 
				if(this.isError(cmdRes, request)){
					return mapping.findForward("error");
				}
				resultData=cmdRes.getData();
				this.returnData(request, response, (String)resultData.get("jsonStr"),
						Integer.parseInt((String)resultData.get("pagerecnum")),method); 
				return null;
			}
		}catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		// A method matching none of the four reports reaches here and returns null with nothing
		// written.
		return null;
	}
	 /**
	  * Branches on the dumpExcel parameter: any value other than "0" produces an Excel export, and
	  * "0" produces the grid page. The parameter must be present, since a missing one makes the
	  * equals call throw and execute forwards to error. monthlength sets how many month columns
	  * the title builders add, and colnames supplies their headers.
	  */
	 public void returnData( HttpServletRequest request,HttpServletResponse response,String jsonStr,
			 int pageRecNum,String method) throws IOException{
		if(!(request.getParameter("dumpExcel").equals("0"))){
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			String colNames=request.getParameter("colnames");
			String monthLength=request.getParameter("monthlength");
			if("resourceforgettimesheetmonth".equals(method)){
				// The four method values are distinct, so at most one export runs; an unmatched
				// method writes nothing.
				this.dumpExcel(this.getExcelTitlesForResForgetTimesheet(colNames,Integer.parseInt(monthLength),userInfo.getUserID()),jsonStr,response);
			}
			if("resourceworktimeproportionmonth".equals(method)){
				this.dumpExcel(this.getExcelTitlesForResWorkTimeProportion(colNames,Integer.parseInt(monthLength),userInfo.getUserID()),jsonStr,response);
			}
			
			if("deptforgettimesheetmonth".equals(method)){
				this.dumpExcel(this.getExcelTitlesForDeptForgetTimesheet(colNames,Integer.parseInt(monthLength),userInfo.getUserID()),jsonStr,response);
			}
			if("deptworktimeproportionmonth".equals(method)){
				this.dumpExcel(this.getExcelTitlesForDeptWorkTimeProportion(colNames,Integer.parseInt(monthLength),userInfo.getUserID()),jsonStr,response);
			}
		}else{		
			// The grid reply sets totalProperty to pageRecNum and root to the rows, each with
			// childnum "0" added; genChart also receives the raw jsonStr before the text is
			// written.
			String responseText="{'successProperty':true,'totalProperty':'"
				+pageRecNum+"',root:"+getDataForChildNum(jsonStr)+"}";
			genChart(request,jsonStr);
			this.Write2Page(responseText,response);
		}	
	}
	 @Override
	 public void dumpExcel(ExportExcelUtilVO exportExcelUtilVO,String jsonStr,HttpServletResponse response) {
		 // &nbsp; entities become spaces before parsing; the other HTML entities are unescaped per
		 // value in getDataForExcel.
		 if(jsonStr!=null){
			jsonStr=jsonStr.replace("&nbsp;", " ");
		 }
		 String fileName = this.getExcelName(exportExcelUtilVO,this.getDataForExcel(jsonStr));
		 // A failed export leaves fileName null, so the reply carries success false and the text
		 // null as fileName.
		 String responseText="{'success':"+(fileName!=null)+",'fileName':'"+fileName+"'}";
		 System.out.println(responseText);
		 try {
			// Line breaks are removed so the reply stays on one line.
			response.getWriter().write(responseText.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	/**
	 * Builds the map for the resource missed-timesheet report. A missing start becomes "0" and a
	 * missing limit "65536", so a request without paging asks for up to 65536 rows from offset 0.
	 * Other absent parameters are stored as null, and the other three builders use the same paging
	 * defaults.
	 */
	private HashMap setServiceParamtersForForgetTimesheetMonth(HttpServletRequest request){
		HashMap parameters = new HashMap();
		setCharSet(request);
		String starttime=request.getParameter("starttime");
		String endtime=request.getParameter("endtime");
		String ressourcename=request.getParameter("ressourcename");
		String departmentid=request.getParameter("departmentid");
		String containsub=request.getParameter("containsub");
		String resourcetypeid=request.getParameter("resourcetypeid");
		String timesheettype=request.getParameter("timesheettype");
		String monthlength=request.getParameter("monthlength");
		String ressourcesub=request.getParameter("ressourcesub");
		String start=request.getParameter("start");
		start=start==null?"0":start; 
		String pagenum=request.getParameter("limit");
		pagenum=pagenum==null?"65536":pagenum;
		parameters.put("starttime", starttime);
		parameters.put("endtime", endtime);
		parameters.put("ressourcename", ressourcename);
		parameters.put("departmentid", departmentid);
		parameters.put("containsub", containsub);
		parameters.put("resourcetypeid", resourcetypeid);
		parameters.put("timesheettype", timesheettype);
		parameters.put("monthlength", monthlength);
		parameters.put("ressourcesub", ressourcesub);
		parameters.put("start", start);
		parameters.put("limit", pagenum);
		return parameters;
	}
	/**
	 * The department builders send only the time range, department, containsub and monthlength
	 * plus paging, with no resource name, type or sub filters.
	 */
	private HashMap setServiceParamtersForDeptForgetTimesheetMonth(HttpServletRequest request){
		HashMap parameters = new HashMap();
		setCharSet(request);
		String starttime=request.getParameter("starttime");
		String endtime=request.getParameter("endtime");
		String departmentid=request.getParameter("departmentid");
		String containsub=request.getParameter("containsub");
		String monthlength=request.getParameter("monthlength");
		String start=request.getParameter("start");
		start=start==null?"0":start; 
		String pagenum=request.getParameter("limit");
		pagenum=pagenum==null?"65536":pagenum;
		parameters.put("starttime", starttime);
		parameters.put("endtime", endtime);
		parameters.put("departmentid", departmentid);
		parameters.put("containsub", containsub);
		parameters.put("monthlength", monthlength);
		
		parameters.put("start", start);
		parameters.put("limit", pagenum);
		return parameters;
	}
	private HashMap setServiceParamtersForDeptWorkTimeProportionMonth(HttpServletRequest request){
		HashMap parameters = new HashMap();
		setCharSet(request);
		String starttime=request.getParameter("starttime");
		String endtime=request.getParameter("endtime");
		String departmentid=request.getParameter("departmentid");
		String containsub=request.getParameter("containsub");
		String monthlength=request.getParameter("monthlength");
		String start=request.getParameter("start");
		start=start==null?"0":start; 
		String pagenum=request.getParameter("limit");
		pagenum=pagenum==null?"65536":pagenum;
		parameters.put("starttime", starttime);
		parameters.put("endtime", endtime);
		parameters.put("departmentid", departmentid);
		parameters.put("containsub", containsub);
		parameters.put("monthlength", monthlength);
		parameters.put("start", start);
		parameters.put("limit", pagenum);
		return parameters;
	}
	/**
	 * Same keys as the resource missed-timesheet builder except timesheettype, which this report
	 * does not send.
	 */
	private HashMap setServiceParamtersForWorkTimeProportionMonth(HttpServletRequest request){
		HashMap parameters = new HashMap();
		setCharSet(request);
		String starttime=request.getParameter("starttime");
		String endtime=request.getParameter("endtime");
		String ressourcename=request.getParameter("ressourcename");
		String departmentid=request.getParameter("departmentid");
		String containsub=request.getParameter("containsub");
		String resourcetypeid=request.getParameter("resourcetypeid");
		String monthlength=request.getParameter("monthlength");
		String ressourcesub=request.getParameter("ressourcesub");
		String start=request.getParameter("start");
		start=start==null?"0":start; 
		String pagenum=request.getParameter("limit");
		pagenum=pagenum==null?"65536":pagenum;
		parameters.put("starttime", starttime);
		parameters.put("endtime", endtime);
		parameters.put("ressourcename", ressourcename);
		parameters.put("departmentid", departmentid);
		parameters.put("containsub", containsub);
		parameters.put("resourcetypeid", resourcetypeid);
		parameters.put("monthlength", monthlength);
		parameters.put("ressourcesub", ressourcesub);
		parameters.put("start", start);
		parameters.put("limit", pagenum);
		return parameters;
	}
	/**
	 * Three fixed columns (resname, DEPTNAME, restype) come first, then monthVSMonthRanges columns
	 * named from TIMESHEET0 up, each headed by the matching entry of the comma-separated colNames.
	 * With colNames "A,B" and 2 months the list is resname, DEPTNAME, restype, TIMESHEET0 headed
	 * A, TIMESHEET1 headed B. colNames needs at least monthVSMonthRanges entries, or the array
	 * index throws.
	 */
	private  ExportExcelUtilVO getExcelTitlesForResForgetTimesheet(String colNames,int monthVSMonthRanges,String userid){
		ExportExcelUtilVO exportExcelUtilVO=new ExportExcelUtilVO();
		exportExcelUtilVO.setFilename("资源按月漏报工");
		ExportExcelTitleVO resnamevo=new ExportExcelTitleVO();
		resnamevo.setName("resname");
		resnamevo.setDisplayName("资源名称");
		ExportExcelTitleVO deptnamevo=new ExportExcelTitleVO();
		deptnamevo.setName("DEPTNAME");
		deptnamevo.setDisplayName("隶属部门");
		ExportExcelTitleVO restypevo=new ExportExcelTitleVO();
		restypevo.setName("restype");
		restypevo.setDisplayName("资源类型");
		exportExcelUtilVO.getTitleVOList().add(resnamevo);
		exportExcelUtilVO.getTitleVOList().add(deptnamevo);
		exportExcelUtilVO.getTitleVOList().add(restypevo);
		String[] colNamearray=colNames.split(",");
		for (int i = 0; i < monthVSMonthRanges; i++) {
			ExportExcelTitleVO timesheedvo=new ExportExcelTitleVO();
			timesheedvo.setName("TIMESHEET"+i);
			timesheedvo.setDisplayName(colNamearray[i]);
			exportExcelUtilVO.getTitleVOList().add(timesheedvo);
		}
		return exportExcelUtilVO;
	}
	/**
	 * Same layout as the resource missed-timesheet titles, with a different file name and the
	 * department column named in lower case.
	 */
	private  ExportExcelUtilVO getExcelTitlesForResWorkTimeProportion(String colNames,int monthVSMonthRanges,String userid){
		ExportExcelUtilVO exportExcelUtilVO=new ExportExcelUtilVO();
		exportExcelUtilVO.setFilename("资源月项目工时");
		ExportExcelTitleVO resnamevo=new ExportExcelTitleVO();
		resnamevo.setName("resname");
		resnamevo.setDisplayName("资源名称");
		ExportExcelTitleVO deptnamevo=new ExportExcelTitleVO();
		deptnamevo.setName("deptname");
		deptnamevo.setDisplayName("隶属部门");
		ExportExcelTitleVO restypevo=new ExportExcelTitleVO();
		restypevo.setName("restype");
		restypevo.setDisplayName("资源类型");
		exportExcelUtilVO.getTitleVOList().add(resnamevo);
		exportExcelUtilVO.getTitleVOList().add(deptnamevo);
		exportExcelUtilVO.getTitleVOList().add(restypevo);
		String[] colNamearray=colNames.split(",");
		for (int i = 0; i < monthVSMonthRanges; i++) {
			ExportExcelTitleVO timesheedvo=new ExportExcelTitleVO();
			timesheedvo.setName("TIMESHEET"+i);
			timesheedvo.setDisplayName(colNamearray[i]);
			exportExcelUtilVO.getTitleVOList().add(timesheedvo);
		}
		return exportExcelUtilVO;
	}
	/**
	 * Department titles have two fixed columns, deptname and owner, before the month columns, so
	 * TIMESHEET0 is the third column.
	 */
	private  ExportExcelUtilVO getExcelTitlesForDeptForgetTimesheet(String colNames,int monthVSMonthRanges,String userid){
		ExportExcelUtilVO exportExcelUtilVO=new ExportExcelUtilVO();
		exportExcelUtilVO.setFilename("部门月漏报工");
		ExportExcelTitleVO deptnamevo=new ExportExcelTitleVO();
		deptnamevo.setName("deptname");
		deptnamevo.setDisplayName("部门");
		ExportExcelTitleVO ownervo=new ExportExcelTitleVO();
		ownervo.setName("owner");
		ownervo.setDisplayName("部门经理");
		exportExcelUtilVO.getTitleVOList().add(deptnamevo);
		exportExcelUtilVO.getTitleVOList().add(ownervo);
		String[] colNamearray=colNames.split(",");
		for (int i = 0; i < monthVSMonthRanges; i++) {
			ExportExcelTitleVO timesheedvo=new ExportExcelTitleVO();
			timesheedvo.setName("TIMESHEET"+i);
			timesheedvo.setDisplayName(colNamearray[i]);
			exportExcelUtilVO.getTitleVOList().add(timesheedvo);
		}
		return exportExcelUtilVO;
	}
	/**
	 * Same layout as the department missed-timesheet titles, under a different file name.
	 */
	private  ExportExcelUtilVO getExcelTitlesForDeptWorkTimeProportion(String colNames,int monthVSMonthRanges,String userid){
		ExportExcelUtilVO exportExcelUtilVO=new ExportExcelUtilVO();
		exportExcelUtilVO.setFilename("部门月项目工时");
		ExportExcelTitleVO deptnamevo=new ExportExcelTitleVO();
		deptnamevo.setName("deptname");
		deptnamevo.setDisplayName("部门");
		ExportExcelTitleVO ownervo=new ExportExcelTitleVO();
		ownervo.setName("owner");
		ownervo.setDisplayName("部门经理");
		exportExcelUtilVO.getTitleVOList().add(deptnamevo);
		exportExcelUtilVO.getTitleVOList().add(ownervo);
		String[] colNamearray=colNames.split(",");
		for (int i = 0; i < monthVSMonthRanges; i++) {
			ExportExcelTitleVO timesheedvo=new ExportExcelTitleVO();
			timesheedvo.setName("TIMESHEET"+i);
			timesheedvo.setDisplayName(colNamearray[i]);
			exportExcelUtilVO.getTitleVOList().add(timesheedvo);
		}
		return exportExcelUtilVO;
	}
	/**
	 * jsonStr is taken as a comma-separated run of JSON objects, not an array, and wrapping it in
	 * {root:[...]} makes it parseable. Each object becomes a Hashtable with upper-cased keys and
	 * HTML-unescaped string values; for example {"resname":"a&amp;b"} becomes RESNAME mapped to
	 * a&b.
	 */
	private Vector getDataForExcel(String json){
		JSONObject titleJSON = JSONObject.fromObject("{root:["+json+"]}");
		JSONArray titleArr = titleJSON.getJSONArray("root");
		Vector result=new Vector();
		for(int i=0;i<titleArr.size();i++){
			JSONObject obj=titleArr.getJSONObject(i);
			Iterator iter=obj.keys();
			Hashtable table=new Hashtable();
			while (iter.hasNext()) {
				String key=(String)iter.next();
				String value=obj.getString(key);
				table.put(key.toUpperCase(), StringEscapeUtils.unescapeHtml(value));
			}
			result.add(table);
		}
		return result;
	}
	/**
	 * Uses the same wrapping as getDataForExcel; each row gains childnum "0", and the rows come
	 * back as a JSON array string for the grid's root.
	 */
	private String getDataForChildNum(String json){
		JSONObject titleJSON = JSONObject.fromObject("{root:["+json+"]}");
		JSONArray titleArr = titleJSON.getJSONArray("root");
		for(int i=0;i<titleArr.size();i++){
			JSONObject obj=titleArr.getJSONObject(i);
			obj.put("childnum", "0");
		}
		return titleArr.toString();
	}
	/**
	 * Any export exception is printed and swallowed, and null is returned, which dumpExcel reports
	 * as success false.
	 */
	private String getExcelName(ExportExcelUtilVO exportExcelUtilVO,Vector vec){
		String excelName=null;
		try {
			ExportExcelUtil exportExcelUtil=new ExportExcelUtil();
			excelName=exportExcelUtil.exportExcel(exportExcelUtilVO, vec);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return excelName;
	}
	
	/**
	 * Builds a block of checked checkboxes named resourcetypeid, one per resource type, each
	 * labelled and titled with the type name. Rows are read with the keys NAME and RESOURCETYPEID,
	 * so the service must supply upper-case keys.
	 */
	private String getResourceTypeData(Vector resTypeVector){
		StringBuffer responseText=new StringBuffer();
		responseText.append("<div>");
		Hashtable table=null;
		for (int i = 0; i < resTypeVector.size(); i++) {
			table=(Hashtable)resTypeVector.get(i);
			// A clearing div goes before items 3, 6, 9 and so on, but not before item 0, which
			// lays the boxes out in rows of three.
			if(i%3==0&&i!=0){
				responseText.append("<div style='clear:both;'></div>");
			}
			responseText.append("<div style='width:100px;overflow:hidden;float:left;border:' title='"+table.get("name".toUpperCase()).toString()+"'>");
			responseText.append("<input type='checkbox' class='real-input check2 reportparameter' name='resourcetypeid' ");
			responseText.append(" value="+table.get("resourcetypeid".toUpperCase()).toString());
			responseText.append(" para-name='resourcetypeid' checked>");
			responseText.append(table.get("name".toUpperCase()).toString());
			responseText.append("</div>");
		}
		responseText.append("</div>");
		return responseText.toString();
	}
}
