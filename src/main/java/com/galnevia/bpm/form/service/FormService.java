/*
 * Handles the form designer's commands. The request's action name picks a block that reads
 * parameters, calls a FormDao built for this request, and puts results into one shared dataMap.
 * That map is attached to the response at the end. Any exception is logged, and the response is
 * marked as failed with the exception's message, so callers check the fail flag rather than
 * catching errors.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.FormDao;
import com.galnevia.bpm.form.vo.FormFieldVO;
import com.galnevia.bpm.form.vo.FormSelectVO;
import com.galnevia.bpm.form.vo.FromFieldEventVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 *表单设计器
 */
public class FormService extends AbstractService {
    /**
     * Shared by all instances and used only to report exceptions caught in service.
     */
    private static ILogger log = LoggerManager.getInstance().create(FormService.class.getName());

    /**
     * The command blocks are separate if statements, not else-if, but each compares against a
     * different literal, so at most one runs per call. An unrecognised action name returns a
     * response with an empty dataMap.
     */
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        String cmd = request.getActionName();
        HashMap param = request.getData();
        HashMap dataMap = new HashMap();
        UserInfo userInfo = request.getUserInfo();

        try {
            // formid and entityid are read for every command, even ones that ignore them. Missing
            // keys give null, which is passed on to the DAO as is.
            String formid = (String) param.get("formid");
            String entityid = (String) param.get("entityid");
            // A new DAO is built on each call from the shared db manager and the caller's user id.
            // A null userInfo throws here and ends up as a failure response.
            FormDao dao = new FormDao(this.dbm, userInfo.getUserID());

            int ret = 0;
            if (cmd.equals("getFormView")){
                String flowid = (String) param.get("flowid");
                TreeMap sectionMapField = new TreeMap();
                sectionMapField = dao.getSectionMapField(this.dbm, formid, flowid);
                dataMap.put("sectionMapFields", sectionMapField);
                
                for(FormSelectVO vo: (Set<FormSelectVO>) sectionMapField.keySet()){
                    
                }
                response.setData(dataMap);
            }
            if (cmd.equals("checkSectionIsExist")){
                String nodename = (String) param.get("nodename");
                // The int result is sent back as a string, so 1 becomes "1".
                int result = dao.isSectionExist(this.dbm, formid, nodename);
                dataMap.put("ret", result+"");
            }
            if (cmd.equals("savaSectionInfo")){
                FormSelectVO ff = (FormSelectVO) param.get("ff");
                // The existence check runs before saving, so "ret" reports the section's state
                // before this save, not after it.
                int result = dao.isSectionExist(this.dbm, formid, ff.getNodeName());
                if(null == ff.getOldnodeName() || ff.getOldnodeName().trim().equals("")){
                }
                FormSelectVO formSelectVO = dao.saveFormSectionInfo(this.dbm, ff);
                dataMap.put("ret", result+"");
                dataMap.put("ff", formSelectVO);
            }
            if (cmd.equals("getFormSectionInfo")){
                String oldnodeName = (String) param.get("oldnodeName");
                dataMap.put("formSelectVO", dao.getSectionInfo(this.dbm, oldnodeName, formid));
            }
            
            if (cmd.equals("getFieldAndSection")){
                String flowid = (String) param.get("flowid");
                String fieldname = (String) param.get("fieldname");
                Hashtable ht = dao.getFieldAndSection(this.dbm,flowid,formid,entityid);
                // A fieldname of "0" skips the single-field lookup. A missing fieldname is not
                // equal to "0", so the lookup still runs, with null.
                if(!"0".equals(param.get("fieldname"))){
                    FormFieldVO vo= dao.getFormFieldInfo(this.dbm,formid,fieldname);
                    dataMap.put("formFieldVO", vo);
                }
                dataMap.put("fieldAndSection", ht);
            }
            if (cmd.equals("saveFormFieldInfo")){
                FormFieldVO formFieldVO = (FormFieldVO) param.get("formFieldVO");
                FormFieldVO formFieldVO2 = dao.saveFormFieldInfo(this.dbm,formFieldVO);
                // ret is set to 0 at the start and never changed, so this always sends "0"
                // whatever the save did.
                dataMap.put("ret", ret+"");
                dataMap.put("formFieldVO", formFieldVO2);
            }
            
            if (cmd.equals("deleteFormInfo")){
                ArrayList arrayList = (ArrayList) param.get("paramList");
                String delType= (String) param.get("delType");
                // count stays -1 when delType is neither "section" nor "field", so the caller gets
                // "-1" and nothing is deleted.
                int count=-1;
                if("section".equals(delType)){
                	count= dao.deleteFormSectionInfo(this.dbm, arrayList);
                }
                if("field".equals(delType)){
                	count= dao.deleteFormFieldInfo(this.dbm, arrayList);
                }
                dataMap.put("count", String.valueOf(count));
                response.setData(dataMap);
            }
            if (cmd.equals("getFormFieldEventList")){
                String fieldname = (String) param.get("fieldname");
                dataMap.put("list", dao.getFormFieldEventVOList(this.dbm, formid, fieldname));
            }
            if (cmd.equals("saveFormFieldEventInfo")){
                FromFieldEventVO ff = (FromFieldEventVO) param.get("ff");
               dao.saveFormFieldEventInfo(this.dbm, ff);
            }
            if (cmd.equals("getFormFieldEventInfo")){
                String fieldname = (String) param.get("fieldname");
                dataMap.put("ff", dao.getFormFieldEventInfo(this.dbm, formid, fieldname));
            }
            if (cmd.equals("updateHoldColWidth")){
                List paramList = (List)param.get("paramList");
                List paramList2 = (List)param.get("paramList2");
                dao.updateHoldColWidth(this.dbm, paramList, paramList2);
            }
            
            if("saveBatchFormField".equals(cmd)){
                List list = (List)param.get("list");
                List listRes = new ArrayList();
                dao.batchSaveFormFieldInfo(this.dbm, list);
                // listRes holds the same object references as the input list, so any values the
                // DAO set on them during the batch save are returned.
                for(FormFieldVO ff:(List<FormFieldVO>)list){
                    listRes.add(ff);
                }
                dataMap.put("listRes", listRes);
                response.setData(dataMap);
            }
            if("updateSectionSequence".equals(cmd)){
                List paramList = (List)param.get("paramList");
                dao.updateSectionSequence(this.dbm, paramList);
            }
            if("saveDragActiveOfField".equals(cmd)){
                List paramList = (List)param.get("paramList");
                String fromSecParam = (String)param.get("fromSecParam");
                String isUpdateSecField = (String)param.get("isUpdateSecField");
                // Only "false", in any letter case, turns the flag off. Null or any other value
                // gives true, so "FALSE" gives false and a missing value gives true.
                dao.saveDragActiveOfField(this.dbm, paramList,fromSecParam,!"false".equalsIgnoreCase(isUpdateSecField));
            }
            
            // This applies the map for commands that did not set it in their own block. The blocks
            // that did set it pass the same map again.
            response.setData(dataMap);
        } catch (Exception e) {
			// Only the message is logged, without the stack trace. The same message, possibly
			// null, becomes the response's return message.
			log.error("[message]:" + e.getMessage());
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());
        }
        return response;
    }
    
}
