/*
 * Produces the rows of a project's phase tree as a JavaScript object literal written directly to
 * the response. execute fetches the project name, the phase list and a project-level PhaseVO from
 * getPhaseTreeData, then prepends that VO as a root row. It emits one row per PhaseVO, with _id,
 * _parent and _is_leaf links for a tree grid. toJsString escapes free text, getPhaseStatus turns
 * phaseorstep and phasestatus into a status label, and errors come back as a single row carrying
 * _errMessage while successProperty stays true.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 阶段计划树数据获取Action
 */
public class GetPhaseTreeDataAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil task = new TranUtil();
        UserInfo loginUserInfo = (UserInfo) session.getAttribute("userInfo");
        // 传递参数
        String projectID = request.getParameter("projectID");
   
        HashMap paramap = new HashMap();
        paramap.put("projectID", projectID);
        
        // projectID must be numeric. This parse runs outside the try, so a bad value throws before
        // anything is written.
        task.setProjectId(Integer.parseInt(projectID));
        StringBuffer json = new StringBuffer();
        try {
            CommandResponse retVal = task.doProcess(paramap,"getPhaseTreeData","phaseManageService", loginUserInfo);
            
            if (retVal == null) {
                throw new Exception("没有完成调用");
            } else {
                if (retVal.getFailFlag()) {
                    throw new Exception("调用错误信息!" + retVal.getRetMsg());
                } else if (retVal.getIsException()) {
                    throw new Exception("调用错误信息!" + retVal.getRetMsg());
                } else {
                	
                	HashMap data = retVal.getData();
                	String projectName = (String) data.get("projectName");
                	ArrayList phaseList = (ArrayList)data.get("phaseList");
                	PhaseVO projectVo = (PhaseVO)data.get("phaseVO");
                	PhaseVO phase;
                	//查询出项目下所有父阶段ID
                	HashMap parentPhaseHm = new HashMap();
                	for(int i = 0; i < phaseList.size(); i ++){
                		phase = (PhaseVO)phaseList.get(i);
                		parentPhaseHm.put(phase.parentphaseid, phase.parentphaseid);
                	}
                	// Adding 0 marks the project row, whose phaseid is set to 0 below, as a branch
                	// even when the phase list is empty.
                	parentPhaseHm.put(Long.valueOf(0), Long.valueOf(0));
                	// The project VO is rewritten into the root row: parent -1 gives a null
                	// _parent, ID 0 is emitted as _id 1, and phaseorstep 4 marks it as the
                	// project. It is inserted at index 0, so the first row is always this one.
                	projectVo.phasename = projectName;
                	projectVo.parentphaseid = -1;
                	projectVo.phaseid = 0;
                	projectVo.phaseorstep = 4;
                	phaseList.add(0, projectVo);
                	StringBuffer tail =  new StringBuffer();
                	json.append("{successProperty:true,root:[");
                	for(int i = 0; i < phaseList.size(); i ++){
                		phase = (PhaseVO)phaseList.get(i);
                		// ID 0 on either side is mapped to 1, so top-level phases with parent 0
                		// point at the project row; for example, phase 57 with parent 0 gives _id
                		// 57 and _parent 1. The phaseID field below still carries the raw 0 for
                		// the root.
                		String phaseID = phase.phaseid == 0 ? "1" : String.valueOf(phase.phaseid);//项目 id:1
                		String parentPhaseID = phase.parentphaseid == 0 ? "1" : String.valueOf(phase.parentphaseid);
                		
                		// Packs five indicator flags into one dash-separated string; for example,
                		// values 1, 0, 0, 1, 0 give '1-0-0-1-0'.
                		tail.append("{'falg':'[1]-[2]-[3]-[4]-[5]',".replace("[1]", String.valueOf(phase.scheduleIndicator))
                				.replace("[2]", String.valueOf(phase.currentphase))
                				.replace("[3]", String.valueOf(phase.completeFlag))
                				.replace("[4]", String.valueOf(phase.attachFlag))
                				.replace("[5]", String.valueOf(phase.processFlag)));
                		tail.append("'phaseID':'" + phase.phaseid + "',");
                		tail.append("'phaseName':'" + toJsString(phase.phasename) + "',");
                		tail.append("'phaseorstep':'" + phase.phaseorstep + "',");
                		tail.append("'methodtemplateid':'" + phase.methodtemplateid + "',");
                		tail.append("'phaseStat':'" + getPhaseStatus(phase) + "',");
                		tail.append("'phaseType':'" + toJsString(phase.phasetypename) + "',");
                		// Only phase rows (0) and the project row (4) show planned workload; every
                		// other kind gets an empty string.
                		if(phase.phaseorstep == 0 || phase.phaseorstep == 4){//阶段或项目
                			tail.append("'phaseWorkload':'" + phase.planworkload + "',");
                		}else{
                			tail.append("'phaseWorkload':'" + "" + "',");
                		}
                		// The root row's percentage is emitted as stored, while every phase row is
                		// multiplied by 100; for example, 0.25 becomes 25.0.
                		if(i == 0){
                			tail.append("'completePercent':'" + phase.completepercent + "',");
                		}else{
                			tail.append("'completePercent':'" + (phase.completepercent * 100.0) + "',");
                		}
                		// Each date field must be non-null because equals is called on it. An
                		// empty string stays empty, and any other value is shortened by
                		// DateUtil.interceptDate.
                		if(phase.planstartdate.equals("")){
                			tail.append("'planStartDate':'',");
                		}else{
                			tail.append("'planStartDate':'" + new DateUtil().interceptDate(phase.planstartdate) + "',");
                		}
                		
                		if(phase.planenddate.equals("")){
                			tail.append("'planEndDate':'',");
                		}else{
                			tail.append("'planEndDate':'" + new DateUtil().interceptDate(phase.planenddate) + "',");
                		}
                		if(phase.forecastdate.equals("")){
                			tail.append("'forecastDate':'',");
                		}else{
                			tail.append("'forecastDate':'" + new DateUtil().interceptDate(phase.forecastdate) + "',");
                		}
                		if(phase.forecastenddate.equals("")){
                			tail.append("'forecastEndDate':'',");
                		}else{
                			tail.append("'forecastEndDate':'" + new DateUtil().interceptDate(phase.forecastenddate) + "',");
                		}
                		if(phase.actualstartdate.equals("")){
                			tail.append("'actualStartDate':'',");
                		}else{
                			tail.append("'actualStartDate':'" + new DateUtil().interceptDate(phase.actualstartdate) + "',");
                		}
                		if(phase.acutalenddate.equals("")){
                			tail.append("'actualEndDate':'',");
                		}else{
                			tail.append("'actualEndDate':'" + new DateUtil().interceptDate(phase.acutalenddate) + "',");
                		}
                		tail.append("'description':'" + toJsString(phase.description) + "',");
                		tail.append("'_id':" + phaseID + ",");
                		// Only the root row has parent -1, so only it gets a null _parent.
                		tail.append("'_parent':" + (phase.parentphaseid == -1 ? "null" :parentPhaseID) + ",");
                		tail.append("'_is_leaf':" + (parentPhaseHm.get(Long.valueOf(phase.phaseid)) == null ? "true" : "false") + "}");// 是否为叶子节点
                  		// A comma separates rows but is not written after the last one.
                  		if(i != (phaseList.size() - 1)){
                  			tail.append(",");
                  		}
                	}
                	tail.append("]}");
                	json.append(tail.toString());
                }
            }

        } catch (CommandException e) {
            // Failures still report successProperty true; the error travels as the _errMessage
            // field of a single row.
            json.append("{successProperty:true,root:[{_errMessage:'" + toJsString(e.getMessage()) + "'}]}");
        } catch (Exception e) {
        	e.printStackTrace();
        	// Any other exception is reported the same way, including a response failure thrown
        	// above or a runtime error such as a missing phase list; a null message shows as null.
        	json.append("{successProperty:true,root:[{_errMessage:'" + toJsString(e.getMessage()) + "'}]}");
        }
         
        try {
        	// Raw line breaks are removed from the whole body, while escaped ones produced by
        	// toJsString remain as escape sequences.
        	response.getWriter().write(json.toString().replaceAll("\n", "").replaceAll("\r", ""));
            response.getWriter().close();
        } catch (IOException e) {
			e.printStackTrace();
		}
         
        return mapping.findForward("");
       
    }

    // 转换为JS字符串内容
    public static String toJsString(String value) {
        // Escapes backslashes, both quote kinds, line breaks, U+2028, U+2029 and angle brackets
        // for use inside a JavaScript string literal. It returns the text null for a null value.
        if (value == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // 获得阶段状态
    private String getPhaseStatus(PhaseVO vo) {
        // Labels depend on phaseorstep: 0 uses 未启用/启用/关闭 for status 0/1/2, 1 uses 未启动/启动/完成, and 3
        // and 2 each have two-state labels. Any unlisted status keeps the first label, and other
        // kinds, including the project row's 4, get an empty string.
        String phaseStat = "";
        if (vo.phaseorstep == 0) {
            phaseStat = "未启用";

            if (vo.phasestatus == 1) {
                phaseStat = "启用";
            } else if(vo.phasestatus == 2){
                phaseStat = "关闭";
            }
        } else if (vo.phaseorstep == 1) {
            phaseStat = "未启动";

            if (vo.phasestatus == 1) {
                phaseStat = "启动";
            } else if (vo.phasestatus == 2) {
                phaseStat = "完成";
            }
        } else if (vo.phaseorstep == 3) {
            phaseStat = "未完成";
            if(vo.phasestatus == 1){
                phaseStat = "已完成";
            }
        }  else if (vo.phaseorstep == 2) {
            phaseStat = "未提交";
            if(vo.phasestatus == 1){
                phaseStat = "已提交";
            }
        }
        return phaseStat;
    }
}
