/*
 * Struts action that reads indicator settings posted from a form, turns them into
 * IndicatorsValuesVO objects and passes them to the indicatorsConfigService through TranUtil under
 * the command "updateIndicatorConfig". The parameter indic gives how many indicN fields to read,
 * and their values mark which indicators are selected. The VOs come from valueName, a
 * comma-separated list of indicator names, unless def is present, in which case one VO is built
 * from def alone. The service reply chooses between the "error" and "success" forwards.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.vo.IndicatorsValuesVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateIndicatorsConfigAction extends Action{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute ("userInfo");
        TranUtil tranUtil=new TranUtil();
        // Carries type, userID, valueList, typeName and def to the service call.
        HashMap params=new HashMap();
        String type=request.getParameter("type");
        String fcategory=request.getParameter("fcategory");
        // Defaults to "1"; the value is parsed as an int into every VO's category and sent back to
        // the view on success.
        if(fcategory==null)
        	fcategory="1";
        String valueName=request.getParameter("valueName");
		String indicCount=request.getParameter("indic");
    	// A missing or blank count becomes 0, so no indicN field is read.
    	if(indicCount==null || indicCount.equals(""))
    		indicCount="0";
    	List indicList=new ArrayList();
    	int count=Integer.parseInt(indicCount);
    	Enumeration paramNames=request.getParameterNames();
    	while(paramNames.hasMoreElements())
    	{
    		String paramName=(String)paramNames.nextElement();
    		// Skips unrelated parameters and the bare "indic" count parameter itself.
    		if(!paramName.startsWith("indic") || paramName.length()==5)
    			continue;
    		int index;
    		try {
    			index=Integer.parseInt(paramName.substring(5));
    		} catch (NumberFormatException ex) {
    			continue;
    		}
    		// Keeps only indices in [0, count) whose name is written the plain way. With count=3,
    		// "indic0" to "indic2" are kept and "indic3" is dropped. "indic01" parses to 1 but
    		// fails the equals test against "indic1", so it is skipped. The list follows the
    		// request's parameter order, but only membership is used later.
    		if(index<0 || index>=count || !paramName.equals("indic"+index))
    			continue;
    		String indicValue=request.getParameter(paramName);
    		if(indicValue==null)
    			indicValue="";
    		indicList.add(indicValue);
    	}
        Vector valueList=new Vector();
        String defaultCategory="-1";
        String typeName="";
        // Maps the type code to a display label passed to the service; an unknown or missing type
        // leaves it "".
        if(type!=null)
        {
        	if(type.equals("pf"))
        		typeName="项目群组";
        	else if(type.equals("pj"))
        		typeName="项目";
        	else if(type.equals("subpj"))
        		typeName="子项目";
        	else if(type.equals("opt"))
            	typeName="日常运作";
            else if(type.equals("phase"))
            	typeName="高层计划";
            else if(type.equals("task"))
            	typeName="任务计划";
        }
        String def=request.getParameter("def");
        // Names are expected as objecttype_sorttype_indextype. For "pj_2_5" the VO gets objecttype
        // "pj", sorttype 2 and indextype 5. Its bounds come from "val_pj_2_51" (lower) and
        // "val_pj_2_52" (upper).
        if(def==null && !valueName.equals(""))
        {
        	String names[]=valueName.split(",");
        	for(int i=0;i<names.length;i++)
        	{
        	   IndicatorsValuesVO vo=new IndicatorsValuesVO();
        	   vo.setCategory(Integer.parseInt(fcategory));
        	   String name=names[i];
        	   String sorttype=name.split("_")[1] ;
        	   String indextype=name.split("_")[2] ;
        	   vo.setSorttype(Integer.parseInt(sorttype));
        	   vo.setIndextype(Integer.parseInt(indextype));
        	   String value_1=request.getParameter("val_"+name+"1");
        	   // A blank or missing bound is stored as 0.0.
        	   if(value_1==null || value_1.equals(""))
        		   value_1="0";
        	   String value_2=request.getParameter("val_"+name+"2");
           	   if(value_2==null || value_2.equals(""))
           		   value_2="0";
        	   vo.setValueLower(Double.valueOf(value_1));
        	   vo.setValueUpper(Double.valueOf(value_2));
        	   vo.setObjecttype(name.split("_")[0]);
        	   int is_checked=0;
        	   // Radiochoose is 1 only when this name equals one of the selected indicN values.
        	   for(int j=0;j<indicList.size();j++)
        	   {
        		   String checkName=(String)indicList.get(j);
        		   if(checkName.equals(name))
        			   is_checked=1;
        	   }
        	   if(is_checked==1)
        		   vo.setRadiochoose(1);
        	   else
        		   vo.setRadiochoose(0);
        	   
        	   valueList.add(vo);
        	}   
        }
        if(def!=null)//默认的情况
        {
        	// Built the same way as the loop above, but for the single def name only; valueName is
        	// not read here.
        	IndicatorsValuesVO vo=new IndicatorsValuesVO();
     	    vo.setCategory(Integer.parseInt(fcategory));
     	    vo.setSorttype(Integer.parseInt(def.split("_")[1]));
     	    vo.setIndextype(Integer.parseInt(def.split("_")[2]));
     	    String value_1=request.getParameter("val_"+def+"1");
    	    if(value_1==null || value_1.equals(""))
    		    value_1="0";
    	    String value_2=request.getParameter("val_"+def+"2");
      	    if(value_2==null || value_2.equals(""))
      		    value_2="0";
    	    vo.setValueLower(Double.valueOf(value_1));
    	    vo.setValueUpper(Double.valueOf(value_2));
    	    vo.setObjecttype(def.split("_")[0]);
    	    int is_checked=0;
     	    for(int j=0;j<indicList.size();j++)
     	    {
     		   String checkName=(String)indicList.get(j);
     		   if(checkName.equals(def))
     			   is_checked=1;
     	    }
     	    if(is_checked==1)
    		   vo.setRadiochoose(1);
    	    else
    		   vo.setRadiochoose(0);
     	    
     	    valueList.add(vo);
        }
        params.put("type", type);
        params.put("userID", userInfo.getUserID());
        params.put("valueList", valueList);
        params.put("typeName", typeName);
        // Stored even when null, so the service receives the key either way.
        params.put("def", def);

        try {
        	CommandResponse commandResponse=tranUtil.doProcess(params, "updateIndicatorConfig", "indicatorsConfigService", userInfo);
            // Checked in this order: no reply, then a failure flag, then an exception flag. Each
            // sets errorMessage with the service's message and forwards to "error".
            if (commandResponse == null) {
                request.setAttribute ("errorMessage", "没有完成调用");
                return mapping.findForward ("error");
            }
            if (commandResponse.getFailFlag ()) {
                request.setAttribute ("errorMessage", "调用错误信息!" + commandResponse.getRetMsg ());
                return mapping.findForward ("error");
            }
            if (commandResponse.getIsException ()) {
                request.setAttribute ("errorMessage", "调用异常信息!" + commandResponse.getRetMsg ());
                return mapping.findForward ("error");
            }
            request.setAttribute("type",type);
            request.setAttribute("fcategory",fcategory);
            // A successMessage already set on the request is kept; otherwise the service's return
            // message is used.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null?request.getAttribute("successMessage") : commandResponse.getRetMsg ());
            return mapping.findForward ("success");            
        }  catch (Exception e) {
            request.setAttribute ("errorMessage", "未知的错误信息!" + e.getMessage ());
            return mapping.findForward ("error");
        }
	}
}
