/*
 * Turns a workitem form into a nested JSON tree: formToJson walks the form's sections,
 * sectionToJson walks each section's fields, and fieldToJson adds each field's list values. The
 * entity id, system field types and work item given to the constructor are shared by every level.
 * fieldToJson looks up each form field by name in the work item, so that item must hold every
 * field the form names. A null form, section, field or list value becomes a JSON null object.
 */
package com.galnevia.web.action.share.bean;

import com.galnevia.process.share.bean.SysFieldsType;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldList;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FormToJSON {

	private WorkItem wi=null;	
	private SysFieldsType fieldsType=null;
	private int entityId=0;
	
	public FormToJSON(int entityId,SysFieldsType fieldsType,WorkItem wi ){
		this.entityId=entityId;
		this.fieldsType=fieldsType;
		this.wi=wi;
	}
	
	public JSONObject formToJson(WorkitemForm form){
		boolean isNull=(form==null);
		// json-lib's JSONObject(true) builds its null object, so a missing form serializes as null
		// rather than as an empty object.
		JSONObject json=new JSONObject(isNull);
		if(isNull) return json;
		
		json.element("entityid",entityId);
		json.element("name",form.getName());
		json.element("systype",form.getSystype());
		
		JSONArray sections=new JSONArray();
		List sectionList=form.getSections();
		int sectionCount=sectionList.size();
		for(int i=0;i<sectionCount;i++){
			sections.add(this.sectionToJson((WorkitemFormSection)sectionList.get(i)));
		}		
		json.element("sectionList",sections);
		
		return json;
	}
	
	public JSONObject sectionToJson(WorkitemFormSection section){
		boolean isNull=(section==null);
		JSONObject json=new JSONObject(isNull);
		if(isNull) return json;
		
		json.element("displayName",section.getName());
		json.element("entityId",this.entityId);
		json.element("viewable",section.getViewable());
		json.element("wrapable",section.getWrapable());
		json.element("defaultwrap",section.getDefaultwrap());
		
		JSONArray fields=new JSONArray();
		List fieldList=section.getFieldList();
		int fieldCount=fieldList.size();
		for(int i=0;i<fieldCount;i++){
			fields.add(this.fieldToJson((WorkitemFormField)fieldList.get(i)));
		}		
		json.element("fieldList",fields);
		
		return json;
	}
	
	public JSONObject fieldToJson(WorkitemFormField field){
		boolean isNull=(field==null);
		JSONObject json=new JSONObject(isNull);
		if(isNull) return json;
		
		// The work item's field supplies systype and row count, while the form field supplies the
		// names and input mode.
		WorkitemField wiField=wi.getField(field.getName());
		json.element("id",field.getName());
		json.element("name",field.getName());
		json.element("mainEntityId",this.entityId);
		json.element("dspName",field.getDisplayName());
		json.element("dspcol",field.getDspcol());
		// Input type 2 marks a required field and 0 a read-only one; any other value sets both
		// flags false.
		json.element("must",(field.getInputtype()==2));
		json.element("readonly",(field.getInputtype()==0));
		json.element("systype",wiField.getSystype());
		json.element("rows",wiField.getType().getRownum());
		
		// System fields (systype 1) take their type from the shared SysFieldsType by name, and all
		// others use the work item field's own type, though "rows" above always comes from the
		// latter.
		WorkitemFieldType type=null;
		//System field
		if(wiField.getSystype()==1){ 
			type=fieldsType.getFieldType(field.getName());
		}
		//wi field
		else{						
			type=wiField.getType();
		}
		json.element("fieldType",type.getDatatype());
		// The paired datatype codes 91/81, 92/82 and 93/83 force fixed related entity ids 7, 1 and
		// 6, and every other datatype uses the type's own related entity id; this "entityId"
		// differs from "mainEntityId", which is the form's entity.
		if(type.getDatatype()==91||type.getDatatype()==81){
			json.element("entityId",7);
		}
		else if(type.getDatatype()==92||type.getDatatype()==82){
			json.element("entityId",1);
		}
		else if(type.getDatatype()==93||type.getDatatype()==83){
			json.element("entityId",6);
		}
		else{
			json.element("entityId",type.getRelateEntityId());
		}		
		
		// valueList is written only for a non-empty list, so fields without choices have no such
		// key.
		if(type.getListVal()!=null&&type.getListVal().size()>0){
			json.element("valueList",this.valueListToJson(type.getListVal()));
		}			
		return json;
	}
	
	private JSONArray valueListToJson(List valList){
		JSONArray values=new JSONArray();
		
		int valueCount=valList.size();
		for(int i=0;i<valueCount;i++){
			values.add(this.listValToJson((WorkitemFieldList)valList.get(i)));
		}
		return values;
	}
	
	private JSONObject listValToJson(WorkitemFieldList val){
		boolean isNull=(val==null);
		JSONObject json=new JSONObject(isNull);
		if(isNull) return json;
		
		String value=String.valueOf(val.getIntval());
		String text=val.getDspval();
		
		//for these values the display value holds "value_text"
		if(val.getIntval()<=-90000){
			// With limit 2, later underscores stay in the text, so display "12_a_b" gives value
			// "12" and text "a_b"; with no underscore, the integer value and the whole display
			// text are kept.
			String[] temp=val.getDspval().split("_",2);
			if(temp.length>1){
				value=temp[0];
				text=temp[1];
			}
		}		
		json.element("value",value);
		json.element("text",text);
		
		return json;
	}
}
