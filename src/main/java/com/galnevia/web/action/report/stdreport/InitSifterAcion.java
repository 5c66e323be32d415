/*
 * Base Struts action for the report filters. For themethod "initProjectTypes" it runs the
 * initSifterService command, turns the returned project type list into
 * {"projecttypes":[{"id":..,"name":..}]} and writes that straight to the response. It also
 * supplies the helpers the report actions share: Write2Page for one-shot output, a setCharSet hook
 * that does nothing, and isError for checking a service response before its data is read.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.vo.VPNameList;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitSifterAcion extends Action {
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) {
		//获取当前用户信息
		UserInfo uinfo = (UserInfo)req.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap hm = new HashMap();
		//设置字符集
		setCharSet(req);
		
		//取得请求方法
		String themethod = req.getParameter("themethod");
		
		CommandResponse response_c = null;//统一的响应信息
		String ret = null;//统一的结果输出类型
		try{
			// A missing themethod ends in the catch and the error forward; any other name returns
			// null without output.
			if(themethod.equalsIgnoreCase("initProjectTypes")){
				response_c = tran.doProcess(hm, "initProjectTypes", "initSifterService", uinfo);
				if (isError(response_c, req)){
					return mapping.findForward("error");
				}
				ret = getProjectTypes(response_c);
				//统一设置数据输出
				Write2Page(ret,response);
				return null;
			}else{
				return null;
			}		
		}catch(Exception e){
			//异常的话提示
			req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	private String getProjectTypes(CommandResponse response){
		// Every element must be a VPNameList; an absent list throws when its size is read, and
		// execute reports that through the error forward.
		List lst = (List)response.getData().get("projecttypes");
		JSONArray arr = new JSONArray();
		for(int i = 0;i<lst.size();i++){
			JSONObject obj = new JSONObject();
			VPNameList nl = (VPNameList)lst.get(i);
			obj.put("id", nl.id);
			obj.put("name", nl.name);
			arr.add(obj);
		}
		JSONObject obj = new JSONObject();
		obj.put("projecttypes", arr);
		return obj.toString();
	}
	/**
	 * @param ret
	 * @param response
	 * @throws IOException 
	 */
	public void Write2Page(String ret, HttpServletResponse response) throws IOException {
		
		// The writer is closed after a single write, so a response can pass through here only
		// once.
		PrintWriter out = response.getWriter();
		out.write(ret.replaceAll("\n", "").replaceAll("\r", ""));
		out.close();
		
	}

	public void setCharSet(HttpServletRequest req){
		
	}
    
    public boolean isError(CommandResponse response_c, HttpServletRequest req)
    {
        boolean r = false;

        // The checks run in order and stop at the first hit, so a null response is reported before
        // getFailFlag or getIsException is called on it, and a failure flag takes precedence over
        // the exception flag.
        if ( ( !r ) && (response_c == null) )
        {
            req.setAttribute("errorMessage", "没有完成调用");
            r = true;
        }

        if ( ( !r ) && ( response_c.getFailFlag() ) )
        {
            req.setAttribute("errorMessage", "调用错误信息!" + response_c.getRetMsg());
            r = true;
        }

        if ( ( !r ) && ( response_c.getIsException() ) )
        {
            req.setAttribute("errorMessage", "调用异常信息!" + response_c.getRetMsg());
            r = true;
        }

        return r;
    }
}
