/*
 * Groups requirement-change records by month and returns, for each month, a CMMIRegChgTopten
 * holding the names and change counts of up to ten requirements with the most changes. Only the
 * map's values are read. Months appear in the order their first record is met while iterating
 * those values.
 */
package com.galnevia.process.cmmi.report.change;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CMMIReqChgUtil {
    private ArrayList list=new ArrayList();
    private ArrayList tmplist=new ArrayList();
    private HashMap  monthlist=new HashMap();
    private ArrayList  monthidlist=new ArrayList();
    public CMMIReqChgUtil() {

    }
    public  ArrayList getTopten( HashMap map){
       // list, monthlist and monthidlist are instance fields, so they are reset at the start
       // of each call.
       list=new ArrayList(map.values());
       monthlist=new HashMap();
       monthidlist=new ArrayList();
        CMMIReqchgFiscalWorkInfo fiscalworkinfo;
        // 按月份分组
        for(int ix=0;ix<list.size();ix++){
             fiscalworkinfo=(CMMIReqchgFiscalWorkInfo)list.get(ix);
              // The first record of a month creates its bucket and appends the month id, so
              // monthidlist holds no duplicates.
              if(monthlist.get(new Integer(fiscalworkinfo.monthid))==null){
                 tmplist=new ArrayList();
                 monthlist.put(new Integer(fiscalworkinfo.monthid),tmplist);
                 monthidlist.add(new Integer(fiscalworkinfo.monthid));
             }
             tmplist=(ArrayList)monthlist.get(new Integer(fiscalworkinfo.monthid));
            tmplist.add(fiscalworkinfo);
        }

        // Holds one CMMIRegChgTopten per distinct month; an empty map gives an empty list.
        ArrayList rlist=new ArrayList();
        CMMIRegChgTopten topten;
        for(int ix=0;ix<monthidlist.size();ix++){
             topten=new CMMIRegChgTopten();
            // list is reused to hold this month's bucket, which is sorted in place by change
            // count, largest first.
            list=(ArrayList)monthlist.get(monthidlist.get(ix));
            Collections.sort(list, new MyComparator());
            topten.monthid=((Integer)monthidlist.get(ix)).intValue();
            int size = Math.min(10, list.size());
            for(int j = 0 ; j < size; j++){
                fiscalworkinfo = (CMMIReqchgFiscalWorkInfo)list.get(j);
                topten.add(fiscalworkinfo.reqname,fiscalworkinfo.chgtimes);
            }
            rlist.add(topten);
        }
        return rlist;
    }


    public static class MyComparator implements Comparator{
        public int compare(Object o1, Object o2) {
            int type1=0,type2=0;

            CMMIReqchgFiscalWorkInfo w1=(CMMIReqchgFiscalWorkInfo)o1;
            CMMIReqchgFiscalWorkInfo w2=(CMMIReqchgFiscalWorkInfo)o2;

            type1=w1.chgtimes;
            type2=w2.chgtimes;

            // Gives descending order: chgtimes 3 and 8 return 5, so w2 sorts before w1.
            return type2-type1;
        }
    }

}
