/*
 * Builds one field record from request parameters and submits it under the key "vo" to the
 * insertUcmField command of ucmService. The numeric parameters are parsed, and the two optional
 * inputtype parameters are folded into a single code. The response is routed like the other
 * actions here. A null response, the fail flag, the exception flag or a CommandException lead to
 * "error" with an errorMessage. Success leads to "success", with objectid and the resulting field
 * id set on the request.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.ucm.vo.UcmFieldVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertUcmFieldAction extends Action
{

	public InsertUcmFieldAction()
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
        String  fieldid = request.getParameter("fieldid");
        String  vpfield = request.getParameter("vpfield");
        String  ucmfield = request.getParameter("ucmfield");
        String  fieldtype = request.getParameter("fieldtype");
        String  inputtype1 = request.getParameter("inputtype1");
        String  inputtype2 = request.getParameter("inputtype2");
        String  objectid = request.getParameter("objectid");

        //2.赋值
        UcmFieldVO vo = new UcmFieldVO();
        // Integer.parseInt throws NumberFormatException when fieldid or fieldtype is missing or
        // not numeric. Only CommandException is caught below, so that exception leaves execute.
        vo.setFieldid(Integer.parseInt(fieldid));
        vo.setVpfield(vpfield);
        vo.setUcmfield(ucmfield);
        vo.setFieldtype(Integer.parseInt(fieldtype));
        vo.setObjectid(objectid);
        // The four checks cover each presence combination exactly once. inputtype1 contributes 1
        // and inputtype2 contributes 2, so neither gives 0, only inputtype1 gives 1, only
        // inputtype2 gives 2, and both give 3. Only whether a parameter is sent matters, not its
        // value.
        if(inputtype1==null&&inputtype2==null)
        {
        	vo.setInputtype(0); 
        }
        if(inputtype1==null&&inputtype2!=null)
        {
        	vo.setInputtype(2); 
        }
        if(inputtype1!=null&&inputtype2==null)
        {
        	vo.setInputtype(1); 
        }
        if(inputtype1!=null&&inputtype2!=null)
        {
        	vo.setInputtype(3); 
        }
        HashMap paraMap = new HashMap();
        paraMap.put("vo", vo);
        
		try 
		{
			//4.调用命令
			CommandResponse comResp = util.doProcess(paraMap, "insertUcmField", "ucmService", userInfo);
			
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
		        		// A fieldid of 0 takes the id returned in the data map under "fieldid".
		        		// For example, a submitted "0" parses to 0 and the returned id is shown.
		        		// That key must then be present, because toString is called on it. Any
		        		// other fieldid echoes the submitted string back.
		        		if(vo.getFieldid()==0)
		        		{
		        			request.setAttribute("fieldid", hm.get("fieldid").toString());
		        		}
		        		else
		        		{
		        			request.setAttribute("fieldid", fieldid);
		        		}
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
