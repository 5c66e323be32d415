/*
 * Drives the user's configurable main page. One handler loads the module list into request scope
 * for a page, and two others read and save module display settings through asynchronous requests
 * that get hand-built replies. The settings calls take a "scope" parameter: "system" works on the
 * default layout, "user" works on one user's layout identified by a "userID" request parameter,
 * and any other value is rejected before the service is called. All service calls go to
 * "myMainPageService" through processService, and module2Json renders each MainPageModuleVO for
 * the settings reply.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MainPageModuleVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class MyMainPageAction extends DispatchAction {

    /**
     * Method loadMainPage.
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward loadMainPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            UserInfo user = (UserInfo) request.getSession()
                                              .getAttribute("userInfo");
            
            HashMap dataMap = new HashMap();
            // Unlike the settings calls, the user ID here comes from the session user and is sent
            // under key "userID".
            dataMap.put("userID", new Integer(user.getUserID()));
            CommandResponse cmdRes = processService(dataMap,
                    "loadMainPage", "myMainPageService", user);
            List userModuleList = (List)cmdRes.getData().get("userModuleList");
            // The page behind the "myMainPage" forward reads the list from this request attribute;
            // on any failure the "error" forward is used instead, with the message under
            // "errorMessage".
            request.setAttribute("userModuleList",userModuleList);
        } catch(Exception ex) {
            ex.printStackTrace();
            request.setAttribute("errorMessage","加载错误！" + ex.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("myMainPage");
    }
    
    public ActionForward toMainPageConfig(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
        PrintWriter pw = null;
        try {
        	pw = response.getWriter();
            
            UserInfo user = (UserInfo) request.getSession()
                                              .getAttribute("userInfo");
            // scope defaults to "user" when the parameter is absent.
            String scope = RequestUtils.getStringParameter(request,"scope","user");
            
            HashMap dataMap = new HashMap();
            String commandName = "";
            if ("system".equals(scope)){
                commandName = "getDefaultMainPageSettings";
            } else if ("user".equals(scope)){
                commandName = "getUserMainPageSettings";
	            // In user scope the userID request parameter must be present and numeric,
	            // otherwise the call throws and the catch writes a failure reply; the system scope
	            // sends an empty dataMap.
	            dataMap.put("userID",RequestUtils.getIntParameter(request,"userID").intValue());
            } else {
            	throw new RuntimeException("参数错误！scope：" + scope);
            }
            
	        CommandResponse cmdRes = processService(dataMap,
	            commandName, "myMainPageService", user);
	        List userModuleList = (List)cmdRes.getData().get("userModuleList");
	        StringBuffer jsonStr = new StringBuffer("[");
	        // Each module is followed by a comma and the last comma is then removed, so two
	        // modules give "[{...},{...}]" and a null or empty list gives "[]".
	        if (userModuleList != null && userModuleList.size() > 0){
	            for (int i = 0; i < userModuleList.size();i++){
	                MainPageModuleVO module = (MainPageModuleVO)userModuleList.get(i);
	                jsonStr.append(module2Json(module) + ",");
	            }
	            if (userModuleList.size() > 0){
	                jsonStr.deleteCharAt(jsonStr.length() -1);
	            }
	        }
	        jsonStr.append("]");
	        // displayFlag comes from the service reply, and scope is echoed back unchanged beside
	        // the module array.
	        pw.write("{'success':true,'msg':'加载成功！',displayFlag:" + cmdRes.getDisplayFlag() + ",scope:'"+ scope + "'," + "'data':" + jsonStr.toString() + "}");
        } catch(Exception ex) {
            ex.printStackTrace();
            // The exception message passes through WebUITools.escapeJs before going inside the
            // single-quoted msg value.
            pw.write("{'success':false,'msg':'加载错误！" + WebUITools.escapeJs(ex.getMessage()) + "'}");
            return null;
        }
        return null;
    }
    
    public ActionForward saveSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
        PrintWriter pw = null;
        try {
        	
            UserInfo user = (UserInfo) request.getSession()
                                              .getAttribute("userInfo");
        	pw = response.getWriter();
            // scope is URL-decoded as UTF-8 and defaults to an empty string, which falls through
            // to the error branch.
            String scope = URLDecoder.decode(RequestUtils.getStringParameter(request,"scope",""),"UTF-8");
        	

        	HashMap dataMap = new HashMap();
        	String commandName = "";
        	if ("system".equals(scope)){
        		commandName = "setDefaultMainPageSettings";
        	} else if ("user".equals(scope)){
        		commandName = "setUserMainPageSettings";
                dataMap.put("userID",RequestUtils.getIntParameter(request,"userID").intValue());
        	} else {
        		throw new RuntimeException("参数错误！scope：" + scope);
        	}
        	
        	List moduleList = new ArrayList();
        	// objListLen gives how many modules were posted; it defaults to 0, so a request
        	// without it saves an empty list.
        	int moduleCount = RequestUtils.getIntParameter(request,"objListLen",0);
        	
        	// Modules arrive as indexed parameters, so with objListLen=2 the loop reads
        	// objList[0][id], objList[0][isActive] and objList[0][serial], then the same names
        	// with index 1; serial falls back to 0, id and isActive have no default.
        	for(int i = 0; i < moduleCount; i++){
        		MainPageModuleVO module = new MainPageModuleVO();
        		module.setId(RequestUtils.getIntParameter(request,"objList[" +  i + "][id]"));
        		module.setIsActive(RequestUtils.getIntParameter(request,"objList[" +  i + "][isActive]"));
        		module.setSerial(RequestUtils.getIntParameter(request,"objList[" +  i + "][serial]",0));
        		// Only the system scope also reads the default active flag and default order; in
        		// user scope those fields are left as the new VO holds them.
        		if ("system".equals(scope)){
            		module.setDefIsActive(RequestUtils.getIntParameter(request,"objList[" +  i + "][defIsActive]"));
            		module.setDefSerial(RequestUtils.getIntParameter(request,"objList[" +  i + "][defSerial]",0));
        		}
        		moduleList.add(module);
        	}
        	
            // The service receives the module list under key "MainPageModuleVOList"; the reply is
            // checked only by processService, and its data is not read.
            dataMap.put("MainPageModuleVOList",moduleList);
            CommandResponse cmdRes = processService(dataMap,
                    commandName, "myMainPageService", user);
            pw.write("{'success':true,'msg':'保存成功！'}");
        } catch(Exception ex) {
            ex.printStackTrace();
            pw.write("{'success':false,'msg':'错误！" + WebUITools.escapeJs(ex.getMessage()) + "'}");
        }
        return null;
    }
    /**
     * 处理常规服务请求。
     * 
     * @param dataMap
     * @param command
     * @param service
     * @param user
     * @return
     * @throws CommandException
     */
    private CommandResponse processService(HashMap dataMap, String command,
                                           String service, UserInfo user)
            throws CommandException {
        TranUtil tran = new TranUtil();

        CommandResponse cmdRes = tran.doProcess(dataMap, command, service, user);

        // Unlike the same helper in the other actions of this package, each failure message here
        // gets a fixed prefix ahead of the service's return message.
        if (cmdRes == null) {
            throw new CommandException("调用Service失败！");
        } else if (cmdRes.getFailFlag()) {
            throw new CommandException("调用错误信息！" + cmdRes.getRetMsg());
        } else if (cmdRes.getIsException()) {
            throw new CommandException("调用异常信息!" + cmdRes.getRetMsg());
        }

        return cmdRes;
    }
    
    /**
     * Renders one module as an object literal with quoted keys: name and url are escaped with
     * WebUITools.escapeJs, the six numeric fields are printed bare, and a null module gives null
     * rather than text.
     */
    private String module2Json(MainPageModuleVO module){
        if (module == null){
            return null;
        }
        StringBuffer jsonStr = new StringBuffer("{");
        jsonStr.append("'id':" + module.getId());
        jsonStr.append(",'name':'" + WebUITools.escapeJs(module.getName()) + "'");
        jsonStr.append(",'url':'" + WebUITools.escapeJs(module.getUrl()) + "'");
        jsonStr.append(",'defSerial':" + module.getDefSerial());
        jsonStr.append(",'defIsActive':" + module.getDefIsActive());
        jsonStr.append(",'userID':" + module.getUserID());
        jsonStr.append(",'serial':" + module.getSerial());
        jsonStr.append(",'isActive':" + module.getIsActive());
        jsonStr.append("}");
        return jsonStr.toString();
        
    }
}
