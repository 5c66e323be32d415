/*
 * Collects a percent link setting and, for link type 2, a set of rows. It submits them to the
 * insertUcmPercent command of ucmService together with objectid and flag. Each row becomes a
 * ParaInfo whose name, value and description come from the statname, percent and vpname arrays.
 * Responses are routed to "error" or "success" as in the other actions. On success, objectid and
 * flag are put back on the request for the next view.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.system.ucm.vo.UcmPercentVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertUcmPercentAction extends Action
{

	public InsertUcmPercentAction()
	{
	}

    public ActionForward execute( ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response )
    {
        ActionForward forward = null;
        UserInfo           userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        DateUtil   dateUtil = new DateUtil();
        TranUtil util = new TranUtil();
        //1.获取请求参数
        String  percentlink = request.getParameter("percentlink");
        String  objectid = request.getParameter("objectid");
        String  flag = request.getParameter("flag");
        String[]  statnames = request.getParameterValues("statname");
        String[]  vpnames = request.getParameterValues("vpname");
        String[]  percents = request.getParameterValues("percent");
        //2.赋值
        UcmPercentVO vo = new UcmPercentVO();
        // percentlink must be numeric. A missing or non-numeric value throws
        // NumberFormatException, and the CommandException catch below does not handle it.
        vo.setPercentlink(Integer.parseInt(percentlink));
    	// The list is always set on the VO. For any percentlink other than 2, or when no statname
    	// values are sent, the command gets an empty list rather than null.
    	ArrayList statlist = new ArrayList(); 
        if(vo.getPercentlink()==2&&statnames!=null)
        {
        	// The three arrays are read by the same index. percent and vpname must therefore
        	// arrive with at least as many values as statname, in the same row order. For example,
        	// with two statnames, percents[1] and vpnames[1] fill the second ParaInfo.
        	for(int i=0;i<statnames.length;i++)
        	{
        		ParaInfo pi = new ParaInfo();
        		pi.name = statnames[i];
        		pi.value = percents[i];
        		pi.description = vpnames[i];
        		statlist.add(pi);
        	}
        }
        vo.setStatlist(statlist);
        HashMap paraMap = new HashMap();
        paraMap.put("vo", vo);
        paraMap.put("objectid", objectid);
        // objectid and flag go into the map as raw strings and are null when not sent.
        paraMap.put("flag", flag);
        
		try 
		{
			//4.调用命令
			CommandResponse comResp = util.doProcess(paraMap, "insertUcmPercent", "ucmService", userInfo);
			
			if(comResp == null)
			{
	        	request.setAttribute("errorMessage", "没有完成调用");
	        	forward = mapping.findForward("error");
			}
			else
			{
		        if(comResp.getFailFlag())
		        {	        	
		        	request.setAttribute("errorMessage", "调用错误信息!" + comResp.getRetMsg());
		        	forward = mapping.findForward("error");		        	
		        }
		        else
		        {
		        	if(comResp.getIsException())
		        	{
			        	request.setAttribute("errorMessage", "调用异常信息!" + comResp.getRetMsg());
			        	forward = mapping.findForward("error");		        		
		        	}
		        	else
		        	{
		        		HashMap hm = comResp.getData();
		        		request.setAttribute("objectid", objectid);
		        		request.setAttribute("flag", flag);
			            forward = mapping.findForward("success");		        		
		        	}
		        }
			} 
		}
		catch (CommandException e) 
		{
        	request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        	forward = mapping.findForward("error");	
		}        
     	return forward;
    }	
	
	
	
	
}
