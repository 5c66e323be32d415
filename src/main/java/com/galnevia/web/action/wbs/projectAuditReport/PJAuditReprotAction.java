/*
 * Dispatches on the action request parameter to one of four supervision audit report operations,
 * each run through TranUtil against pjAuditReportService for the session user. list pages through
 * a project's reports, and one loads a single report with its item tree. edit saves a report and
 * its item rows built from form fields, and delete removes every report whose id is posted. Each
 * branch builds its own fresh map of inputs and checks the response for null, fail flag and
 * exception flag in that order. It then copies results into request attributes and forwards to the
 * forward named like the action; any other action value forwards to error. The two validate
 * methods turn the edit form's fields into the value objects that the edit branch sends.
 */
package com.galnevia.web.action.wbs.projectAuditReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectAuditReport.vo.PJSupreportItemVO;
import com.galnevia.process.wbs.projectAuditReport.vo.PJSupreportVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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

/**
 * 项目监理审计表项目信息选择Action
 */

public class PJAuditReprotAction extends Action{
    public PJAuditReprotAction() {
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception{
           //显示项目监理审计报告列表
            if("list".equals(request.getParameter("action"))){
                // list branch: every lookup, parse and service call sits inside this try, so a bad
                // number or a failed call becomes an error forward rather than an exception out of
                // execute.
                try {
                    HttpSession session = request.getSession();
                    TranUtil tranUtil = new TranUtil();
                    UserInfo userInfo = (UserInfo)
                            session.getAttribute("userInfo");
                    HashMap dataMap = new HashMap();
                    

                    //得到要进行显示的项目Id
                    int projectID = 0;
                    // An absent or empty projectID leaves 0. A non-numeric value makes parseInt
                    // throw NumberFormatException, which the generic catch below turns into an
                    // error forward.
                    if(request.getParameter("projectID") != null && 
                       !request.getParameter("projectID").equals("")){
                        projectID = Integer.parseInt(request.getParameter("projectID"));
                    }

                    //获取分页的页面数
                    int pageNo = 1;
                    // Page size is fixed at 10 and is not read from the request; only pageNo,
                    // defaulting to 1, is chosen by the caller.
                    int pageSize = 10;
                    if(request.getParameter("pageNo") != null && 
                       !request.getParameter("pageNo").equals("")){
                        pageNo = Integer.parseInt(request.getParameter("pageNo"));
                    }

                    // Values are stored as Integer objects, not strings, under the keys projectID,
                    // pageNo and pageSize.
                    dataMap.put("projectID",new Integer(projectID));
                    dataMap.put("pageNo",new Integer(pageNo));
                    dataMap.put("pageSize",new Integer(pageSize));
    
					// The project id is also set on the TranUtil instance before the call,
					// separately from the map entry.
					tranUtil.setProjectId(projectID);
					String parentAfId = null;
                    CommandResponse commandResponse = 
                        tranUtil.doProcess(dataMap,"searchPJAuditReportList", 
                                           "pjAuditReportService", userInfo);

                    if (commandResponse == null) {
                        request.setAttribute("errorMessage", "没有完成调用");
                        return mapping.findForward("error");
                    } else if (commandResponse.getFailFlag()) {
                        request.setAttribute("errorMessage", 
                                             "调用错误信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else if (commandResponse.getIsException()) {
                        request.setAttribute("errorMessage", 
                                             "调用异常信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else {
                        HashMap responseData = commandResponse.getData();

                        request.setAttribute("pjAuditReportList", 
                                             responseData.get("pjAuditReportList"));
                        // pageTotal and pageNo are taken from the response rather than the
                        // request, so the page shows the page number the service returned. A value
                        // of another type makes the cast throw ClassCastException, which the
                        // generic catch reports.
                        request.setAttribute("pageTotal", 
                                             (Integer)responseData.get("pageTotal"));
                        request.setAttribute("pageNo", 
                                             (Integer)responseData.get("pageNo"));
                        // pageSize and projectID are echoed from local values so the list page can
                        // build its paging and project links.
                        request.setAttribute("pageSize", new Integer(pageSize));
                        //传送列表数据
                        request.setAttribute("projectID", new Integer(projectID));
                        request.setAttribute("successMessage", 
                                             commandResponse.getRetMsg());
                        request.setAttribute("displayFlag", 
                                             new Integer(commandResponse.getDisplayFlag()));
                    }
                } catch (CommandException cmdEx) {
                    request.setAttribute("errorMessage", 
                                         "未知的错误信息!" + cmdEx.getMessage());
                    return mapping.findForward("error");
                } catch (Exception e) {
                    request.setAttribute("errorMessage",
                                         "未知的错误信息!" + e.getMessage());
                    return mapping.findForward("error");
                }
                // Reached only when the success branch ran; every failure has already returned
                // error.
                return mapping.findForward("list");

            } 
            //显示项目监理审计报告一条信息
            else if("one".equals(request.getParameter("action"))){
                try {
                    
                    HttpSession session = request.getSession();
                    TranUtil tranUtil = new TranUtil();
                    UserInfo userInfo = (UserInfo)
                            session.getAttribute("userInfo");
                    HashMap dataMap = new HashMap();
                    
                    //得到要进行显示的项目Id
                    int projectID = 0;
                    if(request.getParameter("projectID") != null && 
                       !request.getParameter("projectID").equals("")){
                        projectID = Integer.parseInt(request.getParameter("projectID"));
                    }

                    //得到项目监理审计报告表ID
                    int supreportid = 0;
                    // A missing or empty supreportid is sent as 0 rather than rejected, so the
                    // lookup is left to the service.
                    if(request.getParameter("supreportid") != null && 
                       !request.getParameter("supreportid").equals("")){
                        supreportid = Integer.parseInt(request.getParameter("supreportid"));
                    }

                    // edit defaults to an empty string, so the map never holds null for it; any
                    // sent value passes through unchanged.
                    String edit = "";
                    if(request.getParameter("edit") != null){
                        edit = request.getParameter("edit");
                    }

                    dataMap.put("supreportid", new Integer(supreportid));
                    dataMap.put("projectID", new Integer(projectID));
                    dataMap.put("edit", edit);
    
					// As in the list branch, the project id goes both into the map and onto
					// TranUtil before the call.
					tranUtil.setProjectId(projectID);
					String parentAfId = null;

                    CommandResponse commandResponse = 
                        tranUtil.doProcess(dataMap,"searchPJAuditReportOne", 
                                           "pjAuditReportService", userInfo);

                    if (commandResponse == null) {
                        request.setAttribute("errorMessage", "没有完成调用");
                        return mapping.findForward("error");
                    } else if (commandResponse.getFailFlag()) {
                        request.setAttribute("errorMessage", 
                                             "调用错误信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else if (commandResponse.getIsException()) {
                        request.setAttribute("errorMessage", 
                                             "调用异常信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else {
                        HashMap responseData = commandResponse.getData();

                        //传送列表数据
                        request.setAttribute("pjSupreportVO", 
                                             responseData.get("pjSupreportVO"));
                        // The report object and treeList are passed to the page as returned,
                        // without casts, so this branch cannot fail on their types.
                        request.setAttribute("treeList", 
                                             responseData.get("treeList"));
                        request.setAttribute("successMessage", 
                                             commandResponse.getRetMsg());
                        request.setAttribute("displayFlag", 
                                             new Integer(commandResponse.getDisplayFlag()));
                    }
                } catch (CommandException cmdEx) {
                    request.setAttribute("errorMessage", 
                                         "未知的错误信息!" + cmdEx.getMessage());
                    return mapping.findForward("error");
                } catch (Exception e) {
                    request.setAttribute("errorMessage",
                                         "未知的错误信息!" + e.getMessage());
                    return mapping.findForward("error");
                }

                return mapping.findForward("one");
            }
            //修改保存项目监理审计报告内容信息
            else if("edit".equals(request.getParameter("action"))){

                // edit branch: saves a report header and its item rows taken from the posted form.
                try {
                    
                    HttpSession session = request.getSession();
                    TranUtil tranUtil = new TranUtil();
                    UserInfo userInfo = (UserInfo)
                            session.getAttribute("userInfo");
                    HashMap dataMap = new HashMap();

                    //验证修改的项目监理审计报告内容信息
                    //1.获取项目监理审计报告对象信息
                    PJSupreportVO pjSupreportVO = validatePJSupreport (request);
                    //2.获取项目监理审计报告项目对象列表信息
                    List auditReportItemList = validateAuditReportItemList(request);
                    
                    // Both helpers run before the service call. Either throws a plain Exception
                    // with its own message if a field fails to parse, and the generic catch below
                    // puts that message under errorMessage.
                    dataMap.put("pjSupreportVO",pjSupreportVO);
                    dataMap.put("auditReportItemList",auditReportItemList);


                    
					// Here the project id comes from the parsed form object rather than a separate
					// lookup, so it is 0 when projectID was absent or empty.
					tranUtil.setProjectId(pjSupreportVO.getProjectid());
					String parentAfId = null;

                    CommandResponse commandResponse = 
                        tranUtil.doProcess(dataMap,"editPJAuditReport", 
                                           "pjAuditReportService", userInfo);

                    if (commandResponse == null) {
                        request.setAttribute("errorMessage", "没有完成调用");
                        return mapping.findForward("error");
                    } else if (commandResponse.getFailFlag()) {
                        request.setAttribute("errorMessage", 
                                             "调用错误信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else if (commandResponse.getIsException()) {
                        request.setAttribute("errorMessage", 
                                             "调用异常信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else {
                        HashMap responseData = commandResponse.getData();

                        //传送列表数据
                        request.setAttribute("successMessage", 
                                             commandResponse.getRetMsg());
                            // Only the message and projectID are handed to the edit forward;
                            // nothing from the response data is copied.
                            request.setAttribute("projectID", new Integer(pjSupreportVO.getProjectid()));     

                    }
                } catch (CommandException cmdEx) {
                    request.setAttribute("errorMessage", 
                                         "未知的错误信息!" + cmdEx.getMessage());
                    return mapping.findForward("error");
                } catch (Exception e) {
                    request.setAttribute("errorMessage",
                                         "未知的错误信息!" + e.getMessage());
                    return mapping.findForward("error");
                }
            
                return mapping.findForward("edit");
            } 
            //删除项目监理审计报告
            else if("delete".equals(request.getParameter("action"))){
                try {
                    HttpSession session = request.getSession();
                    TranUtil tranUtil = new TranUtil();
                    UserInfo userInfo = (UserInfo)
                            session.getAttribute("userInfo");
                    HashMap dataMap = new HashMap();
                    //得到要进行显示的项目Id
                    int projectID = 0;
                    if(request.getParameter("projectID") != null && 
                       !request.getParameter("projectID").equals("")){
                        projectID = Integer.parseInt(request.getParameter("projectID"));
                    }
                    //获取多个监理审计报告表id
                    String[] supreportids= request.getParameterValues("supreportid");
                    Integer pjID=new Integer(projectID);
                    // The ids go to the service as the raw String array, unparsed. A request with
                    // no supreportid puts null in the map. projectID is not sent to the service
                    // nor set on TranUtil; it is only echoed back after success.
                    dataMap.put("supreportid", supreportids);

                    String parentAfId = null;

                    CommandResponse commandResponse = tranUtil.doProcess(dataMap,"deletePJAuditReportList", "pjAuditReportService", userInfo);

                    // Same three-step response check as the other branches, in the same order.
                    if (commandResponse == null) {
                        request.setAttribute("errorMessage", "没有完成调用");
                        return mapping.findForward("error");
                    } else if (commandResponse.getFailFlag()) {
                        request.setAttribute("errorMessage", 
                                             "调用错误信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else if (commandResponse.getIsException()) {
                        request.setAttribute("errorMessage", 
                                             "调用异常信息!" + 
                                             commandResponse.getRetMsg());
                        return mapping.findForward("error");
                    } else {
                        HashMap responseData = commandResponse.getData();

                        // 将数据传出去
                        request.setAttribute("projectID", new Integer(projectID));             
                        request.setAttribute("successMessage", commandResponse.getRetMsg());
                    }
                }catch( CommandException cmdEx ) {
                    request.setAttribute("errorMessage", "未知的错误信息!" + cmdEx.getMessage());
                    return mapping.findForward("error");
                } 
                catch( Exception e )  {
                    request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                    return mapping.findForward("error");
                }
                return mapping.findForward("delete");
            }
            else{
                // Any other action value, including a missing one, ends at error without calling
                // the service.
                request.setAttribute("errorMessage", "方法不存在!" );
                return mapping.findForward("error");
            }
    }
    
    //获取项目监理审计报告对象表单信息
    public PJSupreportVO validatePJSupreport(HttpServletRequest request) throws Exception{
       // Builds the report header from form fields. Integer and double fields default to 0 when
       // absent or empty. reportname and modifydate default to an empty string when absent, but an
       // empty value is kept as sent. Any parse failure, for example bugrate=abc, is caught and
       // replaced by a generic Exception, so the original cause and the field name are not passed
       // on.
       PJSupreportVO pjSupreportVO = new PJSupreportVO();                      
       try {
           int supreportid = 0;
                        int supervise = 0;
                        int projectid = 0;
                        String reportname = "";
                        String modifydate = "";
                        double bugrate = 0;
                        double wrapmod = 0;
                            if(request.getParameter("supreportid") != 
                               null && 
                               !request.getParameter("supreportid").equals("")){
                                supreportid = 
                                        Integer.parseInt(request.getParameter("supreportid"));
                            } 
                            if(request.getParameter("supervise") != null && 
                               !request.getParameter("supervise").equals("")){
                                supervise = 
                                        Integer.parseInt(request.getParameter("supervise"));
                            } 
                            //项目ID
                            if(request.getParameter("projectID") != null && 
                               !request.getParameter("projectID").equals("")){
                                projectid = Integer.parseInt(request.getParameter("projectID"));
                            } 
                            // modifydate is stored as the raw string, with no date parsing or
                            // format check.
                            if(request.getParameter("modifydate") != 
                               null){
                                modifydate = request.getParameter("modifydate"); 
                            } 
                            //报告名称
                            if(request.getParameter("reportname") != 
                               null){
                                reportname = request.getParameter("reportname");
                            } 
                            if(request.getParameter("bugrate") != null && !request.getParameter("bugrate").equals("")){
                                bugrate = Double.parseDouble(request.getParameter("bugrate"));
                            }
        
					// wrapmod follows the same rule as bugrate: absent or empty gives 0.0,
					// otherwise Double.parseDouble must accept the text.
					if(request.getParameter("wrapmod") != null&&!request.getParameter("wrapmod").equals("")){
											wrapmod = Double.parseDouble(request.getParameter("wrapmod"));	
									   }	
								// The setters run only after every field has parsed, so a failure
								// never returns a partly filled object.
								pjSupreportVO.setBugrate(bugrate);
								pjSupreportVO.setModifydate(modifydate);
								pjSupreportVO.setProjectid(projectid);
								pjSupreportVO.setReportname(reportname);
								pjSupreportVO.setSupervise(supervise);
								pjSupreportVO.setSupreportid(supreportid);
								pjSupreportVO.setWrapmod(wrapmod);
       }catch(Exception exp) {
           throw new Exception("获取项目监理审计报告对象表单信息错误！");
       }
       return pjSupreportVO;
    }
    //获取审计结果汇总对象列表表单信息
    public List validateAuditReportItemList(HttpServletRequest request) throws Exception{
         // Builds one item object per posted supitemid value, pairing it by index with the
         // parallel executerecord, auditrecord and supBugdescription arrays. Each item also gets
         // the report's supreportid and projectID, both 0 when absent or empty. If no supitemid
         // values are posted, an empty list is returned.
         List list = new ArrayList();               
         try{
             
                String[] supitemid = request.getParameterValues("supitemid");
                String[] executerecord = request.getParameterValues("executerecord");
                String[] auditrecord = request.getParameterValues("auditrecord");
                // The description arrives in the form field supBugdescription and is stored
                // through setBugdescription.
                String[] supbugdescription = request.getParameterValues("supBugdescription");
                 // 获取项目监理审计报告表ID
                 int supreportid = 0;
                 int projectid=0;
                     if(request.getParameter("supreportid") != null && 
                        !request.getParameter("supreportid").equals("")){
                         supreportid = 
                                 Integer.parseInt(request.getParameter("supreportid"));
                     } 
                     //项目ID
                    if(request.getParameter("projectID") != null && 
                       !request.getParameter("projectID").equals("")){
                        projectid = Integer.parseInt(request.getParameter("projectID"));
                    }
                     PJSupreportItemVO pjSupreportItemVO = null;
               
                // The loop bound comes only from supitemid, so each other array must have at least
                // as many entries. A shorter or missing array makes indexing throw, which the
                // catch turns into the generic error. For example, three supitemid values with two
                // auditrecord values fail on the third row.
                for(int i = 0 ; supitemid != null && i < supitemid.length;i++) {
                    // A fresh item object is built each pass, so list entries never share state.
                    pjSupreportItemVO = new PJSupreportItemVO();
                    pjSupreportItemVO.setProjectid(projectid);
                    pjSupreportItemVO.setSupreportid(supreportid);
                    //获取项目监理审计报告表项目id

                    if( supitemid[i] !=null){
                    	// An empty or null item id is stored as 0 instead of failing the parse.
                    	if(!supitemid[i].equals(""))
						pjSupreportItemVO.setSupitemid(Integer.parseInt(supitemid[i]));
						else
						pjSupreportItemVO.setSupitemid(0);
                    } else {
                    	pjSupreportItemVO.setSupitemid(0);
                    }
                    //获取项目监理审计报告实施情况
                    if( executerecord[i] != null && !executerecord[i].equals("")) {
                    	// An empty executerecord or auditrecord value is skipped, leaving that
                    	// field as the new value object starts it; a non-numeric one throws.
                    	pjSupreportItemVO.setExecuterecord(Integer.parseInt(executerecord[i]));
                    }
                    //获取项目监理审计报告审计情况
					if(auditrecord[i] != null && !auditrecord[i].equals("")) {
						pjSupreportItemVO.setAuditrecord(Integer.parseInt(auditrecord[i]));
					}
                    //获取项目监理审计报告问题描述
                    if( supbugdescription[i] != null) {
                        // A null description is skipped, but an empty one is stored as sent.
                        pjSupreportItemVO.setBugdescription(supbugdescription[i]);
                    }
                    list.add(pjSupreportItemVO);
                }
         }catch( Exception exp ) {
             // Any failure in the loop, including a short array or a bad number, discards the
             // whole list rather than returning the rows built so far.
             throw new Exception("获取审计结果汇总对象列表表单信息错误！");
         }
          return list;
     }

  
  /**
   * main has an empty body and does nothing when run.
   */
  public static void main(String[] args) throws Exception {
  }

}
