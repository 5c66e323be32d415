/*
 * Describes the common fields of expense entities as WorkitemFieldType objects keyed by name,
 * built once into static maps guarded by the initComplate flag. init loads the objstat and objtype
 * lists from the workflow tables for entityId and reuses the same type rows for costtype. It then
 * pulls cost subjects and resource types through BudgetManagerDAO before adding the fixed fields.
 * getFieldType serves lookups from those maps, and resetComplateFlag lets a caller force the next
 * init to rebuild.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.finance.vo.BudgetVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 费用实体中的公共字段
 */
public class FeeManagerSysFieldsType extends SysFieldsType{

	private final static Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();
	private final static Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();
	private static boolean initComplate = false;

	public FeeManagerSysFieldsType(DBManager _dbm, int _entityId, int _type) throws Exception {
		super(_dbm, _entityId, _type);
	}

	public FeeManagerSysFieldsType() {
		super();
	}

	@Override
	protected void init() throws Exception {
		if(initComplate) return ;
		//流程的状态和类型
		WorkFlowDAO wfd = new WorkFlowDAO();
		WorkitemFieldType statList = newType("objstat", 11);
		List stats = wfd.getStatuslist(dbm , String.valueOf(entityId));
		for(Iterator it = stats.iterator();it.hasNext();){
			StatusVO vo = (StatusVO)it.next();
			statList.addListVal(vo.getStatid(), vo.getStatname());
		}
		WorkitemFieldType classList = newType("objtype", 11);
		// costtype is filled in the same loop as objtype, so both lists always hold identical
		// id/name pairs in the same order.
		WorkitemFieldType expensesType = newType("costtype", 11);
		List classes = wfd.getTypelist(dbm , String.valueOf(entityId));
		for(Iterator it = classes.iterator();it.hasNext();){
			TypeVO vo = (TypeVO)it.next();
			classList.addListVal(vo.getClassid(), vo.getClassname());
			expensesType.addListVal(vo.getClassid(), vo.getClassname());
		}
		BudgetManagerDAO bud=new BudgetManagerDAO(dbm);
		WorkitemFieldType subjectType = newType("costsubject", 11);
		List costsubjects = bud.getCostsubject(dbm);
		for(Iterator it = costsubjects.iterator();it.hasNext();){
			BudgetVO vo = (BudgetVO)it.next();
			// Cost subjects are keyed by their fid and resource types below by their rid, so
			// stored values refer to budget records rather than to list positions.
			subjectType.addListVal(new Integer(vo.getFid()), vo.getCostName());
		}
		List resourcesType = bud.getResourcestype(dbm,null);
		WorkitemFieldType resType = newType("resourcestype", 11);
		for(Iterator it = resourcesType.iterator();it.hasNext();){
			BudgetVO vo = (BudgetVO)it.next();
			resType.addListVal(new Integer(vo.getRid()), vo.getResourceName());
		}
		//阶段
		WorkitemFieldType ptype = newType("stageid",94);
		// The related entity id is set on the returned descriptor directly, giving the same result
		// as passing recid 21 to the four-argument newType.
		ptype.setRelateEntityId(21);

		newType("id",0);
		newType("code",0);
		newType("name",0);
		newType("description",1);
		newType("creator",91);
		newType("createdate",8);
		newType("modifydate",8);
		newType("occurdate",8);//发生日期
		newType("modifyperson",91);//修改人
		newType("count",4);//数量
		newType("price",2);//单价
		newType("money",2);//费用总额
		newType("projectid",92);//所属工程
		//费用归属部门
		newType("departmentid",93);
		//预算费用
		newType("fee", 2);
		newType("remark", 1);
		newType("namerole",91);
		newType("pjphase",92);
		// Reached only if every query and list build above succeeded; otherwise the flag stays
		// false and the next init repeats the whole build.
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
		WorkitemFieldType type = null;
		// For search forms TYPEFORSEARCH takes precedence; otherwise, or on a miss, the shared
		// TYPE map answers, returning null for unknown names.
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
		FeeManagerSysFieldsType.initComplate = initComplate;
	}

}
