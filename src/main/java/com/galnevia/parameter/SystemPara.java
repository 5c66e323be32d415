/*
 * Reads system-wide settings from the cfg_system and cfg_system_config tables into one SystemInfo
 * object, kept in an in-memory list served through the Para interface. The constructor registers
 * the instance with the given ParameterManager and stores the DBManager that load queries. load
 * fills a single SystemInfo from every cfg_system row, then sets cost and mode fields from
 * cfg_system_config by systemid, and appends the object to allList. getValue filters that list by
 * paratypename, and getAllValue hands back the list itself.
 */
package com.galnevia.parameter;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SystemPara implements Para {
	private static ILogger log = LoggerManager.getInstance().create(
			SystemPara.class.getName());

	/**
	 * Filled only by load: each successful load appends one more entry, and nothing here clears
	 * it. getAllValue returns this same list, so callers share it with this object.
	 */
	List allList = new ArrayList();

	DBManager dbManager = null;

	/**
	 * The DBManager is stored only after registration, and load reads dbManager when it runs, so
	 * load works only once this constructor has returned.
	 */
	public SystemPara(ParameterManager parameterManager,DBManager dbManager) {
		parameterManager.register(this);
		this.dbManager = dbManager;
	}

	/**
	 * 加载参数表到ArrayList中
	 * 
	 */
	@Override
	public void load() {
		Object obj = null;
		log.debug("开始加载参数表SystemPara");
		try {
			String sql = "select * from cfg_system";
			Enumeration ene = this.dbManager.executeQueryVector3(sql).elements();
			Hashtable hashtable;
			// One SystemInfo is shared across all rows, so with several rows each later row
			// overwrites the previous one's fields. With no rows, the object keeps its initial
			// values but is still completed from cfg_system_config and added.
			SystemInfo systemInfo = new SystemInfo();
			while (ene.hasMoreElements()) {
				hashtable = (Hashtable) ene.nextElement();

				systemInfo.hoursofday = (String) hashtable.get("HOURSOFDAY");
				systemInfo.hourofweek = (String) hashtable.get("HOUROFWEEK");
				systemInfo.periodyear = (String) hashtable.get("PERIODYEAR");
				systemInfo.currentunits = (String) hashtable
						.get("CURRENTUNITS");
				systemInfo.costseparator = (String) hashtable
						.get("COSTSEPARATOR");
				systemInfo.companyname = (String) hashtable.get("COMPANYNAME");
				systemInfo.expirydate = (String) hashtable.get("EXPIRYDATE");
				systemInfo.licensesymbol = (String) hashtable.get("licensesymbol");
				systemInfo.currentheading = (String) hashtable
						.get("CURRENTHEADING");
				systemInfo.decimals = (String) hashtable.get("DECIMALS");
				systemInfo.modifydate = (String) hashtable.get("MODIFYDATE");
				systemInfo.modifyperson = (String) hashtable.get("MODIFYPERSON");
				systemInfo.npvdiscountrate = (String) hashtable
						.get("NPVDISCOUNTRATE");
				systemInfo.budgetlookaheadyears = (String) hashtable
						.get("BUDGETLOOKAHEADYEARS");
				systemInfo.costlevel = (String) hashtable.get("COSTLEVEL");
				systemInfo.benefitlevel = (String) hashtable.get("BENEFITLEVEL");
				systemInfo.actualsamecosttype = (String) hashtable
						.get("ACTUALSAMECOSTTYPE");
				systemInfo.forecastsamecosttype = (String) hashtable
						.get("FORECASTSAMECOSTTYPE");
				systemInfo.featurestring = (String) hashtable.get("FEATURESTRING");
				systemInfo.resourcemode = (String) hashtable.get("RESOURCEMODE");
				systemInfo.taskmode = (String) hashtable.get("TASKMODE");
				systemInfo.timesheetmode = (String) hashtable.get("TIMESHEETMODE");
				systemInfo.ratecurrentheading = (String) hashtable
						.get("RATECURRENTHEADING");
				systemInfo.effortmode = (String) hashtable.get("EFFORTMODE");
				systemInfo.resourcenum = (String) hashtable.get("RESOURCENUM");
				systemInfo.autoproposal = (String) hashtable.get("AUTOPROPOSAL");
				systemInfo.autowbsbase = (String) hashtable.get("AUTOWBSBASE");
				systemInfo.autophase = (String) hashtable.get("AUTOPHASE");
				systemInfo.autostatus = (String) hashtable.get("AUTOSTATUS");
				systemInfo.mspmode = (String) hashtable.get("MSPMODE");
				systemInfo.projectmode = (String) hashtable.get("PROJECTMODE");
				systemInfo.portfoliotmode = (String) hashtable
						.get("PORTFOLIOTMODE");
				systemInfo.dateformat = (String) hashtable.get("DATEFORMAT");
				systemInfo.trackmode = (String) hashtable.get("TRACKMODE");
				systemInfo.timesheetapprovalmode = (String) hashtable
						.get("TIMESHEETAPPROVALMODE");
				systemInfo.evaluemode = (String) hashtable.get("EVALUEMODE");
				
				systemInfo.dayofmonth = (String) hashtable.get("DAYOFMONTH");
				systemInfo.startdayofweek = (String) hashtable
						.get("STARTDAYOFWEEK");
				systemInfo.fiscaldateformat = (String) hashtable
						.get("FISCALDATEFORMAT");
				// Rebuilt on every row, so zeros added for an earlier row never pile up. With
				// costseparator "," it starts as "#,##0." before the decimals step below.
				systemInfo.fiscalPattern = "#" + systemInfo.costseparator
						+ "##0.";
				systemInfo.timesheettrackmode = (String) hashtable
						.get("TIMESHEETTRACKMODE");
				systemInfo.tasktrackmode = (String) hashtable
						.get("COSTTRACKMODE");
				systemInfo.pptype =(String)hashtable.get("PPTYPE");
				systemInfo.tracktype =(String)hashtable.get("TRACKTYPE");
				systemInfo.resfeetrate =(String)hashtable.get("RESFEERATE");

				// A null DECIMALS value throws here and aborts load through the catch below, so no
				// SystemInfo is added. An empty value drops the trailing dot, turning "#,##0."
				// into "#,##0".
				if (systemInfo.decimals.equals("")) {
					systemInfo.fiscalPattern = systemInfo.fiscalPattern
							.substring(0, systemInfo.fiscalPattern.length() - 1);
				} else {
					// Appends one zero per decimal place, parsing decimals again on each check.
					// "2" turns "#,##0." into "#,##0.00", while "0" or a negative number leaves
					// the trailing dot. A non-numeric value throws, and nothing is added.
					for (int i = 0; i < Integer.parseInt(systemInfo.decimals); i++) {
						systemInfo.fiscalPattern += "0";
					}
				}
				systemInfo.laborFinanceTypeId = (String) hashtable
						.get("LABORFINANCETYPEID");
				systemInfo.pfindicatormode = (String) hashtable
						.get("PFINDICATORMODE");
				systemInfo.pjindicatormode = (String) hashtable
						.get("PJINDICATORMODE");
				systemInfo.subpjindicatormode = (String) hashtable
						.get("SUBPJINDICATORMODE");
				systemInfo.optindicatormode = (String) hashtable
						.get("OPTINDICATORMODE");
				systemInfo.feetrackmode = (String) hashtable
						.get("FEETRACKMODE");
				systemInfo.xtjh = (String) hashtable.get("XTJH");
				systemInfo.jhsjld = (String) hashtable.get("JHSJLD");
				systemInfo.jhxx = (String) hashtable.get("JHXX");
				systemInfo.jhsjly = (String) hashtable.get("JHSJLY");
				
				systemInfo.timesheetcycle = (String) hashtable.get("TIMESHEETCYCLE");

			}

			// 成本/费用模式等配置项保存在 cfg_system_config 表中
			String sql1 = "select * from cfg_system_config";
			// Each row sets the one field matching its systemid. A null systemid or opvalue throws
			// on toString and aborts load, ids not matched below are ignored, and for a repeated
			// id the later row wins.
			Vector vec = this.dbManager.executeQueryVector3(sql1);
			Hashtable ht = null;
			for (int i = 0; i < vec.size(); i++) {
				ht = (Hashtable) vec.get(i);
				String systemid = ht.get("systemid".toUpperCase()).toString();
				String opvalue = ht.get("opvalue".toUpperCase()).toString();
				if(systemid.equals("1"))
					systemInfo.laborCostMode=opvalue;
				else if(systemid.equals("2"))
					systemInfo.laborCountMode=opvalue;
				else if(systemid.equals("3"))
					systemInfo.laborFeetMode=opvalue;
				else if(systemid.equals("4"))
					systemInfo.materialCostMode=opvalue;
				else if(systemid.equals("5"))
					systemInfo.commonCostMode=opvalue;
				else if(systemid.equals("6"))
					systemInfo.equipmentCostMode=opvalue;
				else if(systemid.equals("7"))
					systemInfo.actuallaborCostMode=opvalue;
				else if(systemid.equals("8"))
					systemInfo.actuallaborCountMode=opvalue;
				else if(systemid.equals("9"))
					systemInfo.actuallaborFeetMode=opvalue;
				else if(systemid.equals("10"))
					systemInfo.actualmaterialCostMode=opvalue;
				else if(systemid.equals("11"))
					systemInfo.actualcommonCostMode=opvalue;
				else if(systemid.equals("12"))
					systemInfo.actualequipmentCostMode=opvalue;
				else if(systemid.equals("13"))
					systemInfo.fileconfig=opvalue;
				else if(systemid.equals("24"))
					systemInfo.singleTimeSheetApprovalMode=opvalue;
			}
			// Reached only if both queries and all parsing succeeded. On any exception the stack
			// trace goes to standard error and this load adds no entry.
			allList.add(systemInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects every entry whose paratypename equals key, casting each element to ParaInfo. A null
	 * key or a failing cast throws inside the loop; this is logged, and the matches gathered so
	 * far are returned, possibly none.
	 */
	public List getValue(String key) {
		List list = new ArrayList();
		try {
			for (int i = 0; i < allList.size(); i++) {
				ParaInfo info = (ParaInfo) allList.get(i);
				if (key.equals(info.paratypename)) {
					list.add(info);
				}
			}
		} catch (Exception e) {
			log.error(" 在获取SystemPara参数时没有定义");
		}
		return list;
	}

	public List getAllValue() {
		return allList;
	}

	@Override
	public String getName() {
		return "SystemPara";
	}
}
