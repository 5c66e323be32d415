/*
 * Routes a named action from a command request to the data-access objects that read and change
 * work-item entity metadata: entities, their fields, forms with sections, fields and events, and
 * Excel views. Each branch takes its arguments from the request data map, calls a DAO with the
 * inherited dbm handle, and stores results under fixed keys in one result map that becomes the
 * response data. The branches are separate if tests, not else-if, so every action name is compared
 * against each test and only the matching branch runs. Any exception inside the dispatch is caught
 * and reported through the response rather than thrown.
 */
package com.galnevia.process.system.workitem.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.EntityDAO;
import com.galnevia.process.system.workitem.dao.EntityExcelViewDAO;
import com.galnevia.process.system.workitem.dao.EntityFieldDAO;
import com.galnevia.process.system.workitem.dao.FormDAO;
import com.galnevia.process.system.workitem.vo.EntityFieldVO;
import com.galnevia.process.system.workitem.vo.EntityVO;
import com.galnevia.process.system.workitem.vo.EntityViewVO;
import com.galnevia.process.system.workitem.vo.FormEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldVO;
import com.galnevia.process.system.workitem.vo.FormSectionVO;
import com.galnevia.process.system.workitem.vo.FormVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class WorkItemImpExcelService extends AbstractService{
	private static ILogger log =LoggerManager.getInstance().create(WorkItemImpExcelService.class.getName());
	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The cast comes before the try block, so a command that is not a CommandRequest throws
		// ClassCastException out of this method instead of being reported in the response.
		CommandRequest commandRequest = (CommandRequest)command;
		CommandResponse commandResponse = new CommandResponse();
		commandRequest.getUserInfo();
		// A null action name makes the first equals call throw NullPointerException, which the
		// catch block turns into an error response.
		String action = commandRequest.getActionName();
		HashMap paramMap = commandRequest.getData();
		HashMap resultMap = new HashMap();
		try{
			if(action.equals("saveEntityRelationForm")){
				List list = (List)paramMap.get("paramList");
				String entityID=(String)paramMap.get("entityID");
				EntityExcelViewDAO dao = new EntityExcelViewDAO();
				// The DAO's row count is returned as a string, e.g. 3 becomes "3", as in the other
				// counting branches.
				int count = dao.saveEntityRelationForm(dbm,list,entityID);
				resultMap.put("count", count+"");
				commandResponse.setData(resultMap);
			}
			if(action.equals("getEntityList")){
				EntityDAO dao = new EntityDAO();
				resultMap.put("entityList", dao.getEntityList(dbm));
				commandResponse.setData(resultMap);
			}
			if(action.equals("getOpenedEntityList")){
				EntityDAO dao = new EntityDAO();
				resultMap.put("entityList", dao.getOpenedEntityList(dbm));
				commandResponse.setData(resultMap);
			}
			if(action.equals("publicEntityInfo")){
				EntityDAO dao = new EntityDAO();
				// Only a type of exactly "1" publishes; any other value unpublishes, and a missing
				// type throws NullPointerException that the catch block reports.
				if(paramMap.get("type").equals("1")){
					String sql=dao.isMustinit(dbm, paramMap.get("entityID").toString());
					// A non-empty string from isMustinit blocks publishing and is sent back under
					// "success"; an empty string lets publishEntityInfo run and leaves the result
					// map empty.
					if(sql.length()>0){
						
						resultMap.put("success", sql);
					}else{
						dao.publishEntityInfo(dbm,paramMap.get("entityID").toString());
					}				
				}else{
					dao.unPublishEntityInfo(dbm,paramMap.get("entityID").toString());
				}
				commandResponse.setData(resultMap);
			}
			if(action.equals("getEntityStateList")){
				EntityExcelViewDAO dao = new EntityExcelViewDAO();
				FormDAO formDao = new FormDAO();
				List entityStateList = dao.getEntityStateList(dbm,paramMap.get("entityID").toString());
				List entityFormList = formDao.getFormInfoList(dbm, paramMap.get("entityID").toString(), null);
				resultMap.put("entityStateList", entityStateList);
				resultMap.put("entityFormList", entityFormList);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getVariMatrixDiagram")){
				EntityExcelViewDAO dao = new EntityExcelViewDAO();
				List entityStateList = dao.getEntityStateList(dbm,paramMap.get("entityID").toString());
				// Needs classID in the request besides entityID; without it toString throws and
				// the error path is taken.
				Hashtable matrixHt = dao.getVariMatrixDiagram(dbm,paramMap.get("entityID").toString(),paramMap.get("classID").toString());
				Hashtable entityClassHs = dao.getEntityClassHashtable(dbm, paramMap.get("entityID").toString());
				resultMap.put("entityStateList", entityStateList);
				resultMap.put("matrixHt", matrixHt);	
				resultMap.put("entityClassHs", entityClassHs);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getEntityInfo")){	
				EntityDAO dao=new EntityDAO();
				resultMap.put("entityInfo", dao.getEntityVoByID(dbm,paramMap.get("entityID").toString()));
				commandResponse.setData(resultMap);
			}
			if(action.equals("saveEntityInfo")){	
				EntityDAO dao=new EntityDAO();
				boolean flag = dao.updateEntityInfo(dbm, (EntityVO)paramMap.get("entityInfo"));
				resultMap.put("entityInfo", flag+"");
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFieldList")){		
				EntityFieldDAO dao=new EntityFieldDAO();
				resultMap.put("fieldList", dao.getEntityFieldListSys(dbm,paramMap.get("entityID").toString()));
				commandResponse.setData(resultMap);
			}
			if(action.equals("deleteFieldInfo")){		
				EntityFieldDAO dao=new EntityFieldDAO();
				int count = 0;			
				// Each entry is expected as "entityID,fieldName"; an entry with no comma makes
				// split index 1 fail with ArrayIndexOutOfBoundsException, which is caught.
				List fieldList = (ArrayList)paramMap.get("fieldList");
				String delFrom=(String)paramMap.get("delFrom");
				// First pass: deletes every non-blank entry through the DAO and sums the rows it
				// reports, e.g. "12,amount" calls deleteEntityField with "12" and "amount".
				for(int i=0;i<fieldList.size();i++){					
					String entityField = fieldList.get(i).toString();
					if(null!=entityField&&(!entityField.trim().equals(""))){
						count += dao.deleteEntityField(dbm,entityField.split(",")[0],entityField.split(",")[1]);					
								
					}
				}	
				// Second pass runs over the same list only to clear history tables, after all DAO
				// deletions of the first pass have finished.
				for(int i=0;i<fieldList.size();i++){
					String entityField = fieldList.get(i).toString();
					if(null!=entityField&&(!entityField.trim().equals(""))){
						// equalsIgnoreCase on the literal tolerates a null delFrom, which simply
						// skips the history cleanup.
						if("2".equalsIgnoreCase(delFrom)){						
							// 实体ID按数字、字段名按转义后的字符串拼入SQL
							int entityID=Integer.parseInt(entityField.split(",")[0]);
							// Doubling single quotes keeps the name inside the SQL literal, e.g.
							// o'neil becomes o''neil; a non-numeric entity ID has already thrown
							// NumberFormatException on the line above.
							String fieldName=entityField.split(",")[1].replace("'", "''");
							List stmts=new ArrayList();
							// The seven statements remove the field from every history table by
							// entity and name and are sent together in one batch.
							stmts.add("delete from field_info_his where entityid="+entityID+" and name='"+fieldName+"'");
							stmts.add("delete from form_field_his where entityid="+entityID+" and fldname='"+fieldName+"'");
							stmts.add("delete from entity_view_field_his where entityid="+entityID+" and fldname='"+fieldName+"'");
							stmts.add("delete from field_sel_his where entityid="+entityID+" and name='"+fieldName+"'");
							stmts.add("delete from field_dsp_his where entityid="+entityID+" and name='"+fieldName+"'");
							stmts.add("delete from field_list_his where entityid="+entityID+" and name='"+fieldName+"'");
							stmts.add("delete from field_type_his where entityid="+entityID+" and name='"+fieldName+"'");
									dbm.executeBatch(stmts);
									WorkitemConfiguration entityConf=new WorkitemConfiguration();
									// Reads the history version from field_info_his after the
									// deletes and reloads the entity configuration with it, so the
									// loaded configuration reflects the removed field.
									long hisVer=dbm.executeQueryLong("select distinct hisver from field_info_his where entityid="+entityID);
									entityConf.load(entityID, dbm, hisVer); 															
						}				
								
					}
				}
				
				// The count covers only the first-pass DAO deletions, not the rows removed from
				// history tables.
				resultMap.put("count", count+"");
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFieldInfo")){		
				EntityFieldDAO dao=new EntityFieldDAO();
				EntityFieldVO fieldVO = dao.getEntityField(dbm,paramMap.get("entityID").toString(),paramMap.get("fieldName").toString());
				boolean published = dao.getEntityFieldPublished(dbm,paramMap.get("entityID").toString(),paramMap.get("fieldName").toString());
				resultMap.put("fieldInfo", fieldVO);
				// The boolean is autoboxed into the map, unlike counts elsewhere, which are stored
				// as strings.
				resultMap.put("published", published);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFieldSelect")){		
				EntityFieldDAO dao=new EntityFieldDAO();
				resultMap.put("fieldSelectList", dao.getFieldSelectList(dbm,paramMap.get("entityID").toString(),paramMap.get("fieldName").toString()));
				commandResponse.setData(resultMap);
			}
			if(action.equals("saveFieldInfo")){		
				EntityFieldDAO dao=new EntityFieldDAO();
				EntityFieldVO vo=(EntityFieldVO)paramMap.get("fieldVO");
				int count = dao.addEntityField(dbm, vo);
				resultMap.put("count", String.valueOf(count));
				commandResponse.setData(resultMap);
			}
			if(action.equals("saveFormInfo")){		
				FormDAO dao=new FormDAO();
				FormVO vo=(FormVO)paramMap.get("formVO");
				int count = dao.saveFormBaseInfo(dbm, vo);
				resultMap.put("count", String.valueOf(count));
				commandResponse.setData(resultMap);
			}
			if(action.equals("saveFormEventInfo")){		
				FormDAO dao=new FormDAO();
				FormEventVO vo=(FormEventVO)paramMap.get("formEventVO");
				int count = dao.saveFormEventInfo(dbm, vo);
				resultMap.put("count", String.valueOf(count));
				commandResponse.setData(resultMap);
			}
			if(action.equals("saveFormFieldEventInfo")){		
				FormDAO dao=new FormDAO();
				// The field-event object is read from the key "formEventVO", the same key the
				// form-event branch uses; getFormFieldEventInfo also answers under that key.
				FormFieldEventVO vo=(FormFieldEventVO)paramMap.get("formEventVO");
				int count = dao.saveFormFieldEventInfo(dbm, vo);
				resultMap.put("count", String.valueOf(count));
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormList")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String type=(String)paramMap.get("type");
				// Here the caller's type filter is passed through, whereas getEntityStateList asks
				// for the same form list with a null type.
				List formList = dao.getFormInfoList(dbm, entityID,type);
				resultMap.put("formList", formList);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormEventList")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
				List formEventList = dao.getFormEventVOList(dbm, entityID,formName);
				resultMap.put("formEventList", formEventList);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormFieldEventList")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
				String fieldName=(String)paramMap.get("fieldName");
				List formFieldEventList = dao.getFormFieldEventVOList(dbm, entityID,formName,fieldName);
				resultMap.put("formFieldEventList", formFieldEventList);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormInfo")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
				FormVO vo=dao.getFormVO(dbm, entityID, formName);
				resultMap.put("formVO", vo);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormEventInfo")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
				String type=(String)paramMap.get("type");
				FormEventVO vo=dao.getFormEventInfo(dbm, entityID, formName,type);
				resultMap.put("formEventVO", vo);
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormFieldEventInfo")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
				String fieldName=(String)paramMap.get("fieldName");
				String type=(String)paramMap.get("type");
				FormFieldEventVO vo=dao.getFormFieldEventInfo(dbm, entityID, formName,fieldName,type);
				resultMap.put("formEventVO", vo);
				commandResponse.setData(resultMap);
			}
			if(action.equals("copyForm")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
				String copyName=(String)paramMap.get("copyName");
				String type=(String)paramMap.get("type");
				// On success the result map stays empty; the caller learns of failure only through
				// the exception path.
				dao.copyForm(dbm, entityID, formName,copyName);
				commandResponse.setData(resultMap);
			}
			
			if(action.equals("updateSectionSequence")){		//拖动节点时更新排序位置
				FormDAO dao=new FormDAO();
				List list=(List)paramMap.get("paramList");
				dao.updateSectionSequence(dbm, list);
				commandResponse.setData(resultMap);
			}
			
			if(action.equals("updateFieldSequence")){		//拖动节点时更新排序位置
				FormDAO dao=new FormDAO();
				List list=(List)paramMap.get("paramList");
				dao.updateFieldSequence(dbm, list);
				commandResponse.setData(resultMap);
			}
			
			if(action.equals("saveDragActiveOfField")){		//拖动节点时更新排序位置
				FormDAO dao=new FormDAO();
				List list=(List)paramMap.get("paramList");
				String fromSecParam=(String)paramMap.get("fromSecParam");
				String isUpdateSecField = (String)paramMap.get("isUpdateSecField");
				// The last argument is always true here, whatever the request sent.
				dao.saveDragActiveOfField(dbm, list,fromSecParam,true);
				commandResponse.setData(resultMap);
			}
			
			if(action.equals("updateHoldColWidth")){
				FormDAO dao=new FormDAO();
				List list=(List)paramMap.get("paramList");
				List list2=(List)paramMap.get("paramList2");
				// Both parameter lists go to the DAO together in a single call.
				dao.updateHoldColWidth(dbm, list,list2);
				commandResponse.setData(resultMap);
			}
			if(action.equals("savaSectionInfo")){		
				FormDAO dao=new FormDAO();
				FormSectionVO vo = new FormSectionVO();
				vo = (FormSectionVO)paramMap.get("formSectionVO");
				String type = (String)paramMap.get("formName");
				// The map carries the object returned by saveFormSectionInfo, not the one that was
				// sent in.
				resultMap.put("formSectionVO", dao.saveFormSectionInfo(dbm, vo)) ;
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormSectionInfo")){		
				FormDAO dao=new FormDAO();
				FormSectionVO vo = new FormSectionVO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
				String secName = (String)paramMap.get("secName");
				resultMap.put("formSectionVO", dao.getSectionInfo(dbm, entityID, formName, secName)) ;
				commandResponse.setData(resultMap);
			}
			
			if(action.equals("getFieldAndSection")){		
				FormDAO dao=new FormDAO();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");		
				resultMap.put("fieldAndSection", dao.getFieldAndSection(dbm, entityID, formName)) ;
				// Sending a fieldName also requires secName; a missing secName throws
				// NullPointerException after fieldAndSection has already been put.
				if(paramMap.get("fieldName")!=null){
					resultMap.put("formFieldVO", dao.getFormFieldInfo(dbm, entityID, formName,paramMap.get("secName").toString(),paramMap.get("fieldName").toString())) ;
				}
				commandResponse.setData(resultMap);
			}
			if(action.equals("saveFormFieldInfo")){		
				FormDAO dao=new FormDAO();
				FormFieldVO vo=(FormFieldVO)paramMap.get("formFieldVO");				
				resultMap.put("formFieldVO", dao.saveFormFieldInfo(dbm, vo)) ;
				commandResponse.setData(resultMap);
			}
			
			if(action.equals("saveBatchFormField")){		
				FormDAO dao=new FormDAO();
				// Unchecked cast; a missing list makes the loop throw NullPointerException, which
				// is caught.
				List<FormFieldVO> formFieldVOList = (List<FormFieldVO>) paramMap.get("formFieldVOList");
				List listRes = new ArrayList();
				// Each field is saved in its own DAO call, and listRes keeps the results in the
				// same order as the input list.
				for(FormFieldVO vo: formFieldVOList){
					listRes.add(dao.saveFormFieldInfo(dbm, vo)) ;
				}
				resultMap.put("listRes", listRes) ;
				commandResponse.setData(resultMap);
			}
			if(action.equals("getFormView")){		
				FormDAO dao=new FormDAO();
				TreeMap formTreeMap=new TreeMap();
				String entityID=(String)paramMap.get("entityID");
				String formName=(String)paramMap.get("formName");
    			resultMap.put("sectionMapFields", dao.getSectionMapField(dbm, entityID, formName)) ;
    			commandResponse.setData(resultMap);
			}
			if(action.equals("getEntityViewList")){		
				EntityExcelViewDAO dao=new EntityExcelViewDAO();				
				List entityViewList=new ArrayList();
				String entityID=(String)paramMap.get("entityID");				
		 		entityViewList = dao.getEntityViewList(dbm, entityID);    			   
		 		resultMap.put("entityViewList", entityViewList) ;
    			commandResponse.setData(resultMap);
			}
			if(action.equals("downloadTemplate")){				
				
				// 实体ID按数字拼入SQL
				String entityID=String.valueOf(Integer.parseInt(paramMap.get("entityID").toString().trim()));				
				// The display name is looked up in the history table first and read from
				// entity_info only when that result is null or blank.
				String Dispalyname=dbm.executeQueryString("select a.displayname from entity_info_his a where a.entityid="
						+entityID);
				if(Dispalyname==null || Dispalyname.trim().length()==0){
				Dispalyname=dbm.executeQueryString("select a.displayname from entity_info a where a.entityid="
						+entityID);}
		 		resultMap.put("name", Dispalyname) ;
    			commandResponse.setData(resultMap);
			}
			if(action.equals("getEntityViewBaseIno")){		
				EntityExcelViewDAO dao=new EntityExcelViewDAO();
				EntityViewVO viewVO = new EntityViewVO();
				List selectableFieldList=new ArrayList();
				List selectedFieldList=new ArrayList();
				String entityID=(String)paramMap.get("entityID");
				String viewName = (String)paramMap.get("viewName");
				
				// Both field lists are fetched even when viewName is blank, so a new view still
				// gets its selectable and selected fields.
				selectableFieldList=dao.getSelectableField(dbm, entityID, viewName);
				selectedFieldList=dao.getSelectedField(dbm, entityID, viewName);
				// Base view information is loaded only for a non-blank view name; otherwise
				// entityViewVO is put as null.
				if(null!=viewName && (!viewName.trim().equals(""))){
					viewVO = dao.getEntityBaseInfo(dbm, entityID, viewName);
				}else{
					viewVO = null;
				}
				   			
				resultMap.put("selectableFieldList", selectableFieldList) ;
				resultMap.put("selectedFieldList", selectedFieldList) ;
				resultMap.put("entityViewVO", viewVO) ;
			
    			commandResponse.setData(resultMap);
			}
			if(action.equals("saveEntityView")){		
				EntityExcelViewDAO dao=new EntityExcelViewDAO();				
				List EntityViewVOList=new ArrayList();
				EntityViewVO entityViewVO=(EntityViewVO)paramMap.get("entityViewVO");
				List EntityViewFieldVOList = (List)paramMap.get("entityViewFieldList");
				// Uses only the view's entity ID and name from entityViewVO; a missing
				// entityViewVO throws NullPointerException, which is caught.
				dao.savaEntityViewField(dbm, entityViewVO.getEntityID(), entityViewVO.getViewName(), EntityViewFieldVOList);
    			commandResponse.setData(resultMap);
			}
			if(action.equals("exportTemplate")){		
				EntityExcelViewDAO dao=new EntityExcelViewDAO();							
				String entityID=paramMap.get("entityID").toString();
				dao.exportTemplate(dbm, entityID);
    			commandResponse.setData(resultMap);
			}
			if(action.equals("deleteEntityView")){		
				EntityExcelViewDAO dao=new EntityExcelViewDAO();				
				ArrayList list=(ArrayList)paramMap.get("paramList");
				int count = dao.deleteEntityView(dbm, list);
    			resultMap.put("count", String.valueOf(count));
    			commandResponse.setData(resultMap);
			}
			if(action.equals("deleteFormInfo")){		
				FormDAO dao=new FormDAO();				
				ArrayList list=(ArrayList)paramMap.get("paramList");
				String delType=(String)paramMap.get("delType");
				// A delType other than "form", "section" or "field" runs no delete and returns
				// "-1".
				int count = -1;
				if("form".equals(delType))
					count = dao.deleteFormInfo(dbm, list);
				if("section".equals(delType))
					count = dao.deleteFormSectionInfo(dbm, list);
				if("field".equals(delType))
					count = dao.deleteFormFieldInfo(dbm, list);
    			resultMap.put("count", String.valueOf(count));
    			commandResponse.setData(resultMap);
			}
			

		}catch(Exception ex){
			// The exception object itself goes into the map under "errorMsg", and the error code
			// and message both take getMessage(), which can be null.
			resultMap.put("errorMsg", ex);
			commandResponse.setData(resultMap);
			commandResponse.setIsException(true);
			commandResponse.setErrorCode(ex.getMessage());
			commandResponse.setRetMsg(ex.getMessage());
		}
		// Errors never escape the try block; callers check the response's exception flag to tell
		// failure from success.
		return commandResponse;
	}
}
