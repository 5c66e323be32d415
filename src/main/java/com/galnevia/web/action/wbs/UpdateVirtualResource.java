/*
 * Reads a virtual resource's edited start and end dates, percentage, head count and remark from
 * request parameters, together with any characteristic fields, and sends them as one map to the
 * uptvirtualresreq command of projectResourceService through TranUtil. Characteristic parameters
 * become TeamCharacVO objects, collected in a list under characList. A null response, a fail flag
 * or an exception flag each forward to error with a message. Success puts projectID and
 * requirementid back on the request and forwards to success, and any exception thrown while
 * parsing or calling also ends in the error forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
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

public class UpdateVirtualResource extends Action
{
	/**
	 * Logger named after the runtime class; it records only the message of a caught exception.
	 */
	private ILogger log = LoggerManager.getInstance().create( this.getClass().getName());

	/*
	 *修改虚拟资源，并同时将所选择的属性值保存在后台,
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form
			, HttpServletRequest req, HttpServletResponse res)
	{
		// The session user is passed to doProcess and also supplies the modifying user ID, parsed
		// as an int, for each characteristic.
		UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
		TranUtil tUtil = new TranUtil();
		HashMap inMap = new HashMap();
		try
	    {
	        String requirementid = req.getParameter("requirementid");
	        String projectID = req.getParameter("projectID");
	        String startDate = req.getParameter("startDate");
	        String endDate = req.getParameter("endDate");
	        String percent = req.getParameter("percent");
	        String remark = req.getParameter("remark");
	        String count = req.getParameter("count");	
           	// When the parameter is absent, a request attribute of the same name is used instead;
           	// if both are null, the trim below throws and the catch forwards to error.
           	if(projectID == null)
        		projectID = (String)req.getAttribute("projectID");
	        
	        inMap.put("projectID", new Long(projectID.trim()));
	        inMap.put("requirementid",new Long(requirementid.trim()));
	        inMap.put("modifystartdate", DateUtil.convertStringToDate("yyyy-MM-dd",startDate.trim()));
	        inMap.put("modifyenddate", DateUtil.convertStringToDate("yyyy-MM-dd",endDate.trim()));
	        // A missing or non-numeric percent or count throws here and also ends in the error
	        // forward.
	        inMap.put("modifypercent",new Double(percent));
	        inMap.put("remark",remark);
	        inMap.put("headcount", new Integer(count));

	        //取属性值
            Enumeration e = req.getParameterNames();
            ArrayList alist = new ArrayList();
            while(e.hasMoreElements())
            {
            	// Characteristic parameters are named charac_<type>_<id>: charac_I_12 splits into
            	// [charac, I, 12], giving ID 12 read as an integer. A charac name with fewer than
            	// three parts throws ArrayIndexOutOfBoundsException, which the catch turns into
            	// the error forward.
            	String attr = (String)e.nextElement();
            	String[] sArr = attr.split("_");
            	if(sArr[0].equals("charac")){
            		TeamCharacVO vo = new TeamCharacVO();
            		vo.setCharacID(Integer.parseInt(sArr[2]));
            		vo.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
            			if(sArr[1].equals("S") || sArr[1].equals("T"))
            				vo.setStringValue(req.getParameter(attr));
            			else if(sArr[1].equals("I")){
            				if(req.getParameter(attr) != null && !req.getParameter(attr).equals(""))
            					vo.setIntValue(Integer.parseInt(req.getParameter(attr)));
            				else
            					vo.setIntValue(0);
            			} else if(sArr[1].equals("D"))
            				vo.setDateTimeValue(req.getParameter(attr));
	            		else if(sArr[1].equals("L")){
	            			String lval = "";
		            		String[] sval = req.getParameterValues(attr);
		            		// Joins all values of a multi-valued field with underscores, so [3, 7,
		            		// 9] becomes 3_7_9 and a single value stays as it is.
		            		for(int i = 0; i < sval.length; i ++){
		            			if(lval.equals(""))
		            				lval = sval[i];
		            			else
		            				lval = lval + "_" + sval[i];
		            		}
	            			vo.setCharacValueID(lval);
	            		} else if(sArr[1].equals("C")){
	            			String lval = "";
		            		String[] sval = req.getParameterValues(attr);
		            		for(int i = 0; i < sval.length; i ++){
		            			if(lval.equals(""))
		            				lval = sval[i];
		            			else
		            				lval = lval + "_" + sval[i];
		            		}
	            			vo.setCharacValueID(lval);
	            		}
            		// A VO is added even when the type letter matches no branch, and then it
            		// carries only its ID and modifier.
            		alist.add(vo);
            	}
            }
            inMap.put("characList", alist);
	        CommandResponse repsonse = tUtil.doProcess(inMap,"uptvirtualresreq","projectResourceService",userInfo);
            
	        // Checks run in order: no response, then the fail flag, then the exception flag, each
	        // with its own message prefix and the service's return message.
	        if(repsonse == null){
	        	req.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
	        }
	        	
	        if(repsonse.getFailFlag()){
	        	req.setAttribute("errorMessage","调用错误信息!"+repsonse.getRetMsg());
	    		return mapping.findForward("error");
	        }
	        	
	        if(repsonse.getIsException()){
	        	req.setAttribute("errorMessage","调用异常信息!"+repsonse.getRetMsg());
	    		return mapping.findForward("error");
	        }
	        	
	        req.setAttribute("projectID",projectID);
	        req.setAttribute("requirementid",requirementid);
	    	req.setAttribute("shuaxin","shua");
	        return mapping.findForward("success");
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
            req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
	}

}
