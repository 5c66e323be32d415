/*
 * Manual test driver for TimesheetService that reads, edits and writes timesheet XML through
 * testService. updateTimeSheetInfo is a read-modify-write: it fetches a week, finds one item by
 * XPath with dom4j, marks it complete, sets its Normal hours, and sends the serialized document
 * back. addTimeSheetInfo builds a new timesheet and sends it through the same update operation.
 * main runs only the update round trip.
 */
package com.galnevia.test.testWebServer;

import java.util.Date;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TestTimesheetService extends TestService {
    
    public void nullTimeSheetInfo(){
        testService(
                "TimesheetService","getTimeSheetInfo",
                new String[]{"date","employeeCode"},
                new String[]{null,null});
    }

    public void getTimeSheetInfo(){
        testService(
                "TimesheetService","getTimeSheetInfo",
                new String[]{"date","employeeCode"},
                new String[]{"2008-4-21","9999"});
    }    
    
    public void updateTimeSheetInfo()throws DocumentException{
        // If the fetch fails, testService returns the exception text, which is not XML, so
        // parseText below throws DocumentException.
        String xml=testService("TimesheetService","getTimeSheetInfo",
                new String[]{"date","employeeCode"},
                new String[]{"2008-5-11","9999"});
        Document doc=DocumentHelper.parseText(xml);
        System.out.println(xml);
        // Picks the first item anywhere under timesheet/resource whose taskname matches. When none
        // matches, selectSingleNode returns null and the next line throws NullPointerException.
        Element item=(Element)doc.selectSingleNode(
                                        "//timesheet/resource/item[@taskname='报报工']");
        item.setAttributeValue("Complete", "1");
        // Iterates only the direct children named Normal, so the Over values stay as they were. In
        // the layout built by addTimeSheetInfo, that sets seven day values to 12.0.
        Iterator iter=item.elementIterator("Normal");
        while(iter.hasNext()){
            Element node=(Element)iter.next();
            node.setAttributeValue("Value", "12.0");
        }
        
        testService("TimesheetService","udpateTimeSheetInfo",
                new String[]{"xml"},
                new String[]{doc.asXML()});
    }   
    
    /**
     * Builds a week for resource 9999 with one item holding seven Normal/Over pairs (Id 1 to 7) of
     * 10.0 and 0.0 hours. Appending new Date() to taskname makes the task name differ on each run.
     */
    public void addTimeSheetInfo()throws DocumentException{
        StringBuffer buf=new StringBuffer();
        buf.append("<timesheet> ")
            .append("\t<resource code=\"9999\" startDate=\"2008-04-21\" ")
            .append("endDate=\"2008-04-27\"> ")
            .append("\t\t<item id=\"1\" wbscode=\"\" taskname=\"测试报工到项目")
            .append(new Date())
            .append("\" projectcode=\"GC3F7-008\" projectname=\"示例客户（测试用）（报工到项目）\" ")
            .append("remark=\"\" tasktype=\"需求\" taskphase=\"需求\" ")
            .append("submitstat=\"已提交\" approvalstat=\"已审批\" pjmode=\"报工到项目\" ")
            .append("Complete=\"\" EndDate=\"\" Remain=\"\" Remark=\"\"> ")
            .append("\t\t\t<Normal Id=\"1\" Value=\"10.0\"/> ")
            .append("\t\t\t<Over Id=\"1\" Value=\"0.0\"/> ")
            .append("\t\t\t<Normal Id=\"2\" Value=\"10.0\"/> ")
            .append("\t\t\t<Over Id=\"2\" Value=\"0.0\"/> ")
            .append("\t\t\t<Normal Id=\"3\" Value=\"10.0\"/> ")
            .append("\t\t\t<Over Id=\"3\" Value=\"0.0\"/> ")
            .append("\t\t\t<Normal Id=\"4\" Value=\"10.0\"/> ")
            .append("\t\t\t<Over Id=\"4\" Value=\"0.0\"/> ")
            .append("\t\t\t<Normal Id=\"5\" Value=\"10.0\"/> ")
            .append("\t\t\t<Over Id=\"5\" Value=\"0.0\"/> ")
            .append("\t\t\t<Normal Id=\"6\" Value=\"10.0\"/> ")
            .append("\t\t\t<Over Id=\"6\" Value=\"0.0\"/> ")
            .append("\t\t\t<Normal Id=\"7\" Value=\"10.0\"/> ")
            .append("\t\t\t<Over Id=\"7\" Value=\"0.0\"/> ")
            .append("\t\t</item> ")
            .append("</resource>")
            .append("</timesheet>");   
        // Parsing first makes malformed markup fail here rather than on the server, and asXML
        // re-serializes the document with an XML declaration.
        Document doc=DocumentHelper.parseText(buf.toString());
        testService("TimesheetService","udpateTimeSheetInfo",
                new String[]{"xml"},
                new String[]{doc.asXML()});
    }  
    
    public static void main(String[] args)throws Exception {
        TestTimesheetService test=new TestTimesheetService();
        test.updateTimeSheetInfo();
    } 
}
