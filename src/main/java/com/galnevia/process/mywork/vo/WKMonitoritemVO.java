/*
 * Public-field record for one monitor item; showable starts false until a caller sets it.
 */
package com.galnevia.process.mywork.vo;

public class WKMonitoritemVO
{
    public WKMonitoritemVO()
    {
    }
    public int monitoritemid;
    public String monitoritemname;
    public String description;
    public String remark;
    public String monitortype;
    public boolean showable = false;
}
