package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.report.vo.RptFilterFieldVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Description: 处理自定义报表客户端响应</p>
 */
public class SelfDefineReportAction  extends Action{

	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		setCharSet(request);  
		HttpSession session = request.getSession();
		TranUtil tran=new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util=new TranUtil();
		HashMap para = new HashMap();
		String userID = userInfo.getUserID();
		String thdMethod = request.getParameter("themethod");
		
		int userIdInt = Integer.parseInt(userID);
		String result = "";
		
		try {
			if (thdMethod.equalsIgnoreCase("getReportConfig")){  // 获取报表配置
				String reportId = request.getParameter("reportId");
				int projectId = Integer.valueOf(request.getParameter("projectId"));
				int drillDown = Integer.valueOf(request.getParameter("drillDown"));
				para.put("reportId", reportId);
				para.put("projectId", projectId);
				para.put("userId", userIdInt);
				para.put("drillDown", drillDown);
				CommandResponse response1 = util.doProcess(para,"getReportConfig", "selfDefineReportService", user);
				JSONObject cfgJson = (JSONObject) response1.getData().get("reportCfg");
				result = cfgJson.toString();
				Write2Page(result,response);
			}else if (thdMethod.equalsIgnoreCase("loadReportData")){  // 加载报表数据
				String reportId = request.getParameter("reportId");
				int projectId = Integer.valueOf(request.getParameter("projectId"));
				int drillDown = Integer.valueOf(request.getParameter("drillDown"));
				// 下钻参数，不为null，按utf-8反解
				JSONArray drillPara = getDrillPara(request);
				// 选择条件参数
				JSONArray condition = getCondition(request);
				int curPage = Integer.valueOf(request.getParameter("curPage"));
				para.put("reportId", reportId);
				para.put("projectId", projectId);
				para.put("userId", userIdInt);
				para.put("drillDown", drillDown);
				para.put("drillPara", drillPara);
				//添加选择条件
				para.put("condition", condition);
				para.put("pageno", curPage);
				CommandResponse response1 = util.doProcess(para,"loadReportData", "selfDefineReportService", user);
				JSONArray dataArray = (JSONArray) response1.getData().get("data");
				result = dataArray.toString();
				Write2Page(result,response);
			}else if(thdMethod.equalsIgnoreCase("getCondition")){ // 获取查询条件
				String reportId = request.getParameter("reportId");
				para.put("userId", userIdInt);
				para.put("reportId", reportId);
				CommandResponse response1 = util.doProcess(para,"getCondition", "selfDefineReportService", user);
				LinkedList data=(LinkedList) response1.getData().get("data"); 
				JSONObject jo =convertCon2JA(data);
				result=jo.toString();
				Write2Page(result,response);
			}else if(thdMethod.equalsIgnoreCase("loadRptInfo")){
				String reportId = request.getParameter("reportId");
				para.put("user",user);
				para.put("reportId", reportId);
				CommandResponse res2=util.doProcess(para,"loadRptInfo", "selfDefineReportService", user);
				String desc=(String) res2.getData().get("desc");
				JSONObject jsonDesc=new JSONObject();
				jsonDesc.put("desc",desc);
				Write2Page(jsonDesc.toString(), response);
			}
		}catch(Exception e){  
			return mapping.findForward("error");
		}
		return null;
	}
	
	
	/**
	 * 获取查询条件
	 * @param request 
	 * @return 查询条件的jsonarray，参数不存在时返回null
	 */
	private JSONArray getCondition(HttpServletRequest request)throws UnsupportedEncodingException {
		String contition=request.getParameter("condition");
		JSONArray conArray=null;
		if(contition!=null){
			conArray= JSONArray.fromObject(URLDecoder.decode(contition, "utf-8"));
		}
		return conArray;
	}

	/**
	 * 获取drillPara对应的JSONArray
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private JSONArray getDrillPara(HttpServletRequest request)throws UnsupportedEncodingException {
		String drillParaString = request.getParameter("drillPara");
		if(drillParaString!=null){
			drillParaString = java.net.URLDecoder.decode(drillParaString, "utf-8");
		}
		JSONArray array = null;
		if(drillParaString!=null&&!drillParaString.equals("")&&drillParaString.charAt(0)=='['&&drillParaString.charAt(drillParaString.length()-1)==']'){
			array = JSONArray.fromObject(drillParaString);
		}else{
			array= new JSONArray();
		}
		
		return array;
	}

	private JSONObject convertCon2JA(LinkedList data) {
		JSONArray ja=new JSONArray();
		RptFilterFieldVO vo=null;
		for(int i=0;i<data.size();i++){
			if(i==0){
				vo=(RptFilterFieldVO) data.get(i);
			}
			ja.add(convertCon2JSON((RptFilterFieldVO) data.get(i)));
		}
		JSONObject jo=new JSONObject();
		jo.put("singleColumn",true);
		if(vo!=null){
			jo.put("entityId",vo.getFieldVO().getEntityid());
			jo.put("entityName",vo.getFieldVO().getEntityName());
		}
		jo.put("fieldList", ja);
		return jo;
	}

	private JSONObject convertCon2JSON(RptFilterFieldVO vo) {
		JSONObject jo=new JSONObject();
		jo.put("id",vo.getFieldVO().getFldname());
		jo.put("dspName", vo.getFieldVO().getDisplayname());
		jo.put("hide", vo.getIsParam()==0);
		jo.put("fieldType",vo.getFieldVO().getFldtype());
		// 将中文引号替换为英文双引号
		jo.put("data",JSONObject.fromObject(vo.getShowJson().replaceAll("“", "\"")));
		int id=vo.getFieldVO().getRelEntityId();
		if(id!=-1){
			jo.put("entityId",vo.getFieldVO().getRelEntityId());
		}
		return jo;
	}

	private String getLayout(int layoutType){
		String layout = "";
		if (layoutType == 0){ // 普通列表表达
       		layout = "singleGrid";
        }else if (layoutType == 1){
        	layout = "chartWithDrillDown";
        }else if (layoutType == 2){  //甘特图
        	layout = "ganttChart";
        }else if (layoutType == 3){  //使用日历控件的表达
        	layout = "calendarChart";
        }
		return layout;
	}
	
	
	private void setCharSet(HttpServletRequest request){ 
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isError(CommandResponse response, HttpServletRequest request){
		Boolean th = false;
		if(!th){
			if(response == null){
				request.setAttribute("errorMessage", "没有完成调用");
				th = true;
			}
		}
		if (!th) {
			//流程异常
			if (response.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response.getRetMsg());
				th = true;
			}
		}
		if (!th) {
			//流程异常
			if (response.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response.getRetMsg());
				th = true;
			}
		}
		return th;
	}
	
	//写回数据
	private void Write2Page(String pageJson,HttpServletResponse response) throws IOException{
		PrintWriter out = null;
		out=response.getWriter(); 		
		// 写Json字符串到客户端
		out.write(pageJson);
		out.close();
	}
}
