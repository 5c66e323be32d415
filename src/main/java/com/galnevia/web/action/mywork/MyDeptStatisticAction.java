/*
 * Serves two asynchronous department statistic requests and answers each by writing a hand-built
 * script object literal straight to the response instead of forwarding to a page. Each handler
 * reads the logged-in user from the session attribute "userInfo" and sends that user's ID to
 * "myDeptStatisticService". It then pulls nested count maps out of the returned data and prints
 * them, with zero for any missing value. processService turns a null, failed or exceptional
 * service reply into a CommandException, so every service problem lands in the handler's catch
 * block, which writes a success:false reply.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction picks which public method runs from a request parameter named in the
 * action mapping; each handler returns null, so Struts forwards nowhere after the body has been
 * written.
 */
public class MyDeptStatisticAction extends DispatchAction {

    /**
     * Method getDeptPjStatistic.
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward getDeptPjStatistic(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception{
        
        // Declared outside the try so the catch and finally blocks can write to and close the same
        // writer.
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
            
            UserInfo user = (UserInfo) request.getSession()
                                              .getAttribute("userInfo");
            
            HashMap dataMap = new HashMap();
            // The service reads the user under key "userId", taken from the session user rather
            // than from any request parameter.
            dataMap.put("userId", new Integer(user.getUserID()));

            CommandResponse cmdRes = processService(dataMap,
                    "getDeptPjStatistic", "myDeptStatisticService", user);

            HashMap result = cmdRes.getData();

            Map deptPjInfoMap = (Map)result.get("deptPjInfoMap");
            // MapUtils.getInteger falls back to 0 when deptPjInfoMap is null, the key is absent or
            // the value cannot be read as a number, so a partial service result still prints a
            // full set of counts.
            int pjCount = MapUtils.getInteger(deptPjInfoMap,"pjcount", 0);
            int redPjCount = MapUtils.getInteger(deptPjInfoMap,"redcount", 0);
            int yellowPjCount = MapUtils.getInteger(deptPjInfoMap,"yellowcount", 0);
            int pjWithProblemCount = MapUtils.getInteger(deptPjInfoMap,"problemcount", 0);
            int pjWithRiskCount = MapUtils.getInteger(deptPjInfoMap,"riskcount", 0);
            
            String deptsStr = MapUtils.getString(result,"deptsStr","");
            
            // Keys are unquoted and strings single-quoted, so the text is a script object literal;
            // for example counts 5, 1, 2, 0, 3 and depts "A,B" print as
            // {success:true,msg:'',data:{pjcount:5,redcount:1,yellowcount:2,problemcount:0,riskcount:3,deptsStr:'A,B'}}.
            pw.write(new StringBuffer("{")
                   .append("success:true,")
                   .append("msg:'',")
                   .append("data:{")
                       .append("pjcount:" + pjCount + ",")
                       .append("redcount:" + redPjCount + ",")
                       .append("yellowcount:" + yellowPjCount + ",")
                       .append("problemcount:" + pjWithProblemCount + ",")
                       .append("riskcount:" + pjWithRiskCount + ",")
                       .append("deptsStr:'" + deptsStr + "'")
                    .append("}")
               .append("}").toString());
        } catch(Exception ex) {
            ex.printStackTrace();
            // String.valueOf turns a null exception message into the text "null", and each ASCII
            // apostrophe becomes a typographic one so the single-quoted msg value is not cut
            // short; data stays an empty object.
            pw.write("{success:false," + "msg:'获取数据出错！错误信息：" + String.valueOf(ex.getMessage()).replaceAll("'", "’") + "', data:{}}");
            return null;
        } finally {
            // Closes the writer on both the success and error paths, after the reply text has been
            // written.
            pw.close();
        }
        return null;
    }
    
    /**
     * Method getDeptResStatistic.
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward getDeptResStatistic(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception{
        
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
            
            UserInfo user = (UserInfo) request.getSession()
                                              .getAttribute("userInfo");
            
            HashMap dataMap = new HashMap();
            dataMap.put("userId", new Integer(user.getUserID()));

            CommandResponse cmdRes = processService(dataMap,
                    "getDeptResStatistic", "myDeptStatisticService", user);

            HashMap result = cmdRes.getData();

            // The service returns two separate count maps, one per period; if either is missing,
            // its five fields print as 0.
            Map deptResInfoMap1Week = (Map)result.get("deptResInfoMap1Week");
            Map deptResInfoMap4Week = (Map)result.get("deptResInfoMap4Week");
            
            String deptsStr = MapUtils.getString(result,"deptsStr","");
             
            // Inside data the reply nests a last1Week and a last4Week object, each with userCount,
            // calendarwork, timesheetwork, louwork and pjtswork, followed by deptsStr.
            pw.write(new StringBuffer("{")
                   .append("success:true,")
                   .append("msg:'',")
                   .append("data:")
                   .append("{")
                      .append("last1Week:")
                      .append("{")
                         .append("userCount:" + MapUtils.getInteger(deptResInfoMap1Week,"userCount",0))
                         .append(",calendarwork:" + MapUtils.getInteger(deptResInfoMap1Week,"calendarwork",0))
                         .append(",timesheetwork:" + MapUtils.getInteger(deptResInfoMap1Week,"timesheetwork",0))
                         .append(",louwork:" + MapUtils.getInteger(deptResInfoMap1Week,"louwork",0))
                         .append(",pjtswork:" + MapUtils.getInteger(deptResInfoMap1Week,"pjtswork",0))
                      .append("}")
                      .append(",last4Week:")
                      .append("{")
                         .append("userCount:" + MapUtils.getInteger(deptResInfoMap4Week,"userCount",0))
                         .append(",calendarwork:" + MapUtils.getInteger(deptResInfoMap4Week,"calendarwork",0))
                         .append(",timesheetwork:" + MapUtils.getInteger(deptResInfoMap4Week,"timesheetwork",0))
                         .append(",louwork:" + MapUtils.getInteger(deptResInfoMap4Week,"louwork",0))
                         .append(",pjtswork:" + MapUtils.getInteger(deptResInfoMap4Week,"pjtswork",0))
                      .append("}")
                      .append(",deptsStr:'" + deptsStr + "'")
                   .append("}")
               .append("}").toString());
        } catch(Exception ex) {
            ex.printStackTrace();
            pw.write("{success:false," + "msg:'获取数据出错！错误信息：" + String.valueOf(ex.getMessage()).replaceAll("'", "’") + "', data:{}}");
            return null;
        } finally {
            pw.close();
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
        // A new TranUtil is created for every call; none is kept between requests.
        TranUtil tran = new TranUtil();

        CommandResponse cmdRes = tran.doProcess(dataMap, command, service, user);

        // The checks run in order: a null reply throws with an empty message, then a set fail flag
        // or exception flag throws with the service's return message, so only a reply with neither
        // flag set is returned.
        if (cmdRes == null) {
            throw new CommandException("");
        } else if (cmdRes.getFailFlag()) {
            throw new CommandException(cmdRes.getRetMsg());
        } else if (cmdRes.getIsException()) {
            throw new CommandException(cmdRes.getRetMsg());
        }

        return cmdRes;
    }
}
