/*
 * Caches project status definitions from cfg_projectstatus joined to cfg_dictionarypara. Only
 * statuses whose projectsetid equals the paravalue of a dictionary row with one of three status
 * type names are kept. The constructor registers the instance, and load fills allList through the
 * shared DBManager. The two getValue overloads filter by set id alone or by set id and status id,
 * and each returns a new list that may be empty. getAllValue returns the cached list itself.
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

public class ProjectStatusPara implements Para{
    
    private static ILogger log = LoggerManager.getInstance().create(ProjectStatusPara.class.getName());
    
	// allList存放所有目前有效的项目状态种类定义的列表
	List allList = new ArrayList();
	
	DBManager dbManager = null;
	
	public ProjectStatusPara(ParameterManager parameterManager,DBManager dbManager){
		parameterManager.register(this);
		this.dbManager = dbManager;
	}
	
	public void load() {
		Vector vector = null;
		log.debug("开始加载参数表ProjectStatusPara");
		try {
			StringBuffer sb = new StringBuffer();
			// paraname comes from the dictionary row and is stored as projectsetname; description
			// is qualified with ps because both tables have that column.
			sb.append("select projectstatusid,dp.paraname,type,statusname,ps.description,");
			sb.append("ifdefault,isvisible,scoreable,projectsetid,ifworkflow ");
			sb.append("from cfg_projectstatus ps,cfg_dictionarypara dp ");
			// The join has no delflag test on the dictionary side and no ORDER BY. A status
			// therefore appears once for each matching dictionary row, and allList keeps whatever
			// order the database returns.
			sb.append(" where ps.projectsetid=dp.paravalue and (dp.paratypename='PJ_PJ_PROJECTSTATUS' or dp.paratypename='PJ_PF_PROJECTSTATUS'" +
					" or dp.paratypename='PJ_OPT_PROJECTSTATUS') and ps.delflag=0");
			vector = dbManager.executeQueryVector3(sb.toString());
			for (Enumeration e = vector.elements() ; e.hasMoreElements() ;) {
				ProjectStatusParaInfo info = new ProjectStatusParaInfo();
				Hashtable ht = (Hashtable)e.nextElement();
				// PROJECTSTATUSID, TYPE and PROJECTSETID are parsed without an empty check; an
				// empty value throws NumberFormatException, which ends loading at that row and
				// keeps the earlier rows.
				info.projectstatusid = new Integer((String)ht.get("PROJECTSTATUSID")).intValue();
				info.projectsetname = (String)ht.get("PARANAME");
				info.type = new Integer((String)ht.get("TYPE")).intValue();
				info.statusname = (String)ht.get("STATUSNAME");
				info.description = (String) ht.get("DESCRIPTION");
				// For the four flag columns an empty string becomes 0, and otherwise the text is
				// parsed: "1" gives 1. A null value would throw on equals and end loading.
				if (((String)ht.get("IFDEFAULT")).equals("")) info.ifdefault = 0;
				else info.ifdefault = new Integer((String)ht.get("IFDEFAULT")).intValue();
				if (((String)ht.get("ISVISIBLE")).equals("")) info.isvisible = 0;
				else info.isvisible = new Integer((String)ht.get("ISVISIBLE")).intValue();
				if (((String)ht.get("SCOREABLE")).equals("")) info.scoreable = 0;
				else info.scoreable = new Integer((String)ht.get("SCOREABLE")).intValue();
				info.projectsetid = new Integer((String)ht.get("PROJECTSETID")).intValue();
				if (((String)ht.get("IFWORKFLOW")).equals("")) info.ifworkflow = 0;
				else info.ifworkflow = new Integer((String)ht.get("IFWORKFLOW")).intValue();
				allList.add(info);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 根据参数项目的projectsetid，获得该参数项目的projectstatus数，
	 * 如项目状态项之类的项目状态值
	 * @param projectsetid 项目状态种类ID
	 * @return
	 */
	public List getValue(int projectsetid){			
		ProjectStatusParaInfo info;
		List tempList = new ArrayList();
		try{
			for(int i =0;i<allList.size();i++){
				info  = (ProjectStatusParaInfo) allList.get(i);
				// The comparison is between ints, so the loop cannot throw NullPointerException;
				// only an element of the wrong type could reach the catch.
				if (projectsetid== info.projectsetid )	 {
					tempList.add(info);
				}	 
			}
		}catch(Exception e){
			log.error(" 在获取ProjectStatusPara参数时没有定义");
		}		
		return tempList;
	}
	
	/**
	 * 根据参数项目的projectsetid和projectstatusid值，获得该参数项目值。
	 * @param projectsetid 项目状态种类ID
	 * @param projectstatusid 项目状态种类值ID
	 * @return
	 */
	public List getValue(int projectsetid,int projectstatusid){
		ProjectStatusParaInfo info;
		List tempList = new ArrayList();
		try{
			for(int i =0;i<allList.size();i++){
				info  = (ProjectStatusParaInfo) allList.get(i);
				// Duplicates produced by the join also show up here, so the list can hold more
				// than one entry for the same pair of ids.
				if ((projectsetid== info.projectsetid ) && (projectstatusid== info.projectstatusid))	 {
					tempList.add(info);
				}	
			}
		}catch(Exception e){
			log.error(" 在获取ProjectStatusPara参数时没有定义");
		}		
		return tempList;
	}	
	
	/**
	 * 得到所有的参数
	 * @return
	 */
	public List getAllValue(){
		return allList;
	}
	
	public String getName() {
		return "ProjectStatusPara";
	}
	
}
