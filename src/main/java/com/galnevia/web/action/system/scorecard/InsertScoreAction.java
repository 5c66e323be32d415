/*
 * Adds a child score item under parentscoreitemid and then sends the view back to that item's
 * tree. Request parameters fill a ScoreCardVO with the name, description, parent id, modifier and
 * time, an optional comma-joined pjtype list, and an optional work percent and total score. When
 * inputtype is above zero, the VO also gets a map of list choices to their scores. The VO goes to
 * the insertItem operation of scoreCardService. On success the view gets c1, c2 and a url to
 * getSecondTreeAction.do for the scoreitemid the service returns.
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

public class InsertScoreAction extends Action{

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
		String parentscoreitemid=request.getParameter("parentscoreitemid");
		
		String workpercent=request.getParameter("workpercent");
		String totalscore=request.getParameter("totalscore");
		
		 // inputtype defaults to 0 when absent, and only a positive value collects list options.
		 int inputType=RequestUtils.getIntParameter(request, "inputtype", 0);
     	 Map listValues=new HashMap();
     	if(inputType>0){
     	 // Each parameter named listvalueN pairs with listscoreN: the listvalue text is the key
     	 // and the listscore text is the value, with "" when either is absent. For example,
     	 // listvalue2=Good and listscore2=8 add "Good" -> "8". When two listvalue parameters have
     	 // the same text, only the last one put is kept.
     	 for (Enumeration e = request.getParameterNames() ; e.hasMoreElements() ;) {
     		 String name=(String)e.nextElement();
              if(name.startsWith("listvalue")){
            	  listValues.put(RequestUtils.getStringParameter(request, name, ""), RequestUtils.getStringParameter(request, name.replaceFirst("listvalue", "listscore"), ""));
            	 
              }
         }
     	}
		
		Map commandMap = new HashMap();
		ScoreCardVO vo = new ScoreCardVO();
		 vo.setInputtype(inputType);
		 vo.setList(listValues);
		vo.setItemName(itemname);
		vo.setDescriptionOfCard(description);
		vo.setParentScoreItemId(Integer.parseInt(parentscoreitemid));
		vo.setModifypdate(nowDate);
		vo.setModifyPerson(userId);
		// All checked pjtype values are joined with commas, so A, B and C give "A,B,C". When none
		// is checked, pjtype is not set at all.
		String pjtypes[]=request.getParameterValues("pjtype");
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
			
			
		// The literal "undefined" counts as no value. When workpercent is usable, totalscore is
		// parsed too, so it must also be numeric; for example, "30" and "100" give 30.0 and 100.0.
		if(workpercent!=null&&workpercent.length()>0&&!workpercent.equals("undefined")){
			vo.setWorkPercent(Float.parseFloat(workpercent));
			vo.setTotalScore(Float.parseFloat(totalscore));
		}
		
		commandMap.put("vo", vo);
		 try {
			 CommandResponse cr = tranUtil.doProcess(commandMap, "insertItem", "scoreCardService", userInfo);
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
		        	Map map=cr.getData();
		        	request.setAttribute("c1", "*");
                    request.setAttribute("c2", "0");
                    // The service must put scoreitemid into its data as a String, since it is cast
                    // here.
                    request.setAttribute("url", "getSecondTreeAction.do?scoreitemid="+(String)map.get("scoreitemid"));
        		return mapping.findForward("success");
		        } 
		 } catch (CommandException cx) {
		            request.setAttribute("errorMessage", "未知的错误信息!" + cx.getMessage());
		            return mapping.findForward("error");
		 }
	    }
}
