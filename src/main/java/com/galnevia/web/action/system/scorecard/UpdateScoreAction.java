/*
 * Saves edits to one score item and then points the view at both its tree and its detail page. The
 * VO carries the item id from scoreitemid, the name, description, modifier and time, the
 * comma-joined pjtype values and an isLever flag. It also carries an optional work percent and
 * total score and, when inputtype is positive, a map from listvalueN text to listscoreN text. The
 * VO is sent to the updateItem operation of scoreCardService, and on success the action sets c1,
 * c2, url and rightUrl for the view.
 */
package com.galnevia.web.action.system.scorecard;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class UpdateScoreAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
	
		UserInfo userInfo =(UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil dUtil=new DateUtil();
		String nowDate=dUtil.getTimeNow(new java.util.Date());
		int userId=Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();
		
		String itemname=request.getParameter("itemname");
		String description=request.getParameter("description");
		String scoreitemId=request.getParameter("scoreitemid");
		
		String workPercent=request.getParameter("workpercent");
		String totalScore=request.getParameter("totalscore");
		String islever=request.getParameter("isLever");
		
		Map commandMap = new HashMap();
		ScoreCardVO vo = new ScoreCardVO();
		vo.setItemName(itemname);
		vo.setDescriptionOfCard(description);
		
		// scoreitemid must be an integer. A NumberFormatException from here is not caught by the
		// CommandException handler.
		vo.setScoreItemId(Integer.parseInt(scoreitemId));
		vo.setModifypdate(nowDate);
		vo.setModifyPerson(userId);
		String pjtypes[]=request.getParameterValues("pjtype");
		String scoreItemId=request.getParameter("parentscoreitemid");
		if(pjtypes!=null){
			StringBuffer pjtype=new StringBuffer();
			for(int i=0;i<pjtypes.length;i++){
				if(i==0){
					pjtype.append(pjtypes[i]);
				}else{
					pjtype.append(",").append(pjtypes[i]);
				}
			}
			vo.setPjtype(pjtype.toString());
		}
		// isLever must be present, because equalsIgnoreCase is called on it. "TRUE" or "true"
		// gives true, and any other value, such as "1", gives false.
		if(islever.equalsIgnoreCase("true")){
		   vo.setIsLever(true);
		}else{
		   vo.setIsLever(false);
		}
		// The same rule applies as for inserts: "undefined" or an empty value means no percent,
		// and when a percent is given, totalscore must parse too.
		if(workPercent!=null&&workPercent.length()>0&&!workPercent.equals("undefined")){
			vo.setWorkPercent(Float.parseFloat(workPercent));
			vo.setTotalScore(Float.parseFloat(totalScore));
			
			
		}
		 int inputType=RequestUtils.getIntParameter(request, "inputtype", 0);
     	 Map listValues=new HashMap();
     	// Each listvalueN parameter becomes a key mapped to the text of listscoreN, or to "" when
     	// that is absent. With inputtype 0, the map is sent empty.
     	if(inputType>0){
     	 for (Enumeration e = request.getParameterNames() ; e.hasMoreElements() ;) {
     		 String name=(String)e.nextElement();
              if(name.startsWith("listvalue")){
            	  listValues.put(RequestUtils.getStringParameter(request, name, ""), RequestUtils.getStringParameter(request, name.replaceFirst("listvalue", "listscore"), ""));
            	 
              }
         }
     	}
		vo.setInputtype(inputType);
		vo.setList(listValues);
		
		commandMap.put("vo", vo);
		 try {
			 CommandResponse cr = tranUtil.doProcess(commandMap, "updateItem", "scoreCardService", userInfo);
			 if ((cr == null)) {
		            request.setAttribute("errorMessage", "没有完成调用");
		            return mapping.findForward("error");
		        } else if (cr.getFailFlag()) {
		            request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
		            return mapping.findForward("error");
		        } else if (cr.getIsException()) {
		            request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
		            return mapping.findForward("error");
		        }else{
		        	Map map=cr.getData();;
		        	request.setAttribute("c1", "400");
                    request.setAttribute("c2", "*");
                    // url reloads the tree for the scoreitemid the service returns, which must be
                    // held as a String.
                    request.setAttribute("url", "getSecondTreeAction.do?scoreitemid="+(String)map.get("scoreitemid"));
                    // rightUrl uses scoreitemId, the edited item's id from the scoreitemid
                    // parameter. It does not use scoreItemId, which holds parentscoreitemid.
                    request.setAttribute("rightUrl", "para.jsp?url=/project/system/scorecard/getScoreDetailAction.do?scoreitemid="+scoreitemId);
		        	return mapping.findForward("success");
		        } 
		 } catch (CommandException cx) {
		            request.setAttribute("errorMessage", "未知的错误信息!" + cx.getMessage());
		            return mapping.findForward("error");
		 }
	    }
}
