/*
 * Builds a static table, once when the class loads, mapping entity ids (as decimal strings) to
 * RelationComponent value pairs, and serves lookups by integer id. Fixed entries are added first.
 * Seven lists from EntityUtils are then walked, and each element's two values are fetched from
 * DefaultVCComponent or, for the two vn lists, from DefaultVNComponent. Later puts replace earlier
 * ones for the same key. An id that was never registered yields null.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.DefaultVNComponent;

import java.util.Hashtable;
import java.util.List;

/**
 * 各个对象的主页视图权限
 *
 */
public class RelationComponentCollection {

	/**
	 * Filled only in the static block and read afterwards only through getRelationComponent;
	 * Hashtable methods are synchronized.
	 */
	private static Hashtable<String,RelationComponent> relateMap = new Hashtable <String,RelationComponent>();

	/**
	 * Any exception thrown here, such as a NumberFormatException from parseInt, makes class
	 * initialization fail, so every later use of this class fails too.
	 */
	static
	{
		// The first constructor argument is the relate value and the second the create value, in
		// the same order the loops below pass them.
		relateMap.put("0",new RelationComponent(30101,20301));
		relateMap.put("1",new RelationComponent(40101,20401));

		relateMap.put("6",new RelationComponent(10204,10204));
		relateMap.put("7",new RelationComponent(10202,10202));
		relateMap.put("9",new RelationComponent(70101,70101));//合同
		relateMap.put("10",new RelationComponent(120903,120901));
		relateMap.put("11",new RelationComponent(120103,120101));
		relateMap.put("12",new RelationComponent(120303,120301));

		relateMap.put("21",new RelationComponent(20101,20101));
		relateMap.put("22",new RelationComponent(20101,20101));
		relateMap.put("23",new RelationComponent(20101,20101));
		relateMap.put("24",new RelationComponent(20101,20101));
		relateMap.put("41",new RelationComponent(410007,0));

		relateMap.put("45",new RelationComponent(70306,70301));
		relateMap.put("46",new RelationComponent(70406,70401));

		relateMap.put("31",new RelationComponent(20101,40201));
		relateMap.put("32",new RelationComponent(20101,40201));
		relateMap.put("33",new RelationComponent(20101,40201));
		relateMap.put("34",new RelationComponent(20101,40201));
		relateMap.put("35",new RelationComponent(20101,40201));
		relateMap.put("36",new RelationComponent(20101,40201));
		relateMap.put("39",new RelationComponent(20101,40201));

		relateMap.put("90",new RelationComponent(120203,120201));
		relateMap.put("91",new RelationComponent(120503,120501));
		relateMap.put("92",new RelationComponent(120803,120801));

		// The lists are read after the fixed entries, so an id such as "9" that also appears in a
		// list gets the looked-up pair instead. If an id appears in several lists, the last list
		// wins.
		List workitem = EntityUtils.getWorkitem();

		for (int i = 0; i < workitem.size(); i++)
		{
			String entityid = workitem.get(i).toString();

			// The key is the element's toString unchanged, so "07" would parse as 7 but be stored
			// under "07", and a lookup for 7 (key "7") would miss it.
			int relate = DefaultVCComponent.getRelation(Integer.parseInt(entityid));
			int create = DefaultVCComponent.getCreate(Integer.parseInt(entityid));
			relateMap.put(entityid,new RelationComponent(relate, create) );
		}

		List workitem4V= EntityUtils.getWorkitem4V();

		for (int i = 0; i < workitem4V.size(); i++)
		{
			String entityid = workitem4V.get(i).toString();

			int relate = DefaultVCComponent.getRelation(Integer.parseInt(entityid));
			int create = DefaultVCComponent.getCreate(Integer.parseInt(entityid));
			relateMap.put(entityid,new RelationComponent(relate, create) );
		}

		// 获取vn的工作项
		List workitem4vn= EntityUtils.getWorkitem4vn();

		for(int i = 0;i<workitem4vn.size();i++)
		{
			String entityid = workitem4vn.get(i).toString();

			// Both vn lists take their pair from DefaultVNComponent rather than
			// DefaultVCComponent.
			int relate = DefaultVNComponent.getRelation(Integer.parseInt(entityid));
			int create = DefaultVNComponent.getCreate(Integer.parseInt(entityid));
			relateMap.put(entityid,new RelationComponent(relate, create) );
		}

		List simpobj= EntityUtils.getSimpleObject();

		for (int i = 0; i < simpobj.size(); i++)
		{
			String entityid = simpobj.get(i).toString();

			int relate = DefaultVCComponent.getRelation(Integer.parseInt(entityid));
			int create = DefaultVCComponent.getCreate(Integer.parseInt(entityid));
			relateMap.put(entityid,new RelationComponent(relate, create) );
		}

		List simpobj4V= EntityUtils.getSimpleObject4V();

		for (int i = 0; i < simpobj4V.size(); i++)
		{
			String entityid = simpobj4V.get(i).toString();

			int relate = DefaultVCComponent.getRelation(Integer.parseInt(entityid));
			int create = DefaultVCComponent.getCreate(Integer.parseInt(entityid));
			relateMap.put(entityid,new RelationComponent(relate, create) );
		}

		// 获取vn的对象
		List simpobj4vn= EntityUtils.getSimp4vn();

		for(int i = 0;i<simpobj4vn.size();i++)
		{
			String entityid = simpobj4vn.get(i).toString();

			int relate = DefaultVNComponent.getRelation(Integer.parseInt(entityid));
			int create = DefaultVNComponent.getCreate(Integer.parseInt(entityid));
			relateMap.put(entityid,new RelationComponent(relate, create) );
		}
		
		// This list is processed last, so its entries override any earlier one with the same id.
		List workitem4phase= EntityUtils.getWorkitem4phase();

		for (int i = 0; i < workitem4phase.size(); i++)
		{
			String entityid = workitem4phase.get(i).toString();

			int relate = DefaultVCComponent.getRelation(Integer.parseInt(entityid));
			int create = DefaultVCComponent.getCreate(Integer.parseInt(entityid));
			relateMap.put(entityid,new RelationComponent(relate, create) );
		}
	}

	public static RelationComponent  getRelationComponent(int entityID )
	{
		// For example, an argument of 9 looks up "9" and returns the 70101/70101 pair unless a
		// list replaced it. Unknown ids return null, which callers must handle.
		return relateMap.get(String.valueOf(entityID));
	}
}
