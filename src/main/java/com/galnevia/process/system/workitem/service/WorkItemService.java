/*
 * Dispatches workitem configuration commands to data-access objects. The request's action name
 * picks one branch, which reads its arguments from the request's data map, calls an entity, field,
 * form, view or tree DAO with the inherited dbm handle, and puts the results into a fresh result
 * map set on the response. The branches list and publish entities, edit entity fields, edit forms
 * with their sections, fields and events, and edit entity views, including the rstview tree
 * settings. Deleting fields with delFrom 2 also runs batch deletes over history and tree tables
 * and reloads WorkitemConfiguration for each entity. Any exception raised inside the dispatch
 * becomes an error response instead of being thrown.
 */
package com.galnevia.process.system.workitem.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.EntityDAO;
import com.galnevia.process.system.workitem.dao.EntityFieldDAO;
import com.galnevia.process.system.workitem.dao.EntityViewDAO;
import com.galnevia.process.system.workitem.dao.FormDAO;
import com.galnevia.process.system.workitem.vo.EntityFieldVO;
import com.galnevia.process.system.workitem.vo.EntityVO;
import com.galnevia.process.system.workitem.vo.EntityViewVO;
import com.galnevia.process.system.workitem.vo.FormEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldVO;
import com.galnevia.process.system.workitem.vo.FormSectionVO;
import com.galnevia.process.system.workitem.vo.FormVO;
import com.galnevia.process.treeView.dao.TreeFindViewDAO;
import com.galnevia.process.treeView.dao.TreeViewConfigDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Keeps no per-call state in fields: each branch builds its own DAOs and result map, and only the
 * inherited dbm handle and the static logger are shared.
 */
public class WorkItemService extends AbstractService {

    /**
     * Created once when the class is loaded and shared by every instance.
     */
    private static ILogger log = LoggerManager.getInstance().create(WorkItemService.class.getName());

    /**
     * Returns a new CommandResponse whose data is the result map of the one branch that matched
     * the action name. Results go into that map under fixed keys, and counts and flags are turned
     * into strings (for example "3" or "true"). On failure the same map also carries the
     * exception, and the response is flagged as an exception.
     */
    @Override
    public CommandResponse service(Command command) throws CommandException {
        // This cast sits outside the try block, so a command that is not a CommandRequest throws
        // ClassCastException to the caller instead of producing an error response.
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        request.getUserInfo();
        String actionName = request.getActionName();
        // Holds the request arguments under action-specific keys. A required key that is missing
        // makes its toString call throw NullPointerException, which the catch block turns into an
        // error response.
        HashMap map = request.getData();
        // Created before the try block so the catch block can add the error to whatever a branch
        // had already stored.
        HashMap retMap = new HashMap();
        try {


            // The branches are separate if statements, not else-if, so the action name is compared
            // against every one. The names are all different, so at most one branch runs. An
            // unknown name leaves the response with no data and no exception flag, and a null name
            // throws NullPointerException here, which is caught below.
            if (actionName.equals("saveEntityRelationForm")) {
                //保存实体关联表单
                List entityRelationFormInfo = (List) map.get("paramList");
                String entityID = (String) map.get("entityID");
                EntityViewDAO dao = new EntityViewDAO();
                // The DAO's return value is sent back as text, for example 4 becomes "4".
                int count = dao.saveEntityRelationForm(this.dbm, entityRelationFormInfo, entityID);
                retMap.put("count", count + "");
                response.setData(retMap);
            }


            if (actionName.equals("getEntityList")) {
                EntityDAO dao = new EntityDAO();
                // Returns every entity, while getOpenedEntityList below asks the DAO for the
                // opened ones only.
                retMap.put("entityList", dao.getEntityList(this.dbm));
                response.setData(retMap);
            }

            if (actionName.equals("getOpenedEntityList")) {
                EntityDAO dao = new EntityDAO();
                retMap.put("entityList", dao.getOpenedEntityList(this.dbm));
                response.setData(retMap);
            }
            if (actionName.equals("publicEntityInfo")) {
                EntityDAO dao = new EntityDAO();
                // A type of "1" publishes the entity and any other value unpublishes it. A missing
                // type throws NullPointerException on equals.
                if (map.get("type").equals("1")) {
                    // Both checks return text describing what still blocks publication. An empty
                    // result from each means nothing blocks it.
                    String test = dao.isMustinit(this.dbm, map.get("entityID").toString());
                    String excel = dao.isMustinitForExcelTemplate(this.dbm, map.get("entityID").toString());
                    // Joins the two messages. If either check returned null, the join yields the
                    // text null, so the length test below passes and publication is skipped.
                    test = test + excel;
                    // For example, "" plus "" publishes the entity, while any non-empty message is
                    // returned under the key success and the entity stays unpublished.
                    if (test.length() > 0) retMap.put("success", test);
                    else dao.publishEntityInfo(this.dbm, map.get("entityID").toString());

                } else dao.unPublishEntityInfo(this.dbm, map.get("entityID").toString());
                response.setData(retMap);
            }

            if (actionName.equals("getEntityStateList")) {
                EntityViewDAO dao = new EntityViewDAO();
                FormDAO dao2 = new FormDAO();
                List list = dao.getEntityStateList(this.dbm, map.get("entityID").toString());
                // Passing null as the third argument asks for the entity's form list without a
                // search value. It is returned next to the state list.
                List entityList2 = dao2.getFormInfoListNoSearch(dbm, map.get("entityID").toString(), null);
                retMap.put("entityStateList", list);
                retMap.put("entityFormList", entityList2);
                response.setData(retMap);
            }
            if (actionName.equals("getVariMatrixDiagram")) {
                EntityViewDAO dao = new EntityViewDAO();
                List list = dao.getEntityStateList(this.dbm, map.get("entityID").toString());
                // Needs both entityID and classID. The matrix and the class table are returned as
                // Hashtables beside the entity's state list.
                Hashtable hs = dao.getVariMatrixDiagram(this.dbm, map.get("entityID").toString(), map.get("classID").toString());
                Hashtable entityClassHs = dao.getEntityClassHashtable(this.dbm, map.get("entityID").toString());
                retMap.put("entityStateList", list);
                retMap.put("matrixHt", hs);
                retMap.put("entityClassHs", entityClassHs);
                response.setData(retMap);
            }

            if (actionName.equals("getEntityInfo")) {
                EntityDAO dao = new EntityDAO();
                retMap.put("entityInfo", dao.getEntityVoByID(this.dbm, map.get("entityID").toString()));
                response.setData(retMap);
            }
            if (actionName.equals("saveEntityInfo")) {
                EntityDAO dao = new EntityDAO();
                // The boolean outcome goes back as "true" or "false" under the same key that
                // getEntityInfo uses for the whole EntityVO.
                boolean b = dao.updateEntityInfo(this.dbm, (EntityVO) map.get("entityInfo"));
                retMap.put("entityInfo", b + "");
                response.setData(retMap);
            }

            //获取实体字段list
            if (actionName.equals("getFieldList")) {
                EntityFieldDAO dao = new EntityFieldDAO();
                retMap.put("fieldList", dao.getEntityFieldListSys(this.dbm, map.get("entityID").toString()));
                response.setData(retMap);
            }
            //删除实体字段
            if (actionName.equals("deleteFieldInfo")) {
                EntityFieldDAO dao = new EntityFieldDAO();
                int count = 0;
                // Each entry is text of the form "entityId,fieldName". The value must be an
                // ArrayList, or the cast fails and an error response is returned.
                List delFieldList = (ArrayList) map.get("fieldList");
                String delFrom = (String) map.get("delFrom");
                // Every listed field is deleted in this first loop before any cleanup starts. A
                // later failure therefore leaves these deletions in place.
                for (int i = 0; i < delFieldList.size(); i++) {
                    String obj = delFieldList.get(i).toString();
                    // Blank entries are skipped. For "12,Title" the DAO gets "12" and "Title". An
                    // entry without a comma throws ArrayIndexOutOfBoundsException.
                    if (null != obj && !obj.toString().trim().equals(""))
                        count = count + dao.deleteEntityField(this.dbm, obj.toString().split(",")[0], obj.toString().split(",")[1]);

                }
                /**如果从做业流程配置处删除字段，则需要删除场景设计，定制视图，表单配置，
                 字段选择，字段显示，列表控制，字段类型 所有配置项中引用的这一字段*/
                for (int i = 0; i < delFieldList.size(); i++) {
                    String obj = delFieldList.get(i).toString();
                    // Cleanup runs only when delFrom is "2", compared without case. Other values
                    // return the count from the first loop and nothing more.
                    if (null != obj && !obj.toString().trim().equals("") && "2".equalsIgnoreCase(delFrom)) {
                        String treeId = "";
                        // A tree id of "0" makes the code skip the three tree table deletes below.
                        treeId = new TreeFindViewDAO(this.dbm).getTreeId(obj.toString().split(",")[0]);
                        // The entity id must be numeric, or NumberFormatException ends the request
                        // with an error after the first loop's deletions.
                        int delEntityId = Integer.parseInt(obj.toString().split(",")[0]);
                        // Doubles single quotes so the name stays inside the quoted SQL literal;
                        // for example O'Brien becomes O''Brien.
                        String delFieldName = obj.toString().split(",")[1].replace("'", "''");
                        List psmt = new ArrayList();
                        // Builds one delete per configuration table that refers to this entity and
                        // field name, matching on name or fldname depending on the table.
                        psmt.add("delete from field_info_his where entityid=" + delEntityId + " and " + "name='" + delFieldName + "'");
                        psmt.add("delete from form_field_his where entityid=" + delEntityId + " and " + "fldname='" + delFieldName + "'");
                        psmt.add("delete from entity_view_field_his where entityid=" + delEntityId + " and " + "fldname='" + delFieldName + "'");
                        psmt.add("delete from entity_excelview_field where entityid=" + delEntityId + " and " + "fldname='" + delFieldName + "'");
                        psmt.add("delete from field_sel_his where entityid=" + delEntityId + " and " + "name='" + delFieldName + "'");
                        psmt.add("delete from field_dsp_his where entityid=" + delEntityId + " and " + "name='" + delFieldName + "'");
                        psmt.add("delete from field_list_his where entityid=" + delEntityId + " and " + "name='" + delFieldName + "'");
                        psmt.add("delete from field_type_his where entityid=" + delEntityId + " and " + "name='" + delFieldName + "'");
                        // These tree deletes are not tied to the field name. They clear the
                        // entity's rstview find view, its view type 1 base info, and level rows of
                        // the tree.
                        if (!"0".equals(treeId)) {
                            psmt.add("delete from treeview_findview where entityid=" + delEntityId + " and " + "name='rstview'");
                            psmt.add("delete from treeview_baseinfo where mainentityid=" + delEntityId + " and " + "viewtype=1");
                            // Here fluctuaterelationid is unquoted, so it is compared as a column
                            // of the same row, not as a literal.
                            psmt.add("delete from treeview_entitylevel where treeid=" + treeId + " and " + "relationid=fluctuaterelationid");
                        }
                        // One batch per field entry, so deleting several fields runs several
                        // batches and reloads.
                        this.dbm.executeBatch(psmt);
                        // Reloads the entity's configuration using the hisver read from
                        // field_info_his for that entity, after the history rows for this field
                        // are gone.
                        new WorkitemConfiguration().load(delEntityId, this.dbm,
                                this.dbm.executeQueryLong("select distinct hisver from field_info_his where entityid=" + delEntityId));

                    }
                }

                // Only the first loop adds to this count. The cleanup deletes are not included.
                retMap.put("count", count + "");
                response.setData(retMap);
            }

            if (actionName.equals("getFieldInfo")) {
                EntityFieldDAO dao = new EntityFieldDAO();
                EntityFieldVO fieldVO = dao.getEntityField(this.dbm, map.get("entityID").toString(), map.get("fieldName").toString());
                // The published flag is looked up apart from the field VO and returned as a
                // Boolean, not as text.
                boolean isPublished = dao.getEntityFieldPublished(this.dbm, map.get("entityID").toString(), map.get("fieldName").toString());
                retMap.put("fieldInfo", fieldVO);
                retMap.put("published", Boolean.valueOf(isPublished));
                response.setData(retMap);
            }
            if (actionName.equals("getFieldSelect")) {
                EntityFieldDAO dao = new EntityFieldDAO();
                List list = dao.getFieldSelectList(this.dbm, map.get("entityID").toString(),map.get("fieldName").toString());
                retMap.put("fieldSelectList", list);
                response.setData(retMap);
            }
            if (actionName.equals("saveFieldInfo")) {
                EntityFieldDAO dao = new EntityFieldDAO();
                EntityFieldVO fieldVO = (EntityFieldVO) map.get("fieldVO");
                // The DAO's return value is sent back as text under count.
                int count = dao.addEntityField(this.dbm, fieldVO);
                retMap.put("count", String.valueOf(count));
                response.setData(retMap);
            }
            if (actionName.equals("saveFormInfo")) {
                FormDAO dao = new FormDAO();
                FormVO formVO = (FormVO) map.get("formVO");
                int count = dao.saveFormBaseInfo(this.dbm, formVO);
                retMap.put("count", String.valueOf(count));
                response.setData(retMap);
            }
            if (actionName.equals("saveFormEventInfo")) {
                FormDAO dao = new FormDAO();
                FormEventVO eventVO = (FormEventVO) map.get("formEventVO");
                int count = dao.saveFormEventInfo(this.dbm, eventVO);
                retMap.put("count", String.valueOf(count));
                response.setData(retMap);
            }
            if (actionName.equals("saveFormFieldEventInfo")) {
                FormDAO dao = new FormDAO();
                // The field event VO is read under the same key, formEventVO, that
                // saveFormEventInfo uses.
                FormFieldEventVO eventVO = (FormFieldEventVO) map.get("formEventVO");
                int count = dao.saveFormFieldEventInfo(this.dbm, eventVO);
                retMap.put("count", String.valueOf(count));
                response.setData(retMap);
            }
            if (actionName.equals("getFormList")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formType = (String) map.get("type");
                // The type value is passed through as the form type filter.
                retMap.put("formList", dao.getFormInfoList(this.dbm, entityID, formType));
                response.setData(retMap);
            }
            if (actionName.equals("getFormEventList")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                retMap.put("formEventList", dao.getFormEventVOList(this.dbm, entityID, formName));
                response.setData(retMap);
            }
            if (actionName.equals("getFormFieldEventList")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                String secName = (String) map.get("fieldName");
                retMap.put("formFieldEventList", dao.getFormFieldEventVOList(this.dbm, entityID, formName, secName));
                response.setData(retMap);
            }
            if (actionName.equals("getFormInfo")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                // Returned under formVO. This branch reads only entityID and formName.
                retMap.put("formVO", dao.getFormVO(this.dbm, entityID, formName));
                response.setData(retMap);
            }
            if (actionName.equals("getFormEventInfo")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                String formType = (String) map.get("type");
                // The type argument is passed along with the entity and form names to pick the
                // event info.
                retMap.put("formEventVO", dao.getFormEventInfo(this.dbm, entityID, formName, formType));
                response.setData(retMap);
            }
            if (actionName.equals("getFormFieldEventInfo")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                String fieldName = (String) map.get("fieldName");
                String formType = (String) map.get("type");
                retMap.put("formEventVO", dao.getFormFieldEventInfo(this.dbm, entityID, formName, fieldName, formType));
                response.setData(retMap);
            }
            if (actionName.equals("copyForm")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                String formNameNew = (String) map.get("copyName");
                String formType = (String) map.get("type");
                // Copies the form named formName to the name given under copyName. Nothing is put
                // into the result map, so the response carries an empty map.
                dao.copyForm(this.dbm, entityID, formName, formNameNew);
                response.setData(retMap);
            }
            if (actionName.equals("updateSectionSequence")) {
                FormDAO dao = new FormDAO();
                List paramList = (List) map.get("paramList");
                // The parameter list is handed to the DAO as it is. This branch and the next two
                // return an empty map on success.
                dao.updateSectionSequence(this.dbm, paramList);
                response.setData(retMap);
            }
            if (actionName.equals("updateFieldSequence")) {
                FormDAO dao = new FormDAO();
                List paramList = (List) map.get("paramList");
                dao.updateFieldSequence(this.dbm, paramList);
                response.setData(retMap);
            }
            if (actionName.equals("saveDragActiveOfField")) {
                FormDAO dao = new FormDAO();
                List paramList = (List) map.get("paramList");
                String fromSec = (String) map.get("fromSecParam");
                String isUpdateFrom = (String) map.get("isUpdateSecField");
                // The flag is true unless the value is "false" in any case. For example, an absent
                // value gives true, and "FALSE" gives false.
                dao.saveDragActiveOfField(this.dbm, paramList, fromSec, !"false".equalsIgnoreCase(isUpdateFrom));
                response.setData(retMap);
            }
            if (actionName.equals("updateHoldColWidth")) {
                FormDAO dao = new FormDAO();
                List paramList = (List) map.get("paramList");
                List oldParamList = (List) map.get("paramList2");
                // paramList holds the new widths and paramList2 the old ones. Both go to the DAO
                // together.
                dao.updateHoldColWidth(this.dbm, paramList, oldParamList);
                response.setData(retMap);
            }
            if (actionName.equals("savaSectionInfo")) {
                //保存Section信息
                FormDAO dao = new FormDAO();
                FormSectionVO sectionVO = new FormSectionVO();
                // The VO created on the line above is replaced by the one from the request, so the
                // request's values are what get saved.
                sectionVO = (FormSectionVO) map.get("formSectionVO");
                String formName = (String) map.get("formName");
                // Whatever the save returns is sent back under formSectionVO.
                retMap.put("formSectionVO", dao.saveFormSectionInfo(this.dbm, sectionVO));
                response.setData(retMap);
            }
            if (actionName.equals("getFormSectionInfo")) {
                //获取Section信息
                FormDAO dao = new FormDAO();
                FormSectionVO sectionVO = new FormSectionVO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                String secName = (String) map.get("secName");
                // Looks up a section by entity, form and secName and returns it under
                // formSectionVO.
                retMap.put("formSectionVO", dao.getSectionInfo(this.dbm, entityID, formName, secName));
                response.setData(retMap);
            }
            if (actionName.equals("getFieldAndSection")) {
                FormDAO dao = new FormDAO();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");
                retMap.put("fieldAndSection", dao.getFieldAndSection(this.dbm, entityID, formName));
                // The single field VO is added only when fieldName is given. In that case secName
                // is also required, or its toString throws NullPointerException.
                if (null != map.get("fieldName")) {
                    retMap.put("formFieldVO", dao.getFormFieldInfo(this.dbm, entityID, formName, map.get("secName").toString(), map.get("fieldName").toString()));
                }
                response.setData(retMap);
            }

            if (actionName.equals("saveFormFieldInfo")) {
                FormDAO dao = new FormDAO();
                FormFieldVO formFieldVO = new FormFieldVO();
                formFieldVO = (FormFieldVO) map.get("formFieldVO");
                // Returns the DAO's save result, not the request VO, under formFieldVO.
                retMap.put("formFieldVO", dao.saveFormFieldInfo(this.dbm, formFieldVO));
                response.setData(retMap);
            }


            if (actionName.equals("saveBatchFormField")) {
                FormDAO dao = new FormDAO();
                List cfmoFieldList = (List) map.get("formFieldVOList");
                List resultList = new ArrayList();
                // Saves each field in list order and keeps the results in that same order. If one
                // save throws, the fields saved before it are not undone here and listRes is not
                // returned.
                for (Object aCfmoFieldList : cfmoFieldList) {
                    FormFieldVO formFieldVO = (FormFieldVO) aCfmoFieldList;
                    Object result = dao.saveFormFieldInfo(this.dbm, formFieldVO);
                    resultList.add(result);
                }
                retMap.put("listRes", resultList);
                response.setData(retMap);
            }

            if (actionName.equals("getFormView")) {
                FormDAO dao = new FormDAO();
                TreeMap sectionMapField = new TreeMap();
                String entityID = (String) map.get("entityID");
                String formName = (String) map.get("formName");

                // The section-to-fields structure comes straight from the DAO.
                retMap.put("sectionMapFields", dao.getSectionMapField(this.dbm, entityID, formName));
                response.setData(retMap);
            }

            if (actionName.equals("getEntityViewList")) {
                EntityViewDAO dao = new EntityViewDAO();
                List list = new ArrayList();
                String entityID = (String) map.get("entityID");
                // The entity's view list is returned under entityViewList.
                list = dao.getEntityViewList(this.dbm, entityID);
                retMap.put("entityViewList", list);
                response.setData(retMap);
            }

            if (actionName.equals("getEntityViewBaseIno")) {
                EntityViewDAO dao = new EntityViewDAO();
                EntityViewVO entityView = new EntityViewVO();
                List selectableFieldList = new ArrayList();
                List selectedFieldList = new ArrayList();
                String entityID = (String) map.get("entityID");
                String viewName = (String) map.get("viewName");
                // The selectable and selected field lists are fetched even when viewName is blank.
                selectableFieldList = dao.getSelectableField(this.dbm, entityID, viewName);
                selectedFieldList = dao.getSelectedField(this.dbm, entityID, viewName);
                // A null or blank view name returns a null entityViewVO, while the field lists
                // above are still filled.
                if (null != viewName && !viewName.trim().equals("")) {
                    entityView = dao.getEntityBaseInfo(this.dbm, entityID, viewName);
                } else {
                    entityView = null;
                }
                // Only the view named rstview gets the extra tree data, which is returned under
                // onselflist, res and linces.
                if ("rstview".equals(viewName)) {
                    TreeFindViewDAO treeFindViewDAO = new TreeFindViewDAO(this.dbm);
                    TreeViewConfigDAO treeConfigDao = new TreeViewConfigDAO(this.dbm);
                    LinkedList oneselfLevel = new LinkedList();
                    String res = "";
                    // Level list and find view are loaded only for entity 9 or entities
                    // EntityUtils classes as workitem or simple objects. Others get an empty list
                    // and "". A non-numeric entityID throws NumberFormatException.
                    if (9 == Integer.parseInt(entityID) ||
                            EntityUtils.isWorkitemObject(Integer.parseInt(entityID)) ||
                            EntityUtils.isSimpleObject(Integer.parseInt(entityID))) {
                        oneselfLevel = treeFindViewDAO.getOneselfLevelList1n(entityID);
                        res = treeFindViewDAO.getFindView(entityID, "rstview");
                    }
                    // The licence value is fetched for every rstview request, whichever branch
                    // above ran.
                    String permitLevelNum = treeConfigDao.getLicence();
                    retMap.put("onselflist", oneselfLevel);
                    retMap.put("res", res);
                    retMap.put("linces", permitLevelNum);
                }
                // The sort field list is returned for every view request, rstview or not.
                ArrayList sortFieldList = dao.getSortFieldList(this.dbm, entityID);
                retMap.put("selectableFieldList", selectableFieldList);
                retMap.put("selectedFieldList", selectedFieldList);
                retMap.put("entityViewVO", entityView);
                retMap.put("sortFieldList", sortFieldList);
                response.setData(retMap);
            }


            if (actionName.equals("saveEntityView")) {
                //保存EntityView
                EntityViewDAO dao = new EntityViewDAO();
                List viewFieldList = new ArrayList();
                EntityViewVO entityView = (EntityViewVO) map.get("entityViewVO");
                List entityViewFieldList = (List) map.get("entityViewFieldList");
                // Saves the base info before the fields. A non-null entityViewVO is required,
                // because its id and name are read right after.
                dao.saveEntityViewBaseInfo(this.dbm, entityView);
                dao.savaEntityViewField(this.dbm, entityView.getEntityID(), entityView.getViewName(), entityViewFieldList);
                String showType = (String) map.get("showType");
                String nametype = (String) map.get("relationID");
                String viewName = entityView.getViewName();
                // Tree find view settings are written only for rstview, and only when neither
                // showType nor relationID is "-1". An absent value passes this test.
                if ("rstview".equals(viewName) && !"-1".equals(showType)
                        && !"-1".equals(nametype)) {
                    TreeFindViewDAO treeFindViewDAO = new TreeFindViewDAO(this.dbm);
                    TreeViewConfigDAO treeConfigDao = new TreeViewConfigDAO(this.dbm);
                    int extendattr = Integer.parseInt(entityView.getEntityID());
                    // A showType of "0" forces the relation id to "0", whatever was sent.
                    if (("0").equals(showType)) {
                        nametype = "0";
                    }
                    String findviewName = treeFindViewDAO.getEntityName(extendattr);
                    // The find view name is the entity's name followed by the view name; for
                    // example "Task" becomes "Taskrstview".
                    findviewName = findviewName + viewName;
                    treeFindViewDAO.insertOrUpdateFindview(extendattr, findviewName, viewName, showType, nametype);
                }
                response.setData(retMap);
            }
            if (actionName.equals("deleteEntityView")) {
                //删除EntityView
                EntityViewDAO dao = new EntityViewDAO();
                ArrayList viewList = new ArrayList();
                viewList = (ArrayList) map.get("paramList");
                int result = 0;
                // The DAO's count is returned as text under count.
                result = dao.deleteEntityView(this.dbm, viewList);
                retMap.put("count", String.valueOf(result));
                response.setData(retMap);
            }
            if (actionName.equals("deleteFormInfo")) {
                FormDAO dao = new FormDAO();
                ArrayList deleteSectionList = new ArrayList();
                deleteSectionList = (ArrayList) map.get("paramList");
                String deleteType = (String) map.get("delType");
                // Stays -1 when delType is not form, section or field, so an unknown type returns
                // "-1" and deletes nothing.
                int result = -1;
                if ("form".equals(deleteType)) {
                    result = dao.deleteFormInfo(this.dbm, deleteSectionList);
                }
                if ("section".equals(deleteType)) {
                    result = dao.deleteFormSectionInfo(this.dbm, deleteSectionList);
                }
                if ("field".equals(deleteType)) {
                    // All three delete types read the same paramList, and its contents are passed
                    // to the chosen DAO call.
                    result = dao.deleteFormFieldInfo(this.dbm, deleteSectionList);
                }
                retMap.put("count", String.valueOf(result));
                response.setData(retMap);
            }

        }  catch (Exception e) {
            // The exception object itself is stored, next to any results the branch had already
            // put into the map.
            retMap.put("errorMsg", e);
            response.setData(retMap);
            response.setIsException(true);
            // The error code and the return message both get the exception message.
            response.setErrorCode(e.getMessage());
            response.setRetMsg(e.getMessage());
        }
        // Returned on every path that reaches it, whether it holds results, an error or no data.
        return response;
    }

}
