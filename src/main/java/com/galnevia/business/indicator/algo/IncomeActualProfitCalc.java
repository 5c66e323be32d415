/*
 * Derives a profit figure per object by subtracting one stored cost value from one stored income
 * value. Both come from index tables filled elsewhere. init reads index_rpt_income rows with
 * sorttype 8 and indextype 8257 and index_rpt_cost rows with sorttype 4 and indextype 4024. It
 * keys both in one map by objecttype, objectid and that indextype. calc loads the map once and
 * writes income minus cost as the actual column of an index_rpt_income row under this instance's
 * own sorttype and indicatortype. calcStandard does nothing.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class IncomeActualProfitCalc extends AbstractCalc{
    
    /**
     * Keys look like "1_42_8257" for objecttype 1 and objectid 42, and values are the ACTUAL
     * column as text. The map is null before loading and after a failure.
     */
    private HashMap hm = null;

    private void init(){
        hm = new HashMap();
        try{
            String strField = "";

            if(this.realtime){
                // The realtime filter has no table alias, so the same text narrows both queries to
                // the current object.
                strField = " and OBJECTTYPE=" + String.valueOf(this.obj.objecttype) + " and OBJECTID=" + String.valueOf(this.obj.objectid);
            }

            // The result depends on the rows these tables hold when init runs. Later changes are
            // not seen by this instance because the map is cached.
            String T_Report = "select objecttype, objectid, sorttype, indextype, ACTUAL from index_rpt_income where sorttype = 8 and indextype = 8257" 
                    + strField;
            Vector v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                hm.put(colData.get("OBJECTTYPE").toString() + "_" + colData.get("OBJECTID").toString() + "_" + 8257, colData.get("ACTUAL").toString());
            }
            
             T_Report = "select objecttype, objectid, sorttype, indextype, ACTUAL from index_rpt_cost where sorttype = 4 and indextype = 4024" 
                    + strField;
            v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                hm.put(colData.get("OBJECTTYPE").toString() + "_" + colData.get("OBJECTID").toString() + "_" + 4024, colData.get("ACTUAL").toString());
            }
        }       
        catch(Exception ex){
            ex.printStackTrace();
            hm = null;
        }

    }    

    /**
     * Returns 0 for a missing key or empty or "null" text. Other text must parse as a double.
     */
    private double getNumber(String key){
        double retValue = 0;
        Object obj = hm.get(key);
        
        if(obj != null && !obj.toString().equals("") && !obj.toString().equalsIgnoreCase("null")){
            retValue = Double.parseDouble(obj.toString());
        }

        return retValue;
    }

    public void calc(){

        if(hm == null){
            init();
        }
        if(hm == null){
            return;
        }

        // There is no presence check, so a missing income or cost reads as 0 and a row is written
        // whenever the load succeeded.
        double income = getNumber(String.valueOf(this.obj.objecttype) + "_"+String.valueOf(this.obj.objectid) + "_" + 8257);
        // For example, income 10000 and cost 7500 give 2500.0, and an object with only a cost of
        // 300 gives -300.0.
        double cost = getNumber(String.valueOf(this.obj.objecttype) + "_"+String.valueOf(this.obj.objectid) + "_" + 4024);
        
        this.context.setClrClause("delete from  index_rpt_income where objecttype = " + this.obj.objecttype + " and objectid = " + this.obj.objectid + " and sorttype = " + this.sorttype + " and indextype=" + this.indicatortype);
        this.context.setSrcName("index_rpt_income");

        String cols = "objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast";
        this.context.setFldList(cols);

        // Nine values in cols order with only actual filled and forcast set to 0.
        StringBuffer sb = new StringBuffer();
        sb.append(this.obj.objecttype).append(",").append(this.obj.objectid).append(",");
        sb.append(this.sorttype).append(",").append(this.indicatortype);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(income-cost);  
        sb.append(",").append(0);  
        
        this.context.setValList(sb.toString());
    }
    
    public void calcStandard(int std_id){
        return;
    }
    
}
