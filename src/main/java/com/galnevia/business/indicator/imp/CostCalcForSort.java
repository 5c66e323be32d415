/*
 * Rebuilds the inherited indexList for the current sorttype from obj_index_info. It groups the
 * index types of each object type into an IndicatorCollection of Arithmetic entries, keyed by the
 * object type as a string, and leaves out index types 4256 and 4257.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.vo.Arithmetic;
import com.galnevia.business.indicator.vo.IndicatorCollection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CostCalcForSort extends BasicCalcForSort {
    public CostCalcForSort() {
    }

    protected void getIndexTypeList() throws Exception {
        indexList.clear();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct objecttype, indextype from obj_index_info where sorttype=").append(sorttype)
                .append(" order by objecttype, indextype");
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;
        int objecttype = -1;
        int indextype = -1;
        IndicatorCollection calc_array = null;
        Arithmetic arithmetic = null;
        // Grouping relies on the order by objecttype: a change of type stores the finished
        // collection and starts a new one, and the start value -2 makes the first row open a
        // collection unless its type is -2. Example: rows (0,1001), (0,4256), (1,2002) give "0"
        // and "1" one entry each.
        int objecttypeBuf = -2;
        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            objecttype = Integer.parseInt(h.get("OBJECTTYPE").toString());
            indextype = Integer.parseInt(h.get("INDEXTYPE").toString());
            if (objecttype != objecttypeBuf) {
                if (calc_array != null) {
                    indexList.put(String.valueOf(objecttypeBuf), calc_array);
                }
                calc_array = new IndicatorCollection();
                objecttypeBuf = objecttype;
            }
            if (indextype != 4256 &&
                    indextype != 4257) {
                arithmetic = new Arithmetic();
                arithmetic.sorttype = sorttype;
                arithmetic.type = intype;
                arithmetic.setCalc(indextype);
                calc_array.add(arithmetic);
            }
        }
        // Stores the last group, since no later change of type triggers it; an empty result leaves
        // indexList empty.
        if (calc_array != null) {
            indexList.put(String.valueOf(objecttypeBuf), calc_array);
        }
    }
}
