/*
 * Supplies field descriptors for project-group entities, keyed by name in static maps that init
 * fills once until resetComplateFlag clears the initComplate flag. Status and current-status lists
 * come from workprocess and workprocess_stat rows with objectid 0, priority choices from the
 * PJ_PROPERTY_PRIORITY dictionary, and start years from the fiscal-year parameter. A few fields
 * are also registered in TYPEFORSEARCH with a different datatype. getFieldType returns that
 * variant for search-form instances and the TYPE entry otherwise.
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

public class ProjectGroupSysFieldsType extends SysFieldsType{
	
	private final static Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();
	private final static Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();
	private static boolean initComplate = false;

	public ProjectGroupSysFieldsType(DBManager _dbm, int _entityId, int _type) throws Exception {
		super(_dbm, _entityId, _type);
	}

	public ProjectGroupSysFieldsType() {
		super();
	}
	
	protected void init() throws Exception {
		if(initComplate) return ;
		//项目编号
		newType("projectcode", 0);
		//项目名称
		newType("projectname", 0);
		//项目描述
		newType("description", 1);
		//项目状态
		WorkitemFieldType pjstat = newType("projectstatusid", 11);
		StringBuffer sb = new StringBuffer();
		sb.append("select distinct a.classid, a.classname,a.defaultstatid");
		sb.append(" from workprocess a");
		sb.append(" where a.delFlag = 0");
		sb.append(" and a.objectid=").append(0);
		sb.append(" order by a.classname");
		List statlist= dbm.executeQueryVector3(sb.toString());
		for (int i = 0; i < statlist.size(); i++) {
			Hashtable reqhd = (Hashtable) statlist.get(i);
			// MapUtils.getInteger converts the CLASSID column to an Integer; a row with a null
			// CLASSNAME throws here and leaves the flag unset.
			pjstat.addListVal(MapUtils.getInteger(reqhd, "CLASSID"), reqhd.get("CLASSNAME").toString());
		}
		//当前状态
		WorkitemFieldType phasetype = newType("currentstatus", 11);
		StringBuffer pb = new StringBuffer();
		pb.append("select distinct a.statid, a.statname, NVL(a.description, '') description");
		pb.append(" from workprocess_stat a");
		pb.append(" where a.delFlag = 0");
		pb.append(" and a.objectid=").append(0);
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
			// Keys are synthetic, counting down from -90000 by list position: the third dictionary
			// entry gets -90002, labelled with its value and name joined by an underscore.
			prioritytypeid.addListVal(-90000 - i, pi.value+"_"+pi.name);
		}
		//项目经理
		newType("owner", 91);
		// Search forms see owner with datatype 0 instead of 91, because getFieldType checks
		// TYPEFORSEARCH first for them.
		newSch("owner", 0);
		//最近修改人
		newType("modifyperson", 91);
		//最近修改时间
		newType("modifydate", 8);
		//备注
		newType("remark", 1);
		//属于哪个角色
		newType("namerole", 91);
		//组织结构ID
		newType("departmentid", 93);
		newSch("departmentid", 93);
		//需求开始日期
		newType("requirestartdate", 8);
		//需求完成日期
		newType("requireenddate", 8);
		//计划开始日期
		newType("planstartdate", 8);
		//计划完成日期
		newType("planenddate", 8);
		//开始年份
		WorkitemFieldType startyear = newType("startyear", 11);
		//开始年份处理
		FiscalYearPara fp = (FiscalYearPara)pm.getPara("FiscalYearPara");
		List  fpList = fp.getAllValue();
		java.sql.Date startDate = null;
		java.sql.Date endDate = null;
		//循环年份数据
		//存放已经存在的年份
		HashSet oldfy = new HashSet();
		for(int j = 0; j < fpList.size(); j++) {
			FiscalYearParaInfo fypInfo = (FiscalYearParaInfo)fpList.get(j);
			String fiscalYear = String.valueOf(fypInfo.fiscalyear);
			//显示值为"年份_年份"
			if (!oldfy.contains(fiscalYear)) {
				oldfy.add(fiscalYear);
				// The key uses the loop index, not a count of kept years: for years Y1, Y1, Y2 the
				// keys are -90000 and -90002, leaving a gap.
				startyear.addListVal(-90000 - j, fiscalYear + "_" + fiscalYear);
			}
		}
		//完成百分比
		newType("completepercent", 4);
		//实际开始日期
		newType("actualstartdate", 8);
		//实际完成日期
		newType("actualenddate", 8);
		//上级项目
		newType("parentprojectid", 98);
        // As with owner, search forms get parentprojectid with datatype 0 in place of 98.
        newSch("parentprojectid", 0);
        //阶段
		newType("phaseid",94).setRelateEntityId(21);
		newType("paras", 0);
		newType("accessories", 85);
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
		// TYPEFORSEARCH holds owner, departmentid and parentprojectid; other names fall through to
		// TYPE, and unknown names return null.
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
		ProjectGroupSysFieldsType.initComplate = initComplate;
	}
}
