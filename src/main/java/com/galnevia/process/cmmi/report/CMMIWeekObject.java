/*
 * Base for report objects that CMMIMonthObject fills with fiscal and week dates, then drives
 * through addAll for each week and addAllEnd for each closed period.
 */
package com.galnevia.process.cmmi.report;

import java.util.Date;

public abstract class CMMIWeekObject {
    public int id;
    protected Date fiscalstartdate;
    protected Date fiscalenddate;
    protected Date weekstartdate;
    protected Date weekenddate;

    public CMMIWeekObject() {
        super();
    }
    
    /**
     * Earlier of fiscal and week start, or the week start when no fiscal start is set.
     */
    protected final Date getFirstDay() {
        Date max = null;
        if (fiscalstartdate != null) {
            max = CMMIDateUtil.getMinDate(fiscalstartdate, weekstartdate);
        } else {
            max = weekstartdate;
        }
        return max;
    }

    /**
     * Later of fiscal and week end, or the week end when no fiscal end is set.
     */
    protected final Date getLastDay() {
        Date min = null;
        if (fiscalenddate != null) {
            min = CMMIDateUtil.getMaxDate(fiscalenddate, weekenddate);
        } else {
            min = weekenddate;
        }
        return min;
    }
    
    protected abstract void addAll(CMMIWeekObject addobj);
    protected abstract void addAllEnd();
    protected abstract void addAllEnd(CMMIWeekObject premonthobj);
}
