/*
 * Loads indicator definitions for every sorttype once, then runs the matching calculations for
 * each object in the calculation context and turns the results into SQL queued in the inherited
 * sqllist. getIndexTypeList fills indexList from the cache, and calc() picks a collection for each
 * object. calc(Arithmetic, ...) runs one calculation, queues an insert into indicator_rpt when the
 * object has no row yet, and hands the value list to saveIndicator. Column fragments collect per
 * object in updateList, and addUptSQL joins them into a single update. Task and phase contexts
 * write after each object, while other contexts write everything in commit().
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.inf.AbstractCalcForSort;
import com.galnevia.business.indicator.inf.ICalcContext;
import com.galnevia.business.indicator.inf.ICalculation;
import com.galnevia.business.indicator.vo.Arithmetic;
import com.galnevia.business.indicator.vo.CalcObject;
import com.galnevia.business.indicator.vo.IndicatorCollection;
import com.galnevia.business.indicator.vo.LimitVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LightCalcForSort extends AbstractCalcForSort
{
	/**
	 * Maps a sorttype string to a map from "objecttype_category" to IndicatorCollection; it stays
	 * null until the first getIndexTypeList call.
	 */
	private HashMap indexTypeCache = null;
	/**
	 * Keys are "objecttype_objectid", plus "objecttype_objectid_hisver" once the history entry is
	 * recorded; each value is the object id.
	 */
	private HashMap existingIndicators = null;		// 缓存已存在的项目“实际指标表”
	/**
	 * Maps "objecttype_objectid" to that object's SET fragments across sorttypes; an object is
	 * tracked only after calc() gives it a list.
	 */
	private HashMap updateList = new HashMap();
	private ILogger log = LoggerManager.getInstance().create("Schedule");
	
	public LightCalcForSort()
	{
		super();
	}
	
	/**
		加载所有的指标定义列表
	*/
	private void getAllIndexTypeList() throws Exception
	{
		StringBuffer sql = new StringBuffer();
		
		sql.append("select distinct a.sorttype, a.objecttype, a.category, a.indextype, a.upper, a.lower, ");
		sql.append("b.director di, b.valtype, b.indicatorname, b.description from obj_indicator_cfg a, ");
		sql.append("obj_indicator_info b where ").append(" a.flag = 1");
		sql.append(" and b.indicatortype=a.indextype");
		// The sort order lets the loop group consecutive rows without lookups.
		sql.append(" order by a.sorttype, a.objecttype, a.category, a.indextype");
		
		Vector rs = dbm.executeQueryVector3(sql.toString());
		
		// "-1" marks that no row has been seen yet, so the first row never triggers a flush.
		String tmp_sorttype = "-1";
		String tmp_oc = "-1";
		int indextype = 0;
		String oc = "";
		IndicatorCollection collection = null;
		HashMap categoryMap = new HashMap();
		for(Iterator it = rs.iterator(); it.hasNext(); )
		{
			Hashtable tb = (Hashtable)it.next();
			
			String sorttype = tb.get("SORTTYPE").toString();
			oc = tb.get("OBJECTTYPE").toString() + "_" + tb.get("CATEGORY").toString();
			indextype = Integer.parseInt(tb.get("INDEXTYPE").toString());
			// A new sorttype closes the current group. For rows (1, 2_5), (1, 3_-1), (2, 2_5), the
			// third row files "3_-1" and stores the map under "1" before starting over.
			if(!sorttype.equalsIgnoreCase(tmp_sorttype) && !tmp_sorttype.equalsIgnoreCase("-1"))
			{
				if(collection != null)
					categoryMap.put(tmp_oc, collection);
				indexTypeCache.put(tmp_sorttype, categoryMap);
				categoryMap = new HashMap();
				// oc always contains an underscore and so never equals "-1", which forces the next
				// check to open a new collection.
				tmp_oc = "-1";
				collection = null;
			}
			// Within one sorttype, a change of objecttype or category files the finished
			// collection and begins a fresh one.
			if(!oc.equalsIgnoreCase(tmp_oc))
			{
				if(collection != null)
					categoryMap.put(tmp_oc, collection);
				collection = new IndicatorCollection();
			}
			LimitVO vo = new LimitVO();
			vo.upper = Double.parseDouble(tb.get("UPPER").toString());
			vo.lower = Double.parseDouble(tb.get("LOWER").toString());
			vo.director = Integer.parseInt(tb.get("DI").toString());
			vo.indicatorname = tb.get("INDICATORNAME").toString();
			vo.valtype = Integer.parseInt(tb.get("VALTYPE").toString());
			vo.description = tb.get("DESCRIPTION").toString();
			
			// Each Arithmetic carries the parsed sorttype, the inherited intype, the indextype
			// that selects its calculation, and the limits above.
			Arithmetic arithmetic = new Arithmetic();
			arithmetic.sorttype = Integer.parseInt(sorttype);
			arithmetic.type = intype;
			arithmetic.setCalc(indextype);
			arithmetic.setRelated(vo);
			
			collection.add(arithmetic);
			tmp_oc = oc;
			tmp_sorttype = sorttype;
		}
		
		// Flushes the last group. An empty result leaves the cache empty.
		if(collection != null)
		{
			categoryMap.put(tmp_oc, collection);
			indexTypeCache.put(tmp_sorttype, categoryMap);
		}
	}
	
	/**
		加载所有的定义资源
	*/
	protected List getResource(CalcObject object, int sorttype)
		throws Exception
	{
		// Returns a new empty list whatever the arguments.
		List ret = new ArrayList();
		
		return ret;
	}

	/**
	 * A sorttype with no definitions gets an empty list, so it computes none of the previous
	 * sorttype's indicators.
	 */
	protected void getIndexTypeList() throws Exception
	{
		if(indexTypeCache == null)
		{
			// The cache exists before loading, so if a row fails to parse, later calls find it
			// non-null and partly filled and do not retry; database changes after the first load
			// are never picked up.
			indexTypeCache = new HashMap();
			getAllIndexTypeList();
		}
		
		Object obj = indexTypeCache.get(String.valueOf(sorttype));
		indexList = obj != null ? (HashMap)obj : new HashMap();
	}
	
	/**
		加载项目的指标表状况
	*/
	private void getObjectIndicator()
	{
		// The map is replaced, not merged, so keys from an earlier load are dropped.
		existingIndicators = new HashMap();
		try
		{
			// Phase contexts read types 21–24, task contexts read 31 and 32, and any other context
			// reads every type except those six.
			String condiString = " where objecttype not in (21,22,23,24,31,32)";
			if(objcontext instanceof CalcPhaseContext)
				condiString = "where objecttype in (21,22,23,24)";
			if(objcontext instanceof CalcTaskContext)
				condiString = "where objecttype in (31,32)";
			
			Vector rs = dbm.executeQueryVector3("select objecttype, objectid from indicator_rpt " + condiString);
		
			for(Iterator it = rs.iterator(); it.hasNext(); )
			{
				Hashtable tb = (Hashtable)it.next();
				existingIndicators.put(tb.get("OBJECTTYPE").toString() + "_" + 
					tb.get("OBJECTID").toString(), tb.get("OBJECTID").toString());	
			}
		}
		catch(Exception e)
		{
			// A failed query is only printed; the map stays empty or partial, and calc() then
			// queues inserts for objects it has no key for.
			e.printStackTrace();
		}
	}
	
	private void getObjectIndicator(int objecttype, int objectid)
	{
		// Replaces the whole map with one object's row; a later batch run reuses this map instead
		// of loading all rows.
		existingIndicators = new HashMap();
		try
		{
			Vector rs = dbm.executeQueryVector3("select objecttype, objectid from indicator_rpt where objecttype=" + 
				objecttype + " and objectid=" + objectid);
		
			for(Iterator it = rs.iterator(); it.hasNext(); )
			{
				Hashtable tb = (Hashtable) it.next();
				existingIndicators.put(tb.get("OBJECTTYPE").toString() + "_" + 
					tb.get("OBJECTID").toString(), tb.get("OBJECTID").toString());	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void crtNewIndicator(CalcObject object)
	{
		StringBuffer sql = new StringBuffer();
		
		// 插入项目指标表
		sql.append("insert into indicator_rpt values(");
		sql.append(object.objecttype).append(",").append(object.objectid).append(",");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','',");
		sql.append("0,0,'','','')");
		sqllist.add(sql.toString());
		
		// Both keys are marked, so later calculations for the same object skip the insert and the
		// history branch.
		existingIndicators.put(object.objecttype + "_" + object.objectid, String.valueOf(object.objectid));
		existingIndicators.put(object.objecttype + "_" + object.objectid + "_" + hisver, String.valueOf(object.objectid));
	}
	
	private void crtNewIndicatorHis(CalcObject object)
	{
		// Records only the history key; no SQL is queued here.
		existingIndicators.put(object.objecttype + "_" + object.objectid + "_" + hisver, String.valueOf(object.objectid));
	}
	
	private void saveIndicator(int index, String valueList, CalcObject object)
	{
		List list = (List)updateList.get(String.valueOf(object.objecttype) + "_" + 
				String.valueOf(object.objectid));
		// Objects that calc() never registered have no list, and their values are dropped.
		if(list == null)
			return;
		// Numbers the first occurrence of each column name, so index 3 turns
		// "variance=0.5,indicator=2" into "variance3=0.5,indicator3=2".
		list.add(valueList.replaceFirst("variance=", "variance" + index + "=")
				.replaceFirst("indicator=", "indicator" + index + "=")
				.replaceFirst("description=", "description" + index + "=")
				.replaceFirst("varistr=", "varistr" + index + "=")
				.replaceFirst("indiname=", "indiname" + index + "="));
	}
	
	private void saveIndicator(ICalcContext context, CalcObject object)
	{
		// These statements are queued before any value update, even when no value list follows.
		if(valid(context.getClrClause()))
			sqllist.add(context.getClrClause());
		if(valid(context.getSrcName()))
			sqllist.add(context.getSrcName());
		if(!valid(context.getValList()))	// skip no calc-value returned
			return;
		// Maps the bit-flag sorttype to slot 1–8, so 0x0010 gives slot 5; any other sorttype
		// records nothing.
		switch(sorttype)
		{
			case 0x0001:	// 进度
				saveIndicator(1, context.getValList(), object);
				break;
			case 0x0002:	// 资源
				saveIndicator(2, context.getValList(), object);
				break;
			case 0x0004:	// 质量
				saveIndicator(3, context.getValList(), object);
				break;
			case 0x0008:	// 财务
				saveIndicator(4, context.getValList(), object);
				break;
			case 0x0010:	// 收益
				saveIndicator(5, context.getValList(), object);
				break;
			case 0x0020:	// 风险
				saveIndicator(6, context.getValList(), object);
				break;
			case 0x0040:	// 制度
				saveIndicator(7, context.getValList(), object);
				break;
			case 0x0080:	// 客户满意度
				saveIndicator(8, context.getValList(), object);
				break;
		}
	}
	
	protected void calc(Arithmetic arithmetic, CalcObject object, boolean realtime) throws Exception
	{
		ICalculation calc = arithmetic.getCalc();
		if(calc == null)	// no calculation defined yet
			return;
		calc.setObject(object);
		calc.setDBManager(dbm);
		calc.setRealtime(realtime);
		// The calculation runs before the row check and the save, so the context read by
		// saveIndicator holds this run's result.
		calc.calc(arithmetic.getRelated());
		
		// An object seen for the first time gets an insert; if its row exists but the hisver key
		// is missing, only that key is recorded.
		if(existingIndicators.get(String.valueOf(object.objecttype) + "_" + 
				String.valueOf(object.objectid)) == null)
		{
			crtNewIndicator(object);	// crt new indicator define table data
		}
		else if(existingIndicators.get(String.valueOf(object.objecttype) + "_" + 
					String.valueOf(object.objectid) + "_" + hisver) == null)
		{
			crtNewIndicatorHis(object);
		}
		
		this.saveIndicator(calc.getContext(), object);
		
		super.recHistory(object);
	}
	
	public void calc() throws Exception
	{
		List objects = objcontext.getAll();
		
		// Definitions are loaded only when there are objects to compute.
		if(objects.size() > 0)
			getIndexTypeList();	// 获取当前排序指标计算定义列表
		
		boolean _realTime = false;
		
		// A single object counts as a real-time run: only its row is loaded, and realtime=true
		// reaches every calculation.
		if(objects.size() == 1)
			_realTime = true;
		
		if(!_realTime)
			log.info("本次共需计算" + objects.size() + "个对象");
		
		// Loaded lazily; later real-time runs reload only when their object is missing, and batch
		// runs reuse the map as it is.
		if(existingIndicators == null)
		{
			if(_realTime)
			{
				CalcObject object = (CalcObject)(objects.get(0));
				getObjectIndicator(object.objecttype, object.objectid);
			}
			else
				getObjectIndicator();
		}
		else
		{
			if(_realTime)
			{
				CalcObject object = (CalcObject)(objects.get(0));
				if(!existingIndicators.containsKey(String.valueOf(object.objecttype) + "_" + 
					String.valueOf(object.objectid)))
				{
					getObjectIndicator(object.objecttype, object.objectid);
				}
			}
		}
		
		for(Iterator it = objects.iterator(); it.hasNext(); )
		{
			CalcObject object = (CalcObject)it.next();
			if(super.repeatRec(object))	// 防止重复计算
				continue;
			// Tries "objecttype_category" first and then "objecttype_-1" as the catch-all, so type
			// 2 with category 5 tries "2_5" and then "2_-1".
			IndicatorCollection collection = (IndicatorCollection)indexList.get(String.valueOf(object.objecttype) + "_" + 
					String.valueOf(object.category));
			if(collection == null)
			{
				collection = (IndicatorCollection)indexList.get(String.valueOf(object.objecttype) + "_" + "-1");
				if(collection == null)
				{
					// With no definition, only types 0, 1, 3 and 4 get a project update with
					// indicator type 3 and variance 0.00; that string is empty when no slot
					// matches, and it is queued anyway.
					if(object.objecttype != 0 && object.objecttype != 1 && object.objecttype != 3 && object.objecttype != 4)
						continue;
					
					sqllist.add(PJIndictorContext.getInstance().getProjectIndicator(object.objectid, sorttype, 3, 0.00));
					continue;
				}
			}
			
			// Creating the list here is what lets saveIndicator keep this object's fragments.
			if(updateList.get(String.valueOf(object.objecttype) + "_" + String.valueOf(object.objectid)) == null)
				updateList.put(String.valueOf(object.objecttype) + "_" + String.valueOf(object.objectid), 
						new ArrayList());
			
			for(int i=0; i<collection.size(); i++)
				calc(collection.get(i), object, _realTime);
			
			// These runs commit each object at once, which is why commit() returns early for them.
			if(objcontext instanceof CalcTaskContext ||
				objcontext instanceof CalcPhaseContext)	// 只针对项目版计划进行计算时，实时处理
			{
				this.addUptSQL(object);
				super.commit();
			}
		}
	}

	public void calc(int calcID) throws Exception
	{
	}

	public void commit() throws Exception
	{
		if(objcontext instanceof CalcTaskContext ||
			objcontext instanceof CalcPhaseContext)
			return;
		
		List objects = objcontext.getAll();
		
		for(Iterator it = objects.iterator(); it.hasNext(); )
		{
			CalcObject object = (CalcObject)it.next();
			
			this.addUptSQL(object);
		}
		
		super.commit();
	}

	/**
		update the sql-list with updating sql
	*/
	private void addUptSQL(CalcObject object)
	{
		List list = (List)updateList.get(String.valueOf(object.objecttype) + 
				"_" + String.valueOf(object.objectid));
		// An absent or empty list produces no statement.
		if(list != null && list.size() > 0)
		{
			StringBuffer sql = new StringBuffer();
			sql.append("update indicator_rpt set ");
			
			StringBuffer sql2 = new StringBuffer();
			sql2.append("update indicator_rpt_his set ");
			
			// Fragments are joined with commas, so two fragments A and B for type 2, id 7 give
			// "update indicator_rpt set A,B where objecttype=2 and objectid=7".
			for(int i=0; i<list.size(); i++)
			{
				if(i > 0)
				{
					sql.append(",");
					sql2.append(",");
				}
				
				sql.append(list.get(i).toString());
				sql2.append(list.get(i).toString());
			}
			
			sql.append(" where objecttype=").append(object.objecttype).append(" and objectid=");
			sql.append(object.objectid);
			
			sql2.append(" where objecttype=").append(object.objecttype).append(" and objectid=");
			sql2.append(object.objectid).append(" and hisver=").append(hisver);
			
			sqllist.add(sql.toString());
		}
	}
}
