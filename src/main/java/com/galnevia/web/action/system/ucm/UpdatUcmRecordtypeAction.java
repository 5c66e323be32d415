/*
 * Gathers edited record types from parallel form arrays and sends them as one list to the
 * updatUcmRecordtype command of ucmService. Each position in ids yields one UcmRecordTypeVO filled
 * from ids, linkname, dbname, recordtype and description. The response then selects a forward.
 * Null, fail flag, exception flag or CommandException give "error" with an errorMessage. Success
 * gives "success" with displayFlag and a successMessage.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.ucm.vo.UcmRecordTypeVO;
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

public class UpdatUcmRecordtypeAction extends Action
{

	public UpdatUcmRecordtypeAction()
	{
	}

    public ActionForward execute( ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response )
    {
        ActionForward forward = null;
        UserInfo           userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        int    displayFlag=0;
        HashMap paraMap = new HashMap();
        //1.获取请求参数 
        String[] ids = request.getParameterValues("ids");
        String[] linknames = request.getParameterValues("linkname");
        String[] dbnames = request.getParameterValues("dbname");
        String[] recordtypes = request.getParameterValues("recordtype");
        String[] descriptions = request.getParameterValues("description");
        //2.赋值
    	ArrayList list = new ArrayList();
    	// A missing or empty ids array sends an empty list to the command instead of skipping the
    	// call.
    	if(ids!=null&&ids.length>0)
    	{
	        // The loop length comes from ids alone. linkname, dbname, recordtype and description
	        // must each hold at least ids.length values in matching row order, or the indexing
	        // fails.
	        for(int i=0;i<ids.length;i++)
	        {
	        	UcmRecordTypeVO vo = new UcmRecordTypeVO();
	        	// Ids are converted with CommonUtilFunction.parseInt rather than Integer.parseInt.
	        	vo.setId(CommonUtilFunction.parseInt(ids[i]));
	        	vo.setName(linknames[i]);
	        	vo.setDbname(dbnames[i]);
	        	vo.setRecordtype(recordtypes[i]);
	        	vo.setRemark(descriptions[i]);
	        	list.add(vo);
	        }    		
    	}
        paraMap.put("list", list);
		try 
		{
			//4.调用命令
			CommandResponse comResp = util.doProcess(paraMap, "updatUcmRecordtype", "ucmService", userInfo);
			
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
		        		displayFlag = comResp.getDisplayFlag();
		        		request.setAttribute("displayFlag", new Integer(displayFlag));
		            	// Keeps any successMessage already stored on this request. Only when none
		            	// exists does it fall back to comResp.getRetMsg().
		            	request.setAttribute("successMessage", request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):comResp.getRetMsg());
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
