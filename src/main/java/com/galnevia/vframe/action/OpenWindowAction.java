/*
 * Builds the page for a three-frame window. It picks a WinInfo builder by the entityId request
 * parameter, copies the title, user id and top, left and right frame URLs into request attributes,
 * and forwards to "success". WBS entities get their WinInfo from the frameService
 * "getWbsFrameInfo" service. Phase entities first ask "getPhaseProjectType" and use the suffixed
 * builder when the type is "0". All other entities use the plain builder. Any exception, including
 * a missing frame parameter, is caught and forwarded to "error" with its message.
 */
package com.galnevia.vframe.action;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.vframe.vo.WinInfo;
import com.galnevia.vframe.vo.WinInfoNormal;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 打开窗口页面
 *
 */
public class OpenWindowAction extends Action 
{
	/*
	 * Forward id="success"为成功打开
	 * Forward id="error"为失败状态
	 */
	@Override
	public ActionForward execute(ActionMapping mapping,
			  ActionForm form,
			  HttpServletRequest request,
			  HttpServletResponse response)
	{
		try
		{
			WinInfo winInfo;
			UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
			// Defaults to -1 when the parameter is absent, which then falls through to the plain
			// window unless EntityUtils treats -1 specially.
			int entityId = RequestUtils.getIntParameter(request,"entityId",-1);
			if( EntityUtils.isWBSObject(entityId) ) { // WBS管理界面
				winInfo = getWBSWin(request, user);
				
			}  else if ( EntityUtils.isPhaseObject(entityId) ){//项目的阶段流程中心
						HashMap param_map = new HashMap();
						param_map.put("objectid",request.getParameter("objectid"));
						CommandResponse cr = ServiceUtils.processService(param_map, "getPhaseProjectType", "frameService", user);
						// A missing projecttype gives null, which takes the else branch like any
						// non-"0" type.
						String projectType = (String)cr.getData().get("projecttype");
						if("0".equals(projectType)){//如果为内部项目
						winInfo = getNomalWin(request,user,"_pf");//阶段内部窗口
						}else{
							winInfo = getNomalWin(request,user);//阶段内部窗口
						}
			}
			else{
				winInfo = getNomalWin(request,user);
			}
			// Passed through unchanged, with 0 when the parameter is absent.
			request.setAttribute("isGCF",RequestUtils.getIntParameter(request,"isGCF",0));
			//----------iframe窗口模式Strut自己的转向模式----------
			request.setAttribute("userID",winInfo.getUserId());
			request.setAttribute("title",winInfo.getTitle());
			request.setAttribute("topFrame",winInfo.getTopFrameURL());
			request.setAttribute("leftFrame",winInfo.getLeftFrameURL());
			request.setAttribute("rightFrame",winInfo.getRightFrameURL());
			
			return mapping.findForward("success");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			request.setAttribute("errorMessage","窗口初始化失败!" + e.getMessage());
			return mapping.findForward("error");	
		}
	}
	
	/**阶段内部窗口所使用的函数，左侧各栏的fileName加上_pf后缀*/  
	private WinInfo getNomalWin(HttpServletRequest request,UserInfo user, String strNameSuffix)  
	{  
		WinInfo winInfo = null;  
		winInfo = new WinInfoNormal();
		if( null != user )
		{
			((WinInfoNormal)winInfo).setUserId(user.getUserID());
		}
		
		((WinInfoNormal)winInfo).setTitle(RequestUtils.getStringParameter(request,"winTitle","VisualProject"));
		((WinInfoNormal)winInfo).setTopFrameCfg((request.getParameter("topFrame")).replaceAll(";","&"));
		((WinInfoNormal)winInfo).setRightFrameURL((request.getParameter("rightFrame")).replaceAll(";","&"));
		String strForEuiFrame = ((WinInfoNormal)winInfo).getRightFrameURL();
		String strParamsScan;
		String strParamsTmp = "";
		// Only a right URL with a query carries that query into the left frame; otherwise
		// strParamsTmp stays empty.
		if( strForEuiFrame.indexOf("?") != -1 )
			strParamsTmp = "&"+strForEuiFrame.substring( strForEuiFrame.indexOf("?") + 1 );
		String params[] = {"winTitle","topFrame","rightFrame","leftFrame"};
		strParamsScan = CommonUtils.ParameterUtils.concatParams(request,params,"&");
		strParamsTmp = strParamsTmp + "&" + strParamsScan;
		// Example: rightFrame "r.jsp?x=1;y=2" and leftFrame "l.jsp?fileName=taskbar" give
		// "l.jsp?fileName=taskbar&x=1&y=2&" followed by the concatParams result. A missing
		// leftFrame throws a NullPointerException, which execute catches.
		strForEuiFrame = request.getParameter("leftFrame").replaceAll(";","&") + strParamsTmp;
		
		// replaceFirst changes only the first match and also matches prefixes, so
		// "fileName=taskbarX" becomes "fileName=taskbar_pfX".
		strForEuiFrame = strForEuiFrame.replaceFirst("fileName=phasebar","fileName=phasebar_pf");
		strForEuiFrame = strForEuiFrame.replaceFirst("fileName=deliverablesbar","fileName=deliverablesbar_pf");
		strForEuiFrame = strForEuiFrame.replaceFirst("fileName=milestonebar","fileName=milestonebar_pf");
		strForEuiFrame = strForEuiFrame.replaceFirst("fileName=taskbar","fileName=taskbar_pf");
	
		
		((WinInfoNormal)winInfo).setLeftFrameCfg(strForEuiFrame);
		return winInfo;
	}
	
	/**
	 * Same left-frame assembly as the suffixed overload, without the fileName renaming. topFrame,
	 * rightFrame and leftFrame must all be present, or a NullPointerException sends execute to
	 * "error".
	 */
	private WinInfo getNomalWin(HttpServletRequest request,UserInfo user)
	{
		WinInfo winInfo = null;
		winInfo = new WinInfoNormal();
		if( null != user )
		{
			((WinInfoNormal)winInfo).setUserId(user.getUserID());
		}
		
		((WinInfoNormal)winInfo).setTitle(RequestUtils.getStringParameter(request,"winTitle","VisualProject"));
		((WinInfoNormal)winInfo).setTopFrameCfg((request.getParameter("topFrame")).replaceAll(";","&"));
		((WinInfoNormal)winInfo).setRightFrameURL((request.getParameter("rightFrame")).replaceAll(";","&"));
		String strForEuiFrame = ((WinInfoNormal)winInfo).getRightFrameURL();
		String strParamsScan;
		String strParamsTmp = "";
		if( strForEuiFrame.indexOf("?") != -1 )
			strParamsTmp = "&"+strForEuiFrame.substring( strForEuiFrame.indexOf("?") + 1 );
		String params[] = {"winTitle","topFrame","rightFrame","leftFrame"};
		strParamsScan = CommonUtils.ParameterUtils.concatParams(request,params,"&");
		strParamsTmp = strParamsTmp + "&" + strParamsScan;
		strForEuiFrame = request.getParameter("leftFrame").replaceAll(";","&") + strParamsTmp;
		((WinInfoNormal)winInfo).setLeftFrameCfg(strForEuiFrame);
		return winInfo;
	}
	
	private WinInfo getWBSWin(HttpServletRequest request,UserInfo user) throws Exception
	{
		HashMap param_map=new HashMap();
		// Has no default, so a missing or non-numeric wbsObjId throws and execute forwards to
		// "error".
		int wbsObjId=RequestUtils.getIntParameter(request,"wbsObjId");
		String fileName=request.getParameter("fileName");
		Integer selectItemID=RequestUtils.getIntParameter(request,"selectItemID",-1);
		// The -1 default is turned into null so the service receives no selection rather than a
		// bogus id.
		if(selectItemID.intValue()==-1){
			selectItemID=null;
		}
		String rightFrameURL=request.getParameter("rightFrame");
		// rightFrame is optional here, unlike in the normal builders, but params on the next line
		// is required.
		if(rightFrameURL!=null){
			rightFrameURL=rightFrameURL.replaceAll(";","&");
		}

		String params=request.getParameter("params").replaceAll(";","&");
		
		param_map.put("wbsObjId",wbsObjId);
		param_map.put("fileName",fileName);
		param_map.put("selectItemID",selectItemID);
		param_map.put("rightFrame",rightFrameURL);
		param_map.put("params",params);
		CommandResponse cr=ServiceUtils.processService(param_map, "getWbsFrameInfo", "frameService", user);
		// The window comes entirely from the service data under "WinInfo". If that entry is null,
		// execute fails when reading its fields and reports an error.
		return (WinInfo)cr.getData().get("WinInfo");
	}
}
