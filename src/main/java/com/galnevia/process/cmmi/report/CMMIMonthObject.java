/*
 * Groups per-week report objects into fiscal periods. Each add hands a week to the current period
 * object, which is built by reflection from objclass. When a week starts after that period's end,
 * the period is closed and the next CMMIFiscalInfo in monthlist is opened. Closed periods collect
 * in getList, so addEnd must be called once after the last add.
 */
package com.galnevia.process.cmmi.report;

import java.util.ArrayList;
import java.util.Date;

public class CMMIMonthObject {
    private ArrayList monthobjlist = new ArrayList();
    private int monthindex = 0;
    private ArrayList monthlist;
    private Class objclass;
    private CMMIWeekObject monthobj;
    private CMMIWeekObject premonthobj;
    private Date menddate;
    private int type;

    public CMMIMonthObject(ArrayList monthlist, Class objclass){
        this(monthlist, objclass, 0);
    }
    public CMMIMonthObject(ArrayList monthlist, Class objclass, int type) {
        super();
        this.monthlist = monthlist;
        this.objclass = objclass; 
        this.type = type;       
    }
    
    private void newMonthObj(){
        // Walks monthlist in order, one period per call; running past its end throws
        // IndexOutOfBoundsException.
        CMMIFiscalInfo fisinfo = (CMMIFiscalInfo) monthlist.get(monthindex++);
        try {
            monthobj = (CMMIWeekObject)objclass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        monthobj.id = fisinfo.fiscalid;
        menddate = fisinfo.enddate;
        
        monthobj.fiscalstartdate = fisinfo.startdate;
        monthobj.fiscalenddate = fisinfo.enddate;
    }
    
    public void add(CMMIWeekObject weekobj, Date sd, Date ed){
        if(monthobj == null){
            newMonthObj();
        }
        // Week start is compared by day, so a week starting on the period's last day still belongs
        // to it.
        if(CMMIDateUtil.after(sd, menddate)){
            addAllEnd();
            newMonthObj();
        }        
        monthobj.weekstartdate = sd;
        monthobj.weekenddate = ed;
        monthobj.addAll(weekobj);
    }
    
    public void addEnd(){
        if(monthobj != null){
            addAllEnd();
        }
    }
    
    private void addAllEnd(){
        if(type == 0){
            monthobj.addAllEnd();
        } else{
            monthobj.addAllEnd(premonthobj);
        }
        monthobjlist.add(monthobj);
        premonthobj = monthobj;
    }
    
    public ArrayList getList(){
        return monthobjlist;
    }    
}
