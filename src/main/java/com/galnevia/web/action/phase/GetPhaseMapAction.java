/*
 * Serves one page of related phases for a given phase as a JavaScript object literal written
 * straight to the response. execute gathers paging, sorting and phase identifiers from request
 * parameters, or from request attributes when phaseID is absent. It passes them in a map to
 * TranUtil.doProcess under the process name "phasemap", then takes either the downstream or the
 * upstream relation list from the result. convert2Json turns each PhaseRelationMapVO into an
 * object literal, and execute joins these into a root array alongside the total count and a
 * success marker.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

//维护关联阶段
public class GetPhaseMapAction extends Action {
	
	/**
	 * When it returns normally it returns null, because the output has already been written to the
	 * response writer and Struts needs no forward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil task = new TranUtil();
        UserInfo loginUserInfo = (UserInfo) session.getAttribute("userInfo");
    	HttpServletResponse httpservletresponse = null;
    	httpservletresponse = response;

        //传递参数
        String sort = RequestUtils.getStringParameter(request, "sort","");//排序字段
        String dir = RequestUtils.getStringParameter(request, "dir","");//正反排序
        int start = RequestUtils.getIntParameter(request, "start",0);//页开始条数
        int limit = RequestUtils.getIntParameter(request, "limit",30);//页大小
        // Converts the row offset into a 1-based page number with integer division: start 60 and
        // limit 30 give page 3, and start 45 gives page 2.
        int pageno = start/limit+1;
        String projectID = request.getParameter("projectID"); //工程id
        String phaseID = request.getParameter("phaseID"); //阶段id
        String phaseOrStep = request.getParameter("phaseOrStep");// 阶段或步骤
        String type = request.getParameter("type");// 1 下游， 其他 上游
        // With no phaseID parameter, all four identifiers are read from request attributes, the
        // same names set further down. Values that did arrive as parameters are replaced too.
        if (phaseID == null) {
            projectID = (String) request.getAttribute("projectID");
            phaseID = (String) request.getAttribute("phaseID");
            type = (String) request.getAttribute("type");
            phaseOrStep = (String) request.getAttribute("phaseOrStep");
        }
        
        
       
        // pageNo and pageSize go in as Integer objects. The identifiers go in as Strings and may
        // be null.
        HashMap paramap = new HashMap();
        paramap.put("projectID", projectID);
        paramap.put("type", type);
        paramap.put("phaseID", phaseID);
        
        paramap.put("sortName",sort);
        paramap.put("sortDir",dir);
        paramap.put("pageNo",new Integer(pageno));
        paramap.put("pageSize",new Integer(limit));
        
        // projectID must parse as an int. This happens before the try block, so a
        // NumberFormatException propagates out of execute.
        task.setProjectId(Integer.parseInt(projectID));
        
        
        CommandResponse response1 = null;
        String fromType = request.getParameter("fromType");
        String processName = "phasemap";	
        PrintWriter writer = null;
        try {        	
    		//获得write 用于输出
    		writer = httpservletresponse.getWriter();
    		// Calls from the "mywork" context use the initMainPagePhaseInfo service instead of
    		// phaseManageService. The same test later forces view-only display.
    		if (fromType != null && fromType.equals("mywork")) { //来自 工作台
                response1 = task.doProcess(paramap, processName, "initMainPagePhaseInfo", loginUserInfo);
    		} else {
    			response1 = task.doProcess(paramap, processName, "phaseManageService", loginUserInfo);
    		}
            HashMap rhm  = response1.getData();
            // Copies the effective inputs back into request attributes, under the names the
            // fallback above reads.
            request.setAttribute("projectID",projectID);
            request.setAttribute("type",type);
            request.setAttribute("phaseID",phaseID);
            request.setAttribute("phaseOrStep", phaseOrStep);
            ArrayList relationlist =  new ArrayList();
            // A type of "1" selects downrelationlist. Any other value, including null, selects
            // uprelationlist. A missing key leaves relationlist null, which the check below treats
            // like an empty list.
            if ("1".equals(type)) {
                relationlist = (ArrayList)rhm.get("downrelationlist");
            } else {
                relationlist = (ArrayList)rhm.get("uprelationlist");
            }
            request.setAttribute("typeID", (String)rhm.get("typeID"));
            //displyFlag  0, 编辑，增加 ，删除  ; 1查看 
            if (fromType != null && fromType.equals("mywork")) { //来自 工作台
                // The "mywork" context is always view-only ("1"), whatever flag the service
                // returned.
                request.setAttribute("displayFlag", "1");
            } else {
                request.setAttribute("displayFlag",String.valueOf(response1.getDisplayFlag()));
            }

            // totalProperty is the "count" entry of the service result, not the size of this
            // page's list. The result map therefore must contain "count".
            StringBuffer json=new StringBuffer("{totalProperty:"+rhm.get("count").toString()+", successProperty:true").append(" ,root:[");
            if(relationlist!=null&&relationlist.size()>0){
            	 for(int i=0;i<relationlist.size();i++){
            		 PhaseRelationMapVO	phaseRelationMapVO = (PhaseRelationMapVO)relationlist.get(i);
            		 // Each object is followed by a comma, so the output has to be trimmed after
            		 // the loop.
            		 json.append(convert2Json(phaseRelationMapVO,"yyyy-MM-dd")+",");
            	 }
            	 // Drops the comma after the last object: for two items root becomes {...},{...}.
            	 // This is skipped for an empty list, so root stays [].
            	 json.deleteCharAt(json.length()-1);
            }
            json.append("]}");
            
            writer.write(json.toString());
        } catch (CommandException ce) {
            // A failed command still produces a well-formed reply: zero total, successProperty
            // false and an empty root.
            writer.write("{totalProperty:0,successProperty:false, root:[]}");
        	ce.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	// Closes the writer on every path through the try, including after a CommandException.
        	writer.close();
        }
        return null;
    }
    /**
     * 将对象转换为Json格式数据
     */
    private String convert2Json(PhaseRelationMapVO phaseRelationMapVO,String type){
  		SimpleDateFormat dateFormat = new SimpleDateFormat(type);
     	// Builds an object literal with unquoted keys and single-quoted values. Text fields
     	// therefore have backslashes, line breaks and single quotes neutralised before they are
     	// embedded.
     	StringBuffer  sb=new StringBuffer("{");
     	sb.append("wbsmapid:'"+phaseRelationMapVO.getWbsmapid()+"'");//关联关系主键
     	sb.append(",postprojectname:'"+phaseRelationMapVO.getPostprojectname().replaceAll("\\\\", "\ufe68").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'").replace("<", "\\u003c").replace(">", "\\u003e")+"'");//关联项目名称
     	sb.append(",postprojecttype:'"+phaseRelationMapVO.getPostprojecttype()+"'");//关联项目类型
     	// Code 2 has no branch of its own. Like any unlisted code, it gets the routine-operations
     	// label.
     	if(phaseRelationMapVO.getPostprojecttype()==0){//0 项目群
     		sb.append(",postprojecttypeStr:'项目群'");
     	}else if(phaseRelationMapVO.getPostprojecttype()==1){//1 项目
     		sb.append(",postprojecttypeStr:'项目'");
     	}else if(phaseRelationMapVO.getPostprojecttype()==3){//3 子项目
     		sb.append(",postprojecttypeStr:'子项目'");
     	}else{//其他类型
     		sb.append(",postprojecttypeStr:'日常运作'");
     	}
     	sb.append(",plantype:'"+phaseRelationMapVO.getPlantype()+"'");//关联项目的计划类型 1 高层计划, 2 任务计划
     	if(phaseRelationMapVO.getPlantype()==1){
     		sb.append(",plantypeStr:'"+"高层计划"+"'");//1 高层计划
     	}else if(phaseRelationMapVO.getPlantype()==2){
     		sb.append(",plantypeStr:'"+"任务计划"+"'");//2任务计划
     	}else{
     		sb.append(",plantypeStr:'"+""+"'");
     	}
     	// The same postphasetype code means different things depending on plantype. Code 0 is a
     	// phase under a high-level plan but a task under a task plan. Any other plantype leaves
     	// the label empty.
     	String phasetypeStr = "";
     	if(phaseRelationMapVO.getPlantype()==1){//1 高层计划
     		if(phaseRelationMapVO.getPostphasetype()==0){
         		phasetypeStr = "阶段";//0 阶段
         	}else if(phaseRelationMapVO.getPostphasetype()==1){
         		phasetypeStr = "任务";//1 任务
         	}else if(phaseRelationMapVO.getPostphasetype()==2){
         		phasetypeStr = "交付物";//2 交付物
         	}else if(phaseRelationMapVO.getPostphasetype()==3){
         		phasetypeStr = "里程碑";//3 里程碑
         	}
     	}else if(phaseRelationMapVO.getPlantype()==2){//2任务计划
     		if(phaseRelationMapVO.getPostphasetype()==0){
         		phasetypeStr = "任务";
         	}else if(phaseRelationMapVO.getPostphasetype()==1){
         		phasetypeStr = "里程碑";
         	}else if(phaseRelationMapVO.getPostphasetype()==2){
         		phasetypeStr = "阶段";
         	}else if(phaseRelationMapVO.getPostphasetype()==3){
         		phasetypeStr = "交付物";
         	}else{
         		phasetypeStr = "摘要任务";
         	}
     	}
     	sb.append(",phasetypeStr:'"+phasetypeStr+"'");
     	sb.append(",postphaseid:'"+phaseRelationMapVO.getPostphaseid()+"'");  
     	sb.append(",postwbstype:'"+phaseRelationMapVO.getPostwbstype()+"'");  
     	sb.append(",postprojecttype:'"+phaseRelationMapVO.getPostprojecttype()+"'");
     	sb.append(",postprojectid:'"+phaseRelationMapVO.getPostprojectid()+"'");
     	
     	sb.append(",phasename:'"+phaseRelationMapVO.getPhasename().replaceAll("\\\\", "\ufe68").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'").replace("<", "\\u003c").replace(">", "\\u003e")+"'");//阶段名称
     	sb.append(",phaseStatusName:'"+phaseRelationMapVO.getPhaseStatusName().replaceAll("\\\\", "\ufe68").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'").replace("<", "\\u003c").replace(">", "\\u003e")+"'");//当前状态
     	sb.append(",planstartdate:'"+phaseRelationMapVO.getPlanstartdate().replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\", "\ufe68")+"'");//计划开始时间
        sb.append(",forecastdate:'"+phaseRelationMapVO.getForecastdate().replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\", "\ufe68")+"'");//预计开始时间
        sb.append(",forecastenddate:'"+phaseRelationMapVO.getForecastenddate().replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\", "\ufe68")+"'");//预计结束时间
        sb.append(",actualstartdate:'"+phaseRelationMapVO.getActualstartdate().replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\", "\ufe68")+"'");//实际开始时间
        sb.append(",acutalenddate:'"+phaseRelationMapVO.getAcutalenddate().replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\", "\ufe68")+"'");//实际结束日期
        sb.append(",planenddate:'"+phaseRelationMapVO.getPlanenddate().replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\", "\ufe68")+"'");//计划结束日期
        
     	sb.append("}");
    	return sb.toString();
     }
}
