/*
 * Supplies field descriptors for project entities, keyed by name in static maps of its own that
 * init fills once per class until resetComplateFlag clears initComplate. It follows the same build
 * as the project-group fields but reads workprocess and workprocess_stat rows with objectid 1. It
 * then adds a block of plain fields with datatype 4 or 2. getFieldType gives search-form instances
 * the TYPEFORSEARCH variant of owner, departmentid and parentprojectid, and resolves every other
 * name from TYPE.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ProjectSysFieldsType extends SysFieldsType{
	
	private final static Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();
	private final static Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();
	private static boolean initComplate = false;

	public ProjectSysFieldsType(DBManager _dbm, int _entityId, int _type) throws Exception {
		super(_dbm, _entityId, _type);
	}

	public ProjectSysFieldsType() {
		super();
	}
	protected void init() throws Exception {
		// Returns before touching the database once any instance has finished; the maps are
		// separate from ProjectGroupSysFieldsType, so completing one class does not mark the
		// other.
		if(initComplate) return ;
		newType("projectcode", 0);
		//项目/计划名称
		newType("projectname", 0);
		//描述
		newType("description", 1);
		//项目状态
		WorkitemFieldType pjstat = newType("projectstatusid", 11);
		StringBuffer sb = new StringBuffer();
		sb.append("select distinct a.classid, a.classname,a.defaultstatid");
		sb.append(" from workprocess a");
		sb.append(" where a.delFlag = 0");
		// objectid 1 is the only difference from the project-group status query, which uses 0; the
		// literal is appended to the SQL text, not bound.
		sb.append(" and a.objectid=").append(1);
		sb.append(" order by a.classname");
		List statlist= dbm.executeQueryVector3(sb.toString());
		for (int i = 0; i < statlist.size(); i++) {
			Hashtable reqhd = (Hashtable) statlist.get(i);
			// Each row must carry CLASSNAME, since toString is called on it; the id is converted
			// by MapUtils.getInteger.
			pjstat.addListVal(MapUtils.getInteger(reqhd, "CLASSID"), reqhd.get("CLASSNAME").toString());
		}
		//当前状态
		WorkitemFieldType phasetype = newType("currentstatus", 11);
		StringBuffer pb = new StringBuffer();
		pb.append("select distinct a.statid, a.statname, NVL(a.description, '') description");
		pb.append(" from workprocess_stat a");
		pb.append(" where a.delFlag = 0");
		pb.append(" and a.objectid=").append(1);
		pb.append(" order by a.statname");
		List phaselist= dbm.executeQueryVector3(pb.toString());
		for (int i = 0; i < phaselist.size(); i++) {
			Hashtable reqhd = (Hashtable) phaselist.get(i);
			phasetype.addListVal(MapUtils.getInteger(reqhd, "STATID"), reqhd.get("STATNAME").toString());
		}
		//优先级ID， 级别，优先级名称
		WorkitemFieldType prioritytypeid = newType("prioritytypeid", 11);
		//优先级处理
		ParameterManager pm = ParameterManager.getInstance();
		List priorityList = ((DictionaryPara)pm.getPara("DictionaryPara")).getValue("PJ_PROPERTY_PRIORITY");
		for (int i = 0; i < priorityList.size(); i++) {
			ParaInfo pi = (ParaInfo) priorityList.get(i);
			// Priority keys count down from -90000 by position, e.g. the second entry gets -90001,
			// labelled value_name.
			prioritytypeid.addListVal(-90000 - i, pi.value+"_"+pi.name);
		}
		//项目经理
		newType("owner", 91);
		// Registered twice: TYPE keeps datatype 91 for forms, and TYPEFORSEARCH holds datatype 0,
		// which search-form lookups return first.
		newSch("owner", 0);
		
		newType("modifyperson", 91);
		newType("modifydate", 8);
		//备注
		newType("remark", 1);
		newType("namerole", 91);
		//组织结构ID
		newType("departmentid", 93);
		newSch("departmentid", 93);
		newType("requirestartdate", 8);
		newType("requireenddate", 8);
		newType("planstartdate", 8);
		newType("planenddate", 8);
		//开始年份
		WorkitemFieldType startyear = newType("startyear", 11);
		//开始年份处理
		FiscalYearPara fp = (FiscalYearPara)pm.getPara("FiscalYearPara");
		List  fpList = fp.getAllValue();
		java.sql.Date startDate = null;
		java.sql.Date endDate = null;
		HashSet oldfy = new HashSet();
		for(int j = 0; j < fpList.size(); j++) {
			FiscalYearParaInfo fypInfo = (FiscalYearParaInfo)fpList.get(j);
			String fiscalYear = String.valueOf(fypInfo.fiscalyear);
			// Duplicate fiscal years are skipped, but the key still comes from j, so keys can skip
			// numbers: Y1, Y2, Y2, Y3 give -90000, -90001 and -90003.
			if (!oldfy.contains(fiscalYear)) {
				oldfy.add(fiscalYear);
				startyear.addListVal(-90000 - j, fiscalYear + "_" + fiscalYear);
			}
		}
		newType("completepercent", 4);
		newType("actualstartdate", 8);
		newType("actualenddate", 8);
		newType("parentprojectid", 98);
        newSch("parentprojectid", 0);
        //阶段
		newType("phaseid",94).setRelateEntityId(21);
		newType("paras", 0);
		newType("accessories", 85);
		// From here to the end, fields carry only a name and a datatype of 4 or 2, with no list
		// values or related entity.
		newType("reswork", 4);
		newType("estimatework", 4);
		newType("planwork", 4);
		newType("actualwork", 4);
		newType("forcastwork", 4);
		newType("plantotalcost", 2);
		newType("planmancost", 2);
		newType("plannotmancost", 2);
		newType("actualtotalcost", 2);
		newType("actualmancost", 2);
		newType("actualnotmancost", 2);
		newType("plandur", 4);
		newType("estimateplan", 4);
		newType("estimateforcast", 4);
		newType("planactual", 4);
		newType("planforcast", 4);
		newType("planres", 4);
		newType("schdinc", 4);
		newType("costinc", 4);
		newType("incomeinc", 4);
		newType("riskinc", 4);
		newType("workinc", 4);
		newType("qualityinc", 4);
		newType("returninc", 4);
		newType("clientinc", 4);
		// Set last, so an exception from any query or parameter lookup above leaves the flag false
		// and the next init rebuilds everything.
		initComplate = true;
	}
	
	private WorkitemFieldType newSch(String name, int datatype) {
		return newType(name, datatype, null, TYPEFORSEARCH);
	}

	private WorkitemFieldType newType(String name, int datatype) {
		return newType(name, datatype, null, TYPE);
	}

	private WorkitemFieldType newType(String name, int datatype, Integer recid, Map map) {
		WorkitemFieldType type = new WorkitemFieldType();
		type.setName(name);
		type.setDatatype(datatype);
		if (recid != null) {
			type.setRelateEntityId(recid.intValue());
		}
		map.put(name, type);
		return type;
	}

	@Override
	public WorkitemFieldType getFieldType(String name) {
		WorkitemFieldType type = null;
		// A miss in TYPEFORSEARCH, or a non-search form type, falls back to TYPE; names in neither
		// map yield null.
		if (this.type == TYPE_SEARCHFORM) {
			type = TYPEFORSEARCH.get(name);
		}
		if (type == null) {
			type = TYPE.get(name);
		}
		return type;
	}

	@Override
	public void resetComplateFlag(boolean initComplate) {
		ProjectSysFieldsType.initComplate = initComplate;
	}
}
