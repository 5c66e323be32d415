/*
 * Returns one contract's visitor-access list as raw text in the HTTP response. It resolves
 * contractID and typeID from request parameters, or failing that from request attributes, and runs
 * the getuserVisitorAccess command on contractAccessService through TranUtil. It then writes the
 * accesslist string from the response data straight to the writer. On success execute returns
 * null, so Struts does no forward; errors still go to the error forward with errorMessage set.
 */
package com.galnevia.web.action.finance.visitoraccesscontrol;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 访问合同用户权限树
 */
public class GetVisitorAccessControlAction extends Action {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
 	
    public ActionForward execute(
    		  ActionMapping mapping,
    		  ActionForm   form,
    		  HttpServletRequest  request,
    		  HttpServletResponse response) {
        
 
     	//获取sesss===userInfo
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
      
        //初始化TranUtil
        TranUtil tranUtil = new TranUtil();
		PrintWriter printwriter = null;
        
        //初始化参数
        HashMap params = new HashMap();

        String contractID = request.getParameter("contractID");
        String typeID = request.getParameter("typeID");
        // The fallback to request attributes lets this action run after another action has set
        // contractID and typeID as attributes, as the add and delete actions do on success; the
        // literal string "null" also counts as missing for contractID.
        if(typeID ==null)typeID=(String)request.getAttribute("typeID");
        if(contractID ==null ||contractID.equals("null"))contractID=(String)request.getAttribute("contractID");
      
        String serviceCode = "getuserVisitorAccess";
		
        //放入参数        
        params.put("contractID", contractID);
        
         
		//获取channel参数
        String  channel=request.getParameter("channel");
        if(channel ==null) channel="";
        params.put("channel", channel);
        
        //获取流程相关参数
        String  flowid=request.getParameter("flowid"); 
        String  stepid=request.getParameter("stepid"); 
        // The domain ID is fixed here rather than read from the request.
        String domainID="70402";
        params.put("stepid", stepid);
        params.put("flowid", flowid);
        params.put("domainID", domainID);
        
        //执行处理
        // 设置合同ID
        tranUtil.setContractId(Integer.parseInt(contractID));
        
        try {
        	// The writer is fetched before the command runs, so it has already been obtained on
        	// the error paths as well.
        	printwriter = response.getWriter();
        	CommandResponse result =  tranUtil.doProcess(params, serviceCode,"contractAccessService",userInfo);
                if (result == null ) {
                     request.setAttribute("errorMessage", "没有完成调用");
                     return mapping.findForward("error");
                }
                if (result.getFailFlag() ) {
                	request.setAttribute("errorMessage", "调用错误信息!"+result.getRetMsg());
                	 return mapping.findForward("error");
                }
                if (result.getIsException() ) {
                	request.setAttribute("errorMessage", "调用异常信息!"+result.getRetMsg());
                    return mapping.findForward("error");
                }
				// The data map is untyped, so accesslist is cast to String; a missing value makes
				// printwriter.write throw NullPointerException, and the catch turns that into the
				// error forward.
				Map  data=result.getData();
				String accesslist=(String)data.get("accesslist");
				request.setAttribute("contractID", contractID);
				request.setAttribute("accesslist", accesslist);
				request.setAttribute("typeID", typeID);
				printwriter.write(accesslist);				
				printwriter.close();
				// Returning null tells Struts that the response has already been written.
				return null;
				
				
				
			} 
			catch (Exception e) {
				
				log.error(e.getMessage());
				request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
				
			}

    }
}
