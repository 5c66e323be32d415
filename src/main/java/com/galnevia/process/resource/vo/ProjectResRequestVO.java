/*
 * A data holder with public fields for one resource request, holding its dates, percentage, count,
 * match flag and status. reslist starts as an empty, untyped list.
 */
package com.galnevia.process.resource.vo;

import java.util.ArrayList;
import java.util.Date;

public class ProjectResRequestVO {
    public long reqid;
    public int ismatch;
    public int count;
    public double percent;
    public Date forecaststartdate;
    public Date forecastenddate;
    public int userid;
    public String name;
    public String status;
    public ArrayList reslist = new ArrayList();
    public String remark;
    
}
