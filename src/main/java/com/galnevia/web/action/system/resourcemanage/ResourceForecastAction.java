/*
 * Serves the resource forecast screens. execute reads the themethod parameter, packs request
 * values into a HashMap, sends it through TranUtil.doProcess to a named service, and turns the
 * returned CommandResponse into JSON text or an Excel export. Query branches write JSON straight
 * to the response and return a null forward. Export branches build a column layout and a Vector of
 * Hashtable rows, hand both to ExportExcelUtil, and reply with the produced file name. Every
 * service call is checked by isError, which puts errorMessage on the request before the error
 * forward.
 */
package com.galnevia.web.action.system.resourcemanage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.resourcemanage.ResourceLoad;
import com.galnevia.process.system.resourcemanage.ResourceProject;
import com.galnevia.process.system.resourcemanage.ResourceTask;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResourceForecastAction extends Action{
	
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

	/**
	 * Dispatches on themethod, compared case-insensitively. A missing themethod makes
	 * equalsIgnoreCase throw, and the catch below turns that into the error forward. An unmatched
	 * value falls through to return null with nothing written.
	 */
	@Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tu=new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		UserInfo loginUser = (UserInfo)request.getSession().getAttribute("userInfo");
		
		TranUtil TranUtilobj=new TranUtil();
		
		HashMap requestSet=new HashMap();
		
		// Must run before the first getParameter call, because the servlet container applies the
		// request encoding only when it first parses parameters.
		setCharSet(request);
		
		String themethod=request.getParameter("themethod");
		
		try {
			// initSearchPage and getUserDepartments send the same userId to the same
			// initSearchPage service call and render identical department and resource-type JSON.
			if (themethod.equalsIgnoreCase("initSearchPage")){
				requestSet.put("userId", userInfo.getUserID());
				
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "initSearchPage", "resourceForecastService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}
				Write2Page(getDeptAndRTypes(commandRsponse),response);
				return null;
			} else if (themethod.equalsIgnoreCase("getUserDepartments")) {
				requestSet.put("userId", userInfo.getUserID());
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "initSearchPage", "resourceForecastService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}
				Write2Page(getDeptAndRTypes(commandRsponse),response);
				return null;
			} else if (themethod.equalsIgnoreCase("getResourceLoads")){
				setServiceParamters(requestSet,request);
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "getResourceLoads", "resourceForecastService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}
				Write2Page(genRsLoadString(commandRsponse), response);
				return null;
			} else if (themethod.equalsIgnoreCase("getProjectWorkloadDetail")) {
				setServiceParamters(requestSet,request);
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "getProjectWorkloadDetail", "resourceForecastService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}
				Write2Page(genProjectTaskJson(commandRsponse), response);
				return null;
			} else if (themethod.equalsIgnoreCase("getStartDayOfweek")) {
				// Sends an empty parameter map and writes the dayofweek value as plain text, not
				// JSON.
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "getStartDayOfweek", "resourceForecastService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}
				Write2Page(commandRsponse.getData().get("dayofweek").toString(), response);
				return null;
			}else if (themethod.equalsIgnoreCase("dumpResExel")) {
				setServiceParamters(requestSet,request);
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "getResourceLoads", "resourceForecastService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}else{
					Vector vv=this.changeProjectTaskData2ExcelData(commandRsponse);
					// Month columns come from the raw sdate and edate parameters. Row cells keyed
					// by load dates appear only under columns whose key matches.
					String fileName=this.getExelName(genRLtitles(request.getParameter("sdate"), request.getParameter("edate"), this.isWeek(request)), vv);
					String rstr="{'success':true,'fileName':'"+fileName+"'}";
					System.out.println(rstr);
					try {
						// Line breaks are stripped so that a file name containing them cannot
						// split the one-line reply.
						response.getWriter().write(rstr.replaceAll("\n", "").replaceAll("\r", ""));
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return mapping.findForward("");
			}else if (themethod.equalsIgnoreCase("dumpPjTaskExel")) {
				setServiceParamters(requestSet,request);
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "getProjectWorkloadDetail", "resourceForecastService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}else{
					Vector vv=this.changeResloadData2ExcelData(commandRsponse);
					String fileName=this.getExelName(genPjTaskTitles(), vv);
					String rstr="{'success':true,'fileName':'"+fileName+"'}";
					try {
						response.getWriter().write(rstr.replaceAll("\n", "").replaceAll("\r", ""));
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return mapping.findForward("");
			} else if (themethod.equalsIgnoreCase("initSearchPage1")){
				String userId = userInfo.getUserID();
				String start = request.getParameter("start");
				String limit = request.getParameter("limit");
				// Converts a row offset into a 1-based page: start 40 with limit 20 gives 40/20+1
				// = 3. A missing or non-numeric value, or a limit of 0, throws and is caught
				// below.
				int pageNo = Integer.parseInt(start) / Integer.parseInt(limit) + 1;
				requestSet.put("pageNo", String.valueOf(pageNo));
				requestSet.put("pageSize",limit);
				// This branch calls loadRelations on entityRelationService with only paging
				// values, yet still renders through genRsLoadString, so its datas list must hold
				// ResourceLoad items or the cast there fails.
				CommandResponse commandRsponse = TranUtilobj.doProcess(requestSet, "loadRelations", "entityRelationService",loginUser);
				if (isError(commandRsponse,request)){
					return mapping.findForward("error");
				}
				
				Write2Page(genRsLoadString(commandRsponse),response);
				
				return null;
			}
		} catch (Exception e) {
			// Any exception from parsing, casting or the service calls lands here, and the error
			// page shows its message after a fixed prefix.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		
		return null;
	}
	
	/**
	 * 类型、部门树 json
	 */
	private String getDeptAndRTypes(CommandResponse response){
		// A missing dpts or rTypes key yields null, and the for-each loop in the generator then
		// throws.
		List dptList=(List)response.getData().get("dpts");
		List rtypesList=(List)response.getData().get("rTypes");
		JSONObject jso=new JSONObject();
		jso.put("rtypes", genRtypes(rtypesList)); 
		jso.put("dpts", genDptsJSON(dptList));
		return jso.toString();
	}
	
	
	/**
	 * 资源类型json
	 */
	private JSONArray genRtypes(List rTypesList){
		JSONArray rt=new JSONArray();
		for(Object obj:rTypesList){
			JSONObject temp=new JSONObject();
			// Each ParaInfo's value becomes the option id and its name the label.
			temp.put("id", ((ParaInfo)obj).value);
			temp.put("name", ((ParaInfo)obj).name);
			rt.add(temp);
		}
		return rt;
	}
	
	
	/**
	 * 部门树 json
	 */
	private JSONArray genDptsJSON(List deptList){
		// Keeps a running candidate, temp1, holding the department with the shortest sequenceKey
		// seen so far. When a strictly shorter key appears, the old candidate is set to max false
		// and queued, so ties stay with the earlier entry. Keys ab then a give [a(max true), ab];
		// keys a, ab, b give [a(max true), ab, b].
		JSONArray jsa1=new JSONArray();
		JSONObject temp1=new JSONObject();
		for(Object obj:deptList){
			JSONObject temp=new JSONObject();
			if (temp1.isEmpty()){
				temp1=genDptJSON((ParaInfo)obj,true);
			}else{
				// The length of each ParaInfo description is compared against the candidate's
				// sequenceKey; a null description throws here.
				if (((ParaInfo)obj).description.length()<temp1.getString("sequenceKey").length()){
					temp1.put("max", false);
					jsa1.add(temp1);
					temp1=genDptJSON((ParaInfo)obj,true);
				}else{
					jsa1.add(genDptJSON((ParaInfo)obj,false));
				}
				
			}
		}
		// The candidate always goes first. With an empty input list, it is the untouched empty
		// placeholder object.
		JSONArray jsa2=new JSONArray();
		jsa2.add(temp1);
		jsa2.addAll(jsa1);
		return jsa2;
	}
	
	/**
	 * Maps ParaInfo onto a department node: value to id, paratypename to code, and description to
	 * sequenceKey, the field genDptsJSON compares by length.
	 */
	private JSONObject genDptJSON(ParaInfo dpt,boolean max){
		JSONObject temp=new JSONObject();
		temp.put("id", dpt.value);
		temp.put("name", dpt.name);
		temp.put("code", dpt.paratypename);
		temp.put("sequenceKey",dpt.description);
		temp.put("max",max);
		return temp;
	}
	
	private void setCharSet(HttpServletRequest request){
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Wraps the task tree in a paging envelope of root rows, a total from rowTotal and a success
	 * flag. A missing rowTotal throws on toString.
	 */
	private String genProjectTaskJson(CommandResponse response){
		JSONObject json=new JSONObject();
		json.put("root", convertProjectTasks((List)response.getData().get("datas")));
		json.put("_id", "");
		json.put("totalProperty", response.getData().get("rowTotal").toString());
		json.put("successProperty", true);
		return json.toString();
	}
	
	/**
	 * Each ResourceLoad appends several rows to the same array, so the tree stays flat, with each
	 * parent row written before its children.
	 */
	private JSONArray convertProjectTasks(List rsLoadList){
		JSONArray jsa=new JSONArray();
		for (Object obj :rsLoadList){
			convertPorjctTasks2Json(((ResourceLoad) obj),jsa);
		}
		System.out.println(jsa.toString());
		return jsa;
	}
	
	/**
	 * Builds the resource load sheet layout: three fixed columns, then one column per calendar
	 * month from the month of sdate through the month of edate. A malformed date throws
	 * ParseException up to execute.
	 */
	private ExportExcelUtilVO genRLtitles(String sdate,String edate,boolean isWeek )throws ParseException{
		
		
		ExportExcelUtilVO excel=new ExportExcelUtilVO();
		excel.setFilename("资源负载月度");
		
		
		ExportExcelTitleVO title1 = new ExportExcelTitleVO();
		title1.setName("username");
		title1.setDisplayName("资源名称");

		ExportExcelTitleVO title2 = new ExportExcelTitleVO();
		title2.setName("resname");
		title2.setDisplayName("资源类型");

		ExportExcelTitleVO title3 = new ExportExcelTitleVO();
		title3.setName("workstate");
		title3.setDisplayName("工作状况");
		
		excel.getTitleVOList().add(title1);
		excel.getTitleVOList().add(title2);
		excel.getTitleVOList().add(title3);	
		
		DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = df1.parse(sdate);
		Long start= d1.getTime();
		// From here on, d1 holds the parsed edate, which bounds the month loop below.
		d1= df1.parse(edate);
		Long end= d1.getTime();
		long i=0;
		if(isWeek){
			i=86400000*7;
		}else{
			i=86400000;
		}
		// 按月从开始日所在月排到结束日所在月，与负载数据的月份一致
		Calendar c1=Calendar.getInstance();
		c1.setTime(df1.parse(sdate));
		// Moving to day 1 means a month is included whenever its first day is not after edate, so
		// an edate falling on the 1st still includes that month.
		c1.set(Calendar.DATE, 1);
		while(!c1.getTime().after(d1)){
			int y= c1.get(Calendar.YEAR);
    		int m= c1.get(Calendar.MONTH)+1;
    		int d= c1.get(Calendar.DATE);
    		String mm="";
    		String dd="";
    		if(m<10){mm="0"+m;}else{mm=""+m;}
    		if(d<10){dd="0"+d;}else{dd=""+d;}
    		ExportExcelTitleVO title= new ExportExcelTitleVO();
    		title.setName("date-"+y+"-"+mm+"-01");
    		title.setDisplayName(y+"-"+mm);
    		// m is already the 1-based month, so passing it as Calendar's 0-based month field
    		// advances by one. From November (index 10), m is 11, giving the 1st of December. From
    		// December, m is 12, which the lenient Calendar rolls into January of the next year.
    		c1.set(y, m, 1);
    		excel.getTitleVOList().add(title);
		}
		return excel;
		
	}
	/**
	 * Flattens users, their projects and each project's tasks into one row per node. The name goes
	 * in USERNAME1, USERNAME2 or USERNAME3 by depth, so the first three columns read as an
	 * indented tree.
	 */
	private Vector changeResloadData2ExcelData(CommandResponse response){
		List list = (List)response.getData().get("datas");
		Vector vv=new Vector();
		for(int i=0;i<list.size();i++){
			ResourceLoad r0= (ResourceLoad)list.get(i);
			Hashtable hh= new Hashtable();
			hh.put("username1".toUpperCase(),r0.getUserName());
			vv.add(hh);
			List ll=r0.getLoadList();
			for(int j=0;j<ll.size();j++){
				ResourceProject r1=(ResourceProject)ll.get(j);
				Hashtable hh1= new Hashtable();
				hh1.put("username2".toUpperCase(), r1.getProjectName());
				vv.add(hh1);
				
				List ll1=r1.getTasks();
				for(int k=0;k<ll1.size();k++){
					ResourceTask r2=(ResourceTask)ll1.get(k);
					Hashtable hh2= new Hashtable();
					hh2.put("username3".toUpperCase(), r2.getTaskName());
					// The task status code is turned into a traffic-light word for the sheet,
					// while the grid JSON keeps the raw code.
					hh2.put("taskstatus".toUpperCase(), getTextLight(r2.getTaskStatus()));
					hh2.put("completepercent".toUpperCase(), r2.getCompletePercent());
					
					// Plan dates keep their first 10 characters. A shorter or null value throws,
					// and the export then fails through execute's catch.
					hh2.put("startdate".toUpperCase(), r2.getPlanStartDate().substring(0,10));
					hh2.put("enddate".toUpperCase(), r2.getPlanEndDate().substring(0,10));
					hh2.put("workduration".toUpperCase(), r2.getWorkduration());
					hh2.put("workload".toUpperCase(), r2.getWorkload());

					hh2.put("inchargename".toUpperCase(), r2.getInchargeName());
					
					vv.add(hh2);
				}
			}
			
		}
		return vv;
	}
	
	/**
	 * Maps status codes 0 to 3 to green, yellow, red and grey. Any other code yields an empty
	 * cell, and a null status throws.
	 */
	private String getTextLight(String status){
		if(status.equals("0")){return "绿";}
		if(status.equals("1")){return "黄";}
		if(status.equals("2")){return "红";}
		if(status.equals("3")){return "灰";}
		return "";
	}
	/**
	 * The order of these columns sets the sheet order. Each name matches, apart from case, a key
	 * written by changeResloadData2ExcelData.
	 */
	private ExportExcelUtilVO genPjTaskTitles( ){
		
		ExportExcelUtilVO excel=new ExportExcelUtilVO();
		excel.setFilename("项目任务承担明细");
		

		ExportExcelTitleVO title = new ExportExcelTitleVO();
		title.setName("username1");
		title.setDisplayName("名称");
		
		ExportExcelTitleVO title2 = new ExportExcelTitleVO();
		title2.setName("username2");
		title2.setDisplayName("项目");
		
		ExportExcelTitleVO title3 = new ExportExcelTitleVO();
		title3.setName("username3");
		title3.setDisplayName("任务");
		
		ExportExcelTitleVO title4 = new ExportExcelTitleVO();
		title4.setName("taskstatus");
		title4.setDisplayName("进度状况");
		
		ExportExcelTitleVO title5 = new ExportExcelTitleVO();
		title5.setName("startdate");
		title5.setDisplayName("开始时间");
		
		ExportExcelTitleVO title6 = new ExportExcelTitleVO();
		title6.setName("enddate");
		title6.setDisplayName("完成时间");
		
		ExportExcelTitleVO title7 = new ExportExcelTitleVO();
		title7.setName("workduration");
		title7.setDisplayName("工期");
		
		ExportExcelTitleVO title8 = new ExportExcelTitleVO();
		title8.setName("workload");
		title8.setDisplayName("工时");
		
		ExportExcelTitleVO title9 = new ExportExcelTitleVO();
		title9.setName("completepercent");
		title9.setDisplayName("完成度");
		
		ExportExcelTitleVO title10 = new ExportExcelTitleVO();
		title10.setName("inchargename");
		title10.setDisplayName("负责人");
		
		excel.getTitleVOList().add(title);
		excel.getTitleVOList().add(title2);
		excel.getTitleVOList().add(title3);
		excel.getTitleVOList().add(title4);
		excel.getTitleVOList().add(title5);
		excel.getTitleVOList().add(title6);
		excel.getTitleVOList().add(title7);
		excel.getTitleVOList().add(title8);
		excel.getTitleVOList().add(title9);
		excel.getTitleVOList().add(title10);
		
		return excel;
	}
	

	/**
	 * Builds four rows per resource for the load sheet. The first is a header with name,
	 * department and type. The next three hold assigned hours, over-allocation and load rate, with
	 * cells keyed DATE- plus the first 10 characters of each entry's start date, which matches the
	 * date- columns of genRLtitles apart from case.
	 */
	private Vector changeProjectTaskData2ExcelData(CommandResponse response){
		Vector vv=new Vector();
		List<ResourceLoad> list = (List)response.getData().get("datas");
		for(int i=0;i<list.size();i++){
			ResourceLoad r0=list.get(i);
			
			Hashtable hh= new Hashtable();
			hh.put("username".toUpperCase(), r0.getUserName());
			hh.put("dptname".toUpperCase(), r0.getDptName());
			hh.put("resname".toUpperCase(), r0.getResName());
			vv.add(hh);
			List<ResourceLoad> list2 = r0.getLoadList();
			Hashtable hh2= new Hashtable();
			hh2.put("workstate".toUpperCase(),"分配工时");
			Hashtable hh3= new Hashtable();
			hh3.put("workstate".toUpperCase(),"过度分配");
			Hashtable hh4= new Hashtable();
			hh4.put("workstate".toUpperCase(),"负载率");
			for(int j=0;j<list2.size();j++){
				ResourceLoad l2=list2.get(j);
				String datestr="date-"+l2.getStartDate().substring(0, 10);
				hh2.put(datestr.toUpperCase(), l2.getAssignWork());
				// Over-allocation is shown only when the parsed value is above zero. 0 or a
				// negative value leaves the cell blank, and a non-numeric string throws.
				float over = Float.parseFloat(l2.getOverAssignWork());
				hh3.put(datestr.toUpperCase(), !(over>0)?"":""+l2.getOverAssignWork());
				hh4.put(datestr.toUpperCase(), l2.getLr());
			}
			vv.add(hh2);	
			vv.add(hh3);
			vv.add(hh4);
		}
		return vv;
	}
	
	/**
	 * Emits a flat tree: the user row, then each project followed by its tasks, each linked by
	 * _parent to its parent's _id. The _id strings embed the user id, so a project or task shared
	 * by two users still gets distinct node ids. The root's _parent is the string null, not a JSON
	 * null.
	 */
	private void convertPorjctTasks2Json(ResourceLoad r0,JSONArray jsa){//负责人处理
		
		JSONObject jso0=new JSONObject();
		jso0.put("userid", r0.getUserId());
		jso0.put("username", r0.getUserName());
		jso0.put("_is_leaf", (r0.getLoadList().size())<1);
		
		jso0.put("_parent", "null");
		jso0.put("_id", "json_user_"+r0.getUserId());
		jso0.put("treeid", "json_user_"+r0.getUserId());
		jsa.add(jso0);
		
		List list = r0.getLoadList();
		for(int i=0;i<list.size();i++){
			ResourceProject r1=(ResourceProject)list.get(i);
			//项目处理
			JSONObject jso1= new JSONObject();
			jso1.put("userid", r1.getProjectId());
			jso1.put("username", r1.getProjectName());
			
			// A node is a leaf when it has no children, while tasks are always marked as leaves.
			jso1.put("_is_leaf", (r1.getTasks().size())<1);
			jso1.put("_parent", "json_user_"+r0.getUserId());
			jso1.put("_id","json_project_"+r0.getUserId()+"_"+r1.getProjectId());
			jso1.put("treeid", "json_project_"+r0.getUserId()+"_"+r1.getProjectId());
			jsa.add(jso1);
			//任务处理
			List tasklist=r1.getTasks();
			for(int k=0;k<tasklist.size();k++){
				ResourceTask r2=(ResourceTask)tasklist.get(k);
				JSONObject jso2 = new JSONObject();
				jso2.put("userid", r2.getTaskId());
				jso2.put("username", r2.getTaskName());
				jso2.put("taskstatus", r2.getTaskStatus());
				jso2.put("completepercent", r2.getCompletePercent());
				
				jso2.put("startdate", r2.getPlanStartDate());
				jso2.put("enddate", r2.getPlanEndDate());
				jso2.put("workduration", r2.getWorkduration());
				jso2.put("workload", r2.getWorkload());

				
				jso2.put("inchargeid", r2.getInchargeId());
				jso2.put("inchargename", r2.getInchargeName());

				jso2.put("_is_leaf", true);
				jso2.put("_parent","json_project_"+r0.getUserId()+"_"+r1.getProjectId());
				
				jso2.put("_id", "json_task_"+r0.getUserId()+"_"+r2.getTaskId());
				jso2.put("treeid", "json_task_"+r0.getUserId()+"_"+r2.getTaskId());
				
				jsa.add(jso2);
			}
		}
		
		
	}
	

	/**
	 * Same paging envelope as genProjectTaskJson, with rows from convertList and the total from
	 * rowTotal.
	 */
	private String genRsLoadString(CommandResponse response){
		JSONObject json=new JSONObject();
		json.put("root", convertList((List)response.getData().get("datas")));
		json.put("totalProperty", response.getData().get("rowTotal").toString());
		json.put("successProperty", true);
		return json.toString();
	}
	
	
	/**
	 * Checks in order for no response, the fail flag and the exception flag. The first hit sets
	 * errorMessage and skips the later checks, which also keeps a null response from being
	 * dereferenced.
	 */
	private boolean isError(CommandResponse response,HttpServletRequest request){
		boolean flag=false;
		if (!flag){
        	if (response==null){
        		request.setAttribute("errorMessage", "没有完成调用");
        		flag=true;
        	}
        }
		if (!flag){
        	if (response.getFailFlag()){
        		request.setAttribute("errorMessage", "调用错误信息!"+response.getRetMsg());
        		flag=true;
        	}
        }
		if (!flag){
        	if (response.getIsException()){
        		request.setAttribute("errorMessage", "调用异常信息!"+response.getRetMsg());
        		flag=true;
        	}
        }
		return flag;
	}
	
	private JSONArray convertList(List rsLoadList){
		JSONArray jsa=new JSONArray();
		for (Object obj : rsLoadList){
			convertResourceLoad2Json((ResourceLoad)obj,jsa);
		}
		System.out.println(jsa.toString());
		return jsa;
	}
	
	/**
	 * Adds four rows per resource: a header with ids and names, whose childnum 3 counts the three
	 * state rows that follow, then assigned hours, over-allocation and load rate. Each of those
	 * rows holds one date- key per entry in the load list.
	 */
	private void convertResourceLoad2Json(ResourceLoad rsload,JSONArray jsa){//资源负载处理
		JSONObject jso=new JSONObject();
		jso.put("userid", rsload.getUserId());
		jso.put("username", rsload.getUserName());
		jso.put("dptid", rsload.getDptId());
		jso.put("dptname", rsload.getDptName());
		jso.put("resid", rsload.getResId());
		jso.put("resname",rsload.getResName());
		jso.put("childnum", 3);
		jsa.add(jso);
		
		List list= rsload.getLoadList();
		JSONObject jso2= new JSONObject();
		jso2.put("workstate","分配工时");
		JSONObject jso3= new JSONObject();
		jso3.put("workstate","过度分配");
		JSONObject jso4= new JSONObject();
		jso4.put("workstate","负载率");
		for(int i=0;i<list.size();i++){
			ResourceLoad l1 = (ResourceLoad)list.get(i);
			String month="date-"+l1.getStartDate().substring(0, 10);
			jso2.put(month, l1.getAssignWork());
			float overflag = Float.parseFloat(l1.getOverAssignWork());
			// A positive over-allocation gets a trailing # in this grid output, unlike the Excel
			// export. Zero or less stays blank.
			jso3.put(month, !(overflag>0)?"":""+l1.getOverAssignWork()+"#");
			jso4.put(month, l1.getLr());
		}
		jsa.add(jso2);
		jsa.add(jso3);
		jsa.add(jso4);
	}
	
	/**
	 * Boolean.valueOf is true only for the text true in any letter case; a missing parameter gives
	 * false.
	 */
	private boolean isWeek(HttpServletRequest request){
		String isweek =request.getParameter("isweek");
		return Boolean.valueOf(isweek);
	}
	
	/**
	 * Copies the search filters into the service map as received, including nulls for absent ones.
	 * Only quickSearchText is defaulted, to an empty string.
	 */
	private void setServiceParamters(HashMap requestSet,HttpServletRequest request){
		String withPage=request.getParameter("withpage");
		
		String dptsKey = request.getParameter("dptskey");
		
		String subdpt = request.getParameter("subdpt");
		
		String sdate =request.getParameter("sdate");
		
		String edate = request.getParameter("edate");
		
		String start = request.getParameter("start")==null?"1":request.getParameter("start");
		
		String limit = request.getParameter("limit")==null?"1":request.getParameter("limit");
		
		String resourcetypes = request.getParameter("resourcetypes");
		
		String timeInterval = request.getParameter("timeInterval");
		
		String userId = request.getParameter("userId");
		
		String projectId = request.getParameter("projectId");
		
		if(request.getParameter("quickSearchText")!=null){
			requestSet.put("quickSearchText",request.getParameter("quickSearchText"));
		}
		else{
			requestSet.put("quickSearchText","");
		}
		
		// start and limit default to "1" when absent, so with neither sent the page is 1/1+1 = 2.
		// start 0 with limit 25 gives page 1.
		int pageNo = Integer.parseInt(start) / Integer.parseInt(limit) + 1;
		requestSet.put("pageNo", String.valueOf(pageNo));
		requestSet.put("pageSize",limit);
		requestSet.put("dptskey", dptsKey);
		requestSet.put("subdpt", subdpt);
		requestSet.put("sdate", sdate);
		requestSet.put("edate", edate);
		requestSet.put("resourcetypes", resourcetypes);
		requestSet.put("timeInterval", timeInterval);
		requestSet.put("userId", userId);
		
		requestSet.put("withpage", withPage);
		
		requestSet.put("projectId", projectId);
	}
	
	/**
	 * Puts the ids[] values under the ids key, or null when no such parameter is sent.
	 */
	private HashMap parseIDs(HttpServletRequest request){
		String[] ids=request.getParameterValues("ids[]");
		HashMap hmap=new HashMap();
		hmap.put("ids", ids);
		return hmap;
	}
	
	private void dumpRProjectTaskExcel(){
		
	}
	
	private void dumpRsLoadTaskExcel(){
		
	}
	
	
	//写页面输出
	private void Write2Page(String json,HttpServletResponse response) throws IOException{
		// Closes the writer after its single write, so each request gets at most one body from
		// this helper.
		PrintWriter pw=response.getWriter();
		pw.write(json);
		pw.close();
	}
	
	/**
	 * Returns whatever exportExcel produces for the layout and rows, which the export branches
	 * send back as fileName. vv must be a Vector for the cast to succeed.
	 */
	private String getExelName(ExportExcelUtilVO excel,List vv)throws Exception{
        ExportExcelUtil util = new ExportExcelUtil();
        return util.exportExcel(excel, (Vector)vv);
	}
}
