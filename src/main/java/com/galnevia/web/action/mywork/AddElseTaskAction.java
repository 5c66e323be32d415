/*
 * Struts action that reads an XML grid posted in the request body, turns each row whose first cell
 * reads "True" into a project/task value object, and sends that list with a start and end date to
 * the "addotherwork" command of "myWorkService". A parse failure or a failed command forwards to
 * "error" with the text in the request attribute "errorMessage". On success it prints "success" to
 * the response and returns the forward named by the empty string.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.ProjectTaskVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class AddElseTaskAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws ParseException,
          IOException {

    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    
    SimpleDateFormat formatter = new SimpleDateFormat();
    formatter.applyPattern("yyyy-MM-dd");

    String startDate = request.getParameter("startDate");
    String endDate=request.getParameter("endDate");
    ArrayList projecttasks = new ArrayList();
    
    String decode;
    XMLUtils xu = new XMLUtils();
    try {
    	// The character set for decoding the request body comes from the configuration key
    	// "xml.coding".
    	decode = Environment.getInstance().getParameter("xml.coding").getValue();

    	BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(),decode));
      StringBuffer temp = new StringBuffer();
      String line = "";
      while ((line = in.readLine()) != null)
      {
        // Lines are rejoined with "\n" so the XML text is rebuilt before parsing.
        temp.append(line).append("\n");
      }
      in.close();
      Document doc=xu.createDocument(temp.toString());
      Element rootElement=doc.getRootElement();
      Element tableDataElement=rootElement.getChild("TableData");
      // The expected layout is root, then TableData, then RowData rows; a missing TableData throws
      // NullPointerException, which the catch below turns into an error forward.
      List rowDataChildrens =tableDataElement.getChildren("RowData");
      Element rowData=null;
      Element cellData=null;
      Element nodeData=null;
      for(int i=0;i<rowDataChildrens.size();i++)
      {
    	  rowData=(Element) rowDataChildrens.get(i);
    	  cellData=rowData.getChild("CellData");
    	  nodeData=rowData.getChild("NodeData");
    	  Element tempcellData=(Element)cellData.getChildren("Cell").get(0);
    	  
    	  // Only the first Cell of a row decides selection, by an exact, case-sensitive match with
    	  // "True".
    	  if(tempcellData.getText().equals("True")){
    		ProjectTaskVO task =new ProjectTaskVO();
    		String attr=nodeData.getAttributeValue("nodeid");
    		// The nodeid is split on "_": part 1 is the project id and part 2 is the task id, so
    		// "n_12_34" gives project 12, task 34. Too few parts or a non-numeric part throws, and
    		// then no rows are sent.
    		String attA[]=attr.split("_");
    		task.projectid = Long.parseLong(attA[1]);
    		task.taskid = Long.parseLong(attA[2]);
    	  	projecttasks.add(task);
    	  }
      }
    }catch(Exception e){
      // Catches stream, XML and id parsing failures alike.
      request.setAttribute("errorMessage", "请求数据解析错误!" + e.getMessage());
      return mapping.findForward("error");

    }
    
    HashMap params=new HashMap();
    // Parsing happens outside the try, so a date not in yyyy-MM-dd form throws ParseException out
    // of execute instead of forwarding to error.
    params.put("startdate", formatter.parse(startDate));
    params.put("enddate", formatter.parse(endDate));
    params.put("projecttask", projecttasks);
    
    try {
    	// A null response is checked first, then the fail flag, then the exception flag; the first
    	// one that applies decides the message.
    	CommandResponse response1 = tranUtil.doProcess(params, "addotherwork","myWorkService",userInfo);
        if (response1 == null) {
          request.setAttribute("errorMessage", "没有完成调用");
          return mapping.findForward("error");
        }
        if (response1.getFailFlag()) { // 失败情况
          request.setAttribute("errorMessage",
                               "调用错误信息!" + response1.getRetMsg());
          return mapping.findForward("error");
        }
        if (response1.getIsException()) {
          request.setAttribute("errorMessage",
                               "调用异常信息!" + response1.getRetMsg());
          return mapping.findForward("error");
        }
        response1.getData();
        response.getWriter().print("success");
        return mapping.findForward("");

      }catch (CommandException e) {
    	  // Reached when doProcess throws CommandException.
    	  request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
    	  return mapping.findForward("error");
      }
  }

}
