/*
 * Public-field report entry whose text fields start empty and whose showable flag starts false.
 */
package com.galnevia.process.mywork.vo;

public class WKReportVO
{
    public WKReportVO()
    {
    }
    public int reportid;
    public String reportname = "";
    public String description = "";
    public int reporttype;
    public int reportgroup;
    public String url = "";
    public boolean showable = false;
}
