/*
 * Mutable record of one week: numeric id with start and end dates.
 */
package com.galnevia.process.cmmi.report;

import java.util.Date;

public class CMMIWeekInfo {
    public int weekid;
    public Date startdate;
    public Date enddate;
}
