/*
 * Builds the inherited indexList the way CostCalcForSort does, grouping every index type of each
 * object type for the current sorttype into keyed IndicatorCollections, but skips no types. It
 * then appends extra Arithmetic entries chosen by the source value configured in obj_index_cfg,
 * plus one entry that is added in every case. These added entries carry their own sort type
 * instead of the instance's sort type.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.vo.Arithmetic;
import com.galnevia.business.indicator.vo.IndicatorCollection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EVCalcForSort extends BasicCalcForSort {
    public EVCalcForSort() {
    }

    /**
     * Returns SOURCE from the matching obj_index_cfg rows; with several rows the last one read
     * wins, and with none the result is -1.
     */
    private int getEVType() throws Exception {
        int type = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select objecttype, category, sorttype, source")
                .append(" from obj_index_cfg where ")
                .append(" flag = 1 and objecttype = -1 and sorttype = ").append(15);
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;
        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            type = Integer.parseInt(h.get("SOURCE").toString());
        }
        return type;
    }

    /**
     * Appends one entry to the collection already stored under the key. A key the query did not
     * produce leaves calc_array null, and add then throws NullPointerException, so every key used
     * below needs at least one obj_index_info row for the sorttype.
     */
    private void uptIndexList(String uptObjecttype, int uptSorttype, int uptIndextype) {
        IndicatorCollection calc_array = (IndicatorCollection) indexList.get(uptObjecttype);
        Arithmetic arithmetic = new Arithmetic();
        arithmetic.sorttype = uptSorttype;
        arithmetic.type = intype;
        arithmetic.setCalc(uptIndextype);
        calc_array.add(arithmetic);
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
            arithmetic = new Arithmetic();
            arithmetic.sorttype = sorttype;
            arithmetic.type = intype;
            arithmetic.setCalc(indextype);
            calc_array.add(arithmetic);
        }
        if (calc_array != null) {
            indexList.put(String.valueOf(objecttypeBuf), calc_array);
        }
        // add the extra indicators selected by the configured EV source
        switch (getEVType()) {
            case 15001 :
                uptIndexList("0", 4, 4256);
                uptIndexList("1", 4, 4256);
                uptIndexList("4", 4, 4256);
                break;
            case 15002 :
                uptIndexList("0", 4, 4257);
                uptIndexList("1", 4, 4257);
                uptIndexList("4", 4, 4257);
                break;
            case 15004 :
                uptIndexList("0", 1, 1259);
                uptIndexList("1", 1, 1259);
                uptIndexList("3", 1, 1259);
                uptIndexList("4", 1, 1259);
                break;
        }
        // Added whatever the source, so keys 0, 1, 3 and 4 each need a collection even when the
        // switch adds nothing.
        uptIndexList("0", 2, 2258);
        uptIndexList("1", 2, 2258);
        uptIndexList("3", 2, 2258);
        uptIndexList("4", 2, 2258);
    }
}
