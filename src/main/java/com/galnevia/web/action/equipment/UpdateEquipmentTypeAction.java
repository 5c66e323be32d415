/*
 * Struts action that renames an equipment type and its models in one call. Paired eqmodelid and
 * eqmodelname parameters become EquipmentModelVO objects inside an EquipmentTypeVO, which goes
 * under key "vo" to the equipment service's updateEquipmentType method. After the usual null,
 * failure and exception checks, the success view gets the type tree action URL and an
 * equiptypeMenu.jsp URL ending with the id the service returned.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.vo.EquipmentModelVO;
import com.galnevia.process.equipment.vo.EquipmentTypeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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
 * <p>Title:更新设备类型操作的Action </p>
 */
public class UpdateEquipmentTypeAction extends Action{
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
   HttpSession session = request.getSession();
   UserInfo user = (UserInfo)session.getAttribute("userInfo");
   TranUtil tranUtil = new TranUtil();
   String eqtypename = request.getParameter("eqtypename");
   String eqtypeid = request.getParameter("eqtypeid");
   String[] tempmname = request.getParameterValues("eqmodelname");
   String[] temptid =request.getParameterValues("eqmodelid");     
   ArrayList list = new ArrayList();
   int temintid;
   int l=0;
   // The model count comes from eqmodelid alone; with no ids the list stays empty and no names are
   // read.
   if(temptid !=null)
   l=temptid.length;
   for(int i=0;i<l;i++){
        EquipmentModelVO emVO =new EquipmentModelVO();
        // Names are matched to ids by position, so eqmodelname must have at least as many values
        // as eqmodelid; for example, ids 3,5 with names A,B give models (3,A) and (5,B).
        emVO.setEqmodelname(tempmname[i]);   
        temintid=Integer.parseInt(temptid[i]);
        emVO.setEqmodelid(temintid);
        list.add(emVO);
    }
   EquipmentTypeVO ETVO = new EquipmentTypeVO();     
   ETVO.setEqtypename(eqtypename);
   // eqtypeid has no default and must be present and numeric.
   ETVO.setEqtypeid(Integer.parseInt(eqtypeid));
   ETVO.setList(list);
   HashMap methodBody = new HashMap(); 
    methodBody.put("vo",ETVO);
    try{
          CommandResponse cr = tranUtil.doProcess(methodBody,"updateEquipmentType", "equipmentService", user);
           if (cr == null)
           {
             request.setAttribute("errorMessage", "没有完成调用");
             return mapping.findForward("error");
           }
           if (cr.getFailFlag())
           {
             request.setAttribute("errorMessage", "调用错误信息!" +
           cr.getRetMsg());
             return mapping.findForward("error");
           }
           if (cr.getIsException())
           {
             request.setAttribute("errorMessage", "调用异常信息!" +
           cr.getRetMsg());
             return mapping.findForward("error");
           }
           String ss = (String)cr.getData().get("id");
           // c1 and c2 hold the fixed values "400" and "*", while middle and right hold page URLs;
           // the right URL ends with the returned id, so id 12 gives
           // equiptypeMenu.jsp?eqtypeid=12.
           request.setAttribute("c1", "400");
           request.setAttribute("c2", "*");
           request.setAttribute("middle",
                                "/project/equipment/getEquipmentTypeTreeAction.do");
           request.setAttribute("right",
                                "/project/equipment/equiptypeMenu.jsp?eqtypeid="+ss);
           return mapping.findForward("success");
          }catch(CommandException e){
           request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage() );
           return mapping.findForward("error");
         }
  
  }
}
