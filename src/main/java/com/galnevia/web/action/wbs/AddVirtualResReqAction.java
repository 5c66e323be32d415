/*
 * Adds a virtual resource request to a project. It reads dates, percent, count and resource type
 * from the request. It also builds a TeamCharacVO for every parameter named in the form
 * charac_type_id. These go into a ProjectResRequestVO and a map, which are sent as the
 * addvirtualresreq command to projectResourceService. Any failure sets errorMessage and forwards
 * to "error". On success the action sets projectID and shuaxin and forwards to "success".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddVirtualResReqAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String projectID = request.getParameter("projectID");
		String userID = request.getParameter("userID");
		String starttime = request.getParameter("startDate");
		String endtime = request.getParameter("endDate");
		// percent, count and resourcetypeid are parsed outside any try. A missing or non-numeric
		// value throws out of execute instead of forwarding to "error".
		double percent = Double.parseDouble(request.getParameter("percent"));
		String remark = request.getParameter("remark");
		int count = Integer.parseInt(request.getParameter("count"));
		int resourcetypeid = Integer.parseInt(request.getParameter("resourcetypeid"));
		
		HashMap hm = new HashMap();
		
	    Enumeration temp=request.getParameterNames();
	    ArrayList characList = new ArrayList(0);
	    while(temp.hasMoreElements()){
	    	String parma=(String)temp.nextElement();
	    	// 参数名格式: charac_类型_属性ID
	    	String paramaString[] = parma.split("_");
	    	if(paramaString[0].equals("charac")){
	    		TeamCharacVO characvo = new TeamCharacVO();
	    		characvo.setCharacID(Integer.parseInt(paramaString[2]));
				// The current user's ID must parse as an integer.
				characvo.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
	    		
	    		if(paramaString[1].equals("S")||paramaString[1].equals("T")){	
					characvo.setStringValue(request.getParameter(parma));
				}
	    		else if(paramaString[1].equals("I")){
					if(request.getParameter(parma)!=null && !request.getParameter(parma).equals("")){
	    				characvo.setIntValue(Integer.parseInt(request.getParameter(parma)));
					}else{
						characvo.setIntValue(0);
					}
	    		}else if(paramaString[1].equals("D")){
	    			characvo.setDateTimeValue(request.getParameter(parma));
				}else if(paramaString[1].equals("L")||paramaString[1].equals("C")){
					String characValueID ="";
					String str[]=request.getParameterValues(parma);
					// For example, selected values 3 and 7 give the ID "3_7".
					for(int i=0;i<str.length;i++){
						if(characValueID.equals("")){
							characValueID=str[i];
						}else{
							characValueID= characValueID+"_"+str[i]	;
						}
					}
				    characvo.setCharacValueID(characValueID);
				}
	    		 characList.add(characvo);
	    	}
	    	
	    	
	    }
	    
	    hm.put("characList", characList);
	    
		ProjectResRequestVO vo = new ProjectResRequestVO();
		try{
			// Both dates must be in yyyy-MM-dd form. A parse failure is logged and forwarded to
			// "error" before the command runs.
			vo.forecastenddate = DateUtil.convertStringToDate("yyyy-MM-dd" , endtime);
			vo.forecaststartdate = DateUtil.convertStringToDate("yyyy-MM-dd" , starttime);
		}catch(Exception e){
			log.error(e);
			request.setAttribute("errorMessage", "调用异常信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		vo.percent = percent;
		vo.remark = remark;
		vo.count = count;
		// The resource type ID is stored in the vo's userid field.
		vo.userid = resourcetypeid;
		
		// projectID is first stored as a String. Inside the try it is replaced with a Long, so a
		// null or non-numeric ID is caught and forwarded to "error".
		hm.put("projectID", projectID);
		hm.put("res", vo);
		try{
			hm.put("projectID", new Long(projectID.trim()));
			CommandResponse  cmdResp = tran.doProcess(hm , "addvirtualresreq", "projectResourceService", userInfo);
			if(cmdResp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}else if(cmdResp.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			} 
			// These attributes are set only after the command succeeds, for the success view.
			request.setAttribute("projectID", projectID);
			request.setAttribute("shuaxin", "shua");
		}catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
				
		return mapping.findForward("success");

	}
}
