/*
 * Manages the form definitions of a process flow, dispatching on the request's action name. It
 * covers reading the flow name, listing forms, adding (optionally by copying), deleting, reading
 * and updating one form, and saving or reading its form events. Several actions return JSON-like
 * text that is built by string concatenation, and user-entered names and descriptions are escaped
 * by escapeJs. Unlike actions that return early, getflowname, del, getFormInfo, saveFormEventInfo,
 * getFormEventInfo and getFormEventList fill the map and return at the end.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.dao.StepRelationFormDao;
import com.galnevia.bpm.form.vo.FormEventVO;
import com.galnevia.bpm.form.vo.FormInfo;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;

/**
 * 表单列表
 * @describetion: 表单列表
 */
public class CreateFormListService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(CreateFormListService.class.getName());

    @Override
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest cmdRequest =(CommandRequest)cmd;
        CommandResponse cmdResponse = new CommandResponse();
        UserInfo userinfo = cmdRequest.getUserInfo();
        String actionName =cmdRequest.getActionName();
        HashMap hs =cmdRequest.getData();
        HashMap map= new HashMap();
        //  从CmdRequest中取属性
        int flowid = Integer.valueOf((String)hs.get("flowid"));
        String formname = (String)hs.get("formname");
        String formdesc = (String)hs.get("formdesc");
        String formtype=(String)hs.get("formtype");
        StepRelationFormDao stepRelationFormDao = new StepRelationFormDao(dbm);
        // A null or empty action gets a fail response. A non-empty name that matches no branch
        // returns the response with no data and no fail flag.
        if(actionName != null && !actionName.equals("")){
            try{
                if(actionName.equals("getflowname")){
                    String flowname = stepRelationFormDao.getFlowName(dbm, flowid);
                    map.put("flowname", flowname);
                    cmdResponse.setData(map);
                }
                //获得jsonArray格式
                if(actionName.equals("getJson")){
                    List formInfoList = stepRelationFormDao.getFormInfoList(flowid);
                    JSONObject jsonTree = new JSONObject();
                    StringBuffer sbb = new StringBuffer();
                    int n = formInfoList.size();
                    // Each form is serialized and joined with commas, e.g. two forms give
                    // root:[{...},{...}] and none gives root:[].
                    for(int i=0;i<n;i++){
                        sbb.append(JSONObject.fromObject(formInfoList.get(i)).toString());
                        if(i!=n-1){
                            sbb.append(",");
                        }
                    }  
                    sbb.append("");
                    map.put("json", "{'success':true,root:["+sbb.toString()+"]}");
                    cmdResponse.setData(map);
                    return cmdResponse;
                }
                if(actionName.equals("add")){
                    //新增一个表单
                    String copy=(String)hs.get("copy");//是否复制
                    String forminfoid=(String)hs.get("forminfoid");// 要复制的表单ID
                    String entityid=(String)hs.get("entityid"); // 关联实体ID
                    FormInfo formInfo=new FormInfo();
                    formInfo.setFormname(formname);
                    formInfo.setFormdesc(formdesc);
                    // showOpinion defaults to 1 when the request has no usable value for it.
                    formInfo.setShowOpinion(MapUtils.getInteger(hs, "showOpinion", 1));
                    // When copy is "1", the source form id goes into the new FormInfo, and
                    // forminfoid must then be numeric.
                    if("1".equals(copy)){
                        formInfo.setForminfoid(Integer.valueOf(forminfoid));//设置里面表单属性
                    }
                    formInfo.setFormtype(Integer.valueOf(formtype));
                    long newformid =stepRelationFormDao.saveFormInfo(flowid,formInfo,String.valueOf(userinfo.getUserID()),copy,entityid);
                    String flowname = stepRelationFormDao.getFlowName(dbm, flowid);
                    // Only forms created from scratch get the predefined buttons; copied forms are
                    // given none here.
                    if(!"1".equals(copy)){//是复制表单不添加初始按钮
                        FromToolsConfigDao fromToolsConfigDao=new FromToolsConfigDao(dbm);
                        fromToolsConfigDao.addPredefinedButtons(flowid+"", newformid+"");
                    }
                    map.put("flowname", flowname);
                    map.put("forminfoid",newformid+"");
                    cmdResponse.setData(map);
                    return cmdResponse;
                }
                if(actionName.equals("del")){
                    //删除一个表单，步骤数据关系表，表单默认事件表，单例界面表，单列表单表
                    String formids = (String)hs.get("formArr");
                    // formArr is passed through unparsed, in whatever list format the DAO expects.
                    stepRelationFormDao.delFormInfo(formids,flowid);
                }
                if(actionName.equals("getFormInfo")){
                    String forminfoid =(String)hs.get("forminfoid");
                    FormInfo formInfo =stepRelationFormDao.getFormInfo(flowid,Integer.valueOf(forminfoid),userinfo.getUserID());
                    StringBuffer buff = new StringBuffer();
                    // Builds an object literal with unquoted keys, so it is not strict JSON. Name
                    // and description go through escapeJs, while showopinion is written as a bare
                    // number.
                    buff.append("flowid:'"+flowid+"'");
                    buff.append(",forminfoid:'"+forminfoid+"'");
                    buff.append(",formname:'"+escapeJs(formInfo.getFormname())+"'");
                    buff.append(",formtype:'"+formInfo.getFormtype()+"'");
                    buff.append(",showopinion:"+formInfo.getShowOpinion());
                    buff.append(",formdesc:'"+escapeJs(formInfo.getFormdesc())+"'");
                    map.put("forminfo","{success:true,root:[{"+buff.toString()+"}]}");
                    cmdResponse.setData(map);
                }
                if(actionName.equals("updateFormInfo")){//更新表单信息
                    String forminfoid =(String)hs.get("forminfoid");
                    FormInfo formInfo=new FormInfo();
                    formInfo.setFlowid(String.valueOf(flowid));
                    formInfo.setForminfoid(Long.valueOf(forminfoid));
                    formInfo.setFormname(formname);
                    formInfo.setFormdesc(formdesc);
                    // The form type is always set to 1 on update, whatever the request holds.
                    formInfo.setFormtype(1);
                    formInfo.setShowOpinion(MapUtils.getInteger(hs, "showOpinion", 1));//是否显示意见
                    stepRelationFormDao.updateFormInfo(formInfo,userinfo.getUserID());
                    return cmdResponse;
                }
                if(actionName.equals("saveFormEventInfo")){
                    FormEventVO vo=(FormEventVO)hs.get("formEventVO");
                    // The event takes its name from the form it belongs to, which this lookup must
                    // find or the call throws.
                    FormInfo formInfo=stepRelationFormDao.getFormInfo(flowid, vo.getForminfoid(), userinfo.getUserID());
                    vo.setName(formInfo.getFormname());
                    int count=stepRelationFormDao.saveFormEvent(vo);
                    map.put("count", String.valueOf(count));
                    cmdResponse.setData(map);
                }
                if(actionName.equals("getFormEventInfo")){
                    Integer forminfoid=Integer.valueOf((String) hs.get("forminfoid"));
                    Integer eventid=Integer.valueOf((String) hs.get("eventid"));
                    FormEventVO list =stepRelationFormDao.getFormEventInfo(forminfoid,eventid);
                    // The single event object is serialized as a JSON array for the root field.
                    JSONArray jsonArray=JSONArray.fromObject(list);
                    map.put("formEventInfo", "{success:true,root:"+jsonArray+"}");
                    cmdResponse.setData(map);
                }  
                if(actionName.equals("getFormEventList")){
                    Integer forminfoid=Integer.valueOf(hs.get("forminfoid").toString());
                    List list =stepRelationFormDao.getFormEventList(forminfoid);
                    StringBuffer buff = new StringBuffer();
                    int v0 = 0;
                    int v1 = 0;
                    int n = list.size();
                    // Only events 0 and 1 are reported, each defaulting to openstat 0 when absent;
                    // for a repeated event id the last one wins. Example: a list holding only
                    // event 1 with openstat 1 gives [{0,'0'},{1,'1'}].
                    for(int i=0; i<n; i++){
                        FormEventVO fe = (FormEventVO) list.get(i);
                        if(fe.getEventid() == 0){
                            v0 = fe.getOpenstat();
                        }
                        if(fe.getEventid() == 1){
                            v1 = fe.getOpenstat();
                        }
                    }
                    buff.append("{'eventID':'0','openstat':'"+v0+"'},");
                    buff.append("{'eventID':'1','openstat':'"+v1+"'}");
                    map.put("str", "{'success':true,root:["+buff.toString()+"]}");
                    cmdResponse.setData(map);
                }
            }catch(Exception e){
                // Unlike the other service, errors set the fail flag and are then rethrown as
                // CommandException, so the caller gets the exception and not this response.
                cmdResponse.setFailFlag(true);
                cmdResponse.setRetMsg(e.getMessage());
                throw new CommandException(""+ e.getMessage());
            }  
        }else{
            cmdResponse.setRetMsg("此命令不存在");
            cmdResponse.setFailFlag(true);
            return cmdResponse;
        }
        return cmdResponse;
    }

    private static String escapeJs(String s) {
        String v = String.valueOf(s);
        StringBuffer sb = new StringBuffer(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
