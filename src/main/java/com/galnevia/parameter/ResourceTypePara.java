/*
 * Loads the resource types whose delflag is 0 from cfg_resourcetype, ordered by name, into an
 * in-memory list of ResourceTypeParaInfo. The constructor registers the object with
 * ParameterManager and keeps that manager's DBManager, so load only works while the manager holds
 * the connection open. Rows that fail to convert are logged and skipped. Callers then read one
 * type by id or the whole list.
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

public class ResourceTypePara implements Para{
	private static ILogger log = LoggerManager.getInstance().create(ResourceTypePara.class.getName());

	// allList存放所有目前有效的资源类别定义的列表
	List allList = new ArrayList();

	/**
	 * Owned by ParameterManager, which opens and closes its connection.
	 */
	DBManager dbManager = null;

	public ResourceTypePara(ParameterManager parameterManager,DBManager dbManager){
		// Registration only needs getName, which returns a constant, so it can run before
		// dbManager is assigned.
		parameterManager.register(this);
		this.dbManager = dbManager;
	}

	/**
	 * Rows are appended without clearing allList, so a second load on the same object adds each
	 * row again; reload builds a new object instead.
	 */
	public void load() {
		Vector vector = null;
		log.debug("开始加载参数表ResourceTypePara");
		try {
			vector = dbManager.executeQueryVector3("select resourcetypeid,name,hoursofday,hoursofweek,remark,financetypeid,startyear,startnumber,endyear,endnumber from cfg_resourcetype where delflag=0 " +
					"order by name" );
			// Each row is read as a Hashtable keyed by upper-case column name with String values.
			for (Enumeration e = vector.elements() ; e.hasMoreElements() ;) {
				Hashtable ht = (Hashtable)e.nextElement();
				try {
				ResourceTypeParaInfo info = new ResourceTypeParaInfo();
				// No blank check here, so an empty or missing id throws and the row is skipped.
				info.resourcetypeid = new Integer((String)ht.get("RESOURCETYPEID")).intValue();
				info.name = (String)ht.get("NAME");
				// Empty hours columns become 0.0; any other text must parse as a float or this
				// row is skipped and the load goes on with the next row.
				if (((String)ht.get("HOURSOFDAY")).equals("")) info.hoursofday = (float) 0.0;
				else info.hoursofday = (new Float((String)ht.get("HOURSOFDAY"))).floatValue();
				if (((String)ht.get("HOURSOFWEEK")).equals("")) info.hoursofweek = (float) 0.0;
				else info.hoursofweek = (new Float((String)ht.get("HOURSOFWEEK"))).floatValue();
				info.remark = (String) ht.get("REMARK");
				// FINANCETYPEID has no blank check, and an empty value skips the row. It is parsed
				// as int, so values outside the int range throw even though the field is long.
				info.financetypeid = new Integer((String)ht.get("FINANCETYPEID")).intValue();
				// Year and number columns follow the same rule as the hours columns: "" gives 0
				// and "2004" gives 2004, while a missing column throws on equals and skips the
				// row.
				if (((String)ht.get("STARTYEAR")).equals("")) info.startyear = 0;
				else info.startyear = new Integer((String)ht.get("STARTYEAR")).intValue();
				if (((String)ht.get("STARTNUMBER")).equals("")) info.startnumber = 0;
				else info.startnumber = new Integer((String)ht.get("STARTNUMBER")).intValue();
				if (((String)ht.get("ENDYEAR")).equals("")) info.endyear = 0;
				else info.endyear = new Integer((String)ht.get("ENDYEAR")).intValue();
				if (((String)ht.get("ENDNUMBER")).equals("")) info.endnumber = 0;
				else info.endnumber = new Integer((String)ht.get("ENDNUMBER")).intValue();
				allList.add(info);
				} catch (Exception rowEx) {
					log.error("加载ResourceTypePara时跳过无效记录 RESOURCETYPEID=" + ht.get("RESOURCETYPEID") + ": " + rowEx);
				}
			}
		}catch (Exception ex){
			// Reached when the query or iteration fails; rows added before the failure stay in
			// allList.
			log.error("加载参数表ResourceTypePara失败: " + ex);
			ex.printStackTrace();
		}
	}


	/**
	 * 根据resourcetypeid，返回该资源类别的信息
	 * @param resourcetypeid 资源类别ID
	 * @return
	 */
	public ResourceTypeParaInfo getValue(int resourcetypeid){
		ResourceTypeParaInfo info;
		List tempList = new ArrayList();
		try{
			// Linear scan in name order; if two rows share an id, the first by name is returned.
			for(int i =0;i<allList.size();i++){
				info  = (ResourceTypeParaInfo) allList.get(i);
				if (resourcetypeid== info.resourcetypeid){
					return info;
				}
			}
		}catch(Exception e){
			log.error(" 在获取ResourceTypePara参数时没有定义");
		}
		// Returned when no loaded row has that id.
		return null;
	}

	/**
	 * 得到所有的参数
	 * @return
	 */
	public List getAllValue(){
		// Returns the live list, so a caller that changes it changes the cached data for everyone.
		return allList;
	}

	public String getName() {
		// getPara must be called with exactly this string to find this table.
		return "ResourceTypePara";
	}
}
