/*
 * Handles a timesheet submission whose XML request body lists task rows, turning each Task element
 * into a MyTaskTimesheetVO with its daily normal and overtime hours. Rows that pass the filter are
 * collected with the startDate and endDate request parameters into a map. The map is sent to the
 * submittimesheet command of myWorkService through TranUtil, together with the session's user. The
 * client gets the text "success", or the request is forwarded to "error" with a message.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Document;
import org.jdom.Element;

public class SubmitTimeSheetAction extends Action {
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws ParseException,CommandException,IOException{
		HttpSession se = request.getSession(); 
		TranUtil tran = new TranUtil();
		
		// The session's userInfo is used only as the caller passed to doProcess.
		UserInfo userInfo = (UserInfo) se.getAttribute("userInfo");
		// One yyyy-MM-dd format parses both each row's EndDate attribute and the two period
		// parameters.
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
		
		String startdate = request.getParameter("startDate");
		String enddate = request.getParameter("endDate");
		ArrayList listtasks = new ArrayList();
        XMLUtils XmUtil = new XMLUtils();
		// Any failure while reading or parsing the body is printed and reported as an error;
		// no tasks are submitted then.
		try {
            // The body's character encoding comes from the configured xml.coding parameter, so the
            // client must send the body in that encoding.
            String CONTENT_CODE = Environment.getInstance().getParameter("xml.coding").getValue();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    request.getInputStream(), CONTENT_CODE));
            
            StringBuffer sb = new StringBuffer();
            String s = "";
            // Lines are joined back together with newline characters, so the parser sees the same
            // text apart from line endings.
            while((s = br.readLine()) != null){
                sb.append(s).append("\n");
            }   
            br.close();
            String result = sb.toString();
            Document doc=XmUtil.createDocument(result);
            Element root = doc.getRootElement();
            // The root must have a Tasks child. Without one, getChildren fails with a
            // NullPointerException, which the catch below turns into the error forward.
            Element tasks = root.getChild("Tasks"); 
			List task = tasks.getChildren("Task");
			 
			for (int i=0;i<task.size();i++){
				Element elem = (Element) task.get(i);
				MyTaskTimesheetVO tasktimesheetVO = new MyTaskTimesheetVO();
				String key = elem.getAttributeValue("RowId");
				
				// RowId packs task id, project id and timesheet id, joined by underscores. For
				// example, "12_3_45" gives 12, 3 and 45. Fewer parts or a non-number ends the
				// whole request in the error forward.
				String[] keys = key.split("_");
					tasktimesheetVO.taskid = Integer.parseInt(keys[0]);
					tasktimesheetVO.projectid = Integer.parseInt(keys[1]);
					tasktimesheetVO.timesheetid = Integer.parseInt(keys[2]);
					tasktimesheetVO.projectname = elem.getAttributeValue("Project");
					tasktimesheetVO.taskname = elem.getAttributeValue("Name");
					tasktimesheetVO.remark = elem.getAttributeValue("Remark");
					
					// Complete and Remain must be present, because they are trimmed without a null
					// check. A blank value counts as 0.
					if (elem.getAttributeValue("Complete").trim().equals("")) {
						tasktimesheetVO.percent = 0;
					} else {
						tasktimesheetVO.percent = Double.parseDouble(elem.getAttributeValue("Complete"));
					}
					
					if (elem.getAttributeValue("Remain").trim().equals("")) {
						tasktimesheetVO.remainwork = 0;
					} else {
						tasktimesheetVO.remainwork = Double.parseDouble(elem.getAttributeValue("Remain"));
					}
					
					// TaskType and Phase are optional. When either is absent or empty, the VO
					// keeps whatever value it starts with.
					if (elem.getAttributeValue("TaskType") != null && !elem.getAttributeValue("TaskType").equals("")) {
						tasktimesheetVO.taskType = Integer.parseInt(elem.getAttributeValue("TaskType").trim());
					}
					
					if (elem.getAttributeValue("Phase") != null && !elem.getAttributeValue("Phase").equals("") ) {
						tasktimesheetVO.taskPhase = Integer.parseInt(elem.getAttributeValue("Phase").trim());
					}
					
					String temp = elem.getAttributeValue("EndDate");
					if (temp !=null && !temp.equals("") ) {
                          tasktimesheetVO.forecastfinish = sdf.parse(temp);		
                    }
					// Normal and Over elements are paired by position, and the day number passed
					// on is 1-based. For example, a first Normal of 8 and Over of 2 calls
					// addTimeSheet(1, 8.0, 2.0, -1, "") and adds 10 to work. An Over list shorter
					// than the Normal list throws and ends in the error forward.
					List normallist = elem.getChildren("Normal");
					List overlist = elem.getChildren("Over");
					double work = 0;
					for (int i1 = 0;i1 < normallist.size();i1++){
						Element normal = (Element) normallist.get(i1);
						Element over = (Element) overlist.get(i1);
						work += Double.parseDouble(normal.getAttributeValue("Value")) + Double.parseDouble(over.getAttributeValue("Value"));
						tasktimesheetVO.addTimeSheet(i1 + 1, Double.parseDouble(normal.getAttributeValue("Value")), Double.parseDouble(over.getAttributeValue("Value")), -1, "");
    
					}
					// rows with no hours, no progress and no remaining work are not submitted
					if (work == 0 && tasktimesheetVO.percent == 0 && tasktimesheetVO.remainwork == 0 ) {
						
					} else {
						listtasks.add(tasktimesheetVO);
					}
				}
       } catch(Exception e) {
           e.printStackTrace();
           request.setAttribute("errorMessage", "未知的错误信息!" +  e.getMessage());
           return mapping.findForward("error");
       }
			
        // The period dates are parsed outside the try. A malformed date therefore leaves execute
        // as a ParseException instead of reaching the error forward.
        HashMap map = new HashMap();
        map.put("startdate",sdf.parse(startdate));
       	map.put("enddate",sdf.parse(enddate));
       	map.put("tasklist",listtasks);
		try {
			CommandResponse commandresponse = tran.doProcess(map,"submittimesheet","myWorkService",userInfo); 
			// The response is checked in order: missing, then fail flag, then exception flag. The
			// command's retMsg is appended to the message in the last two cases.
			if (commandresponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
			} 
            
            if (commandresponse.getFailFlag()) {
            	request.setAttribute("errorMessage", "调用错误信息!" +  commandresponse.getRetMsg());
    			return mapping.findForward("error");
            }
            
            if (commandresponse.getIsException()) {
            	request.setAttribute("errorMessage", "调用异常信息!" +  commandresponse.getRetMsg());
            	return mapping.findForward("error");
            	
            }
            HashMap resMap = commandresponse.getData();
            // On success the body is the plain text "success", written before the forward with an
            // empty name is returned.
            PrintWriter out = response.getWriter();
            out.print("success");
            return mapping.findForward("");
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" +  e.getMessage());
            return mapping.findForward("error");
		}
		

	}

}
