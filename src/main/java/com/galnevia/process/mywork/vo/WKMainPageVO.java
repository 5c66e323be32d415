/*
 * Holds the settings of one main page along with two growing lists, monitor items and URL entries,
 * which are filled through the add methods and read back by index, with the size getters giving
 * the valid range; the report list is handed out and replaced directly instead.
 */
package com.galnevia.process.mywork.vo;

import java.util.ArrayList;

public class WKMainPageVO
{
    public WKMainPageVO()
    {
    }

    public int getMonitorNum()
    {
        return pagemonitor.size();
    }

    public int getURLNum()
    {
        return url.size();
    }

    /**
     * Returns null rather than failing when the stored element is null or not a monitor item; an
     * index outside 0 to size minus one still throws from ArrayList.get.
     */
    public WKMonitoritemVO getMonitorItem(int i)
    {
       Object tmp=pagemonitor.get(i);
       if((tmp!=null)&&(tmp instanceof WKMonitoritemVO))
            return((WKMonitoritemVO)pagemonitor.get(i));
        return null;
    }

    public WKPageurlVO getURLItem(int i)
    {
        Object tmp=url.get(i);
        if((tmp!=null)&&(tmp instanceof WKPageurlVO))
            return((WKPageurlVO)url.get(i));
        return null;
    }

    public void addMonitorItem(WKMonitoritemVO obj)
    {
        pagemonitor.add(obj);
    }

    public void addURLItem(WKPageurlVO obj)
    {
        url.add(obj);
    }

    public int mainpageid = -1;
    public String name = "";
    public String description = "";
    private ArrayList pagemonitor = new ArrayList();
    public int infoitem = 0;
    public int timesheetinfo = 0;
    public int workflowinfo = 0;
    public int monitorinfo = 0;
    public int userdefineinfo = 0;
    public int layout = 0;
    public int layoutitem = 0;
    public String sequencekey = "";
    public int summaryInfo = 1;
    private ArrayList reportlist = new ArrayList();
    private ArrayList url = new ArrayList();
    public int report = 0;
    public int timesheetflag = 0;//是否有填写周工时标志

    public ArrayList getReportlist() {
        return reportlist;
    }

    public void setReportlist(ArrayList reportlist) {
        this.reportlist = reportlist;
    }

}
