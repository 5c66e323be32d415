/*
 * Fills indexList for the current sorttype with one IndicatorCollection per object type, stored
 * under the type as a string. Consecutive rows of obj_index_info, ordered by type, share a
 * collection until the type changes, and indextype 0x04EB is left out.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.vo.Arithmetic;
import com.galnevia.business.indicator.vo.IndicatorCollection;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class WorkCalcForSort extends BasicCalcForSort
{
	protected void getIndexTypeList() throws Exception
	{
		// Clearing drops the entries built for an earlier sorttype.
		indexList.clear();
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct objecttype, indextype from obj_index_info where ");
		sql.append("sorttype=").append(sorttype).append(" order by objecttype, indextype");
		
		Vector rs = dbm.executeQueryVector3(sql.toString());
		
		int ptype = 0;
		// -2 makes the first row open a collection.
		int ttype = -2;
		int indextype = 0;
		IndicatorCollection collection = null;
		for(Iterator it = rs.iterator(); it.hasNext(); )
		{
			Hashtable tb = (Hashtable)it.next();
			
			ptype = Integer.parseInt(tb.get("OBJECTTYPE").toString());
			indextype = Integer.parseInt(tb.get("INDEXTYPE").toString());
			if(ptype != ttype)
			{
				if(collection != null)
					indexList.put(String.valueOf(ttype), collection);
				collection = new IndicatorCollection();
			}
			// Skipped rows still count for grouping, so a type with only this indextype maps to an
			// empty collection.
			if(indextype != 0x04EB)	// 跳过该指标类型
			{
				Arithmetic arithmetic = new Arithmetic();
				arithmetic.sorttype = sorttype;
				arithmetic.type = intype;
				arithmetic.setCalc(indextype);
				
				collection.add(arithmetic);
			}
			ttype = ptype;
		}
		
		if(collection != null)
			indexList.put(String.valueOf(ttype), collection);
	}
}
