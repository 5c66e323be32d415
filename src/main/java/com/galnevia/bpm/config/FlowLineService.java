/*
 * Serves the commands that configure a workflow line's condition: listing its parameters, loading
 * what the edit dialog needs, and saving a new or changed line. `service` routes by action name to
 * one of three private handlers. Each handler builds its own `WorkflowManager` or DAO objects on
 * the inherited `dbm` connection. The line condition is stored as a JSON array string, and
 * `createHTML` turns it into readable text, one element per condition. Any exception a handler
 * throws is caught in `service` and returned as a failed response carrying the exception's
 * message.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.dao.WorkFlowLineDAO;
import com.galnevia.bpm.config.vo.WLineInfo;
import com.galnevia.bpm.config.vo.WLineInfoChange;
import com.galnevia.bpm.form.dao.DataModelDao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 流程工作项连接线时参数设置
 * @Package: com.galnevia.bpm.config
 * @ClassName: FlowLineService
 */
public class FlowLineService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(FlowLineService.class.getName());

    /**
     * A null or empty action name fails before the `try`. An unrecognised name fails inside it
     * with the same message.
     */
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        if (actionName == null || actionName.equals("")) {
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }
        try {
            if (actionName.equals("getLineList")) {
                response = getLineList(command);
            } else if(actionName.equals("getEditParaInfo")) {
                response = getEditParaInfo(command);
            } else if(actionName.equals("saveEditParaInfo")) {
                response = saveEditParaInfo(command);
            } else {
                response.setRetMsg("此命令不存在");
                response.setFailFlag(true);
            }
        } catch (Exception e) {
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }
    
    /**
     * 获得编辑连接线业务参数列表
     * @param command
     * @return
     * @throws Exception
     */
    private CommandResponse getLineList(Command command)throws Exception{
        // The stored condition is returned in two forms: as display text in "changes" and as the
        // string built by `WLineInfoChange.createParas` in "paras".
        HashMap responData = new HashMap();
        HashMap hashMap = command.getData();
        WorkflowManager workflowManager = new WorkflowManager(dbm);
        
        String flowid = (String)hashMap.get("flowid");
        String linecode = (String)hashMap.get("linecode");
        
        // `flowid` must be a decimal integer string, because `Integer.parseInt` throws on null or
        // on text such as "12a".
        WLineInfo wflineinfo = workflowManager.getWLine(Integer.parseInt(flowid),linecode);
        // `createHTML` returns "" when the line has no condition, so "changes" is then an empty
        // string rather than absent.
        String varhtml = createHTML(wflineinfo.linecond,Integer.parseInt(flowid));
        
        String varparaValue = "";
        varparaValue = WLineInfoChange.createParas(wflineinfo.linecond);
        
        CommandResponse response = new CommandResponse();
        
        responData.put("info",wflineinfo);
        responData.put("changes",varhtml);
        responData.put("paras", varparaValue);
        response.setData(responData);
        
        return response;
    }
    
    /**
     * 得到修改业务参数所需要的信息
     * @param command
     * @return
     * @throws Exception
     */
    private CommandResponse getEditParaInfo(Command command)throws Exception{
        HashMap responData = new HashMap();
        WorkflowManager workflowManager = new WorkflowManager(dbm);
        HashMap hashMap = command.getData();
        WorkFlowLineDAO workFlowLineDAO = new WorkFlowLineDAO(dbm);
        DataModelDao dataModelDao = new DataModelDao(dbm);
        
        String flowid = (String)hashMap.get("flowid");
        String entityid = (String)hashMap.get("entityid");
        String linecode = (String)hashMap.get("linecode");
        
        // The line is looked up by flow id and line code, the same key that `getLineList` uses.
        WLineInfo wflineinfo = workflowManager.getWLine(Integer.parseInt(flowid),linecode);
        CommandResponse response = new CommandResponse();
        // The custom-field list is looked up by `flowid` as a string, while the object-field list
        // uses `entityid`.
        ArrayList customFieldList = workFlowLineDAO.getCusFieldList(flowid);//自定义属性
        ArrayList objFieldList = workFlowLineDAO.getObjFieldList(entityid);//对象属性
        ArrayList workflowFieldList = workFlowLineDAO.getWorkflowFieldList();//流程属性
        
        String varhtml = createHTML(wflineinfo.linecond,Integer.parseInt(flowid));
        // "wline" is only put when a condition exists, so a client reading the response must allow
        // that key to be missing.
        if(wflineinfo.linecond != null && !wflineinfo.linecond.equals("")){
            WLineInfoChange[] wflinecondChange = WLineInfoChange.jsonArrayToBean(wflineinfo.linecond);
            responData.put("wline", wflinecondChange);
        }
        responData.put("changes",varhtml);
        //以下三个返回为了下拉框中的选项
        responData.put("zdy",customFieldList);
        responData.put("dx",objFieldList);
        responData.put("lc",workflowFieldList);
        responData.put("info", wflineinfo);
        response.setData(responData);
        return response;
    }
    
    /**
     * 连接线参数保存
     * @param command
     * @return
     * @throws Exception
     */
    private CommandResponse saveEditParaInfo(Command command)throws Exception{
        // Creates or updates one line from the submitted fields and returns it under "info".
        HashMap responData = new HashMap();
        HashMap hashMap = command.getData();
        WorkflowManager workflowManager = new WorkflowManager(dbm);
        CommandResponse response = new CommandResponse();
        UserInfo userInfo = ((CommandRequest)command).getUserInfo();
        
        String linecond = (String)hashMap.get("linecond");
        String linename = (String)hashMap.get("linename");
        String flowid = (String)hashMap.get("flowid");
        String entityid = (String)hashMap.get("entityid");
        String linecode = (String)hashMap.get("linecode");
        String lineid = (String)hashMap.get("lineid");
        
        WLineInfo wflineinfo = new WLineInfo();
        
        wflineinfo.flowid = Integer.parseInt(flowid);
        wflineinfo.linecond = linecond;
        // "-1" is parsed first like any other id and is then replaced by the id that `addWLine`
        // returns.
        wflineinfo.lineid = Integer.parseInt(lineid);
        wflineinfo.linename = linename;
        
        // "-1" marks a line that does not exist yet. The new id returned by `addWLine` is written
        // back into `wflineinfo`, so the response tells the client which id to use on later saves,
        // which take the update branch.
        if(lineid.equals("-1")){
            wflineinfo.lineid = workflowManager.addWLine(wflineinfo,Integer.parseInt(userInfo.getUserID()),linecode);
        }else{
            // Both branches parse the current user's id as an int, so a non-numeric user id fails
            // the save.
            workflowManager.uptWLine(wflineinfo,Integer.parseInt(userInfo.getUserID()));
        }
        responData.put("info",wflineinfo);
        response.setData(responData);
        return response;
    }
    
    /**
     * 根据业务参数的JSon值动态生成文字
     * linecond JSon 类型String
     * flowid 流程ID
     */
    public String createHTML(String linecond,int flowid) throws Exception {
        // Each parsed condition yields one `<font>` element ending in `<br/>`. Every element after
        // the first starts with "and", so the conditions read as a conjunction.
        String fk = "";
        if (linecond == null || linecond.equals("")) {
            return fk;
        }
        WorkFlowLineDAO workFlowLineDAO = new WorkFlowLineDAO(dbm);
        WLineInfoChange[] wflinecond = WLineInfoChange.jsonArrayToBean(linecond);
        StringBuffer sb = new StringBuffer();
        if (wflinecond != null) {
            for (int i = 0; i < wflinecond.length; i++) {
                WLineInfoChange wlinechange = wflinecond[i];
                String tempParavalue = wlinechange.getParavalue();
                sb.append("<font id=\"paraText\" name=\"paraText\">");
                if (i != 0) {
                    sb.append("and  ");
                }
                //拼写JSONArray如{"xzbl":"2","jtblz":"","tj":"0","displaytype":"文字","paravalue":" ","type":"12"}
                //二维这里的xzbl可能是"2","1","0";分别表示为对象xzbl，流程xzbl，自定xzbl
                if (wlinechange.getXzbl().equals("2")) {
                    sb.append("对象属性:");
                    sb.append(workFlowLineDAO.getDisplayName(flowid,2, wlinechange.getJtblz()));
                }else if (wlinechange.getXzbl().equals("1")) {
                    sb.append("流程属性:");
                    sb.append(workFlowLineDAO.getDisplayName(flowid,1, wlinechange.getJtblz()));
                    // For "passport" the stored value is a fraction shown as a percentage. For
                    // example, "0.5" becomes 0.5 × 100 = 50.0; "50.0" is passed to
                    // `makeRuleString` and " %" is appended. An empty value shows as "0 %".
                    if(wlinechange.getJtblz().equals("passport")){
                        if(tempParavalue.equals("")){
                            tempParavalue = tempParavalue + "0 %";
                        }else{
                            BigDecimal bigpp = new BigDecimal(tempParavalue);
                            String resrule = wlinechange.makeRuleString(bigpp.multiply(new BigDecimal(100))+"");
                            tempParavalue = resrule + " %";
                        }
                    }
                } else if (wlinechange.getXzbl().equals("0")) {
                    // Custom fields whose data type is one of the listed codes have the stored
                    // value replaced by the text from `getOptionDesVals`. This only changes
                    // `tempParavalue`, so the label below is unaffected.
                    if (workFlowLineDAO.isDataType(flowid,"11,12,15,16", wlinechange.getJtblz())) {
                        if(!tempParavalue.equals("")){
                            tempParavalue = workFlowLineDAO.getOptionDesVals(flowid,wlinechange.getJtblz(),tempParavalue);
                        }
                    }
                    sb.append("自定义属性:");
                    sb.append(workFlowLineDAO.getDisplayName(flowid,0, wlinechange.getJtblz()));
                }
                sb.append(" ");
                // `tj` codes "0" to "10" each map to a comparison phrase. Any other code appends
                // nothing, leaving the name and value separated only by spaces.
                if (wlinechange.getTj().equals("0")) {
                    sb.append("早于");
                } else if (wlinechange.getTj().equals("1")) {
                    sb.append("不晚于");
                } else if (wlinechange.getTj().equals("2")) {
                    sb.append("晚于");
                }else if (wlinechange.getTj().equals("3")) {
                    sb.append("不早于");
                } else if (wlinechange.getTj().equals("4")) {
                    sb.append("等于");
                } else if (wlinechange.getTj().equals("5")) {
                    sb.append("大于");
                }else if (wlinechange.getTj().equals("6")) {
                    sb.append("大于等于");
                }else if (wlinechange.getTj().equals("7")) {//小于
                    sb.append("小于");
                }else if (wlinechange.getTj().equals("8")) {//小于等于
                    sb.append("小于等于");
                }else if (wlinechange.getTj().equals("9")) {//不等于
                    sb.append("不等于");
                }else if (wlinechange.getTj().equals("10")) {//其中之一
                    sb.append("其中之一");
                }
                // An empty value is shown as two single quotes so the phrase does not end with a
                // bare comparison word.
                if(tempParavalue.equals("")){
                    tempParavalue = "''";
                }
                // Only the value is escaped. The labels and display names above are appended as
                // they come, and the surrounding tags are markup.
                sb.append(" " + WebUITools.escapeHtml(tempParavalue));
                sb.append("</font> <br/>");
            }
        }
        return sb.toString();
    }
    
}
