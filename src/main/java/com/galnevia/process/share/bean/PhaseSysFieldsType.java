/*
 * Builds field descriptors for phase-like entities, with branches for entityId 21, 22, 23 and 24,
 * and answers lookups by name. init rebuilds four pick lists per instance into listTypes from
 * PhaseManageDAO queries and entityId. Then, only while the static initComplate flag is false, it
 * adds the fixed fields to the shared TYPE map. getFieldType consults TYPEFORSEARCH for search
 * forms, then the instance's listTypes, then TYPE, so each instance sees its own lists even though
 * TYPE is shared.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 里程碑/子阶段实体中的公共字段
 */
public class PhaseSysFieldsType extends SysFieldsType{

	private final static Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();
	private final static Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();
	private static boolean initComplate = false;
	/**
	 * Per-instance pick lists; null until init runs, which getFieldType guards against.
	 */
	private Map<String, WorkitemFieldType> listTypes;

	public PhaseSysFieldsType(DBManager _dbm, int _entityId, int _type) throws Exception {
		super(_dbm, _entityId, _type);
	}

	public PhaseSysFieldsType() {
		super();
	}

	@Override
	protected void init() throws Exception {
		// The four list fields below are rebuilt on every call, before the flag check, and kept per
		// instance, so they match this instance's entityId. Only the fixed fields after the check are built once.
		try{
			listTypes = new HashMap<String, WorkitemFieldType>();
			PhaseManageDAO pdao = new PhaseManageDAO();
			// newType also writes each list field into the static TYPE map, overwriting the
			// previous instance's copy; listTypes keeps this instance's copy, which getFieldType
			// reads first.
			WorkitemFieldType tmp = newType("phasetype",11);
			List types = pdao.getPhaseSortidList(dbm, entityId);
			for(Iterator it = types.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				// The DAO rows hold ids as strings, so CLASSID (and STATID below) must parse as
				// integers or init fails.
				tmp.addListVal(Integer.parseInt((String)ht.get("CLASSID")), (String)ht.get("CLASSNAME"));
				
			}
			WorkitemFieldType tmp2 = newType("phasestatus",11);
			List stats = pdao.getPhaseStatusList(dbm, entityId);
			for(Iterator it = stats.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				tmp2.addListVal(Integer.parseInt((String)ht.get("STATID")), (String)ht.get("STATNAME"));
				
			}
			WorkitemFieldType tmp3 = newType("ctlopt",16);
			// Entity 21 gets two control options, 22, 23 and 24 get one, and any other entityId
			// gets an empty list.
			if(entityId==21){
				tmp3.addListVal(1, "\u521d\u59cb\u9636\u6bb5");
				tmp3.addListVal(2, "\u4e0d\u53ef\u88c1\u526a");
			}else if(entityId==22 || entityId == 23 || entityId == 24){
				tmp3.addListVal(1, "\u4e0d\u53ef\u88c1\u526a");
			}
			WorkitemFieldType tmp4 = newType("phaseorstep",11);
			// Exactly one value per entity: 21 maps to 0, 24 to 1, 22 to 2 and 23 to 3; other ids
			// leave the list empty.
			if(entityId==21){
				tmp4.addListVal(0, "阶段");
			}else if(entityId==24){
				tmp4.addListVal(1, "活动");
			}else if(entityId==22){
				tmp4.addListVal(2, "交付物");
			}else if(entityId==23){
				tmp4.addListVal(3, "里程碑");
			}
			listTypes.put("phasetype", tmp);
			listTypes.put("phasestatus", tmp2);
			listTypes.put("ctlopt", tmp3);
			listTypes.put("phaseorstep", tmp4);
			if(initComplate) return ;
			newType("phasename",0);
			newType("description",0);
			newType("planstartdate",8);
			newType("planenddate",8);
			newType("planworkday",4);
			newType("forecastdate",8);
			newType("forecastenddate",8);
			newType("forecastworkday",4);
			newType("actualstartdate",8);
			newType("acutalenddate",8);
			newType("actualworkday",4);
			newType("percent",4);
			newType("planworkload",4);
			newType("planworkloadrate",4);
			newType("actualworkload",4);
			newType("projectid",9001);
			newType("modifydate",8);
			newType("modifyperson",91);
			newType("owner",81);
			newType("remark",0);
			newType("Remark2",0);
			newType("comparedate",995);
			newType("indicator",993);
		}catch(Exception e){
			// Logs and rethrows, so initComplate stays false and the next call repeats the
			// fixed-field build.
			e.printStackTrace();
			throw e;
		}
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
		if(this.type == TYPE_SEARCHFORM){
			type = TYPEFORSEARCH.get(name);
		}
		// Checked before TYPE so that this instance's lists win over whatever the most recent init
		// of any instance wrote into the shared map.
		if(type == null && listTypes != null){
			type = listTypes.get(name);
		}
		if(type == null){
			type = TYPE.get(name);
		}
		return type;
	}

	@Override
	public void resetComplateFlag(boolean initComplate) {
		PhaseSysFieldsType.initComplate = initComplate;
	}

}
