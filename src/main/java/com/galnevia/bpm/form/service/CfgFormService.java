/*
 * Serves the work-item form screen of a running process and routes each request by its action
 * name. Loading a form gathers the user's configured fields, current entity values, saved work
 * data, step details, history and a default opinion into one response map. Saving stores the form
 * through the DAO, can push global data back into the entity, and returns the next step's users as
 * JSON. Other actions list step users and buttons, store a temporary step-user choice, or send the
 * process back a step. Every failure, including an unknown action, comes back as a fail response
 * rather than a thrown exception.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.CfgFormDao;
import com.galnevia.bpm.form.dao.DefaultFormDao;
import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.dao.StepRelationFormDao;
import com.galnevia.bpm.form.vo.FormInfo;
import com.galnevia.bpm.form.vo.RunFormFiledVo;
import com.galnevia.bpm.form.vo.RunFormSelectVo;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.bpm.form.vo.WorkItemFormVO;
import com.galnevia.bpm.process.EntityService;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.bpm.process.vo.Opinion;
import com.galnevia.bpm.process.vo.StepOpinion;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @describetion:工作界面配置service
 */

public class CfgFormService extends AbstractService {

    /**
     * Shared by all instances; it logs swallowed lookup errors and the entity values written by
     * setEntityidValue.
     */
    private static ILogger log = LoggerManager.getInstance().create(CfgFormService.class.getName());

    /**
     * Reads all ids from the request map as strings before branching. Every action therefore needs
     * numeric objecttype and objectid, or parsing throws and the catch below turns it into a fail
     * response.
     */
    @SuppressWarnings("unchecked")
    @Override
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest cmdRequest =(CommandRequest)cmd;
        CommandResponse cmdResponse = new CommandResponse();
        String actionName =cmdRequest.getActionName();
        UserInfo userinfo = cmdRequest.getUserInfo();
        HashMap hs =cmdRequest.getData();
        HashMap map=new HashMap();
        try{
            CfgFormDao cfgFormDao=new CfgFormDao(dbm);
            String formId = (String) hs.get("formid");
            String flowExpId = (String) hs.get("flowexpid");
            String flowId = (String) hs.get("flowid");
            String stepId = (String) hs.get("stepid");
            String stepExpId = (String) hs.get("stepexpid");
            String objectId = (String) hs.get("objectid");
            String objectType = (String) hs.get("objecttype");
            // Integer.valueOf throws NumberFormatException on null or non-numeric text, so this
            // fails before any action runs.
            int entityID = Integer.valueOf(objectType);
            int objectID = Integer.valueOf(objectId);
            EntityService entityService = new EntityService(dbm);
            WorkitemConfiguration wiCfg = new WorkitemConfiguration();
            wiCfg.getWorkitem(entityID);
            if("getWorkItem".equals(actionName)){
                /* 获取当前登陆用户可配置表单
                 * getConfigList：获取点亮配置表
                 * getFormEventList：获取禁用事件
                 * getEntityidValue：所有控件
                 */
                String flag="-1";
                // The configured field groups for this flow, form and user drive everything below:
                // entity lookup, file copy and work data loading.
                List list=cfgFormDao.getConfigList(flowId,formId,userinfo.getUserID());
                Map m=getEntityidValue(list);
                List mysysnames=(List) m.get("sysnames");
                List fileList= (List) m.get("fileList");
                Map entityIdValue = null;
                try{
                    // Reads only the fields marked as entity-backed (systype 2), keyed by
                    // lower-cased name.
                    entityIdValue = entityService.getValue(entityID, objectID,mysysnames);
                }catch(Exception e){
                    // A failed entity read falls back to an empty map, so the form still opens
                    // with its saved work data and no entity values.
                    entityIdValue = new HashMap();
                    log.error("entityService.getValue", e);
                }
                //复制文件
                cfgFormDao.copyFile(fileList,flowId,flowExpId,stepId,stepExpId,userinfo.getUserID(),objectType);
                StepRelationFormDao stepform=new StepRelationFormDao(dbm);
                // flowId and formId must be numeric here; parseInt throws otherwise and the whole
                // request fails.
                FormInfo formInfo = stepform.getFormInfo(Integer.parseInt(flowId), Integer.parseInt(formId),userinfo.getUserID());
                //返回是否加载预定义事件
                List formEventList = cfgFormDao.getFormEventList(formId);
                //返回是否启用绑定字段事件
                List fromFieldEventList=cfgFormDao.getfromFieldEventList(formId);
                //返回工作数据表中指定fid的内容
                List listData = cfgFormDao.getWorkItemData(list, flowId, flowExpId, stepId, stepExpId, userinfo.getUserID(), objectType,entityIdValue);
                //根据flowid获取步骤名称
                Map maptmp =cfgFormDao.getStepName(flowId, stepId);
                String stepName=(String)maptmp.get("name");
                String steptype=(String)maptmp.get("stype");
                // 获取当前表里是否已经有了存储信息
                String fid = cfgFormDao.getFid(flowId, flowExpId, stepId,stepExpId,userinfo.getUserID(),objectType);
                map.put("formEventList",formEventList);
                map.put("fromFieldEventList",fromFieldEventList);
                map.put("fid",fid);
                map.put("workItemlist",listData);
                map.put("stepName",stepName);
                map.put("steptype", steptype);
                map.put("formInfo", formInfo);//formInfo里showOpinion定义意见是否默认显示
                // A request flag of exactly "print" adds the title names that only the print view
                // uses.
                boolean print = "print".equals(hs.get("print"));
                if(print){
                    map.put("titleName", new DefaultFormDao(dbm).getNames(Integer.valueOf(flowId), Integer.valueOf(stepId), Integer.valueOf(objectType), Integer.valueOf(objectId)));
                }
                EntityUtils entityUtils=new EntityUtils();
                map.put("objectName", entityUtils.getNameByID(dbm, Integer.parseInt(objectType), Integer.parseInt(objectId)));
                WFProductor productor= new WFProductor(userinfo,dbm);
                map.put("hisSteps",productor.getFinishedSteps(Integer.parseInt(flowExpId)));
                StepOpinion stepOpinion = productor.getStepOpinion(Integer.parseInt(flowExpId), Integer.parseInt(stepExpId));
                // When no opinion is stored for this step yet, a default one is built for the
                // response. Nothing here saves it.
                if(stepOpinion == null){
                    stepOpinion = new StepOpinion();
                    stepOpinion.setWfId(Integer.parseInt(flowExpId));
                    stepOpinion.setWfStepId(Integer.parseInt(stepExpId));
                    //按步骤类型取默认意见
                    if("8".equals(steptype)){
                        stepOpinion.setOpinion(Opinion.PROCESS);
                    }else if("4".equals(steptype)){
                        stepOpinion.setOpinion(Opinion.AGREE);
                    }else if("6".equals(steptype)){
                        stepOpinion.setOpinion(Opinion.PASS);
                    }
                }
                map.put("stepOpinion", stepOpinion);
                cmdResponse.setData(map);
                return cmdResponse;
            }else if("saveWorkItem".equals(actionName)){
                JSONArray jarr = new JSONArray();
                String opinion = (String)hs.get("opinion");
                String note = (String)hs.get("note");
                String steptype=(String)hs.get("steptype");
                // The request must carry a WorkItemFormVO under "form"; a missing one throws on
                // getFieldList and the save fails.
                WorkItemFormVO vo  = (WorkItemFormVO)hs.get("form");
                List list = vo.getFieldList();
                List listpic =(List)hs.get("fileList");
                List listUser =(List)hs.get("stepUserVoList");
                Map m=cfgFormDao.saveWorkItem(vo,userinfo.getUserID(),list,listpic,listUser,opinion,note,steptype);
                String stepDefId = (String)m.get("stepDefId");
                // Missing DAO results become empty strings so the response always carries these
                // keys. The empty stepDefId is also the condition tested below.
                if(null == stepDefId) stepDefId = "";
                String processInstanceId = (String)m.get("processInstanceId");
                if(null == processInstanceId) processInstanceId = "";
                String stepDefName = (String)m.get("stepDefName");
                if(null == stepDefName) stepDefName = "";
                List list1= (List)m.get("listGlobl");//不存在表里的字段
                // Only when the save returned no stepDefId and the form's savetag is "1" are the
                // global work data saved and then copied into the entity. setEntityidValue reads
                // the rows that saveGlobalWorkItem has just written, so their order matters.
                if("".equals(stepDefId) && "1".equals(vo.getSavetag())){
                    cfgFormDao.saveGlobalWorkItem(vo,userinfo.getUserID(),list,listpic,list1);
                    setEntityidValue(flowId,formId,userinfo.getUserID(),vo,objectType,objectId);
                }
                List nextStepUserList = (List)m.get("nextStepUserList");
                WFProductor workFlow = new WFProductor(userinfo.getUserID(),dbm);
                JSONConvertor convertor = new JSONConvertor(workFlow);
                // Each next-step user is converted with the object type, object id and process
                // instance id, all of which must be numeric strings.
                if(null != nextStepUserList){
                    int len = nextStepUserList.size();
                    for(int i = 0;i < len;i++){
                        jarr.add(convertor.stepUserVOToJSON((StepUserVO)nextStepUserList.get(i),Integer.valueOf(objectType).intValue(),Integer.valueOf(objectId).intValue(),Integer.valueOf(flowExpId).intValue()));
                    }
                }
                String fid= (String)m.get("fid");
                String ret= (String)m.get("ret");
                map.put("stepDefId", stepDefId);
                map.put("processInstanceId", processInstanceId);
                map.put("stepDefName", stepDefName);
                map.put("fid", fid);
                map.put("ret", ret);//0：没关闭，1：关闭
                map.put("jarr", jarr);
                cmdResponse.setData(map);
                return cmdResponse;          
            }else if("setStepUserList".equals(actionName)){
                //保存操作目前已不再使用
            }
            // Returns both the selectable users for the next steps and the form buttons for this
            // step in one response.
            if("getStepUserList".equals(actionName)){
                JSONArray jarr = cfgFormDao.getStepUserList(flowExpId,stepExpId,objectType,objectId,userinfo.getUserID());//获取可选步骤的人员
                map.put("jarr", jarr);
                FromToolsConfigDao fromToolsConfigDao=new FromToolsConfigDao(dbm);
                List listbt=fromToolsConfigDao.getFormButtonsLists(flowId+"", stepId+"", flowExpId+"", stepExpId+"", userinfo.getUserID());
                map.put("list", listbt);
                cmdResponse.setData(map);
                return cmdResponse;
            }
            if("setStepUserTemp".equals(actionName)){
                CfgFormDao cfd =new CfgFormDao(dbm);
                // flowexpid is read with toString(), so a non-string value is also accepted here,
                // unlike the casts used elsewhere.
                int flowexpid = Integer.valueOf(hs.get("flowexpid").toString());
                int flowid = Integer.valueOf((String)hs.get("flowid"));
                int stepexpid = Integer.valueOf((String)hs.get("stepexpid"));
                JSONObject stepInfo = (JSONObject)hs.get("stepInfo");
                cfd.setStepUserTemp(flowexpid,stepexpid,flowid,userinfo.getUserID(),stepInfo);
                return cmdResponse;
            }
            // The process is moved back first and the form data of that step is deleted
            // afterwards. If back throws, the data is kept.
            if("back".equals(actionName)){
                WFProductor workFlow = new WFProductor(userinfo.getUserID(),dbm);
                workFlow.back(Integer.valueOf(flowExpId),Integer.valueOf(stepExpId));
                cfgFormDao.backDeleteData(flowId, flowExpId, stepExpId);
                return cmdResponse;
            }
            // Reached by any action not handled above; the catch below turns it into a fail
            // response carrying this message.
            throw new CommandException(actionName+"命令不存在");
        }catch(Exception e){
            // Only the message is logged, without the stack trace; the same text is returned to
            // the caller as retMsg.
            log.error("[message]:"+e.getMessage());
            cmdResponse.setFailFlag(true);
            cmdResponse.setRetMsg(e.getMessage());
            return cmdResponse;
        }

    }
    /*
     * 功能：获取systype为2的字段名集合(中间表字段)及文件类字段集合
     * @param list
     * @return
     */
    @SuppressWarnings({"rawtypes" })
    public Map getEntityidValue(List<RunFormSelectVo> list){
        // Collects two field-name lists in one pass over all groups. Example: a field with
        // datatype "95" and systype "2" goes into both lists, and only the sysnames copy is
        // lower-cased.
        Map m=new HashMap();
        List mysysnames=new ArrayList();
        List fileList=new ArrayList();
        try {
            for(int i=0;i<list.size();i++){
                List listFiled=list.get(i).getListFiled();
                for(int j=0;j<listFiled.size();j++){
                    RunFormFiledVo runFormFiledVo= (RunFormFiledVo) listFiled.get(j);
                    String filedname=runFormFiledVo.getFiledname();
                    String datatype=runFormFiledVo.getDatatype();
                    String systype=runFormFiledVo.getSystype();
                    // Datatypes "85" and "95" mark fields whose files copyFile duplicates for this
                    // step.
                    if("85".equals(datatype) || "95".equals(datatype)){
                        fileList.add(filedname);
                    }
                    if("2".equals(systype)){
                        mysysnames.add(filedname.toLowerCase());
                    }
                }
            }
            m.put("sysnames", mysysnames);
            m.put("fileList", fileList);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return m;
    }
    /*
    *此方法在保存全局工作数据之后调用，向entity中setValue
     */
    @SuppressWarnings({"unchecked", "rawtypes" })
    public void setEntityidValue(String flowId,String formId,String userId,WorkItemFormVO vo, String objectType, String objectId) {
        try {
            // Reloads the same field configuration as getWorkItem and maps each entity-backed
            // field name (lower-cased) to its datatype. This decides which columns are written
            // back and how each value is formatted.
            List list = new CfgFormDao(dbm).getConfigList(flowId,formId,userId);
            Map newSysnamesMap =new HashMap();
            for(int i=0;i<list.size();i++){
                List listFiled=((RunFormSelectVo)list.get(i)).getListFiled();
                for(int j=0;j<listFiled.size();j++){
                    RunFormFiledVo runFormFiledVo= (RunFormFiledVo) listFiled.get(j);
                    String filedname=runFormFiledVo.getFiledname();
                    String datatype=runFormFiledVo.getDatatype();
                    String systype=runFormFiledVo.getSystype();
                    if("2".equals(systype)){
                        newSysnamesMap.put(filedname.toLowerCase(),datatype);
                     }
                }
            }
            //f_id=-1 的行为全局工作数据
            String sql="SELECT * FROM "+WFFormUtils.getTabelName(vo.getFlowid())+" WHERE f_id=-1 and f_flowexpid="+vo.getFlowexpid();
            Iterator iterator=dbm.executeQueryVector3(sql).iterator();
            Enumeration enu=null;
            Hashtable hashtable=null;
            Map newSysnameValue = new HashMap();
            String typearr="2,4,91,92,97,98,93,94,11,15";
            while(iterator.hasNext()){
                hashtable = (Hashtable)iterator.next();
                enu = hashtable.keys();
                while(enu.hasMoreElements()){
                    // Column names are upper-cased for the row lookup and lower-cased for matching
                    // the configuration, so the match ignores case.
                    String key=enu.nextElement().toString().toUpperCase();
                    String value =(String) hashtable.get(key);
                    // Null or empty values and columns that are not configured as entity-backed
                    // are skipped, so they never overwrite entity data.
                    if(null != value && !"".equals(value) && newSysnamesMap.containsKey(key.toLowerCase())){
                        String datatype = (String) newSysnamesMap.get(key.toLowerCase());
                        // Values become SQL fragments, not plain values. Datatype "8" is wrapped
                        // in to_date with the given pattern, e.g. 2020-01-02 03:04:05 becomes
                        // to_date('2020-01-02 03:04:05','yyyy-mm-dd hh24:mi:ss').
                        if("8".equals(datatype)){
                            newSysnameValue.put(key.toLowerCase(), "to_date("+quoteSqlLiteral(value)+",'yyyy-mm-dd hh24:mi:ss')");
                        }else if("0".equals(datatype) || "1".equals(datatype) //varchar文本域
                                || "30".equals(datatype) || "12".equals(datatype) || "16".equals(datatype)){
                            newSysnameValue.put(key.toLowerCase(), quoteSqlLiteral(value));
                        }else if(java.util.Arrays.asList(typearr.split(",")).contains(datatype)){ //整数 浮点型 这些字段，sql语句值不加引号 2,4,91,92,97,98,93,94,11,15
                            if(isNumeric(value)){
                                newSysnameValue.put(key.toLowerCase(),value.trim());
                            }else{
                                newSysnameValue.put(key.toLowerCase(), quoteSqlLiteral(value));
                            }
                        }else{
                            newSysnameValue.put(key.toLowerCase(), quoteSqlLiteral(value));//将该字段值保存起来
                        }
                    }
                }
            }
            int entityID = Integer.valueOf(objectType);
            int objectID = Integer.valueOf(objectId);
            EntityService entityService = new EntityService(dbm);
            WorkitemConfiguration wiCfg = new WorkitemConfiguration();
            wiCfg.getWorkitem(entityID);
            // Logs every value being written at info level before the update.
            log.info("entityService.setValue--entityID>"+entityID+"---objectID>"+objectID+"---newsysnames>"+newSysnameValue.toString());
            entityService.setValue(entityID, objectID,newSysnameValue);

        }catch (Exception e) {
            log.info(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wraps a value as an SQL string literal and doubles embedded quotes, e.g. it's becomes
     * 'it''s'. Callers pass only non-null values.
     */
    private static String quoteSqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * True when the trimmed text parses as a BigDecimal. This includes signs and exponents such as
     * "1e3"; empty text returns false.
     */
    private static boolean isNumeric(String value) {
        try {
            new java.math.BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
