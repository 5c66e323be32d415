/*
 * Caches the non-deleted rows of cfg_dictionarypara as ParaInfo objects and answers lookups from
 * that in-memory list. The constructor registers the instance under its getName key, and
 * ParameterManager later calls load, which must run before any lookup returns data. load appends
 * to allList, so loading the same instance twice duplicates entries. getValue filters by type
 * name, getValueByID returns the first entry with a given id, and getAllValue hands out the cached
 * list itself.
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

/**
 * 数据字典参数表
 */
public class DictionaryPara implements Para{
	private static ILogger log = LoggerManager.getInstance().create(DictionaryPara.class.getName());

	// allList存放所有目前有效的数据字典参数定义
	List allList = new ArrayList();

	/**
	 * Shared connection handed in by ParameterManager, which runs loadAll between newConnection
	 * and closeConnection on this same DBManager.
	 */
	DBManager dbManager = null;

	public DictionaryPara(ParameterManager parameterManager,DBManager dbManager){
		// register only calls getName, so registering before dbManager is assigned is harmless; a
		// later Para with the same name replaces this one in the registry.
		parameterManager.register(this);
		this.dbManager = dbManager;
	}

	public void load() {
		Vector vector = null;
		log.debug("开始加载参数表DictionaryPara");
		try {
			// The order by paraid keeps allList, and every list getValue builds from it, in id
			// order. Any exception is caught and printed, and rows added before the failure stay
			// in the list.
			vector = dbManager.executeQueryVector3("select paraid,paraname,description,paratypename,paravalue from cfg_dictionarypara where delflag=0 order by paraid" );
			for (Enumeration e = vector.elements() ; e.hasMoreElements() ;) {
				ParaInfo info = new ParaInfo();
				// Each row arrives as a Hashtable keyed by the upper-case column name, and its
				// values are read as Strings.
				Hashtable hashtable = (Hashtable)e.nextElement();
				info.id = (String)hashtable.get("PARAID");
				info.name = (String)hashtable.get("PARANAME");
				info.value = (String)hashtable.get("PARAVALUE");
				info.paratypename = (String) hashtable.get("PARATYPENAME");
				info.description =  (String) hashtable.get("DESCRIPTION");
				allList.add(info);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 根据paraTypeName，获得一个参数列表
	 * 如输入“PJ_RES_LEVEL”，得到这个参数项的值列表
	 * @param paraTypeName
	 * @return
	 */
	public List getValue(String paraTypeName){
		ParaInfo info;
		List tempList = new ArrayList();
		try{
			for(int i =0;i<allList.size();i++){
				info  = (ParaInfo) allList.get(i);
				// A null paraTypeName with a non-empty cache throws NullPointerException on the
				// first entry; the catch logs it and the empty list is returned.
				if (paraTypeName.equals(info.paratypename))
					tempList.add(info);
			}
		}catch(Exception e){
			log.error(" 在获取DictionaryPara参数时没有定义");
			}
		return tempList;
	}

	/**
	 * 根据paraID获得参数，数据库对应的列PARAID
	 * @param paraID
	 * @return
	 */
	public ParaInfo getValueByID(String paraID){
		ParaInfo info , returninfo=null;
		try{
			for(int i=0;i<allList.size();i++){
				info = (ParaInfo) allList.get(i);
				// Stops at the first entry whose id matches, so a duplicate id is never reached.
				if (paraID.equals(info.id)) {
					returninfo = info;
					break;
				}
			}
		}catch(Exception e){
			log.error(" 在获取DictionaryPara参数时没有定义");
		}
		// Never returns null: an unknown id yields a new ParaInfo whose fields are all empty
		// strings.
		if (returninfo ==null) returninfo = new ParaInfo();
		return returninfo;
	}

	/**
	 * 得到所有的参数
	 * @return
	 */
	public List getAllValue(){
		return allList;
	}

	public String getName() {
		return "DictionaryPara";
	}
}
