/*
 * Serves the current user's workflow items as one page of a JavaScript-style object text written
 * straight to the HTTP response. getMyTurnList reads paging, filter and sort parameters with
 * defaults, then passes them in a map to processService. processService calls TranUtil.doProcess
 * for the named service and turns a null, failed or exception response into a CommandException.
 * Each returned MyWorkflowVO is rendered by obj2Json, with string fields passed through jsEscape.
 * Any error yields a success:false body, and the method returns null so Struts performs no
 * forward.
 */
package com.galnevia.web.action.workflow;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyWorkflowVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class MyWorkFlowAction extends DispatchAction {

    public ActionForward getMyTurnList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            
            int objectType = RequestUtils.getIntParameter(request, "objectType", 412);
            int searchByFilterid = RequestUtils.getIntParameter(request, "searchByFilterid", 437);
            int page = RequestUtils.getIntParameter(request, "currentPage", 1);
            int pageSize = RequestUtils.getIntParameter(request, "pageSize", 6);
            String tempSortSql = RequestUtils.getStringParameter(request, "sortSql", " wf.startdate desc");
            // The sort text must be comma-separated names of letters, digits, underscores and
            // dots, each optionally followed by asc or desc in any case. For example, "wf.stepname
            // asc, wf.startdate" is kept, while "name desc limit 5" fails the pattern and is
            // replaced by the default.
            if (!tempSortSql.matches("(?i)\\s*[a-z_][a-z0-9_.]*(\\s+(asc|desc))?(\\s*,\\s*[a-z_][a-z0-9_.]*(\\s+(asc|desc))?)*\\s*")) {
                tempSortSql = " wf.startdate desc";
            }
    
            HashMap map = new HashMap();
            map.put("userId", new Integer(user.getUserID()));
            map.put("objectType", new Integer(objectType));
            map.put("searchByFilterid", new Integer(searchByFilterid));
            map.put("currentPage", new Integer(page));
            map.put("pageSize", new Integer(pageSize));
            map.put("sortSql", tempSortSql);
            CommandResponse response2 = processService(map, "getMyTurnList", "myWorkFlowService", user);
    
            // The list is read from the "workFlowList" key, and a missing or empty list leaves the
            // data array empty.
            List wfList = (List) response2.getData().get("workFlowList");
            StringBuffer sb = new StringBuffer("{success:true,msg:'',");
            sb.append("data:[");
            
            if(wfList!=null && wfList.size()>0){
                Object obj = null;
                for(int i=0;i<wfList.size();i++){
                    obj = wfList.get(i);
                    sb.append(obj2Json((MyWorkflowVO)obj)+",");
                }
                // Drops the comma appended after the last item. This runs only when at least one
                // item was written, so the opening bracket is never removed.
                sb.deleteCharAt(sb.length()-1);
            }
            sb.append("]}");
            pw.write(sb.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            // String.valueOf turns a null message into "null". Straight quotes become a
            // typographic quote before escaping, so the message stays inside the single-quoted
            // literal.
            pw.write("{success:false,msg:'获取数据出错！错误信息：" + jsEscape(String.valueOf(ex.getMessage()).replaceAll("'", "’")) + "', data:{}}");

        }finally{
            pw.close();
        }
        return null;
    }

    /**
     * 将对象转换成字符串
     * @param vo
     * @return
     * @throws ParseException 
     */
    private String obj2Json(MyWorkflowVO vo) throws ParseException {
        StringBuffer sb = new StringBuffer();
        if(vo ==null){
            return sb.toString();
        }
        // Keys are unquoted and numeric fields are written raw, so the result is a JavaScript
        // object literal rather than strict JSON. A ParseException from the date conversion
        // propagates to the caller's catch block.
        sb.append("{objType:"+vo.type).append(",objTypeName:'"+jsEscape(vo.processtype)+"'")
        .append(",processId:"+vo.pjprocessid)
        .append(",processName:'"+jsEscape(vo.processname)+"'")
        .append(",stepInsId:"+vo.stepInsID)
        .append(",stepName:'"+jsEscape(vo.stepname)+"'")
        .append(",stepNum:"+vo.stepnum)
        .append(",status:"+vo.status)
        .append(",startDate:'"+jsEscape(DateUtil.convertStringToString2(vo.startdate))+"'")
        .append(",phaseId:"+vo.phaseid+"")
        .append(",phaseOrStep:"+vo.phaseOrStep+"")
        .append(",methodtemplateid:"+vo.methodtemplateid+"")
        .append(",projectId:"+vo.projectid)
        .append(",projectName:'"+jsEscape(vo.projectname)+"'")
        .append(",projectType:"+vo.projectType)
        .append("}");
        return sb.toString();
    }

    /**
     * 转义字符串, 用于JavaScript字符串常量
     * @param value
     * @return
     */
    private static String jsEscape(Object value) {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
                || c < 0x20 || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                out.append("\\u").append("0000".substring(hex.length())).append(hex);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private CommandResponse processService(HashMap map, String methodName, String serviceName, UserInfo user) throws CommandException {
        TranUtil t = new TranUtil();
        CommandResponse response2 = null;
        response2 = t.doProcess(map, // 请求的对象
            methodName, serviceName, user); // 用户信息

        // A null response gets an empty message. Both the fail flag and the exception flag report
        // the service's own return message.
        if (response2 == null) {
            throw new CommandException("");
        } else if (response2.getFailFlag()) {
            throw new CommandException(response2.getRetMsg());
        } else if (response2.getIsException()) { // 异常
            throw new CommandException(response2.getRetMsg());
        }
        return response2;
    }
}
