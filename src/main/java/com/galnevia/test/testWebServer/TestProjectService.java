/*
 * Manual test driver for the ProjectService web operations. Each method builds fixed arguments,
 * either a null, a project code or a hand-written XML payload, and hands them to the inherited
 * testService, which makes the SOAP call and prints the reply. The null variants send a missing
 * argument. The methods share no state beyond the inherited base url. delAppointedResource targets
 * the testuser1 assignment to project 000 that addAppointedResource creates, and main runs only
 * the update case.
 */
package com.galnevia.test.testWebServer;

import org.dom4j.DocumentException;

public class TestProjectService extends TestService{
    
    public void nullProjectInfo(){
        // The one-element array holding null sends the single projectCodes argument as null.
        testService("ProjectService","getProjects",
                new String[]{"projectCodes"},
                new String[]{null});
    }

    public void getProjectInfo(){
        testService("ProjectService","getProjects",
                new String[]{"projectCodes"},
                new String[]{"0800001"});
    }    
    
    /**
     * Sends one complete project record as a single "xml" string argument. The record holds name,
     * type, status, department, two roles, key/value characs and required and planned date ranges,
     * and leaves the actual start and end dates as empty elements.
     */
    public void updateProjectInfo()throws DocumentException{
        StringBuffer buf=new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")        
        .append("<projects><project code=\"2B-2008-0257\"><name>示例公司门禁管理系统</name><projecttype>")
        .append("4.2内部项目－集团自用</projecttype><projectstatus>P1启动</projectstatus><department>")
        .append("10000927</department><parentprojectcode>2B-2008-0257</parentprojectcode> <remark>公司厦门总部将")
        .append("于年底搬迁入驻软件园二期,需要安装一套门禁管理系统.IT管理部要求门禁帐号管理要集成公司的AD域")
        .append("管理器.市场上这类产品非常少见,需要由我们自己开发一套.全新开发的门禁管理系统具有以下基本功能:")
        .append("1.门禁帐号集成AD域管理器;2.能统一管理北京、上海、广州等分公司的门禁系统;3.预留报警、视频图")
        .append("像联动接口;4.可扩展小额支付及考勤功能</remark> <roles>")
        .append(" <role rolename=\"项目经理\" usercode=\"600816\"/>")
        .append(" <role rolename=\"技术负责人\" usercode=\"600816\"/></roles>")
        .append(" <characs>")
        .append("<charac key='售后计划开始日期' value='2008-06-23'/>")
        .append("<charac key='售后计划结束日期' value='2008-10-31'/>")
        .append("<charac key='利润中心' value='行业销售三部'/>")
        .append("<charac key='项目类型' value='系统集成'/> ")
        .append("</characs>")
        .append("<requirestartdate>2008-06-23</requirestartdate> ")
        .append("<requireenddate>2009-11-01</requireenddate>")
        .append("<planstartdate>2008-06-23</planstartdate>")
        .append("<planenddate>2009-11-01</planenddate>")
        .append("<actualstartdate/>")
        .append("<actualenddate/> </project></projects>");
        // The string is sent without being parsed here, so any XML error shows up only in the
        // server's reply.
        String xml=buf.toString();
        testService("ProjectService","updateProjects",
                new String[]{"xml"},
                new String[]{xml}
        );
    }  
 
    public void nullgetAppointedResource(){        
        testService("ProjectService","getAppointedResource",
                new String[]{"projectcode"},
                new String[]{null});
    }
 
    public void getAppointedResource(){
        // The reply is printed once inside testService and again below.
        String ret=testService("ProjectService","getAppointedResource",
                new String[]{"projectCodes"},
                new String[]{"000"});
        System.out.println(ret); 
    } 
    
    /**
     * Assigns two users to project 000, each with a forecast and plan window and an assignment
     * percent (10.0 and 30.0), and sends empty actual, start and end attributes.
     */
    public void addAppointedResource()throws DocumentException{
        StringBuilder str=new StringBuilder();
        str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        .append("<projects><project code=\"000\">");
        str.append("<user employeecode=\"testuser1\" forecastStartDate=\"2008-03-11\" ")
        .append("forecastEndDate=\"2008-03-26\" assignmentpercent=\"10.0\"");
        str.append(" planStartDate=\"2008-03-11\" planEndDate=\"2008-03-26\" ")
        .append("actualStartDate=\"\" actualEndDate=\"\" startDate=\"\" endDate=\"\"/>");
        str.append("<user employeecode=\"testuser2\" forecastStartDate=\"2008-03-11\" ")
        .append("forecastEndDate=\"2008-03-21\" assignmentpercent=\"30.0\" ");
        str.append("planStartDate=\"2008-03-11\" planEndDate=\"2008-03-21\" ")
        .append("actualStartDate=\"\" actualEndDate=\"\" startDate=\"\" endDate=\"\"/>");
        str.append("</project></projects>");
        String xml=str.toString();
        testService("ProjectService","appointedResource",
                new String[]{"xml"},
                new String[]{xml});
    }     

    /**
     * Values bind by position, so "testuser1" goes to employeecode and "000" to projectCodes.
     */
    public void delAppointedResource(){
        testService("ProjectService","delappointedResource",
                new String[]{"employeecode","projectCodes"},
                new String[]{"testuser1","000"});
    }      
    
    public static void main(String[] args)throws Exception {
        TestProjectService test=new TestProjectService();
        test.updateProjectInfo();
        
    }
}
