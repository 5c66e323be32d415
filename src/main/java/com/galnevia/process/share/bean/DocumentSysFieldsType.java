/*
 * Builds the field-type descriptors for document entities and serves them by field name. init
 * fills a static TYPE map once per class, guarded by the static initComplate flag. Fixed fields go
 * in directly, the objstat and objtype pick lists are loaded from the workflow tables for the
 * instance's entityId, and isinside is loaded from the ORG_USER_FROM dictionary. getFieldType
 * reads those shared maps, and resetComplateFlag(false) makes the next init rebuild them,
 * replacing entries by name.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文档实体中的公共字段
 */
public class DocumentSysFieldsType extends SysFieldsType{

	private final static Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();
	private final static Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();
	private static boolean initComplate = false;

	public DocumentSysFieldsType(DBManager _dbm, int _entityId, int _type) throws Exception {
		super(_dbm, _entityId, _type);
	}

	public DocumentSysFieldsType() {
		super();
	}

	@Override
	protected void init() throws Exception {
		// The maps are static, so once any instance completes init, later instances reuse the
		// lists built for the first entityId until the flag is reset.
		if(initComplate) return ;
		newType("id",0);
		newType("name",0);
		//流程的状态和类型
		WorkFlowDAO wfd = new WorkFlowDAO();
		WorkitemFieldType statList = newType("objstat", 11);
		List stats = wfd.getStatuslist(dbm , String.valueOf(entityId));
		for(Iterator it = stats.iterator();it.hasNext();){
			StatusVO vo = (StatusVO)it.next();
			statList.addListVal(vo.getStatid(), vo.getStatname());
		}
		WorkitemFieldType classList = newType("objtype", 11);
		List classes = wfd.getTypelist(dbm , String.valueOf(entityId));
		for(Iterator it = classes.iterator();it.hasNext();){
			TypeVO vo = (TypeVO)it.next();
			classList.addListVal(vo.getClassid(), vo.getClassname());
		}
		newType("extension",0);
		newType("size",4);
		newType("store",20);
		newType("creator",91);
		newType("createdate",8);
		newType("owner",91);
		newType("modifyperson",91);
		newType("modifydate",8);
		//收藏人
		newType("collector",81);
		//关注人
		newType("follower",81);
		WorkitemFieldType plist = newType("isinside",15);
		//文件来源
		ParameterManager pm = ParameterManager.getInstance();
		List fromTypes = ((DictionaryPara)pm.getPara("DictionaryPara")).getValue("ORG_USER_FROM");
		for(int i=0;i<fromTypes.size();i++) {
			ParaInfo pi = (ParaInfo)fromTypes.get(i);
			// Each dictionary value must parse as an integer; a NumberFormatException leaves
			// initComplate false, so the next init call starts over and re-puts every field.
			plist.addListVal(Integer.parseInt(pi.value), pi.name);
        }
		// Set only after every field and list is built, so a failure anywhere above never marks
		// the maps complete.
		initComplate = true;
	}

	private WorkitemFieldType newSch(String name, int datatype) {
		return newType(name, datatype, null,TYPEFORSEARCH);
	}

	private WorkitemFieldType newType(String name, int datatype) {
		return newType(name, datatype, null,TYPE);
	}

	private WorkitemFieldType newType(String name, int datatype,Integer recid,Map map) {
		WorkitemFieldType type = new WorkitemFieldType();
		type.setName(name);
		type.setDatatype(datatype);
		if(recid != null){
			type.setRelateEntityId(recid.intValue());
		}
		map.put(name, type);
		return type;
	}

	@Override
	public WorkitemFieldType getFieldType(String name) {
		// Search-form instances look in TYPEFORSEARCH first; a miss, or any other form type, falls
		// back to TYPE, and an unknown name returns null.
		WorkitemFieldType type = null;
		if(this.type == TYPE_SEARCHFORM){
			type = TYPEFORSEARCH.get(name);
		}
		if(type == null){
			type = TYPE.get(name);
		}
		return type;
	}

	@Override
	public void resetComplateFlag(boolean initComplate) {
		DocumentSysFieldsType.initComplate = initComplate;
	}

}
