/*
 * Fiscal period record; CMMIMonthObject reads its id, start and end dates.
 */
package com.galnevia.process.cmmi.report;

import java.util.Date;

public class CMMIFiscalInfo {
    public int fiscalid;
    public String fiscalname;
    public Date startdate;
    public Date enddate;
    public int fiscalnumber;
    public int fiscalyear;
}
